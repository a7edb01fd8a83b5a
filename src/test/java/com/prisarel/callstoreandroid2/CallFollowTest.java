/*
 * Robolectric tests that follow a shop's calls from the callstore database through DEService
 * polling into the shared GlobalClass screen buffers, and on into the job list, view/cancel, admin
 * list and customer amount screens. Each test logs in as shop1 with global flags reset, and
 * stopService runs both before and after each test so no DEService loop from an earlier test keeps
 * polling. A test inserts or edits rows with CallTableRows, starts the service or opens screens,
 * and then polls the buffers, the list adapter or the database until the expected state appears.
 * The helpers waitShown, row and tick give the service thread and the main looper time to catch
 * up.
 */
package com.prisarel.callstoreandroid2;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Following the shop's calls: DEService and the job list, view/cancel, admin list, customer amount. */
public class CallFollowTest extends AppTestBase {
	@Before
	public void loggedIn() throws Exception {
		// Ends any loop still running from a previous test before the flags are reset; otherwise
		// that loop could refill the buffers during this test.
		stopService();
		// Shop mode rather than agency call registration, so the login below acts as a shop.
		GlobalClass.bAgencyCallRegMode_ = false;
		assertNotNull(login("shop1", "1234"));
		GlobalClass.bRequestToCheckMessage = false;	// no notice screen in between
		// Clears the call handed between screens so no screen opens with a call from an earlier
		// test.
		GlobalClass.oCallItemArg = null;
		DataClass.bStopScreenRefreshFlag = false;	// left set by a screen another test did not pause
	}

	@After
	public void stopService() throws Exception {
		// The running flag is private and static, so it is read by reflection on the class with a
		// null instance.
		Field f = DEService.class.getDeclaredField("_bServiceRunningFlag");
		f.setAccessible(true);
		// The end request is set under ToolsClass's lock, the same lock the tests take when they
		// edit the shared buffers.
		ToolsClass.SyncLock_();
		GlobalClass.bEndAsyncJob_Sync = true;
		ToolsClass.SyncUnlock_();
		// Waits at most 300 × 50 ms = 15 s for the loop to clear its flag; the assert then fails
		// the test if it is still running.
		for (int i = 0; i < 300 && f.getBoolean(null); i++) Thread.sleep(50);
		assertFalse(f.getBoolean(null));
		// Reset so the next service start is not told to end at once.
		GlobalClass.bEndAsyncJob_Sync = false;
	}

	private static void startService() {
		// create then startCommand with flags 0 and start id 1; the loop then runs on its own
		// thread, so callers must poll for its results.
		Robolectric.buildService(DEService.class, new Intent()).create().startCommand(0, 1);
	}

	/** Waits for the service to show the call in the current screen buffer with that status. */
	private static CallItemClass waitShown(String sId, String sStatus) throws Exception {
		// Tries up to 400 times with 50 ms sleeps (20 s); each pass walks the current buffer by
		// index until CallItemGetCurrentView returns null.
		for (int t = 0; t < 400; t++) {
			CallItemClass o;
			for (int i = 0; (o = GlobalClass.CallItemGetCurrentView(i)) != null; i++)
				if (o.getCallIdNo().equals(sId) && o.getJobStatus().equals(sStatus)) return o;
			Thread.sleep(50);
		}
		// fail throws, so the return below is never reached and only satisfies the compiler.
		fail("call " + sId + " not shown with status " + sStatus);
		return null;
	}

	/**
	 * insertCall returns the key as text; it is parsed so the bound parameter is an Integer rather
	 * than a String.
	 */
	private static int id(String s) {
		return Integer.parseInt(s);
	}

