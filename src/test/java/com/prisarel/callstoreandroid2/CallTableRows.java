/*
 * Helpers that write and read rows of the callstore database for the tests, opening a new
 * connection for every call and closing it with try-with-resources. All take SQL with positional
 * parameters bound in order through setObject, so tests never splice values into SQL text.
 */
package com.prisarel.callstoreandroid2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/** Rows of the agency database (H2 behind the SQL Server stand-in) that tests make and read. */
final class CallTableRows {
	private CallTableRows() { }

	/** A call of the seeded shop waiting (결과 status) with the customer's amount; returns its id. */
	static String insertCall(String sDest, String sStatus, String sCustMoney) throws Exception {
		// The shop, agency, group and fee 3000 are fixed; only destination, status and customer
		// amount vary.
		try (Connection c = stubs.SqlServerStandIn.connect("callstore");
			 PreparedStatement p = c.prepareStatement("insert into 콜테이블 (콜업체명, 접수대리점, 접수그룹, 목적지, 결과, 카드결제요청금액, 요금) "
					 + "values ('테스트상점', '테스트대리점', '테스트대리점', ?, ?, ?, 3000)", Statement.RETURN_GENERATED_KEYS)) {
			p.setString(1, sDest);
			p.setString(2, sStatus);
			p.setString(3, sCustMoney);
			p.executeUpdate();
			try (ResultSet rs = p.getGeneratedKeys()) {
				// Assumes the insert produced a key; the first generated key is returned as text.
				rs.next();
				return rs.getString(1);
			}
		}
	}

	static void exec(String sSql, Object... v) throws Exception {
		try (Connection c = stubs.SqlServerStandIn.connect("callstore"); PreparedStatement p = c.prepareStatement(sSql)) {
			// JDBC parameters are numbered from 1, so v[0] binds to the first placeholder.
			for (int i = 0; i < v.length; i++) p.setObject(i + 1, v[i]);
			p.executeUpdate();
		}
	}

	/** First column of the first row, "" if none. */
	static String one(String sSql, Object... v) throws Exception {
		try (Connection c = stubs.SqlServerStandIn.connect("callstore"); PreparedStatement p = c.prepareStatement(sSql)) {
			for (int i = 0; i < v.length; i++) p.setObject(i + 1, v[i]);
			try (ResultSet rs = p.executeQuery()) {
				// Both an empty result and a null first column yield "".
				return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
			}
		}
	}
}
