/*
 * Tests the card flow through KiccResultActivity. A screen or KICCToolsClass.KICCPayStart opens
 * the result screen, which sends a for-result request to kr.co.kicc.ecm. Feeding back an answer
 * saves KiccCardHistory and 상점직접카드결제테이블 rows and clears the pending-job record kept in shared
 * preferences under KICCCHECKUPID. A request left unanswered or unsaved stays pending; the next
 * KICCPayStart then returns false and sends a lasttran request to reclaim it instead of starting a
 * new payment. The static helpers are also used by JTNetTest and KisTest, and setup installs the
 * payment package and clears pending state so no test inherits another's record.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class KiccTest extends AppTestBase {
	/**
	 * The same digits appear with dashes in JTNetTest's bizrno; here they go out as SHOP_BIZ_NUM
	 * and are stored as sStoreBusinessNo.
	 */
	static final String BIZ = "1234567890";

	@Before
	public void loginAndInstallKicc() {
		assertNotNull(login("shop1", "1234"));
		// Version 82 passes the version check; the last test installs 81 to fail it.
		install("kr.co.kicc.ecm", 82);
		// The pending record lives in shared preferences, which would otherwise carry over from an
		// earlier test and turn the first payment into a reclaim.
		KICCToolsClass.KICCCheckUpClear();
		// An empty call id makes the payments here direct ones, not tied to a call.
		GlobalClass.sPayViewCallId = "";
	}

	static void install(String pkg, int version) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.setLongVersionCode(version);
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		// After this the package manager reports the package with this version code, which is what
		// KICCPayStart checks.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	static String uniqueNo() {
		// For a positive nanoTime the result is 8 digits; for example, nanoTime 123456789012
		// leaves 6789012 after the modulo, which gives "76789012".
		return String.valueOf(70000000L + System.nanoTime() % 10000000L);
	}

	/** Starts the result screen the app opened and returns the intent it sends to the KICC app. */
	static ActivityController<KiccResultActivity> resultScreen(Activity from) {
		Intent i = nextAppScreen(from);
		assertEquals(KiccResultActivity.class.getName(), i.getComponent().getClassName());
		// setup() runs the result screen's creation, which is where it sends its request to the
		// payment app.
		return Robolectric.buildActivity(KiccResultActivity.class, i).setup();
	}

	static Intent request(ActivityController<KiccResultActivity> c) {
		// The request must have been started for a result, because feed() answers it through
		// receiveResult.
		Intent req = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		assertEquals("kr.co.kicc.ecm", req.getComponent().getPackageName());
		return req;
	}

	/** The KICC app's answer to a request: approved, echoing the request's numbers. */
	static Intent answer(Intent req, String sType, String sAuthNo, String sAmount) {
		Intent a = new Intent();
		// These numbers are echoed from the request because the result screen checks them; the
		// stale-answer test overrides APPCALL_TRAN_NO to show a mismatch is not saved.
		for (String k : new String[] { "APPCALL_TRAN_NO", "TRAN_NO", "ORDER_NUM", "SHOP_TID", "SHOP_BIZ_NUM", "SHOP_NAME", "SHOP_OWNER", "SHOP_TEL" })
			a.putExtra(k, req.getStringExtra(k));
		// RESULT_CODE "0000" marks an approval. APPROVAL_DATE is 12 digits and is stored unchanged
		// in sAuthDate and sCancelDate. A null sType leaves TRAN_TYPE null, which is the unsavable
		// case.
		a.putExtra("TRAN_TYPE", sType).putExtra("RESULT_CODE", "0000").putExtra("RESULT_MSG", "정상승인")
				.putExtra("APPROVAL_NUM", sAuthNo).putExtra("APPROVAL_DATE", "240501123000").putExtra("TOTAL_AMOUNT", sAmount)
				.putExtra("CARD_NAME", "테스트카드").putExtra("CARD_NUM", "123456******1234").putExtra("INSTALLMENT", "0");
		return a;
	}

	static void feed(ActivityController<KiccResultActivity> c, Intent req, int iResult, Intent data) {
		// receiveResult delivers the answer to the screen, and idle() lets its posted work run
		// before the screen is checked for finishing.
		shadowOf(c.get()).receiveResult(req, iResult, data);
		idle();
		assertTrue(c.get().isFinishing());
	}

	/** Waits for the list's background load to put a new adapter in place. */
	static ListView waitList(Activity a, ListAdapter old) throws InterruptedException {
		ListView lv = a.findViewById(R.id.cardpaylist_listview);
		// The list loads in the background, so the wait is for an adapter other than the old one;
		// passing null waits for the first one.
		waitUntil(() -> { idle(); return lv.getAdapter() != null && lv.getAdapter() != old; });
		return lv;
	}

	static View row(ListView lv, String sAuthNo) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((KICCItemClass) lv.getAdapter().getItem(i)).getAPPROVAL_NUM().equals(sAuthNo)) return lv.getAdapter().getView(i, null, lv);
		fail("no row " + sAuthNo);
		return null;
	}

	@Test
	public void payFromAmountInputIsSavedAndListed() throws Exception {
		SetupActivity setup = start(SetupActivity.class, null);
		setup.findViewById(R.id.setup_kiccpaylist).performClick();
		ActivityController<KiccPayListActivity> list = Robolectric.buildActivity(KiccPayListActivity.class, nextAppScreen(setup)).setup();
		// Waits for the first load so that the later reload can be told apart by its new adapter.
		ListView lv = waitList(list.get(), null);
		list.get().findViewById(R.id.cardpaylist_cardauthstart).performClick();

		KICCCashGetInputActivity input = start(KICCCashGetInputActivity.class, nextAppScreen(list.get()));
		((EditText) input.findViewById(R.id.cashgetinput_moneyinput)).setText("11000");
		input.onClickOk(new Button(input));
		ActivityController<KiccResultActivity> rc = resultScreen(input);
		Intent req = request(rc);
		assertEquals("credit", req.getStringExtra("TRAN_TYPE"));
		assertEquals("11000", req.getStringExtra("TOTAL_AMOUNT"));
		// TAX is the VAT included in the total: 11000 / 11 = 1000.
		assertEquals("1000", req.getStringExtra("TAX"));
		assertEquals("1234567", req.getStringExtra("SHOP_TID"));
		assertEquals(BIZ, req.getStringExtra("SHOP_BIZ_NUM"));
		// Sending the request already records a pending job, before any answer arrives.
		assertTrue(KICCToolsClass.KICCCheckUpIsPendingJobExists());

		String auth = uniqueNo();
		// Counts the pushes already sent so the later assertion shows that the save sent a new
		// one.
		int pushes = sent("[PUSH]001/");
		feed(rc, req, Activity.RESULT_OK, answer(req, "credit", auth, "11000"));
		assertEquals("1", CallTableRows.one("select nJobStatus from KiccCardHistory where sAuthNo = ? and sUserStoreId = 'shop1' and nTotalMoney = 11000", auth));
		// The direct-payment table gets a row with result 1 and van KICC alongside the history
		// row.
		assertEquals("11000", CallTableRows.one("select 결제금액 from 상점직접카드결제테이블 where 카드승인번호 = ? and 결제결과 = 1 and 직접결제밴종류 = 'KICC' and 콜업체명 = '테스트상점'", auth));
		assertFalse(KICCToolsClass.KICCCheckUpIsPendingJobExists());
		assertTrue(sent("[PUSH]001/") > pushes);

		// Passing the old adapter makes waitList wait for the reload, not return the list as it
		// was.
		list.pause().resume();
		View v = row(waitList(list.get(), lv.getAdapter()), auth);
		assertEquals("금액 : 11,000원", text(v, R.id.mcpaylist_line_totalmoney));
		assertEquals("2024-05-01 12:30:00", text(v, R.id.mcpaylist_line_date));
		assertEquals("카드\n완료", text(v, R.id.mcpaylist_line_statusbutton));
	}

	@Test
	public void listRowShowsReceiptAndCancels() throws Exception {
		String auth = uniqueNo();
		// A history row inserted directly with status 1 and no call link, so the list has one
		// approved row to act on.
		CallTableRows.exec("insert into KiccCardHistory (sUserStoreId, sCallIdNoLink, nJobStatus, sResultCode, nTotalMoney, sAuthDate, sAuthNo, sStoreBusinessNo, sCardName, sCardNo, sTID, sVanName) "
				+ "values ('shop1', '', 1, '0000', 8000, '240501123000', ?, ?, '테스트카드', '123456******1234', '1234567', 'KICC')", auth, BIZ);
		// Set before setup() because the list reads this flag when it starts; with it the row with
		// an empty call link is listed.
		GlobalClass.iPayViewCardListViewAllModeFlag = 1;
		ActivityController<KiccPayListActivity> list = Robolectric.buildActivity(KiccPayListActivity.class).setup();
		View v = row(waitList(list.get(), null), auth);

		v.findViewById(R.id.mcpaylist_line_buttonreceipt).performClick();
		Intent req = request(resultScreen(list.get()));
		assertEquals("history", req.getStringExtra("TRAN_TYPE"));
		assertEquals(auth, req.getStringExtra("APPROVAL_NUM"));
		assertEquals("240501123000", req.getStringExtra("APPROVAL_DATE"));
		// A receipt request does not record a pending job; a cancel request does, as checked
		// below.
		assertFalse(KICCToolsClass.KICCCheckUpIsPendingJobExists());

		v.findViewById(R.id.mcpaylist_line_buttoncancel).performClick();
		ActivityController<KiccResultActivity> rc = resultScreen(list.get());
		req = request(rc);
		assertEquals("credit_cancel", req.getStringExtra("TRAN_TYPE"));
		assertEquals(auth, req.getStringExtra("APPROVAL_NUM"));
		assertEquals("8000", req.getStringExtra("TOTAL_AMOUNT"));
		assertTrue(KICCToolsClass.KICCCheckUpIsPendingJobExists());
		// The cancel answer has its own new approval number, points at the original through
		// ORG_APPROVAL_NUM, and supplies the cancel date.
		Intent a = answer(req, "credit_cancel", uniqueNo(), "8000").putExtra("ORG_APPROVAL_NUM", auth).putExtra("APPROVAL_DATE", "240502090000");
		feed(rc, req, Activity.RESULT_OK, a);
		// The original row, found by its approval number, moves to status 2 and takes the cancel
		// date; the direct-payment table gets a row with result 2.
		assertEquals("2", CallTableRows.one("select nJobStatus from KiccCardHistory where sAuthNo = ?", auth));
		assertEquals("240502090000", CallTableRows.one("select sCancelDate from KiccCardHistory where sAuthNo = ?", auth));
		assertEquals("8000", CallTableRows.one("select 결제금액 from 상점직접카드결제테이블 where 카드승인번호 = ? and 결제결과 = 2", auth));
		assertFalse(KICCToolsClass.KICCCheckUpIsPendingJobExists());
	}

	/** A payment started but never answered blocks the next one until the last transaction is reclaimed. */
	@Test
	public void pendingJobIsReclaimedBeforeTheNextPayment() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// true means the payment request was sent.
		assertTrue(KICCToolsClass.KICCPayStart(host, BIZ, 11000, "", "테스트상점", "테스트대리점", "010-1234-5678"));
		Intent first = request(resultScreen(host));
		// The phone number given to KICCPayStart goes out with its dashes removed.
		assertEquals("01012345678", first.getStringExtra("RECEIPT_SMS"));
		String tranNo = first.getStringExtra("APPCALL_TRAN_NO");
		assertEquals(12, tranNo.length());
		// the payment app never answers; the next payment asks it for its last transaction instead
		assertFalse(KICCToolsClass.KICCPayStart(host, BIZ, 5000, "", "테스트상점", "테스트대리점", ""));
		// This result screen carries the reclaim request, not the 5000 payment.
		ActivityController<KiccResultActivity> rc = resultScreen(host);
		Intent req = request(rc);
		assertEquals("lasttran", req.getStringExtra("TRAN_TYPE"));
		// The reclaim asks for amount 0 and repeats the first request's order number and tran
		// number, so the answer refers to that transaction.
		assertEquals("0", req.getStringExtra("TOTAL_AMOUNT"));
		assertEquals(first.getStringExtra("ORDER_NUM"), req.getStringExtra("ORDER_NUM"));
		assertEquals(tranNo, req.getStringExtra("APPCALL_TRAN_NO"));
		assertTrue(KICCToolsClass.KICCCheckUpIsPendingJobExists());

		String auth = uniqueNo();
		feed(rc, req, Activity.RESULT_OK, answer(req, "credit", auth, "11000"));
		// The reclaimed answer is saved with the first payment's 11000, not the 5000 asked for in
		// the blocked call.
		assertEquals("11000", CallTableRows.one("select nTotalMoney from KiccCardHistory where sAuthNo = ?", auth));
		assertFalse(KICCToolsClass.KICCCheckUpIsPendingJobExists());

		// the same last transaction reclaimed again is not saved twice
		assertTrue(KICCToolsClass.KICCPayStart(host, BIZ, 5000, "", "테스트상점", "테스트대리점", ""));
		// The result screen is started but its request is never answered, so that payment stays
		// pending.
		resultScreen(host);
		assertFalse(KICCToolsClass.KICCPayStart(host, BIZ, 5000, "", "테스트상점", "테스트대리점", ""));
		rc = resultScreen(host);
		req = request(rc);
		// The answer repeats an approval number that is already saved; both counts staying at 1
		// show it is not stored again.
		feed(rc, req, Activity.RESULT_OK, answer(req, "credit", auth, "11000"));
		assertEquals("1", CallTableRows.one("select count(*) from KiccCardHistory where sAuthNo = ?", auth));
		assertEquals("1", CallTableRows.one("select count(*) from 상점직접카드결제테이블 where 카드승인번호 = ?", auth));
	}

	/** An answer that cannot be saved (no transaction type) is kept pending, unannounced, and reclaimed before the next payment. */
	@Test
	public void unsavableAnswerStaysPendingUntilReclaimed() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(KICCToolsClass.KICCPayStart(host, BIZ, 7000, "", "테스트상점", "테스트대리점", ""));
		ActivityController<KiccResultActivity> rc = resultScreen(host);
		Intent req = request(rc);
		String auth = uniqueNo();
		int pushes = sent("[PUSH]001/");
		// With TRAN_TYPE null the answer cannot be saved, so the job stays pending and no push is
		// sent.
		feed(rc, req, Activity.RESULT_OK, answer(req, null, auth, "7000"));
		assertEquals(pushes, sent("[PUSH]001/"));
		reclaimedByTheNextPayment(host, auth, "7000");
		// The push goes out only once the reclaim saves the payment.
		assertTrue(sent("[PUSH]001/") > pushes);
	}

	/** Answered while the database server is unreachable: the payment stays pending and the next payment saves it. */
	@Test
	public void paymentAnsweredWhileTheDatabaseIsDownIsSavedByTheNextPayment() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(KICCToolsClass.KICCPayStart(host, BIZ, 4000, "", "테스트상점", "테스트대리점", ""));
		ActivityController<KiccResultActivity> rc = resultScreen(host);
		Intent req = request(rc);
		String auth = uniqueNo();
		try {
			stubs.SqlServerStandIn.setDown(true);
			// The finally block brings the database back even if feed() fails, so later tests are
			// not left with it down.
			feed(rc, req, Activity.RESULT_OK, answer(req, "credit", auth, "4000"));
		} finally {
			stubs.SqlServerStandIn.setDown(false);
		}
		reclaimedByTheNextPayment(host, auth, "4000");
	}

	/** The payment is not saved but kept pending; the next payment first reclaims it from the card app and saves it. */
	private void reclaimedByTheNextPayment(Activity host, String auth, String sAmount) throws Exception {
		// Nothing saved, yet the job is still pending: this is the state the next KICCPayStart
		// must reclaim from.
		assertEquals("0", CallTableRows.one("select count(*) from KiccCardHistory where sAuthNo = ?", auth));
		assertTrue(KICCToolsClass.KICCCheckUpIsPendingJobExists());

		assertFalse(KICCToolsClass.KICCPayStart(host, BIZ, 5000, "", "테스트상점", "테스트대리점", ""));
		ActivityController<KiccResultActivity> rc = resultScreen(host);
		Intent req = request(rc);
		assertEquals("lasttran", req.getStringExtra("TRAN_TYPE"));
		// The reclaim answer carries the original amount, which is what gets saved.
		feed(rc, req, Activity.RESULT_OK, answer(req, "credit", auth, sAmount));
		assertEquals(sAmount, CallTableRows.one("select nTotalMoney from KiccCardHistory where sAuthNo = ?", auth));
		assertFalse(KICCToolsClass.KICCCheckUpIsPendingJobExists());
	}

	@Test
	public void staleCancelledOrEmptyPendingJobsAreCleared() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// an answer carrying another app-call number belongs to an older call: not saved
		assertTrue(KICCToolsClass.KICCPayStart(host, BIZ, 3000, "", "테스트상점", "테스트대리점", ""));
		ActivityController<KiccResultActivity> rc = resultScreen(host);
		Intent req = request(rc);
		String auth = uniqueNo();
		// Any APPCALL_TRAN_NO other than the one sent marks the answer as belonging to an older
		// call; it is dropped and the pending record cleared.
		feed(rc, req, Activity.RESULT_OK, answer(req, "credit", auth, "3000").putExtra("APPCALL_TRAN_NO", "000000000000"));
		assertEquals("0", CallTableRows.one("select count(*) from KiccCardHistory where sAuthNo = ?", auth));
		assertFalse(KICCToolsClass.KICCCheckUpIsPendingJobExists());

		// cancelled in the payment app
		assertTrue(KICCToolsClass.KICCPayStart(host, BIZ, 3000, "", "테스트상점", "테스트대리점", ""));
		rc = resultScreen(host);
		// A cancelled result with no data clears the pending job without saving.
		feed(rc, request(rc), Activity.RESULT_CANCELED, null);
		assertFalse(KICCToolsClass.KICCCheckUpIsPendingJobExists());

		// a record without business number or unique id: cleared, the payment app not asked
		ToolsClass.SharedPreferencesSet(GlobalClass.oApplicationContextStore, KICCToolsClass.KICCCHECKUPID, "<count>1</count><bno1></bno1><uid1></uid1><callid1></callid1>");
		assertFalse(KICCToolsClass.KICCPayStart(host, BIZ, 3000, "", "테스트상점", "테스트대리점", ""));
		assertNull(nextAppScreen(host));
		assertFalse(KICCToolsClass.KICCCheckUpIsPendingJobExists());

		// payment app older than required: market opened, nothing pending
		install("kr.co.kicc.ecm", 81);
		// An installed version lower than the one installed in setup makes KICCPayStart open the
		// market page for the package and record nothing pending.
		assertFalse(KICCToolsClass.KICCPayStart(host, BIZ, 3000, "", "테스트상점", "테스트대리점", ""));
		assertEquals("market://details?id=kr.co.kicc.ecm", shadowOf(host).getNextStartedActivity().getDataString());
		assertFalse(KICCToolsClass.KICCCheckUpIsPendingJobExists());
	}

	@Test
	public void callPaidThroughItsKiccListFromTheJobList() throws Exception {
		String sId = CallTableRows.insertCall("T14kicc" + System.nanoTime(), "1", "13000");
		// Menu item 2 of the job list's long press leads to the KICC pay list for this call.
		Intent i = fromJobList(sId, 2);
		assertEquals(KiccPayListActivity.class.getName(), screen(i));
		ActivityController<KiccPayListActivity> list = Robolectric.buildActivity(KiccPayListActivity.class, i).setup();
		waitList(list.get(), null);
		assertEquals("현재 결제할 금액을 입력합니다", text(list.get(), R.id.cardpaylist_destination));
		list.get().findViewById(R.id.cardpaylist_cashreceiptauthstart).performClick();
		idle();
		// For a call, the cash receipt button only shows this toast and starts no screen.
		assertEquals("현금영수증은 상점에서 발급/취소할 수 없습니다", ShadowToast.getTextOfLatestToast());
		assertNull(nextAppScreen(list.get()));
		list.get().findViewById(R.id.cardpaylist_cardauthstart).performClick();
		KICCCashGetInputActivity input = start(KICCCashGetInputActivity.class, nextAppScreen(list.get()));
		// The input is prefilled with the call's 13000.
		assertEquals("13000", ((EditText) input.findViewById(R.id.cashgetinput_moneyinput)).getText().toString());
		input.onClickOk(new Button(input));
		ActivityController<KiccResultActivity> rc = resultScreen(input);
		Intent req = request(rc);
		assertEquals("13000", req.getStringExtra("TOTAL_AMOUNT"));
		String auth = uniqueNo();
		feed(rc, req, Activity.RESULT_OK, answer(req, "credit", auth, "13000"));
		assertEquals("1", CallTableRows.one("select nJobStatus from KiccCardHistory where sAuthNo = ? and sCallIdNoLink = ? and nTotalMoney = 13000", auth, sId));
		// 전표번호 is numeric, so the id is passed as an int; the call's own 결제금액 is updated too.
		assertEquals("13000", CallTableRows.one("select 결제금액 from 콜테이블 where 전표번호 = ?", Integer.parseInt(sId)));
	}
}
