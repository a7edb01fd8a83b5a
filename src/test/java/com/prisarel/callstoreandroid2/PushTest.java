package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {
	/**
	 * Returns "" for a missing key, so "" here means the preference is unset or was cleared.
	 */
	static String pref(String key) {
		return ToolsClass.SharedPreferencesGet(RuntimeEnvironment.getApplication(), key, "");
	}

	private static Notification notification() {
		// Reads the notification posted with id 0.
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(0);
	}

	@Test
	public void registrationAfterLoginReachesCallServer() throws Exception {
		login("shop1", "1234");
		// Opening the job list after login is what starts the registration; the loop below drains
		// every started service and keeps the last registration intent.
		start(JobStatusActivity.class, null);
		Intent reg = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			if (GCMBaseIntentService.ACTION_REGISTRATION.equals(i.getAction())) reg = i;
		assertNotNull(reg);
		gcm(reg);
		String sRegId = reg.getStringExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID);
		// The call server keeps shop id, shop name, agency name and registration id as one record,
		// compared here joined with "/".
		assertTrue(registered("shop1/테스트상점/테스트대리점/" + sRegId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()));
		assertEquals("1", pref("GCMGlobalClassPushAllowedFlag"));

		// An unregistration carrying the same id removes the record and clears the
		// registered-on-server flag.
		gcm(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, sRegId));
		assertFalse(registered("shop1/테스트상점/테스트대리점/" + sRegId));
		assertFalse(GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()));
	}

	/** The call server keeps this registration (id/shop/agency/registration id). */
	private static boolean registered(String s) {
		// Holds the list's lock while streaming over it, so no change can come in from another
		// thread during the match.
		synchronized (stubs.CallServerStandIn.registrations) {
			return stubs.CallServerStandIn.registrations.stream().anyMatch(r -> String.join("/", r).equals(s));
		}
	}

	@Test
	public void cardPushWhileLoggedOutLogsInAgainAndOpensCardHistory() throws Exception {
		login("shop1", "1234");
		GlobalClass.sUserId = "";	// the app was closed; the saved login stays
		gcm(message("[카드승인] 12,000원"));
		Notification n = notification();
		assertEquals("[카드승인] 12,000원", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The push records which page to open once logged in again.
		assertEquals("cardhistory", pref("logingopage"));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationHandleActivity.class.getName(), screen(tap));

		Activity h = start(NotificationHandleActivity.class, tap);
		Intent li = nextAppScreen(h);
		assertEquals(LoginActivity.class.getName(), screen(li));
		// The handler sets the auto-login flag; the login clears it again once it has used it.
		assertEquals("1", pref("logingoauto"));
		assertTrue(h.isFinishing());

		Activity l = start(LoginActivity.class, li);
		assertEquals(CardHistoryActivity.class.getName(), screen(nextAppScreen(l)));
		assertEquals("", pref("logingoauto"));
		assertEquals("shop1", GlobalClass.sUserId);
	}

	@Test
	public void deletedMessagesAreNoticed() throws Exception {
		// A deleted-messages intent carries only the number of messages lost, 3 here, which shows
		// up in the notification text.
		gcm(new Intent(GCMBaseIntentService.ACTION_MESSAGE)
				.putExtra(GCMBaseIntentService.EXTRA_MESSAGE_TYPE, GCMBaseIntentService.MESSAGE_TYPE_DELETED)
				.putExtra(GCMBaseIntentService.EXTRA_TOTAL_DELETED, 3));
		Notification n = notification();
		assertEquals("3건 알림 삭제 확인", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull("posted on a channel", n.getChannelId());	// Android 8 and later show no notification without one
		assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId()));
		// Tapping this notification also leads to NotificationHandleActivity.
		assertEquals(NotificationHandleActivity.class.getName(), screen(shadowOf(n.contentIntent).getSavedIntent()));
	}
}
