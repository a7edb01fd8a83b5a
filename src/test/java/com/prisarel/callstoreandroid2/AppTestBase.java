package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-ins, points the app at 127.0.0.1 and logs in as the seeded shop. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Before
	public void startStandIns() {
		stubs.SqlServerStandIn.register();
		stubs.CallServerStandIn.start();
		stubs.AddressSearchStandIn.start();
		ToolsClass.SharedPreferencesSet(RuntimeEnvironment.getApplication(), "callserverip", "127.0.0.1");
		GlobalClass.sUserId = "";
	}

	/** Types id/pw on the login screen and taps login; returns the app screen it opened (null if none). */
	protected static Intent login(String sId, String sPw) {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.txtUserId)).setText(sId);
		((EditText) a.findViewById(R.id.txtUserPw)).setText(sPw);
		((Button) a.findViewById(R.id.btnLogin)).performClick();
		idle();
		return nextAppScreen(a);
	}

	/** The last activity of this app that the given one started (settings screens etc. skipped). */
	protected static Intent nextAppScreen(Activity a) {
		Intent last = null;
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && i.getComponent().getPackageName().equals(a.getPackageName())) last = i;
		return last;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}
}
