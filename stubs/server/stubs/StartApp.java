package stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prisarel.callstoreandroid2.LoginActivity;
import com.prisarel.callstoreandroid2.R;
import com.prisarel.callstoreandroid2.ToolsClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app in its host, Robolectric, against the stand-ins on this
 * machine (SQL Server, call server, address search), logs in as the seeded shop and prints what the
 * screen it lands on shows. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws InterruptedException {
		SqlServerStandIn.register();
		CallServerStandIn.start();
		AddressSearchStandIn.start();
		ToolsClass.SharedPreferencesSet(RuntimeEnvironment.getApplication(), "callserverip", "127.0.0.1");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUserId)).setText(System.getProperty("shop.id", "shop1"));
		((EditText) login.findViewById(R.id.txtUserPw)).setText(System.getProperty("shop.pw", "1234"));
		login.findViewById(R.id.btnLogin).performClick();
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("login")) t.join(30000);	// the login's own thread
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = null;
		for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; )
			if (i.getComponent() != null && i.getComponent().getPackageName().equals(login.getPackageName())) next = i;
		Activity shown = login;
		if (next != null) {
			try {
				shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== " + shown.getClass().getSimpleName());
		print(shown.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof ListView) {
			ListView lv = (ListView) v;
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
				System.out.println("  row: " + lv.getAdapter().getItem(i));
		} else if (v instanceof TextView) {
			String s = ((TextView) v).getText().toString();
			if (!s.isEmpty()) System.out.println((v instanceof EditText ? "  [" + s + "]" : "  " + s));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
