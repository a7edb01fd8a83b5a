package stubs;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Stands in for the agency's SQL Server. A JDBC driver for the jdbc:jtds:sqlserver://host:port/db;...
 * URLs DBClass builds: the real jTDS driver is tried first (registered before this one); where no
 * SQL Server answers, DriverManager goes on to this driver, which opens the in-memory H2 database
 * named by the URL's database in MODE=MSSQLServer, built from /db/callstore_schema.sql and /seed.sql
 * on first use. What H2 lacks of T-SQL: ISNUMERIC (an alias), CONVERT(nvarchar(n), x, 120) and LIKE's
 * bracket escape "[[]" (rewritten in every SQL string the connection and its statements get).
 */
public class SqlServerStandIn implements Driver {
	private static final String PREFIX = "jdbc:jtds:sqlserver://";
	private static boolean registered = false;
	private static final Set<String> built = new HashSet<>();
	private static final List<Connection> handedOut = new ArrayList<>();
	private static volatile boolean down = false;
	/** For a test: the next update whose SQL holds this text is applied, but its answer is lost (as in a read timeout). */
	public static volatile String loseAnswerTo = null;

	/** For a test: the server goes away (connections handed out break, new ones are refused) or comes back. */
	public static void setDown(boolean b) throws SQLException {
		down = b;
		synchronized (handedOut) {
			for (Connection c : handedOut) if (b) c.close();
			handedOut.clear();
		}
	}

	public static synchronized void register() {
		if (registered) return;
		try { Class.forName("net.sourceforge.jtds.jdbc.Driver"); } catch (ClassNotFoundException ignored) { }
		try { DriverManager.registerDriver(new SqlServerStandIn()); } catch (SQLException e) { throw new RuntimeException(e); }
		registered = true;
	}

	/** A connection to the database that DBClass reaches under this name. */
	public static Connection connect(String db) throws SQLException {
		Properties p = new Properties();
		p.setProperty("user", "sa");
		Connection c = new org.h2.Driver().connect("jdbc:h2:mem:" + db + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", p);
		synchronized (built) {
			if (built.add(db)) {
				try (Statement st = c.createStatement()) {
					st.execute("CREATE ALIAS IF NOT EXISTS ISNUMERIC FOR 'stubs.SqlServerStandIn.isNumeric'");
					st.execute(resource("/db/callstore_schema.sql"));
					String seed = resource("/seed.sql");
					if (!seed.isEmpty()) st.execute(seed);
				}
			}
		}
		return wrap(c, Connection.class);
	}

	public static int isNumeric(String s) {
		// SQL Server's ISNUMERIC also gives 1 for forms this pattern turns down, such as a lone
		// currency sign or exponent notation like 1e5.
		return s != null && s.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)") ? 1 : 0;
	}

	private static String resource(String name) throws SQLException {
		try (InputStream in = SqlServerStandIn.class.getResourceAsStream(name)) {
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			throw new SQLException(e);
		}
	}

	/** CONVERT(nvarchar(n), x, 120) -> LEFT(FORMATDATETIME(x, 'yyyy-MM-dd HH:mm:ss'), n); LIKE's "[[]" (a plain "[") -> "[". */
	static String rewrite(String sql) {
		if (sql == null) return null;
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile("(?i)convert\\s*\\(\\s*n?varchar\\s*\\(\\s*(\\d+)\\s*\\)\\s*,").matcher(sql);
		StringBuilder sb = new StringBuilder();
		int from = 0;
		while (m.find(from)) {
			int depth = 0, i = m.end(), comma = -1;
			for (; i < sql.length(); i++) {
				char ch = sql.charAt(i);
				if (ch == '(') depth++;
				else if (ch == ')') { if (depth == 0) break; depth--; }
				else if (ch == ',' && depth == 0) comma = i;
			}
			if (i >= sql.length() || comma < 0 || !sql.substring(comma + 1, i).trim().equals("120")) {
				sb.append(sql, from, m.end());
				from = m.end();
				continue;
			}
			sb.append(sql, from, m.start()).append("LEFT(FORMATDATETIME(").append(sql, m.end(), comma)
					.append(", 'yyyy-MM-dd HH:mm:ss'), ").append(m.group(1)).append(")");
			from = i + 1;
		}
		// The replace covers the whole statement, including string literals compared with =, where
		// SQL Server keeps "[[]" as three characters; SQL Server reads it as a plain "[" only
		// inside a LIKE pattern.
		return sb.append(sql.substring(from)).toString().replace("[[]", "[");
	}

	/** Passes every call on, rewriting a leading SQL string and wrapping statements made. */
	@SuppressWarnings("unchecked")
	private static <T> T wrap(T target, Class<T> type) {
		return (T) Proxy.newProxyInstance(SqlServerStandIn.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (args != null && args.length > 0 && args[0] instanceof String && !method.getName().startsWith("set") && !method.getName().startsWith("get"))
				args[0] = rewrite((String) args[0]);
			Object r;
			try {
				r = method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			String lost = loseAnswerTo;
			if (lost != null && method.getName().equals("executeUpdate") && args != null && ((String) args[0]).contains(lost)) {
				loseAnswerTo = null;
				throw new SQLException("I/O Error: Read timed out", "08S01");
			}
			if (r instanceof java.sql.PreparedStatement) return r;
			if (r instanceof Statement) return wrap((Statement) r, Statement.class);
			return r;
		});
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		String rest = url.substring(PREFIX.length());
		int semi = rest.indexOf(';');
		if (semi >= 0) rest = rest.substring(0, semi);
		int slash = rest.indexOf('/');
		String db = slash >= 0 ? rest.substring(slash + 1).trim() : "";
		if (down) throw new SQLException("Network error IOException: Connection refused", "08S01");
		Connection c = connect(db.isEmpty() ? "master" : db);
		synchronized (handedOut) { handedOut.add(c); }
		return c;
	}

	@Override public boolean acceptsURL(String url) { return url != null && url.startsWith(PREFIX); }
	@Override public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
	@Override public int getMajorVersion() { return 1; }
	@Override public int getMinorVersion() { return 0; }
	@Override public boolean jdbcCompliant() { return false; }
	@Override public Logger getParentLogger() { return Logger.getLogger("stubs"); }
}