	@Test
	public void serviceFillsTheBufferAndTheJobListShowsIt() throws Exception {
		// The nanoTime suffix makes the destination unique, so a prefix match in the list cannot
		// hit a row made by another test.
		String sDest = "T1job" + System.nanoTime();
		String sId = CallTableRows.insertCall(sDest, "1", "0");
		startService();
		// Waits until the service has the call in the current buffer, so the list shows it on its
		// first draw.
		waitShown(sId, "1");
		JobStatusActivity j = start(JobStatusActivity.class, null);
		ListView lv = j.findViewById(R.id.jobstatus_listview);
		boolean bFound = false;
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			bFound |= String.valueOf(lv.getAdapter().getItem(i)).startsWith(sDest + "\n접수");
		assertTrue(bFound);
		// The title begins with the job status label followed by the seeded shop name.
		assertTrue(((TextView) j.findViewById(R.id.jobstatus_title)).getText().toString().startsWith("작업현황 테스트상점"));
	}

	@Test
	public void changedRowShowsAfterTheNextPollInTheOtherBufferWithAnAlarm() throws Exception {
		String sId = CallTableRows.insertCall("T1buf" + System.nanoTime(), "1", "0");
		startService();
		CallItemClass before = waitShown(sId, "1");
		// Remembers which of the two buffers is current, to prove later that the change landed in
		// the other one.
		int iSet = GlobalClass.iCurDisplayDataSet_Sync;
		// Zeroed so the alarm type checked at the end can only come from this change.
		GlobalClass.iAlarmType = 0;
		Thread.sleep(20);
		// Sets status 4 and stamps the change time, so the next pass sees the row as changed.
		CallTableRows.exec("update 콜테이블 set 결과 = '4', 완료일시 = GETDATE(), 최종변경시간 = GETDATE() where 전표번호 = ?", id(sId));
		// Asks the service for a pass now instead of waiting for its interval.
		GlobalClass.RequestRefreshData();
		waitShown(sId, "4");
		// Changed data is written into the other buffer and the current-set index then switches to
		// it.
		assertNotEquals(iSet, GlobalClass.iCurDisplayDataSet_Sync);
		// The CallItemClass taken from the old buffer still reads "1", so earlier readers are not
		// changed under them.
		assertEquals("1", before.getJobStatus());	// the buffer shown before is left as it was
		assertEquals(4, GlobalClass.iAlarmType);
	}

	@Test
	public void viewCallShowsAgencyNumbersDialsAdminsAndCancels() throws Exception {
		String sDest = "T1cancel" + System.nanoTime();
		String sId = CallTableRows.insertCall(sDest, "1", "0");
		// fromJobList yields the intent the job list starts for the call; with -1 it is the
		// view/cancel screen, while the tests below that pass 0 get the customer amount screen.
		Intent next = fromJobList(sId, -1);
		assertEquals(ViewCancelActivity.class.getName(), next.getComponent().getClassName());
		ViewCancelActivity v = start(ViewCancelActivity.class, next);
		assertEquals(sDest, ((TextView) v.findViewById(R.id.viewcancel_destination)).getText().toString());
		assertEquals("0212345678", ((TextView) v.findViewById(R.id.jobmain_orderview_storeagency_tel1)).getText().toString());

		// Opens the shop's admin list; the next started screen is then built from the recorded
		// intent.
		v.onClickAdminListStore(new View(v));
		AdminListActivity a = start(AdminListActivity.class, nextAppScreen(v));
		assertEquals("상점관리자", ((TextView) a.findViewById(R.id.adminlist_title)).getText().toString());
		ListView lv = a.findViewById(R.id.adminlist_listview);
		// getView with a null convertView inflates a fresh row, so its child views can be read and
		// clicked outside a drawn list.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("관리자", ((TextView) row.findViewById(R.id.adminlist_line_name)).getText().toString());
		// Tapping the phone starts a dial intent rather than placing a call; it is read back from
		// the shadow's started activities.
		row.findViewById(R.id.adminlist_line_phone).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0212345678", dial.getDataString());

		// button2 is cancel; idle runs the posted work so the database update and toast finish
		// before the asserts.
		v.findViewById(R.id.viewcancel_button2).performClick();
		idle();
		assertEquals("5", CallTableRows.one("select 결과 from 콜테이블 where 전표번호 = ?", id(sId)));
		assertEquals("콜이 취소되었습니다.", ShadowToast.getTextOfLatestToast());
		// The screen closes itself after a successful cancel.
		assertTrue(v.isFinishing());
	}

