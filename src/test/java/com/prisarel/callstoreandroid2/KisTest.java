/*
 * Tests KisResultActivity. It takes its command either from the XML in GlobalClass.sPayViewTempXml
 * or from the job list's long-press menu, starts the payment app with a com.kismobile.pay intent,
 * and saves the answer it receives as a broadcast. Successful answers go to KisCardHistory,
 * 상점직접카드결제테이블 and, for calls, the call table. run and fromCall start the screen and capture the
 * outgoing intent; reply broadcasts a result map and waits for the screen to finish, because the
 * save runs off the main thread. A refused code or a cancel without an approval number saves
 * nothing.
 */
package com.prisarel.callstoreandroid2;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class KisTest extends AppTestBase {
	/**
	 * By the assertions below, catid 123456789 goes out as serialNo 12345 and downPasswordNo 6789,
	 * and moneysum 9000 goes out as the amount.
	 */
	static final String XML = "<bno>1234567890</bno><catid>123456789</catid><moneysum>9000</moneysum><storename>테스트상점</storename><storeagencyname>테스트대리점</storeagencyname>";

	@Before
	public void loginDirectPay() {
		assertNotNull(login("shop1", "1234"));
		// An empty call id makes these direct payments, so sCallIdNoLink is saved as empty.
		GlobalClass.sPayViewCallId = "";
	}

	/** Opens the result screen with a command; returns it with the intent it sent to the KIS app. */
	static ActivityController<KisResultActivity> run(String sXml, Intent[] sent) {
		// Must be set before the screen is built, because the screen reads its command when it is
		// created.
		GlobalClass.sPayViewTempXml = sXml;
		ActivityController<KisResultActivity> c = Robolectric.buildActivity(KisResultActivity.class).setup();
		// This stays null when the screen sends nothing, as in the cancel without an approval
		// number.
		sent[0] = shadowOf(c.get()).getNextStartedActivity();
		return c;
	}

	/** The KIS app answers by a broadcast carrying its result map; the result screen saves it and closes. */
	static void reply(String sCode, String sAuthNo, String sAmount) throws InterruptedException {
		broadcast(sCode, sAuthNo, sAmount);
		// The save runs off the main thread, so the test polls until the current result screen has
		// finished instead of asserting right away.
		waitUntil(() -> GlobalClass.oThisKISResultActivity.isFinishing());
	}

	static void broadcast(String sCode, String sAuthNo, String sAmount) {
		HashMap<String, String> m = new HashMap<>();
		m.put("outReplyCode", sCode);
		m.put("outAuthNo", sAuthNo);
		m.put("outAuthDate", "240501123000");
		m.put("inTranAmt", sAmount);
		m.put("outIssuerName", "테스트카드");
		m.put("outReplyMsg1", "123456******");
		// The result map travels as the "result" extra of an ACTION_MAIN broadcast; idle() then
		// delivers it on the main looper.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MAIN).putExtra("result", m));
		idle();
	}

	@Test
	public void payAndCancelAreSavedToKisCardHistory() throws Exception {
		Intent[] sent = new Intent[1];
		ActivityController<KisResultActivity> c = run("<command>creditpay</command>" + XML, sent);
		assertEquals("com.kismobile.pay", sent[0].getAction());
		assertEquals("card", sent[0].getStringExtra("type"));
		assertEquals("pay", sent[0].getStringExtra("mode"));
		assertEquals("1234567890", sent[0].getStringExtra("bizNo"));
		assertEquals("12345", sent[0].getStringExtra("serialNo"));
		assertEquals("6789", sent[0].getStringExtra("downPasswordNo"));
		assertEquals(9000, sent[0].getIntExtra("amount", 0));
		// Once sent, the command is marked as done in the XML.
		assertTrue(GlobalClass.sPayViewTempXml.contains("<commanddone>creditpay"));

		String auth = KiccTest.uniqueNo();
		// Counts pushes carrying the shop and agency names from XML, so the increase below comes
		// from this save.
		int pushes = sent("[PUSH]001/테스트상점/테스트대리점/");
		reply("0000", auth, "9000");
		assertTrue(c.get().isFinishing());
		assertEquals("1", CallTableRows.one("select nJobStatus from KisCardHistory where sAuthNo = ? and nTotalMoney = 9000 and sStoreBusinessNo = '1234567890' "
				+ "and sUserStoreId = 'shop1' and sCallIdNoLink = '' and sVanName = 'KIS' and sCardName = '테스트카드'", auth));
		assertEquals("9000", CallTableRows.one("select 결제금액 from 상점직접카드결제테이블 where 카드승인번호 = ? and 결제결과 = 1 and 콜업체명 = '테스트상점'", auth));
		assertTrue(sent("[PUSH]001/테스트상점/테스트대리점/") > pushes);
		// The first screen is destroyed before the cancel screen is built, so only one result
		// screen is alive when the next reply is broadcast.
		c.pause().stop().destroy();

		// A cancel needs the original approval number and date, which go out as approvalNo and
		// approvalDate.
		c = run("<command>creditcancel</command>" + XML + "<authnoorg>" + auth + "</authnoorg><authdateorg>240501</authdateorg>", sent);
		assertEquals("cancel", sent[0].getStringExtra("mode"));
		assertEquals(auth, sent[0].getStringExtra("approvalNo"));
		assertEquals("240501", sent[0].getStringExtra("approvalDate"));
		reply("0000", auth, "9000");
		assertTrue(c.get().isFinishing());
		assertEquals("2", CallTableRows.one("select nJobStatus from KisCardHistory where sAuthNo = ?", auth));
		assertEquals("9000", CallTableRows.one("select 결제금액 from 상점직접카드결제테이블 where 카드승인번호 = ? and 결제결과 = 2", auth));
	}

	@Test
	public void refusedReplyOrMissingApprovalNumberSavesNothing() throws Exception {
		Intent[] sent = new Intent[1];
		// A pending record is preset; the check after the refused reply shows it was emptied, not
		// removed, since the default "x" is not returned.
		ToolsClass.SharedPreferencesSet(GlobalClass.oApplicationContextStore, KISToolsClass.KISCHECKUPID, "<count>1</count>");
		ActivityController<KisResultActivity> c = run("<command>creditpay</command>" + XML, sent);
		String auth = KiccTest.uniqueNo();
		// Any code other than "0000" is treated as refused, so no history row is written.
		reply("8001", auth, "9000");
		assertTrue(c.get().isFinishing());
		assertEquals("0", CallTableRows.one("select count(*) from KisCardHistory where sAuthNo = ?", auth));
		assertEquals("", ToolsClass.SharedPreferencesGet(GlobalClass.oApplicationContextStore, KISToolsClass.KISCHECKUPID, "x"));

		// A cancel without authnoorg sends no intent and only shows the "취소 승인번호 미입력" toast once
		// idle() runs.
		run("<command>creditcancel</command>" + XML, sent);
		assertNull(sent[0]);
		idle();
		assertEquals("취소 승인번호 미입력", ShadowToast.getTextOfLatestToast());
	}

	/** Job list → long press → 카드결제 (KIS) or its cancel: the result screen with the request it sent to the KIS app. */
	private static ActivityController<KisResultActivity> fromCall(String sId, int iMenuItem, Intent[] sent) {
		Intent i = fromJobList(sId, iMenuItem);
		assertEquals(KisResultActivity.class.getName(), screen(i));
		ActivityController<KisResultActivity> c = Robolectric.buildActivity(KisResultActivity.class, i).setup();
		sent[0] = shadowOf(c.get()).getNextStartedActivity();
		assertEquals("1234567890", sent[0].getStringExtra("bizNo"));
		// This catid has only seven digits, so after the last four digits are taken off, serialNo
		// keeps just "123".
		assertEquals("123", sent[0].getStringExtra("serialNo"));	// the shop's card CATID 1234567, less its last four digits
		return c;
	}

	private static String payCall(String sId, int iMoney) throws Exception {
		Intent[] sent = new Intent[1];
		// Menu item 3 is the KIS card payment; item 4 is its cancel.
		ActivityController<KisResultActivity> c = fromCall(sId, 3, sent);
		assertEquals("pay", sent[0].getStringExtra("mode"));
		assertEquals(iMoney, sent[0].getIntExtra("amount", 0));
		String auth = KiccTest.uniqueNo();
		reply("0000", auth, String.valueOf(iMoney));
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertEquals("1", CallTableRows.one("select nJobStatus from KisCardHistory where sAuthNo = ? and sCallIdNoLink = ? and nTotalMoney = ?", auth, sId, iMoney));
		// The call row shows the paid amount and result 1, for example "12000/1".
		assertEquals(iMoney + "/1", CallTableRows.one("select 결제금액 + '/' + 결제결과 from 콜테이블 where 전표번호 = ?", Integer.parseInt(sId)));
		return auth;
	}

	/** The call leaves the call table while its card is read: the save pauses between its retries, off the main thread. */
	@Test
	public void slowSaveDoesNotHoldTheMainThread() throws Exception {
		String sId = CallTableRows.insertCall("T14kisC" + System.nanoTime(), "1", "9000");
		Intent[] sent = new Intent[1];
		ActivityController<KisResultActivity> c = fromCall(sId, 3, sent);
		// The call is deleted after the request was sent, so the save cannot find it and has to
		// retry.
		CallTableRows.exec("delete from 콜테이블 where 전표번호 = ?", Integer.parseInt(sId));
		String auth = KiccTest.uniqueNo();
		long t = System.currentTimeMillis();
		broadcast("0000", auth, "9000");
		// The broadcast must return within a second, which shows the retries do not run on the
		// main thread.
		assertTrue(System.currentTimeMillis() - t < 1000);
		waitUntil(() -> c.get().isFinishing());
		// The history row is still saved with its call link even though the call is gone.
		assertEquals("1", CallTableRows.one("select nJobStatus from KisCardHistory where sAuthNo = ? and sCallIdNoLink = ?", auth, sId));
	}

	@Test
	public void callsArePaidFromTheJobListAndOneIsCancelled() throws Exception {
		String a = CallTableRows.insertCall("T14kisA" + System.nanoTime(), "1", "12000");
		String b = CallTableRows.insertCall("T14kisB" + System.nanoTime(), "1", "8000");
		String authA = payCall(a, 12000);
		String authB = payCall(b, 8000);

		Intent[] sent = new Intent[1];
		ActivityController<KisResultActivity> c = fromCall(a, 4, sent);
		assertEquals("cancel", sent[0].getStringExtra("mode"));
		assertEquals(authA, sent[0].getStringExtra("approvalNo"));
		assertEquals("240501", sent[0].getStringExtra("approvalDate"));
		// The cancel repeats the call's paid amount along with the original approval number and
		// date.
		assertEquals(12000, sent[0].getIntExtra("amount", 0));
		reply("0000", authA, "12000");
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertEquals("2", CallTableRows.one("select nJobStatus from KisCardHistory where sAuthNo = ? and sCallIdNoLink = ?", authA, a));
		// Cancelling call a resets its amount and result to 0, while call b's payment stays
		// approved.
		assertEquals("0/0", CallTableRows.one("select 결제금액 + '/' + 결제결과 from 콜테이블 where 전표번호 = ?", Integer.parseInt(a)));
		assertEquals("1", CallTableRows.one("select nJobStatus from KisCardHistory where sAuthNo = ?", authB));

		// With no approved payment left on the call, the cancel menu opens no screen and only
		// shows a toast.
		assertNull(fromJobList(a, 4));	// nothing approved is left on that call
		ShadowLooper.idleMainLooper();
		assertEquals("취소할 KIS 결제가 없습니다", ShadowToast.getTextOfLatestToast());
	}
}
