package stubs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the delivery agency's call server (GlobalClass.TcpSendRecvCallMan), working on the
 * database of stubs.SqlServerStandIn ("callstore").
 *
 * Wire format: TCP on 127.0.0.1, ports 7101, 7102 and 7103 (GlobalClass picks one at random).
 * One command per connection: the client sends the command in UTF-8 and closes its sending side;
 * the server answers in UTF-8 and closes. A command is "[NAME]" and fields joined by "/" (a "/" in
 * a field is sent as "／", GlobalClass.TcpStr). Reply "[OK]" plus fields joined by "/", or
 * "[FAIL]reason".
 *   [LOGINS]id/pw                        -> [OK]                      (seeded shop and its password)
 *   [STOREINFO]id                        -> [OK]shop name/agency/agency id
 *   [AGENCYSTORE]shop name/agency        -> [OK]id/shop name/agency/agency id  (agency name, id or code)
 *   [DBINFO]id                           -> [OK]db host/1433/callstore/callstore/callstore (host = this server's)
 *   [STORECONFIG]shop/agency             -> [OK]money input needed/cheoin method/reception from/to, the shop's row
 *                                           (금액입력필요, 처인방식, 접수시작, 접수종료; HH:mm, "" = always)
 *   [SERVERNAME]                         -> [OK]server name
 *   [WAITRIGHT]shop/agency               -> [OK]1
 *   [REGORDER]shop/address||N분 or ||즉시/fee/agency/fee pay type/card flag/order amount/order amount shown/
 *             Baemin order no/(spare)/source -> [OK]call id, a new row of 콜테이블 (prepaid: fee taken from the balance)
 *   [CANCEL]call id/shop/agency          -> [OK] when the call still waits (결과 1), else [FAIL]reason (prepaid fee back)
 *   [CREQ]shop/agency                    -> [OK]call id/ of a call whose rider asks for confirmation (확인요청), or [OK]
 *   [GWAS]shop/agency                    -> [OK]notice no/text (text may hold "/") of the oldest unconfirmed notice, or [OK]
 *   [SWAS]shop/agency/notice no/1        -> [OK], the notice confirmed
 *   [PUSH]key/shop/agency/call id, [PUSHG]target/agency id/rider id/shop id/message,
 *   [PUSHREG]id/shop/agency/registration id (kept in registrations), [PUSHUNREG]id/registration id (dropped),
 *   [LOG]id/kind/message/version -> [OK]
 */
public class CallServerStandIn {
	public static final int[] PORTS = {7101, 7102, 7103};
	/** Every command received, in order (tests read the pushes and logs here). */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<>());
	/** Notices: {no, shop, agency, text, confirmed "0"/"1"}. */
	private static final List<String[]> notices = Collections.synchronizedList(new ArrayList<>());
	/** Push registrations: {id, shop, agency, registration id}. */
	public static final List<String[]> registrations = Collections.synchronizedList(new ArrayList<>());
	private static boolean started = false;

	public static synchronized void start() {
		if (started) return;
		try {
			for (int port : PORTS) {
				ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
				daemon(() -> { while (true) { try { Socket so = ss.accept(); daemon(() -> serve(so)); } catch (Exception e) { } } });
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		started = true;
	}

	/** Adds a notice for a shop; returns its number. */
	public static String addNotice(String shop, String agency, String text) {
		String no = String.valueOf(notices.size() + 1);
		notices.add(new String[] {no, shop, agency, text, "0"});
		return no;
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "CallServerStandIn");
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket so) {
		try (Socket s = so) {
			s.setSoTimeout(10000);
			InputStream in = s.getInputStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
			String cmd = bo.toString(StandardCharsets.UTF_8);
			received.add(cmd);
			String reply;
			try (Connection c = SqlServerStandIn.connect("callstore")) {
				reply = answer(c, cmd, s.getLocalAddress().getHostAddress());
			} catch (Exception e) {
				reply = "[FAIL]" + e.getMessage();
			}
			s.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) { }
	}

	static String answer(Connection c, String cmd, String host) throws Exception {
		int e = cmd.indexOf(']');
		String name = cmd.substring(0, e + 1);
		String[] f = (cmd.substring(e + 1) + "////////////").split("/", -1);
		switch (name) {
			case "[LOGINS]":
				return one(c, "select count(*) from 상점테이블 where 아이디 = ? and 암호 = ?", f[0], f[1]).equals("0")
						? "[FAIL]아이디 혹은 암호가 틀렸습니다" : "[OK]";
			case "[STOREINFO]":
			case "[DBINFO]":
			case "[AGENCYSTORE]": {
				String sql = "select s.아이디, s.상점명, s.대리점명, a.대리점아이디 from 상점테이블 s left join 대리점테이블 a on a.대리점명 = s.대리점명 ";
				String[] r = name.equals("[AGENCYSTORE]")
						? row(c, sql + "where s.상점명 = ? and (a.대리점명 = ? or a.대리점아이디 = ? or a.대리점코드 = ?)", f[0], f[1], f[1], f[1])
						: row(c, sql + "where s.아이디 = ?", f[0]);
				if (r == null) return "[FAIL]등록되지 않은 상점입니다";
				if (name.equals("[DBINFO]")) return "[OK]" + host + "/1433/callstore/callstore/callstore";
				return "[OK]" + (name.equals("[STOREINFO]") ? "" : r[0] + "/") + r[1] + "/" + r[2] + "/" + r[3];
			}
			case "[STORECONFIG]": {
				String[] r = row(c, "select 금액입력필요, 처인방식, 접수시작, 접수종료 from 상점테이블 where 상점명 = ? and 대리점명 = ?", f[0], f[1]);
				return r == null ? "[FAIL]등록되지 않은 상점입니다" : "[OK]" + String.join("/", r);
			}
			case "[SERVERNAME]": return "[OK]테스트콜서버";
			case "[WAITRIGHT]": return "[OK]1";
			case "[REGORDER]": return regOrder(c, f);
			case "[CANCEL]": {
				String[] r = row(c, "select 전표번호, 결과, 선불콜차감 from 콜테이블 where 전표번호 = ? and 콜업체명 = ? and 접수대리점 = ?",
						num(f[0]), f[1], f[2]);
				if (r == null) return "[FAIL]없는 콜입니다";
				if (!r[1].equals("1")) return r[1].equals("5") ? "[FAIL]이미 취소된 콜입니다" : "[FAIL]배정된 콜은 취소할 수 없습니다";
				exec(c, "update 콜테이블 set 결과 = '5', 결과처리메모 = '상점취소', 최종변경시간 = GETDATE() where 전표번호 = ?", num(f[0]));
				exec(c, "update 상점테이블 set 잔여포인트 = 잔여포인트 + ? where 상점명 = ? and 대리점명 = ?", num(r[2]), f[1], f[2]);
				return "[OK]";
			}
			case "[CREQ]": {
				String id = one(c, "select top 1 전표번호 from 콜테이블 where 콜업체명 = ? and 접수대리점 = ? and 확인요청 <> '' and 결과 < '4' order by 전표번호",
						f[0], f[1]);
				return "[OK]" + id + (id.equals("") ? "" : "/");
			}
			case "[GWAS]":
				synchronized (notices) {
					for (String[] n : notices)
						if (n[1].equals(f[0]) && n[2].equals(f[1]) && n[4].equals("0")) return "[OK]" + n[0] + "/" + n[3];
				}
				return "[OK]";
			case "[SWAS]":
				synchronized (notices) {
					for (String[] n : notices) if (n[0].equals(f[2]) && n[1].equals(f[0])) n[4] = "1";
				}
				return "[OK]";
			case "[PUSHREG]":
				registrations.add(new String[] {f[0], f[1], f[2], f[3]});
				return "[OK]";
			case "[PUSHUNREG]":
				registrations.removeIf(r -> r[0].equals(f[0]) && r[3].equals(f[1]));
				return "[OK]";
			case "[PUSH]": case "[PUSHG]": case "[LOG]":
				return "[OK]";
			default:
				return "[FAIL]알 수 없는 명령";
		}
	}

	private static String regOrder(Connection c, String[] f) throws Exception {
		String[] s = row(c, "select 상점REC, 요금결제방식, 잔여포인트 from 상점테이블 where 상점명 = ? and 대리점명 = ?", f[0], f[3]);
		if (s == null) return "[FAIL]등록되지 않은 상점입니다";
		int fee = num(f[2]);
		boolean prepaid = s[1].equals("선");
		if (prepaid && num(s[2]) < fee) return "[FAIL]선불 잔액이 부족합니다";
		int d = f[1].lastIndexOf("||");
		String dest = d < 0 ? f[1] : f[1].substring(0, d);
		String delay = d < 0 ? "" : f[1].substring(d + 2).replace("즉시", "").replace("분", "");
		try (PreparedStatement p = c.prepareStatement("insert into 콜테이블 (콜업체명, 목적지, 요금, 접수대리점, 접수그룹, 선불여부, 선불콜차감, "
				+ "결제방식, 카드결제요청금액, 메모B, 주문전표번호, 전표종류, 전표상점지연시간, 상점REC) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				Statement.RETURN_GENERATED_KEYS)) {
			Object[] v = {f[0], dest.trim(), fee, f[3], f[3], s[1], prepaid ? fee : 0, f[5].equals("1") ? "카드" : "",
					String.valueOf(num(f[6])), f[7], f[8], f[10], delay.trim(), num(s[0])};
			for (int i = 0; i < v.length; i++) p.setObject(i + 1, v[i]);
			p.executeUpdate();
			if (prepaid) exec(c, "update 상점테이블 set 잔여포인트 = 잔여포인트 - ? where 상점REC = ?", fee, num(s[0]));
			try (ResultSet rs = p.getGeneratedKeys()) {
				rs.next();
				return "[OK]" + rs.getString(1);
			}
		}
	}

	private static int num(String s) {
		try { return Integer.parseInt(s.replace(",", "").trim()); } catch (Exception e) { return 0; }
	}

	private static PreparedStatement prep(Connection c, String sql, Object... v) throws Exception {
		PreparedStatement p = c.prepareStatement(sql);
		for (int i = 0; i < v.length; i++) p.setObject(i + 1, v[i]);
		return p;
	}

	private static void exec(Connection c, String sql, Object... v) throws Exception {
		try (PreparedStatement p = prep(c, sql, v)) { p.executeUpdate(); }
	}

	/** The first row as strings ("" for null), or null. */
	private static String[] row(Connection c, String sql, Object... v) throws Exception {
		try (PreparedStatement p = prep(c, sql, v); ResultSet rs = p.executeQuery()) {
			if (!rs.next()) return null;
			String[] r = new String[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < r.length; i++) r[i] = rs.getString(i + 1) == null ? "" : rs.getString(i + 1);
			return r;
		}
	}

	private static String one(Connection c, String sql, Object... v) throws Exception {
		String[] r = row(c, sql, v);
		return r == null ? "" : r[0];
	}
}