	@Test
	public void cancelRefusedForACallAssignedMeanwhileLeavesTheScreen() throws Exception {
		String sId = CallTableRows.insertCall("T1assigned" + System.nanoTime(), "1", "0");
		Intent next = fromJobList(sId, -1);
		// The call becomes assigned (status 2 with a rider) after the list handed out the intent
		// but before the screen opens, so the screen starts from stale data.
		CallTableRows.exec("update 콜테이블 set 결과 = '2', 배정담당 = '김기사' where 전표번호 = ?", id(sId));
		ViewCancelActivity v = start(ViewCancelActivity.class, next);
		v.findViewById(R.id.viewcancel_button2).performClick();
		idle();
		// The row keeps status 2, the toast carries the server's refusal reason, and the screen
		// still closes.
		assertEquals("2", CallTableRows.one("select 결과 from 콜테이블 where 전표번호 = ?", id(sId)));
		assertEquals("콜을 취소하지 못했습니다.\n사유 [배정된 콜은 취소할 수 없습니다]", ShadowToast.getTextOfLatestToast());
		assertTrue(v.isFinishing());
	}

	@Test
	public void customerAmountChangesInTheCallTable() throws Exception {
		// Customer amount 10000 is the starting value shown on the amount screen.
		String sId = CallTableRows.insertCall("T1money" + System.nanoTime(), "1", "10000");
		Intent next = fromJobList(sId, 0);
		assertEquals(ChangeCustMoneyActivity.class.getName(), next.getComponent().getClassName());
		ChangeCustMoneyActivity m = start(ChangeCustMoneyActivity.class, next);
		// The stored 10000 is shown with a thousands separator.
		assertEquals("10,000", ((TextView) m.findViewById(R.id.changecustmoney_moneybefore)).getText().toString());
		// Worked example: plus five raises 10000 to 10500, which is what the row and toast must
		// show after OK.
		m.onClickPlusFive(null);
		m.onClickOk(null);
		idle();
		assertEquals("10500", CallTableRows.one("select 카드결제요청금액 from 콜테이블 where 전표번호 = ?", id(sId)));
		assertEquals("고객결제요금이\n10,000 에서\n10,500 원으로\n변경되었습니다", ShadowToast.getTextOfLatestToast());
		// After a successful change the app goes back to the job list.
		assertEquals(JobStatusActivity.class.getName(), nextAppScreen(m).getComponent().getClassName());
	}

