/*
 * Wraps a SQL Server connection made through the jTDS JDBC driver and runs queries and updates on
 * it. Each call runs on a short-lived worker thread, and the caller waits for it only up to a
 * fixed time. All instances share five static connection slots, handed out round robin by the
 * constructor, as well as the last login values and a connected flag. Connect must run once with
 * the server, database and login before any query, because the query methods reconnect from those
 * stored values when the connection fails. Each query method holds the instance lock while its
 * worker starts, and when a lost connection recovers it sets DataClass.bNeedPartRefreshFlag.
 */
package com.prisarel.callstoreandroid2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class DBClass
{
	private static final String TAG = "DBClass";

	/**
	 * Last known connection state, shared by all instances. It starts true, goes false on any
	 * failed connect, query error or timeout, and returns to true after a successful statement.
	 */
	private static boolean _bConnectedFlagStatic = true;

	/**
	 * Server, database and login from the latest Connect call, shared by all instances. _Connect
	 * reconnects with these, and if any of them is empty it fails at once.
	 */
	private static String _sServerIpPort = "";
	private static String _sDBName = "";
	private static String _sUserId = "";
	private static String _sUserPw = "";
	/**
	 * Connection this instance uses. The constructor takes it from a pool slot, and every
	 * successful Connect replaces it.
	 */
	private Connection _oDBCon = null;
	/**
	 * Five shared connection slots; a slot stays null until a Connect stores a connection into it.
	 */
	private static Connection _oDBConPool01, _oDBConPool02, _oDBConPool03, _oDBConPool04, _oDBConPool05;
	/**
	 * Slot counter shared by all instances, cycling through 1 to 5; it is 0 only before the first
	 * instance is built.
	 */
	private static int _iCurPoolNo = 0;

	/**
	 * Per-instance lock, so it orders calls on one instance only; different instances can run
	 * statements at the same time.
	 */
	private Object _objDBClassLock = new Object();

	public DBClass()
	{
		// Advances the shared counter and wraps it, e.g. the fifth instance gets slot 5 and the
		// sixth gets slot 1 again.
		_iCurPoolNo++;
		if (5 < _iCurPoolNo) // 1~5까지 순환하면서 풀 사용
		{
			_iCurPoolNo = 1;
		}

		if (_iCurPoolNo <= 10)
		{
			if (_iCurPoolNo==1) 		_oDBCon = _oDBConPool01;
			else if (_iCurPoolNo==2) 	_oDBCon = _oDBConPool02;
			else if (_iCurPoolNo==3) 	_oDBCon = _oDBConPool03;
			else if (_iCurPoolNo==4) 	_oDBCon = _oDBConPool04;
			else if (_iCurPoolNo==5) 	_oDBCon = _oDBConPool05;
		}
		else
		{
			_iCurPoolNo = 1;
			_oDBCon = _oDBConPool01;
		}

		try
		{
			// Loads the jTDS driver class so DriverManager can resolve the jdbc:jtds URL built in
			// Connect; a failure is only passed to _Debug.
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
		}
		catch (Exception e)
		{
			_Debug("dbclass load error : " + e.getMessage());
		}
	}

	private boolean _Connect()
	{
		// The default reconnect passes 20 s, which becomes the socket timeout in the connection
		// string.
		return _Connect(20);
	}

	private boolean _Connect(int iTimeOutSec)
	{
		// 서버주소,db명,id,pw는 다른 동시접속 스레드에서 변경할수 있는 값이므로 접속시점에 최신값으로 사용해야함
		if (_sServerIpPort.equals("") || _sDBName.equals("") || _sUserId.equals("") || _sUserPw.equals(""))
		{
			_bConnectedFlagStatic = false;
			return false;
		}

		return Connect(_sServerIpPort, _sDBName, _sUserId, _sUserPw, iTimeOutSec);
	}

	public boolean GetLastConnectionStatus()
	{
		// Reads the shared flag, so it reflects the last attempt by any instance, not just this
		// one.
		return _bConnectedFlagStatic;
	}

	public boolean Connect(String sServerIpPort, String sDBName, String sUserId, String sUserPw)
	{
		// The zero timeout is replaced by 15 s in the overload below.
		return Connect(sServerIpPort, sDBName, sUserId, sUserPw, 0);
	}

	public boolean Connect(final String sServerIpPort, final String sDBName, final String sUserId, final String sUserPw, int iTimeOutSec)
	{
		if (iTimeOutSec<=0) iTimeOutSec = 15;
		final int iTimeOutSecLimit = iTimeOutSec;

		// The login runs on a worker so the caller waits at most 15 s at the join below, whatever
		// iTimeOutSec is; iTimeOutSec only sets the socket timeout.
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The arguments are stored before they are checked, so an empty value is kept
					// and makes later _Connect calls fail until Connect is called again with full
					// values.
					_sServerIpPort = sServerIpPort;
					_sDBName = sDBName;
					_sUserId = sUserId;
					_sUserPw = sUserPw;

					if (_sServerIpPort.equals("") || _sDBName.equals("") || _sUserId.equals("") || _sUserPw.equals(""))
					{
						_bConnectedFlagStatic = false;
						return;
					}


					String sConnStr = "";
					sConnStr += "jdbc:jtds:sqlserver://" + sServerIpPort.trim() + "/" + sDBName.trim() + ";" + "user=" + sUserId + ";" + "password=" + sUserPw + ";";

					// 소켓 타임아웃, 로그인 타임아웃, 패킷 크기 설정
					sConnStr += "socketTimeout=" + String.valueOf(iTimeOutSecLimit) + ";";
					sConnStr += "loginTimeout=15;";
					sConnStr += "packetSize=512;";

					sConnStr += "encrypt=true;" + "trustServerCertificate=true;" + "ssl=request";


					// 매 접속마다 ssl 모드 접속을 먼저 시도하고 ssl 관련 에러로 실패하면 이번 접속만 ssl 옵션 없이 재접속함
					try
					{
						_oDBCon = DriverManager.getConnection(sConnStr);
					}
					catch (Exception e)
					{
						_oDBCon = null; // 끊어진 이전 커넥션을 접속된 것으로 남기지 않음

						try
						{
							// If the message mentions ssl, the encryption options are stripped and
							// the second attempt below connects without them; any other failure is
							// retried once with the same string. A null message throws here and
							// ends the attempt with the flag false.
							if (e.getMessage().toLowerCase().indexOf("ssl")>=0)
							{
								sConnStr = sConnStr.replace("encrypt=true;" + "trustServerCertificate=true;" + "ssl=request", "");
							}
						}
						catch (Exception ignored)
						{
							_bConnectedFlagStatic = false;
							return;
						}
					}
					try
					{
						if (_oDBCon == null)
						{
							_oDBCon = DriverManager.getConnection(sConnStr);
						}


						// 접속한 커넥션을 현재 풀 번호 자리에 저장해둠
						if (_iCurPoolNo <= 10)
						{
							if (_iCurPoolNo==1) 		_oDBConPool01 = _oDBCon;
							else if (_iCurPoolNo==2) 	_oDBConPool02 = _oDBCon;
							else if (_iCurPoolNo==3) 	_oDBConPool03 = _oDBCon;
							else if (_iCurPoolNo==4) 	_oDBConPool04 = _oDBCon;
							else if (_iCurPoolNo==5) 	_oDBConPool05 = _oDBCon;
						}
						else
						{
							_iCurPoolNo = 1;
							_oDBConPool01 = _oDBCon;
						}

						if (_oDBCon != null)
							_bConnectedFlagStatic = true;
						else
							_bConnectedFlagStatic = false;
					}
					catch (Exception e2)
					{
						_bConnectedFlagStatic = false;
					}
				}
				catch (Exception e)
				{
					_bConnectedFlagStatic = false;
				}
			}

		});

		t.start();

		try
		{
			// If the worker is still running after 15 s the flag is set false, but the worker
			// keeps going and may still set _oDBCon and the flag later.
			t.join(15000);
		}
		catch (InterruptedException e)
		{
			_bConnectedFlagStatic = false;
		}

		// 제한 시간 안에 접속을 마치지 못했으면 아직 접속되지 않은 것
		if (t.isAlive())
			_bConnectedFlagStatic = false;

		// Last connect status
		return _bConnectedFlagStatic;
	}

	public boolean RsNext(final ResultSet rs)
	{
		if (rs == null)
			return false;

		// The result stays false if next() throws or has not returned within 5 s, so a timeout
		// reads the same as the end of the rows.
		final boolean[] bResult = {false};

		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					bResult[0] = rs.next();
				}
				catch (Exception e)
				{
					try
					{
						// 조회 에러면 접속이 끊어진 것으로 보고 접속상태를 false로 바꿈
						_bConnectedFlagStatic = false;
					}
					catch (Exception e2)
					{
						_bConnectedFlagStatic = false;
					}
				}
			}
		});

		t.start();
		try
		{
			t.join(5000);
		}
		catch (InterruptedException e)
		{
		}

		return bResult[0];
	}

	public ResultSet GetResultSet(final String sSql)
	{
		// 현재 스레드가 락을 잡고 있으면 대기
		int i;
		// Waits in 10 ms steps, up to 1500 steps, while the calling thread holds this instance's
		// lock. If it still holds the lock afterwards, the method returns null rather than
		// entering the block.
		for (i=0; i<1500; i++)  // 15초까지만 대기 하고 무조건 실행하자
		{
			if (!Thread.holdsLock(_objDBClassLock)) break;
			ToolsClass.Sleep(10);
		}
		if (Thread.holdsLock(_objDBClassLock)) return null;
		synchronized (_objDBClassLock)
		{

			final ResultSet[] rsResult = {null};
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Statement stmt;

					try
					{
						// First tries the stored connection. A null connection or a failed
						// createStatement leads to one reconnect with the stored login and a
						// second try.
						stmt = _oDBCon.createStatement();
					}
					catch (Exception e)
					{
						try
						{

							// 디비 케넥션 끊어졌으면 다시 붙어봄
							if (_Connect() == false)
							{
								rsResult[0] = null;
								return;
							}

							stmt = _oDBCon.createStatement();
						}
						catch (Exception ignored)
						{
							rsResult[0] = null;
							return;
						}
					}

					try
					{
						try
						{
							rsResult[0] = stmt.executeQuery(sSql);
						}
						catch (Exception e)
						{

							// A failed query gets one reconnect with a 15 s socket timeout and one
							// retry on a fresh statement.
							if (_Connect(15) == false)
							{
								rsResult[0] = null;
								return;
							}

							try
							{
								Statement stmt2 = _oDBCon.createStatement();

								rsResult[0] = stmt2.executeQuery(sSql);
							}
							catch (Exception ignored)
							{
								rsResult[0] = null;
							}
						}
					}
					catch (Exception e)
					{
						rsResult[0] = null;
					}
				}
			});

			t.start();
			try
			{
				// Returns whatever the worker has set after 30 s, so a slow query gives null. The
				// result set and its statement stay open for the caller.
				t.join(30000);
			}
			catch (InterruptedException e)
			{
				_bConnectedFlagStatic = false;
			}

			if (_bConnectedFlagStatic == false)
				DataClass.bNeedPartRefreshFlag = true;

			return rsResult[0];
		}
	}

	public interface GetOneValueCallbackInterface {
		void onResult(String sResult);
	}

	/**
	 * Returns at once without waiting for the worker. The callback runs on the worker thread with
	 * the first column of the first row, or "" on any failure or empty result.
	 */
	public void GetOneValueCallback(final String sSql, final GetOneValueCallbackInterface ifCallback)
	{
		// 현재 스레드가 락을 잡고 있으면 대기
		int i;
		for (i=0; i<1500; i++)  // 15초까지만 대기 하고 무조건 실행하자
		{
			if (!Thread.holdsLock(_objDBClassLock)) break;
			ToolsClass.Sleep(10);
		}
		if (Thread.holdsLock(_objDBClassLock))
		{
			ifCallback.onResult("");
			return;
		}
		// The lock is released when this method returns, while the worker may still be running, so
		// later calls can overlap with this query.
		synchronized (_objDBClassLock)
		{

			final String[] saResult = {""};
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Statement stmt;

					try
					{
						// 디비 케넥션 끊어졌으면 다시 붙어봄
						stmt = _oDBCon.createStatement();
					}
					catch (Exception e)
					{
						try
						{
							if (_Connect() == false)
							{
								saResult[0] = "";
								ifCallback.onResult("");
								return;
							}

							stmt = _oDBCon.createStatement();
						}
						catch (Exception e2)
						{
							saResult[0] = "";
							ifCallback.onResult("");
							return;
						}
					}

					try
					{
						ResultSet rs;

						try
						{
							rs = stmt.executeQuery(sSql);
						}
						catch (Exception e)
						{
							if (_Connect() == false)
							{
								saResult[0] = "";
								ifCallback.onResult("");
								return;
							}

							try
							{
								Statement stmt2 = _oDBCon.createStatement();

								rs = stmt2.executeQuery(sSql);
							}
							catch (Exception e2)
							{
								saResult[0] = "";
								ifCallback.onResult("");
								return;
							}
						}

						try
						{
							// A false flag before a successful query means the connection has just
							// recovered, so DataClass is asked to refresh before the flag is set
							// true.
							if (_bConnectedFlagStatic == false)
								DataClass.bNeedPartRefreshFlag = true;

							_bConnectedFlagStatic = true;

							if (rs == null)
							{
								saResult[0] = "";
								ifCallback.onResult("");
								return;
							}

							if (rs.next() == false)
							{
								saResult[0] = "";
								ifCallback.onResult("");
								return;
							}

							saResult[0] = rs.getString(1);
						}
						catch (Exception e)
						{
							saResult[0] = "";
							ifCallback.onResult("");
							return;
						}
						finally
						{
							// Closes the statement that produced rs, including after the early
							// returns above; a null rs only raises an exception inside _Close,
							// which it swallows.
							_Close(rs);
						}

						if (_bConnectedFlagStatic == false)
							DataClass.bNeedPartRefreshFlag = true;

						_bConnectedFlagStatic = true;

						// getString returns null for a SQL NULL value, and this turns it into "".
						if (saResult[0] == null)
							saResult[0] = "";

					}
					catch (Exception e)
					{
					}

					// Reached when no path above has already called the callback, so the callback
					// runs once per call.
					ifCallback.onResult(saResult[0]);
				}
			});

			t.start();

		}
	}

	/**
	 * Blocking form of the callback version: the caller waits up to 30 s and gets the first column
	 * of the first row. It gets "" for no row, a SQL NULL, a failure or a timeout.
	 */
	public String GetOneValue(final String sSql)
	{
		// 현재 스레드가 락을 잡고 있으면 대기
		int i;
		for (i=0; i<1500; i++)  // 15초까지만 대기 하고 무조건 실행하자
		{
			if (!Thread.holdsLock(_objDBClassLock)) break;
			ToolsClass.Sleep(10);
		}
		if (Thread.holdsLock(_objDBClassLock)) return "";
		synchronized (_objDBClassLock)
		{

			final String[] saResult = {""};
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Statement stmt;

					try
					{

						// 디비 케넥션 끊어졌으면 다시 붙어봄
						stmt = _oDBCon.createStatement();
					}
					catch (Exception e)
					{
						try
						{
							if (_Connect() == false)
							{
								_bConnectedFlagStatic = false;
								saResult[0] = "";
								return;
							}

							stmt = _oDBCon.createStatement();
						}
						catch (Exception e2)
						{
							saResult[0] = "";
							return;
						}
					}

					try
					{
						ResultSet rs;

						try
						{
							rs = stmt.executeQuery(sSql);
						}
						catch (Exception e)
						{
							if (_Connect() == false)
							{
								saResult[0] = "";
								return;
							}

							try
							{
								Statement stmt2 = _oDBCon.createStatement();

								rs = stmt2.executeQuery(sSql);
							}
							catch (Exception e2)
							{
								saResult[0] = "";
								return;
							}
						}

						try
						{
							if (_bConnectedFlagStatic == false)
								DataClass.bNeedPartRefreshFlag = true;

							_bConnectedFlagStatic = true;

							if (rs == null)
							{
								saResult[0] = "";
								return;
							}

							if (rs.next() == false)
							{
								saResult[0] = "";
								return;
							}

							saResult[0] = rs.getString(1);
						}
						catch (Exception e)
						{
							saResult[0] = "";
							return;
						}
						finally
						{
							// This block runs on every exit after the query, including the early
							// returns, so the flag ends true and rs is closed whenever a query
							// returned.
							if (_bConnectedFlagStatic == false)
								DataClass.bNeedPartRefreshFlag = true;

							_bConnectedFlagStatic = true;

							if (saResult[0] == null)
								saResult[0] = "";

							_Close(rs);
						}

					}
					catch (Exception e)
					{
					}
				}
			});

			t.start();
			try
			{
				t.join(30000);
			}
			catch (InterruptedException e)
			{
				_Debug(e.getMessage());
			}

			return saResult[0];
		}
	}

	/**
	 * Returns the update count from executeUpdate, or -1 on a lock wait, a failed reconnect, a
	 * failed update or a worker still running after 40 s.
	 */
	public int Execute(final String sSql)
	{
		// 현재 스레드가 락을 잡고 있으면 대기
		int i;
		for (i=0; i<1500; i++)  // 15초까지만 대기 하고 무조건 실행하자
		{
			if (!Thread.holdsLock(_objDBClassLock)) break;
			ToolsClass.Sleep(10);
		}
		if (Thread.holdsLock(_objDBClassLock)) return -1;
		synchronized (_objDBClassLock)
		{
			final int[] iaResult = {-1};
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Statement stmt;

					try
					{
						// 디비 케넥션 끊어졌으면 다시 붙어봄
						stmt = _oDBCon.createStatement();
					}
					catch (Exception e)
					{
						try
						{
							if (_Connect() == false)
							{
								iaResult[0] = -1;
								return;
							}

							stmt = _oDBCon.createStatement();
						}
						catch (Exception e2)
						{
							iaResult[0] = -1;
							return;
						}
					}

					try
					{
						try
						{
							iaResult[0] = stmt.executeUpdate(sSql);
						}
						catch (Exception e)
						{

							// Pauses 1 s before the reconnect.
							ToolsClass.Sleep(1000);

							// 서버가 이미 반영했을 수 있으므로 같은 쓰기를 다시 보내지 않고, 다음 호출을 위해 재접속만 해 둠
							_Connect();
							iaResult[0] = -1;
							return;
						}

						if (_bConnectedFlagStatic == false)
							DataClass.bNeedPartRefreshFlag = true;

						_bConnectedFlagStatic = true;

						// The statement is closed only after a successful update.
						stmt.close();
					}
					catch (Exception ignored)
					{
					}
				}
			});

			t.start();
			try
			{
				t.join(40000);
			}
			catch (InterruptedException ignored)
			{
			}

			return iaResult[0];
		}
	}

	// 값을 파라미터(?)로 넘기는 형태. 대기, 락, 재접속, 타임아웃은 위와 같다
	public int Execute(final String sSql, final Object... oaParams)
	{
		// bSent lives in this call's job only. When _RunPrepared retries after a failed update,
		// the second Run closes the new statement and returns -1. For example, executeUpdate
		// throws, _Connect(15) succeeds, and the caller gets -1 with nothing sent twice.
		Object o = _RunPrepared(sSql, oaParams, 40000, new _PreparedJob()
		{
			boolean bSent = false;

			@Override
			public Object Run(PreparedStatement ps) throws Exception
			{
				try
				{
					if (bSent) return -1; // 실패한 쓰기도 서버가 반영했을 수 있으므로 다시 보내지 않음
					bSent = true;
					return ps.executeUpdate();
				}
				finally
				{
					ps.close();
				}
			}
		});
		// A null result means the lock wait, the reconnect or the worker failed, or the worker ran
		// past 40 s.
		return o == null ? -1 : (Integer) o;
	}

	public String GetOneValue(final String sSql, final Object... oaParams)
	{
		Object o = _RunPrepared(sSql, oaParams, 30000, new _PreparedJob()
		{
			@Override
			public Object Run(PreparedStatement ps) throws Exception
			{
				try
				{
					ResultSet rs = ps.executeQuery();
					// No row and a SQL NULL both give "".
					if (rs == null || rs.next() == false) return "";
					String s = rs.getString(1);
					return s == null ? "" : s;
				}
				finally
				{
					ps.close();
				}
			}
		});
		return o == null ? "" : (String) o;
	}

	public ResultSet GetResultSet(final String sSql, final Object... oaParams)
	{
		// The statement is not closed here because closing it would close the returned result set;
		// the caller owns both.
		return (ResultSet) _RunPrepared(sSql, oaParams, 30000, new _PreparedJob()
		{
			@Override
			public Object Run(PreparedStatement ps) throws Exception
			{
				return ps.executeQuery();
			}
		});
	}

	private interface _PreparedJob
	{
		Object Run(PreparedStatement ps) throws Exception;
	}

	/**
	 * Binds the parameters in order to 1-based JDBC indexes, e.g. {"a", 5} sets the first ? to "a"
	 * and the second to 5; with no parameters the SQL runs as is.
	 */
	private PreparedStatement _Prepare(String sSql, Object[] oaParams) throws Exception
	{
		PreparedStatement ps = _oDBCon.prepareStatement(sSql);
		for (int i = 0; i < oaParams.length; i++)
			ps.setObject(i + 1, oaParams[i]);
		return ps;
	}

	/**
	 * Shared body of the parameter overloads. The job receives a freshly prepared statement and
	 * its return value is handed back. Null comes back for a lock wait, a failed reconnect, a
	 * failed retry or a worker still running after iWaitMs.
	 */
	private Object _RunPrepared(final String sSql, final Object[] oaParams, int iWaitMs, final _PreparedJob job)
	{
		// 현재 스레드가 락을 잡고 있으면 대기
		int i;
		for (i=0; i<1500; i++)  // 15초까지만 대기 하고 무조건 실행하자
		{
			if (!Thread.holdsLock(_objDBClassLock)) break;
			ToolsClass.Sleep(10);
		}
		if (Thread.holdsLock(_objDBClassLock)) return null;
		synchronized (_objDBClassLock)
		{
			final Object[] oaResult = {null};
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					PreparedStatement ps;
					try
					{
						// A failure to prepare, for instance on a null or closed connection, gets
						// one reconnect with the default timeout and one more prepare.
						ps = _Prepare(sSql, oaParams);
					}
					catch (Exception e)
					{
						try
						{
							// 디비 케넥션 끊어졌으면 다시 붙어봄
							if (_Connect() == false) return;
							ps = _Prepare(sSql, oaParams);
						}
						catch (Exception e2)
						{
							return;
						}
					}

					try
					{
						oaResult[0] = job.Run(ps);
					}
					catch (Exception e)
					{
						// A failing job gets one reconnect with a 15 s socket timeout and runs
						// again on a newly prepared statement. The job itself decides whether that
						// second run reaches the server.
						if (_Connect(15) == false) return;
						try
						{
							oaResult[0] = job.Run(_Prepare(sSql, oaParams));
						}
						catch (Exception e2)
						{
							return;
						}
					}

					// Reached only after a successful run; a flag left false by an earlier failure
					// marks DataClass for a partial refresh.
					if (_bConnectedFlagStatic == false)
						DataClass.bNeedPartRefreshFlag = true;

					_bConnectedFlagStatic = true;
				}
			});

			t.start();
			try
			{
				t.join(iWaitMs);
			}
			catch (InterruptedException e)
			{
				_bConnectedFlagStatic = false;
			}

			return oaResult[0];
		}
	}

	// 다 쓴 결과셋을 그 문장과 함께 닫음
	private void _Close(ResultSet rs)
	{
		try
		{
			// Closing the statement also closes rs. A null rs, or a result set without a
			// statement, only raises an exception that is ignored.
			rs.getStatement().close();
		}
		catch (Exception ignored)
		{
		}
	}

	private void _Debug(String sMsg)
	{
	}

}
