/*
 * Shared base for Robolectric tests that drive the app's screens against servers the stubs classes
 * run in the same JVM. Before each test it brings those up, stores the loopback host as the call
 * server address, clears the user id and installs LOCAL_ONLY; subclass @Before methods run after
 * it, so they can log in. The static helpers cover the common steps: login waits on the app's
 * login thread, nextAppScreen and startedByApp drain Robolectric's record of started activities,
 * waitUntil polls for background work and gcm pushes messages through GCMIntentService. Most
 * helpers end by running the main looper so queued UI work has finished before assertions.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-ins, points the app at 127.0.0.1 and logs in as the seeded shop. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Before
	public void startStandIns() {
		stubs.SqlServerStandIn.register();
		stubs.CallServerStandIn.start();
		stubs.AddressSearchStandIn.start();
		// The app reads the call server address from this preference, so its call server traffic
		// stays on the loopback host.
		ToolsClass.SharedPreferencesSet(RuntimeEnvironment.getApplication(), "callserverip", "127.0.0.1");
		// Cleared so login starts without a user left by an earlier test.
		GlobalClass.sUserId = "";
		// Replaces the process-wide default; AddressTest swaps it temporarily and puts the
		// previous one back.
		ProxySelector.setDefault(LOCAL_ONLY);
	}

	/** Nothing leaves the host: other addresses (the update check at login, portals) go to a closed port on 127.0.0.1. */
	static final ProxySelector LOCAL_ONLY = new ProxySelector() {
		public List<Proxy> select(URI u) {
			// Only the host is compared, so any loopback port, such as the call server's, connects
			// directly.
			return Collections.singletonList("127.0.0.1".equals(u.getHost()) ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
		}
		// Refused connections are the intended outcome, so nothing is done here.
		public void connectFailed(URI u, SocketAddress s, IOException e) { }
	};

	/** Types id/pw on the login screen and taps login; returns the app screen it opened (null if none). */
	protected static Intent login(String sId, String sPw) {
		// setup() takes the activity through create, start and resume so its views exist before
		// typing.
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.txtUserId)).setText(sId);
		((EditText) a.findViewById(R.id.txtUserPw)).setText(sPw);
		((Button) a.findViewById(R.id.btnLogin)).performClick();
		loginEnded();
		return nextAppScreen(a);
	}

	/** Waits for the login that the button runs on its own thread ("login"), then runs what it left for the screen. */
	protected static void loginEnded() {
		try {
			// Joins every live thread named login for up to 30 seconds each; a thread that already
			// ended is not found and the loop does nothing, and a timeout raises no failure here.
			for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("login")) t.join(30000);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		idle();
	}

	/** The last activity of this app that the given one started (settings screens etc. skipped). */
	protected static Intent nextAppScreen(Activity a) {
		Intent last = null;
		// getNextStartedActivity pops a queue, so this drains every recorded start; later calls
		// see only activities started afterwards.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && i.getComponent().getPackageName().equals(a.getPackageName())) last = i;
		return last;
	}

	/** Puts the call alone in the shown buffer, opens the job list and taps its row (-1) or picks that item of its long-press menu. */
	protected static Intent fromJobList(String sId, int iMenuItem) {
		// The list and the shown-set index are changed together between SyncLock_ and SyncUnlock_.
		ToolsClass.SyncLock_();
		GlobalClass.alCallItemSet1.clear();
		GlobalClass.alCallItemSet1.add(DataClass.GetCallItemFromCallId(sId));
		GlobalClass.iCurDisplayDataSet_Sync = 1;
		ToolsClass.SyncUnlock_();
		JobStatusActivity j = start(JobStatusActivity.class, null);
		ListView lv = j.findViewById(R.id.jobstatus_listview);
		if (iMenuItem >= 0) {
			// Row 0 is the only row; the listener is called directly with a null view, then the
			// menu dialog it opened is tapped.
			lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
			idle();
			// Picks by position in the most recent AlertDialog, so iMenuItem must index that
			// dialog's items.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iMenuItem);
		} else {
			lv.performItemClick(null, 0, 0);
		}
		idle();
		return nextAppScreen(j);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Bounded poll for work the app does on its own threads; then runs the main looper. */
	protected static void waitUntil(BooleanSupplier b) throws InterruptedException {
		// Up to 600 checks 50 ms apart, about 30 seconds, then one final check that fails the test
		// if the condition still does not hold.
		for (int i = 0; i < 600 && !b.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(b.getAsBoolean());
		idle();
	}

	/** How many commands starting so the call server has received. */
	protected static int sent(String sPrefix) {
		// Holds the list's monitor while streaming it, and the count is narrowed to int.
		synchronized (stubs.CallServerStandIn.received) {
			return (int) stubs.CallServerStandIn.received.stream().filter(s -> s.startsWith(sPrefix)).count();
		}
	}

	/** Hands an intent to GCMIntentService the way the GCM client does and waits until it has handled it. */
	protected static void gcm(Intent i) throws InterruptedException {
		// startCommand(0, 1) delivers the intent with start id 1; the service stops itself once
		// handled, which the wait below watches.
		ServiceController<GCMIntentService> c = Robolectric.buildService(GCMIntentService.class, i).create().startCommand(0, 1);
		waitUntil(() -> shadowOf(c.get()).isStoppedBySelf());
		// Destroyed so the service does not carry into the next call.
		c.destroy();
	}

	protected static Intent message(String s) {
		return new Intent(GCMBaseIntentService.ACTION_MESSAGE).putExtra("message", s);
	}

	/** The activity of this app last started from outside an activity (a service), or null. */
	protected static Intent startedByApp() {
		Intent last = null;
		// Starts made from the application context rather than an activity are recorded here; the
		// queue is drained and the last kept, whatever its package.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
		return last;
	}

	protected static String screen(Intent i) {
		// Accepts the null that nextAppScreen or startedByApp return when nothing started.
		return i == null ? null : i.getComponent().getClassName();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		// A missing id gives a NullPointerException and a view that is not a TextView a
		// ClassCastException.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the view showing this text (buttons wired by android:onClick have no id). */
	protected static void tap(Activity a, String s) {
		View v = find(a.getWindow().getDecorView(), s);
		assertNotNull(s, v);
		v.performClick();
		idle();
	}

	private static View find(View v, String s) {
		// Depth-first in child order with exact text match, so when two views share a label the
		// earlier one is tapped.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), s);
				if (f != null) return f;
			}
		return null;
	}
}