	@Test
	public void customerAmountChangedElsewhereMeanwhileIsNotOverwritten() throws Exception {
		String sId = CallTableRows.insertCall("T1stale" + System.nanoTime(), "1", "10000");
		ChangeCustMoneyActivity m = start(ChangeCustMoneyActivity.class, fromJobList(sId, 0));
		// Another writer changes the amount to 12000 after the screen read 10000; the 15000 typed
		// next must not replace it.
		CallTableRows.exec("update 콜테이블 set 카드결제요청금액 = '12000' where 전표번호 = ?", id(sId));
		((EditText) m.findViewById(R.id.changecustmoney_moneyinput)).setText("15000");
		m.onClickOk(null);
		idle();
		// The row still holds 12000 and the screen reports the failure in an alert instead of a
		// toast.
		assertEquals("12000", CallTableRows.one("select 카드결제요청금액 from 콜테이블 where 전표번호 = ?", id(sId)));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("고객 결제 요금 변경이 되지 않았습니다"));
	}

	@Test
	public void customerAmountOfACallInTheSecondBufferIsTheOneShownAndChanged() throws Exception {
		String sOther = CallTableRows.insertCall("T1set1" + System.nanoTime(), "1", "20000");
		String sId = CallTableRows.insertCall("T1set2" + System.nanoTime(), "1", "10000");
		// Both buffers are filled by hand under ToolsClass's lock; the service is stopped here, so
		// only these rows are shown.
		ToolsClass.SyncLock_();
		GlobalClass.alCallItemSet1.clear();
		GlobalClass.alCallItemSet1.add(DataClass.GetCallItemFromCallId(sOther));
		GlobalClass.alCallItemSet2.clear();
		GlobalClass.alCallItemSet2.add(DataClass.GetCallItemFromCallId(sId));
		GlobalClass.iCurDisplayDataSet_Sync = 2;	// the service's last pass filled the second buffer
		ToolsClass.SyncUnlock_();
		JobStatusActivity j = start(JobStatusActivity.class, null);
		ListView lv = j.findViewById(R.id.jobstatus_listview);
		// Long-pressing the first row opens a dialog whose first item leads to the amount screen;
		// with buffer 2 current that row is the 10000 call.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		ChangeCustMoneyActivity m = start(ChangeCustMoneyActivity.class, nextAppScreen(j));
		assertEquals("10,000", ((TextView) m.findViewById(R.id.changecustmoney_moneybefore)).getText().toString());
		m.onClickPlusFive(null);
		m.onClickOk(null);
		idle();
		assertEquals("10500", CallTableRows.one("select 카드결제요청금액 from 콜테이블 where 전표번호 = ?", id(sId)));
		// The call in the first buffer keeps 20000, so the screen read and changed only the call
		// from the current buffer.
		assertEquals("20000", CallTableRows.one("select 카드결제요청금액 from 콜테이블 where 전표번호 = ?", id(sOther)));
	}

	/** Runs the job list's 1 s tick. */
	private static void tick() {
		// Advances the main looper's clock by one second, running the job list's timer and
		// anything else due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Row of the job list starting with this text, waiting for the list to redraw; -1 if none. */
	private static int row(JobStatusActivity j, String sStart) throws Exception {
		ListView lv = j.findViewById(R.id.jobstatus_listview);
		// Up to 100 rounds of one tick and a 50 ms sleep; the sleep sits in the loop's update so
		// each round redraws before the list is read.
		for (int t = 0; t < 100; t++, Thread.sleep(50)) {
			tick();
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (String.valueOf(lv.getAdapter().getItem(i)).startsWith(sStart)) return i;
		}
		return -1;
	}

	@Test
	public void riderConfirmRequestIsToldOnceOnTheJobList() throws Exception {
		String sDest = "T1confirm" + System.nanoTime();
		String sId = CallTableRows.insertCall(sDest, "2", "0");
		// Assigned to a rider with the confirm-request flag set, which the service reports to the
		// shop.
		CallTableRows.exec("update 콜테이블 set 배정담당 = '김기사', 확인요청 = '1' where 전표번호 = ?", id(sId));
		try {
			int n = ShadowDialog.getShownDialogs().size();	// before the service starts: it may tell the request while the list opens
			startService();
			JobStatusActivity j = start(JobStatusActivity.class, null);
			// Keeps ticking until exactly one new dialog appears or 300 rounds pass.
			for (int t = 0; t < 300 && ShadowDialog.getShownDialogs().size() == n; t++) {
				Thread.sleep(50);
				tick();
			}
			assertEquals(n + 1, ShadowDialog.getShownDialogs().size());
			assertEquals(sDest + "\n김기사 기사가 확인을 요청했습니다", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// The row shows the delivering status, the confirm request and the rider's name.
			assertTrue(row(j, sDest + "\n배달중 · 확인요청 · 김기사") >= 0);
			GlobalClass.RequestRefreshData();	// the next pass asks [CREQ] again and gets the same call
			// The next pass sets the confirm flag again for the same call; one tick lets the list
			// take it and clear it without a second dialog.
			waitUntil(() -> GlobalClass.bDEFlagConfirm);
			tick();
			assertFalse(GlobalClass.bDEFlagConfirm);
			assertEquals(n + 1, ShadowDialog.getShownDialogs().size());
		} finally {
			// Marks the call done afterwards so later tests' polls do not report this request
			// again.
			CallTableRows.exec("update 콜테이블 set 결과 = '4' where 전표번호 = ?", id(sId));
		}
	}

	/** The call's screen opens above the live list; after its button nothing new starts and the list, shown again, follows the call. */
	private void endsOnTheLiveJobList(int iButton, String sDbStatus, String sShown) throws Exception {
		String sDest = "T1back" + System.nanoTime();
		String sId = CallTableRows.insertCall(sDest, "1", "0");
		startService();
		waitShown(sId, "1");
		// Built through a controller rather than start so the list can be paused, stopped and
		// restarted like a screen left under another.
		ActivityController<JobStatusActivity> jc = Robolectric.buildActivity(JobStatusActivity.class).setup();
		((ListView) jc.get().findViewById(R.id.jobstatus_listview)).performItemClick(null, row(jc.get(), sDest + "\n"), 0);
		Intent next = nextAppScreen(jc.get());
		// Opening the call must leave the list alive underneath.
		assertFalse(jc.get().isFinishing());
		jc.pause().stop();
		ViewCancelActivity v = start(ViewCancelActivity.class, next);
		assertEquals(sDest, ((TextView) v.findViewById(R.id.viewcancel_destination)).getText().toString());
		v.findViewById(iButton).performClick();
		idle();
		assertTrue(v.isFinishing());
		// No new screen is started: finishing returns to the list below it.
		assertNull(nextAppScreen(v));
		jc.restart().resume();
		// Cancel writes status 5 itself; any other expected status is written here as the call's
		// later state.
		if (!sDbStatus.equals("5")) CallTableRows.exec("update 콜테이블 set 결과 = ?, 최종변경시간 = GETDATE() where 전표번호 = ?", sDbStatus, id(sId));
		GlobalClass.RequestRefreshData();
		// The restarted list must follow later changes of the same call, not only the state it had
		// before.
		waitShown(sId, sDbStatus);
		assertTrue(row(jc.get(), sDest + "\n" + sShown) >= 0);
		// a screen's back starts the list again: the one list comes to the front, no copy
		ActivityInfo ai = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(new ComponentName(v, JobStatusActivity.class), 0);
		// singleTask launch mode brings the existing list to the front instead of making a copy.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, ai.launchMode);
	}

	@Test
	public void afterOkTheLiveJobListIsShown() throws Exception {
		endsOnTheLiveJobList(R.id.viewcancel_button1, "4", "배달완료");
	}

	@Test
	public void afterCancelTheLiveJobListIsShown() throws Exception {
		endsOnTheLiveJobList(R.id.viewcancel_button2, "5", "취소");
	}

	@Test
	public void serviceStartedAgainAfterItsDestroyKeepsOneLoopThatFollowsTheCalls() throws Exception {
		Field f = DEService.class.getDeclaredField("_bServiceRunningFlag");
		f.setAccessible(true);
		org.robolectric.android.controller.ServiceController<DEService> first =
				Robolectric.buildService(DEService.class, new Intent()).create().startCommand(0, 1);
		// Waits until the first loop is running so destroy acts on a live loop.
		waitUntil(() -> { try { return f.getBoolean(null); } catch (IllegalAccessException e) { throw new AssertionError(e); } });
		first.destroy();
		startService();
		// Exactly one thread named DEService must remain: the destroyed loop ended and the restart
		// did not add a second.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("DEService")).count() == 1);
		String sId = CallTableRows.insertCall("T1again" + System.nanoTime(), "1", "0");
		GlobalClass.RequestRefreshData();
		// The remaining loop still picks up a call inserted after the restart.
		waitShown(sId, "1");
	}
}
