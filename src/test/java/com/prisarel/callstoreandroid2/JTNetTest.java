/*
 * Drives one call's card payment and cash payment through JTNetPayListActivity. Each flow checks
 * the VIEW request sent to the outside payment app, then plays that app's answer back through the
 * jtcblcs callback into JTNetPayResultActivity. It then checks the JTNetCardHistory row, the
 * receipt request and the list row. The @Before method stores a fresh call in the GlobalClass
 * pay-view fields, which the list reads when it is built, so those fields must be filled before
 * setup(). viewed, callback and row are the shared steps: find the outgoing request, answer it,
 * and find the refreshed list row.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class JTNetTest extends AppTestBase {
	/**
	 * Id of the call inserted for the current test; the aditInfo check and the sCallIdNoLink check
	 * both compare against it.
	 */
	private String callId;
	/**
	 * Kept as a controller rather than an activity so row() can pause and resume the list to make
	 * it show rows saved since it was built.
	 */
	private ActivityController<JTNetPayListActivity> list;

	/** A call of the shop and its payment list, opened the way the job status screen opens it. */
	@Before
	public void openCallPayList() throws Exception {
		// Fails at once if the seeded shop cannot log in, so later failures are not blamed on the
		// payment flow.
		assertNotNull(login("shop1", "1234"));
		// The last address part is nanoTime modulo 1000 (0 to 999), so consecutive runs give
		// different destinations; 15000 is the amount the input screen is later expected to
		// prefill.
		callId = CallTableRows.insertCall("서울 중구 태평로 " + System.nanoTime() % 1000, "1", "15000");
		CallItemClass o = DataClass.GetCallItemFromCallId(callId);
		// All four globals must be set before buildActivity(...).setup() below, because that is
		// when the list screen reads them.
		GlobalClass.iPayViewCardListViewAllModeFlag = 0;
		GlobalClass.oPayViewCallItem = o;
		GlobalClass.sPayViewCallId = o.getCallIdNo();
		GlobalClass.sPayViewStartOrderMoney = o.getCardCashGetMoney();
		list = Robolectric.buildActivity(JTNetPayListActivity.class).setup();
	}

	/** The URLs this app opened (VIEW intents to the JTNet app). */
	static Uri viewed(Activity a, String sHost) {
		// Every started intent is consumed while searching, including ones that do not match, so a
		// later call only sees intents started after the match.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
			if (Intent.ACTION_VIEW.equals(i.getAction()) && "fpispjtnet".equals(i.getData().getScheme()) && sHost.equals(i.getData().getHost())) return i.getData();
		// fail() throws, so the return below it only satisfies the compiler.
		fail("no fpispjtnet://" + sHost);
		return null;
	}

	/** The JTNet app calls back through jtcblcs://default with the result and the aditInfo it was given. */
	static JTNetPayResultActivity callback(Uri req, String sDelngSe, String sSuccess, String sConfmNo, String sConfmDe, String sConfmTime) {
		// cardCashSe and aditInfo are copied from the request so the result screen gets back the
		// call id and money it sent. setleMssage becomes "정상처리" only when sSuccess is "O" and
		// "한도초과" otherwise, which is the text the failed-payment test expects in the dialog.
		Uri u = new Uri.Builder().scheme("jtcblcs").authority("default").appendQueryParameter("cardCashSe", req.getQueryParameter("cardCashSe"))
				.appendQueryParameter("delngSe", sDelngSe).appendQueryParameter("setleSuccesAt", sSuccess)
				.appendQueryParameter("setleMssage", sSuccess.equals("O") ? "정상처리" : "한도초과").appendQueryParameter("confmNo", sConfmNo)
				.appendQueryParameter("confmDe", sConfmDe).appendQueryParameter("confmTime", sConfmTime).appendQueryParameter("cardNo", "123456******")
				.appendQueryParameter("instlmtMonth", "00").appendQueryParameter("issuCmpnyCode", "01").appendQueryParameter("issuCmpnyNm", "테스트카드")
				.appendQueryParameter("puchasCmpnyCode", "01").appendQueryParameter("puchasCmpnyNm", "테스트매입")
				.appendQueryParameter("aditInfo", req.getQueryParameter("aditInfo")).build();
		Intent i = new Intent(Intent.ACTION_VIEW, u);
		// Resolving through the package manager proves the manifest routes this callback URI to
		// JTNetPayResultActivity, instead of only starting that class directly.
		assertEquals(JTNetPayResultActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name);
		return start(JTNetPayResultActivity.class, i);
	}

	private View row(String sAuthNo) {
		// The test relies on this pause/resume cycle to bring rows saved after the list was built
		// into its adapter.
		list.pause().resume();
		ListView lv = list.get().findViewById(R.id.cardpaylist_listview);
		// Matches on the approval number; getView with a null convertView inflates a fresh row
		// whose texts can be read.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((JTNetItemClass) lv.getAdapter().getItem(i)).getconfmNo().equals(sAuthNo)) return lv.getAdapter().getView(i, null, lv);
		fail("no row " + sAuthNo);
		return null;
	}

	@Test
	public void payCancelAndReceiptThroughTheJTNetApp() throws Exception {
		assertEquals(GlobalClass.oPayViewCallItem.getDestinationName(), text(list.get(), R.id.cardpaylist_destination));
		// The card button leads to JTNetCashGetInputActivity, whose intent nextAppScreen takes
		// from the list.
		list.get().findViewById(R.id.cardpaylist_cardauthstart).performClick();
		JTNetCashGetInputActivity input = start(JTNetCashGetInputActivity.class, nextAppScreen(list.get()));
		EditText ed = input.findViewById(R.id.cashgetinput_moneyinput);
		// The input starts with the call's amount, taken from sPayViewStartOrderMoney that the
		// @Before method set.
		assertEquals("15000", ed.getText().toString());
		// onClickOk is called directly; the throwaway Button only fills the View parameter.
		input.onClickOk(new Button(input));
		Uri req = viewed(input, "default");
		assertEquals("123-45-67890", req.getQueryParameter("bizrno"));
		assertEquals("1234567", req.getQueryParameter("trmnlNo"));
		assertEquals("1", req.getQueryParameter("delngSe"));
		// Supply price and tax split the total: 13636 + 1364 = 15000, with the tax about a tenth
		// of the supply price.
		assertEquals("13636", req.getQueryParameter("splpc"));
		assertEquals("1364", req.getQueryParameter("vat"));
		assertEquals("jtcblcs://default", req.getQueryParameter("callbackAppUrl"));
		// aditInfo carries the call id and money; the callback returns it unchanged so the saved
		// row can be tied to this call.
		assertTrue(req.getQueryParameter("aditInfo").contains("<callid>" + callId + "</callid><money>15000</money>"));

		// A fresh approval number keeps the queries below from matching rows left by other runs.
		String auth = KiccTest.uniqueNo();
		JTNetPayResultActivity r = callback(req, "1", "O", auth, "240501", "123000");
		// sAuthDate is built from the six-digit confmDe with a two-digit century in front and
		// confmTime appended, giving 14 digits. The business number is stored without the dashes
		// used in bizrno.
		assertEquals("1", CallTableRows.one("select nJobStatus from JTNetCardHistory where sAuthNo = ? and sCallIdNoLink = ? and nTotalMoney = 15000 "
				+ "and sAuthDate = '20240501123000' and sStoreBusinessNo = '1234567890' and sStoreCatId = '1234567' and sCardName = '테스트카드'", auth, callId));
		// After saving, the result screen opens the receipt for the same approval and then
		// finishes itself.
		Uri receipt = viewed(r, "receipt");
		assertEquals(auth, receipt.getQueryParameter("confmNo"));
		assertEquals("1", receipt.getQueryParameter("delngSe"));
		assertEquals("서울특별시 중구 세종대로 110", receipt.getQueryParameter("mrhstAdres"));
		assertTrue(r.isFinishing());

		View v = row(auth);
		// Status 1 in the history row shows as "카드\n완료", and the 14-digit sAuthDate is shown
		// formatted with separators.
		assertEquals("카드\n완료", text(v, R.id.mcpaylist_line_statusbutton));
		assertEquals("2024-05-01 12:30:00", text(v, R.id.mcpaylist_line_date));
		assertEquals("금액 : 15,000원", text(v, R.id.mcpaylist_line_totalmoney));

		// A cancel is a second request with delngSe 0 that carries the original approval number
		// and date as srcConfmNo/srcConfmDe.
		v.findViewById(R.id.mcpaylist_line_buttoncancel).performClick();
		req = viewed(list.get(), "default");
		assertEquals("0", req.getQueryParameter("delngSe"));
		assertEquals(auth, req.getQueryParameter("srcConfmNo"));
		assertEquals("240501", req.getQueryParameter("srcConfmDe"));
		// The cancel answer keeps the approval number but has a new date and time. The same row
		// moves to status 2, and its sCancelDate is built from the cancel's confmDe and confmTime.
		r = callback(req, "0", "O", auth, "240502", "090000");
		assertEquals("2", CallTableRows.one("select nJobStatus from JTNetCardHistory where sAuthNo = ?", auth));
		assertEquals("20240502090000", CallTableRows.one("select sCancelDate from JTNetCardHistory where sAuthNo = ?", auth));
		assertEquals("0", viewed(r, "receipt").getQueryParameter("delngSe"));

		v = row(auth);
		assertEquals("카드\n취소", text(v, R.id.mcpaylist_line_statusbutton));
		// A cancelled row hides its cancel button, so a row cannot be cancelled twice from the
		// list.
		assertEquals(View.INVISIBLE, v.findViewById(R.id.mcpaylist_line_buttoncancel).getVisibility());
		v.findViewById(R.id.mcpaylist_line_buttonreceipt).performClick();
		receipt = viewed(list.get(), "receipt");
		assertEquals("0", receipt.getQueryParameter("delngSe"));
		// The receipt of a cancelled row uses the cancel date, not the original approval date.
		assertEquals("240502", receipt.getQueryParameter("confmDe"));
	}

	@Test
	public void cashPaymentShowsACashReceipt() throws Exception {
		Uri req = cashRequest();
		String auth = KiccTest.uniqueNo();
		// A cash answer leads to a receipt request that still carries cardCashSe CASH.
		Uri receipt = viewed(callback(req, "1", "O", auth, "240501", "123000"), "receipt");
		assertEquals("CASH", receipt.getQueryParameter("cardCashSe"));
		assertEquals(auth, receipt.getQueryParameter("confmNo"));
	}

	@Test
	public void failedPaymentShowsTheAppsMessageAndSavesNothing() throws Exception {
		Uri req = cashRequest();
		String auth = KiccTest.uniqueNo();
		// A failed answer carries "X" and empty date and time.
		callback(req, "1", "X", auth, "", "");
		assertEquals("한도초과", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// count(*) of 0 shows that a failed answer writes no history row.
		assertEquals("0", CallTableRows.one("select count(*) from JTNetCardHistory where sAuthNo = ?", auth));
	}

	/** Asks for a cash payment from the list's 현금영수증 button: the request the JTNet app is called with. */
	private Uri cashRequest() {
		// The 현금영수증 button uses the same input screen, but the request it leads to is marked CASH.
		list.get().findViewById(R.id.cardpaylist_cashreceiptauthstart).performClick();
		JTNetCashGetInputActivity input = start(JTNetCashGetInputActivity.class, nextAppScreen(list.get()));
		// Accepts the prefilled call amount unchanged.
		input.onClickOk(new Button(input));
		Uri req = viewed(input, "default");
		assertEquals("CASH", req.getQueryParameter("cardCashSe"));
		return req;
	}
}
