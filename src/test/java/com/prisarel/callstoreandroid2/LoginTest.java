package com.prisarel.callstoreandroid2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
	@After
	public void leaveAgencyModeAndTestServer() {
		// The agency tests set this to true; clearing it sends later logins down the ordinary path
		// again.
		GlobalClass.bAgencyCallRegMode_ = false;
		GlobalClass.sCallServerIpDebugMode = "127.0.0.1";
		GlobalClass.bEndAsyncJob_Sync = false;	// EndProgram sets it
	}

	@Test
	public void seededShopLogsInAndOpensCallRegistration() {
		// login returns the intent of the next screen, or null when the app stays on the login
		// screen (the next test relies on the null).
		Intent next = login("shop1", "1234");
		assertNotNull(next);
		assertEquals(CallRegActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("테스트상점", GlobalClass.sUserName2);
		assertEquals("테스트대리점", GlobalClass.sUserGroup);
		assertTrue(stubs.CallServerStandIn.received.contains("[LOGINS]shop1/1234"));
	}

	@Test
	public void wrongPasswordStaysOnLogin() {
		// A rejected password starts no screen and reports the failure in an alert dialog.
		assertNull(login("shop1", "9999"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("아이디 혹은 암호가 틀렸습니다", shadowOf(d).getMessage().toString());
	}

	@Test
	public void loginRetriesOverTheServerListPastADeadServer() {
		ToolsClass.SharedPreferencesSet(RuntimeEnvironment.getApplication(), "callserverip", "");
		ToolsClass.SharedPreferencesSet(RuntimeEnvironment.getApplication(), "callserverlist", "127.0.0.2, 127.0.0.1");
		Intent next = login("shop1", "1234");
		assertNotNull(next);
		assertEquals(CallRegActivity.class.getName(), next.getComponent().getClassName());
		// The address that actually answered is remembered under callserverlast.
		assertEquals("127.0.0.1", ToolsClass.SharedPreferencesGet(RuntimeEnvironment.getApplication(), "callserverlast", ""));
	}

	/** A call server at sIp that answers [LOGINS] only after iDelayMs; it hands every command on to the stand-in. */
	private static List<ServerSocket> slowLogin(String sIp, int iDelayMs) throws IOException {
		List<ServerSocket> l = new ArrayList<>();
		for (int port : stubs.CallServerStandIn.PORTS) {
			ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName(sIp));
			l.add(ss);
			Thread t = new Thread(() -> {
				// The loop only ends once the test closes ss; the blocked accept then throws, the
				// exception is swallowed, and this check stops the thread.
				while (!ss.isClosed()) {
					try (Socket in = ss.accept(); Socket out = new Socket("127.0.0.1", port)) {
						byte[] req = in.getInputStream().readAllBytes();
						// Only the login command is held back; every other command passes through
						// at once.
						if (new String(req, StandardCharsets.UTF_8).startsWith("[LOGINS]")) Thread.sleep(iDelayMs);
						out.getOutputStream().write(req);
						out.shutdownOutput();
						in.getOutputStream().write(out.getInputStream().readAllBytes());
					} catch (Exception e) { }
				}
			});
			// Daemon threads cannot keep the test JVM alive if a socket is still blocked when the
			// run ends.
			t.setDaemon(true);
			t.start();
		}
		return l;
	}

	@Test
	public void slowServerLeavesTheLoginScreenFreeUntilItAnswers() throws Exception {
		// The 2000 ms delay is twice the one-second limit checked after the tap, so a tap that
		// waited for the server would fail that check.
		List<ServerSocket> slow = slowLogin("127.0.0.3", 2000);
		try {
			ToolsClass.SharedPreferencesSet(RuntimeEnvironment.getApplication(), "callserverip", "127.0.0.3");
			Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((EditText) a.findViewById(R.id.txtUserId)).setText("shop1");
			((EditText) a.findViewById(R.id.txtUserPw)).setText("1234");
			long t0 = System.nanoTime();
			a.findViewById(R.id.btnLogin).performClick();
			assertTrue(System.nanoTime() - t0 < 1_000_000_000L);	// the tap does not wait for the server
			assertFalse(a.findViewById(R.id.btnLogin).isEnabled());	// nor starts a second login meanwhile
			// The next screen is only asked for after loginEnded, because the login finishes in
			// the background.
			loginEnded();
			assertEquals(CallRegActivity.class.getName(), screen(nextAppScreen(a)));
		} finally {
			// Closing the sockets ends the relay threads, so the port bindings do not outlive the
			// test.
			for (ServerSocket ss : slow) ss.close();
		}
	}

	@Test
	public void deniedPermissionsAreNoticedWithoutHoldingTheScreen() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		long t0 = System.nanoTime();
		// Both requested permissions come back denied.
		a.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE},
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		// The callback must return within a second; the toast is only checked after idle, so it
		// may be posted to the main looper rather than shown inline.
		assertTrue(System.nanoTime() - t0 < 1_000_000_000L);
		idle();
		assertEquals("전화를 사용할 수 없습니다.\n앱정보 권한에서 전화 허용을 해 주십시오", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveIdPwCheckboxDecidesWhatTheNextStartShows() {
		// Runs the same flow twice, unchecked first, to show that the checkbox alone decides what
		// the next start shows.
		for (boolean bSave : new boolean[] {false, true}) {
			Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
			((CheckBox) a.findViewById(R.id.chkSaveIdPw)).setChecked(bSave);
			((EditText) a.findViewById(R.id.txtUserId)).setText("shop1");
			((EditText) a.findViewById(R.id.txtUserPw)).setText("1234");
			a.findViewById(R.id.btnLogin).performClick();
			loginEnded();
			assertNotNull(nextAppScreen(a));
			GlobalClass.sUserId = "";	// the app started anew
			Activity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
			// When the box was unchecked, the next login screen starts with empty fields.
			assertEquals(bSave ? "shop1" : "", ((EditText) b.findViewById(R.id.txtUserId)).getText().toString());
			assertEquals(bSave ? "1234" : "", ((EditText) b.findViewById(R.id.txtUserPw)).getText().toString());
		}
	}

	@Test
	public void backAsksBeforeEndingTheProgram() {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The end flag lives in a preference file named after the package plus
		// ".PersistentService".
		String sPref = a.getPackageName() + ".PersistentService";
		a.onBackPressed();
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("종료하겠습니까?", shadowOf(d).getMessage().toString());
		// The negative button keeps the program running, which the check that follows proves.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		// Confirming the dialog both finishes the screen and writes "1" as the end flag for the
		// service.
		assertEquals("1", ToolsClass.SharedPreferencesGet(a, sPref, "EndServiceFlag", ""));
	}

	@Test
	public void agencyCallRegModeOpensCallRegistrationWithoutPassword() {
		// Counts the login commands sent so far, so the test can later prove that agency mode sent
		// none.
		int iLogins = sent("[LOGINS]");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
				.putExtra("xml", "<mode>callreg</mode><sip>127.0.0.1</sip><sname>테스트상점</sname><aname>agency1</aname><caller>a</caller>");
		Activity a = start(LoginActivity.class, in);
		idle();
		Intent next = nextAppScreen(a);
		assertEquals(CallRegActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(iLogins, sent("[LOGINS]"));
		assertTrue(GlobalClass.bAgencyCallRegMode_);
		// Caller "a" here gives 1, while caller "w" in the destination-change test gives 2.
		assertEquals(1, GlobalClass.iCalledFromAgency1Worker2);
		CallRegActivity c = start(CallRegActivity.class, next);
		assertEquals("콜 등록 테스트상점", ((TextView) c.findViewById(R.id.callreg_title)).getText().toString());
		c.onBackPressed();	// back to the agency app, not the shop's job list
		assertTrue(c.isFinishing());
		// Leaving the call registration screen starts no other app screen.
		assertNull(nextAppScreen(c));
	}

	@Test
	public void agencyDestinationChangeOpensTheCallAndSavesTheNewDestination() throws Exception {
		// The nanoTime suffix makes the destination unique, so it can be found in the shared call
		// table on every run.
		String sTag = "T1dc" + System.nanoTime();
		// insertCall returns the new call's id, which travels to CallRegActivity as the callid
		// extra.
		String sId = CallTableRows.insertCall("역삼동 737 " + sTag, "1", "0");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("xml",
				"<mode>destinationchange</mode><sip>127.0.0.1</sip><sname>테스트상점</sname><aname>테스트대리점</aname><caller>w</caller><callid>" + sId + "</callid>");
		Activity a = start(LoginActivity.class, in);
		idle();
		Intent next = nextAppScreen(a);
		assertEquals(CallRegActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("destinationchange", next.getStringExtra("mode"));
		assertEquals(sId, next.getStringExtra("callid"));
		assertEquals(2, GlobalClass.iCalledFromAgency1Worker2);
		CallRegActivity c = start(CallRegActivity.class, next);
		EditText et = c.findViewById(R.id.callreg_destination);
		assertEquals("역삼동 737 " + sTag, et.getText().toString());
		et.setText("테헤란로 152 별관 " + sTag);
		c.findViewById(R.id.callreg_next).performClick();
		idle();
		// The edited destination is read back from the call table by that same id, proving the
		// edit was saved.
		assertEquals("테헤란로 152 별관 " + sTag, CallTableRows.one("select 목적지 from 콜테이블 where 전표번호 = ?", Integer.parseInt(sId)));
		assertTrue(c.isFinishing());
	}

	/** The update server is reached through an HTTP proxy on 127.0.0.1 (the app's URL stays as written). */
	@Test
	public void newerVersionOnTheUpdateServerAsksToUpdateAndOpensTheInstaller() throws Exception {
		// Port 0 lets the system choose a free port; srv.getAddress() then gives the real one to
		// the proxy.
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/app/", ex -> {
			// Any path ending in ".ver" receives the version answer "999"; every other path, such
			// as the package, receives the body "PKG".
			byte[] b = (ex.getRequestURI().getPath().endsWith(".ver") ? "999" : "PKG").getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		srv.start();
		ProxySelector old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI u) {
				// Only the host update.example is sent through the local server; every other URI
				// keeps the previous selector's answer.
				return "update.example".equals(u.getHost()) ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, srv.getAddress())) : old.select(u);
			}
			public void connectFailed(URI u, SocketAddress s, IOException e) { }
		});
		try {
			Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
			// The login button stays hidden while the update offer is on screen.
			assertEquals(View.INVISIBLE, a.findViewById(R.id.btnLogin).getVisibility());
			AlertDialog d = null;
			// Searches all shown dialogs by title, because the offer may not be the latest dialog.
			for (Dialog x : ShadowDialog.getShownDialogs())
				if (x instanceof AlertDialog && "프로그램 업데이트".equals(String.valueOf(shadowOf((AlertDialog) x).getTitle()))) d = (AlertDialog) x;
			assertNotNull(d);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			Intent i = shadowOf(a).getNextStartedActivity();
			while (i != null && !Intent.ACTION_VIEW.equals(i.getAction())) i = shadowOf(a).getNextStartedActivity();
			assertNotNull(i);
			assertEquals("application/vnd.android.package-archive", i.getType());
			// The installer is given the downloaded file, whose bytes are exactly what the local
			// server sent.
			assertEquals("PKG", new String(Files.readAllBytes(Paths.get(i.getData().getPath()))));
		} finally {
			// Restoring the default selector keeps the redirect out of later tests.
			ProxySelector.setDefault(old);
			srv.stop(0);
		}
	}
}
