package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the call server's address search (https://<call server>:216/addr/search, used by
 * NewAddrTrans.AddrSearch2022). Serves https on 127.0.0.1:216 with its own self-signed certificate
 * (addrsearch.p12 beside this folder, made once with keytool: EC key, CN and IP SAN 127.0.0.1,
 * password "callstore"). The POSTed JSON carries "address" (searched) or "gpsx" / "gpsy"
 * (longitude / latitude: a row within about 1 km). The answer is one flat JSON object with the
 * matched row of its small address table (지번주소, 도로명주소, 기타주소부분 = the rest of the query,
 * 건물중심점_x좌표_WGS84 / _y좌표_WGS84 and the parts), or {} when nothing matches.
 */
public class AddressSearchStandIn {
	private static final String[] KEYS = {"시도명", "시군구명", "지번주소", "지번본번", "지번부번", "도로명", "도로명건물본번",
			"도로명건물부번", "도로명주소", "건물중심점_x좌표_WGS84", "건물중심점_y좌표_WGS84"};
	private static final String[][] ADDR = {
			{"서울특별시", "중구", "태평로1가 31", "31", "", "세종대로", "110", "", "세종대로 110", "126.9779", "37.5663"},
			{"서울특별시", "강남구", "역삼동 737", "737", "", "테헤란로", "152", "", "테헤란로 152", "127.0364", "37.5000"},
			{"부산광역시", "해운대구", "우동 1411", "1411", "", "해운대해변로", "264", "", "해운대해변로 264", "129.1604", "35.1587"},
	};
	private static boolean started = false;

	public static synchronized void start() {
		if (started) return;
		try (InputStream in = AddressSearchStandIn.class.getResourceAsStream("/addrsearch.p12")) {
			char[] pw = "callstore".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pw);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 216), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.createContext("/addr/search", ex -> {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				byte[] out = search(body).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
				ex.close();
			});
			server.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		started = true;
	}

	static String search(String body) {
		String q = get(body, "address").replaceAll("\\s+", " ").trim();
		double x = num(get(body, "gpsx")), y = num(get(body, "gpsy"));
		for (String[] a : ADDR) {
			for (String part : new String[] {a[8], a[2]}) {
				int i = q.indexOf(part);
				String rest = i < 0 ? "" : q.substring(i + part.length());
				if (!q.isEmpty() && i >= 0 && !rest.matches("^[0-9-].*")) return json(a, rest.trim());
			}
			if (q.isEmpty() && Math.abs(num(a[9]) - x) < 0.01 && Math.abs(num(a[10]) - y) < 0.01) return json(a, "");
		}
		return "{}";
	}

	private static String json(String[] a, String etc) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < KEYS.length; i++) sb.append('"').append(KEYS[i]).append("\":\"").append(a[i]).append("\",");
		return sb.append("\"기타주소부분\":\"").append(etc.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}").toString();
	}

	private static String get(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : "";
	}

	private static double num(String s) {
		try { return Double.parseDouble(s); } catch (Exception e) { return Double.NaN; }
	}
}
