/*
 * Robolectric tests of shop call registration, from the registration screen the login opens,
 * through the order amount screen, to the message sent to the call server and the row written in
 * the call table. Other tests insert their own shop rows to check how the row's money-input,
 * reception-hour and prepaid-balance columns change that path. typeDestination is the shared first
 * step: it fills the destination, picks the ten-minute delay and taps next.
 */
package com.prisarel.callstoreandroid2;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.*;

public class CallRegTest extends AppTestBase {
	@Before
	public void shopMode() {
		// Shop mode, so the login opens the shop's call registration screen.
		GlobalClass.bAgencyCallRegMode_ = false;
		GlobalClass.bBaeminConnectionCallFlag = false;
	}

	/** Types the destination on the call registration screen the login opened and taps next. */
	private static CallRegActivity typeDestination(Intent fromLogin, String sDest) {
		assertEquals(CallRegActivity.class.getName(), fromLogin.getComponent().getClassName());
		CallRegActivity c = start(CallRegActivity.class, fromLogin);
		((EditText) c.findViewById(R.id.callreg_destination)).setText(sDest);
		// The ten-minute delay shows up in the server message as 10분.
		c.findViewById(R.id.callreg_delay10).performClick();
		c.findViewById(R.id.callreg_next).performClick();
		idle();
		return c;
	}

	@Test
	public void registeredCallReachesTheCallServerAndTheCallTable() throws Exception {
		String sTag = "T1reg" + System.nanoTime();
		CallRegActivity c = typeDestination(login("shop1", "1234"), "세종대로 110 본관 " + sTag);
		Intent next = nextAppScreen(c);
		assertEquals(RegOrderGetOrderMoneyActivity.class.getName(), next.getComponent().getClassName());
		RegOrderGetOrderMoneyActivity r = start(RegOrderGetOrderMoneyActivity.class, next);
		assertFalse(r.findViewById(R.id.regordergetordermoney_callbutton).isEnabled());	// amount first
		((EditText) r.findViewById(R.id.regordergetordermoney_ordermoney)).setText("15000");
		// checkedPerformClick fails on a disabled view, so this also proves the typed amount
		// enabled the button.
		org.robolectric.Shadows.shadowOf((android.view.View) r.findViewById(R.id.regordergetordermoney_callbutton)).checkedPerformClick();
		idle();
		String sId = CallTableRows.one("select 전표번호 from 콜테이블 where 목적지 = ?", "세종대로 110 본관 " + sTag);
		assertNotEquals("", sId);
		// The registration message carries shop, destination, delay, fee 3000, agency, the amount
		// 15000 and its formatted form 15,000.
		assertTrue(stubs.CallServerStandIn.received.contains("[REGORDER]테스트상점/세종대로 110 본관 " + sTag
				+ "||10분/3000/테스트대리점/후/0/15000/15,000///SMART상점"));
		assertEquals("15000", CallTableRows.one("select 카드결제요청금액 from 콜테이블 where 전표번호 = ?", Integer.parseInt(sId)));
		assertEquals("작업이 접수되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(JobStatusActivity.class.getName(), nextAppScreen(r).getComponent().getClassName());
	}

	/** A shop of the agency with its call server settings in its row; returns its id (also its name). */
	private static String shop(String sMoneyInput, String sFrom, String sTo) throws Exception {
		// Unique shop id so each run logs in as a shop with exactly these settings.
		String sShop = "T16상점" + System.nanoTime();
		CallTableRows.exec("insert into 상점테이블 (아이디, 암호, 상점명, 대리점명, 기본요금, 금액입력필요, 접수시작, 접수종료) "
				+ "values (?, '1234', ?, '테스트대리점', 3000, ?, ?, ?)", sShop, sShop, sMoneyInput, sFrom, sTo);
		return sShop;
	}

	@Test
	public void shopRowDecidesMoneyInputAndReceptionHours() throws Exception {
		// Money input not required and no reception hours: the amount stays empty and the call
		// button is enabled at once.
		String sShop = shop("0", "", "");
		RegOrderGetOrderMoneyActivity r = start(RegOrderGetOrderMoneyActivity.class, nextAppScreen(typeDestination(login(sShop, "1234"), "세종대로 110 " + sShop)));
		assertEquals("", ((EditText) r.findViewById(R.id.regordergetordermoney_ordermoney)).getText().toString());
		assertTrue(r.findViewById(R.id.regordergetordermoney_callbutton).isEnabled());

		DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
		// Reception window set one to two hours ahead, so the current time lies outside it.
		sShop = shop("1", LocalTime.now().plusHours(1).format(hm), LocalTime.now().plusHours(2).format(hm));
		start(RegOrderGetOrderMoneyActivity.class, nextAppScreen(typeDestination(login(sShop, "1234"), "세종대로 110 " + sShop)));
		idle();
		assertEquals("현재 접수시간이 아닙니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void prepaidShopWithoutBalanceIsRefused() throws Exception {
		String sShop = "T1선불" + System.nanoTime();
		// Prepaid shop with zero points left.
		CallTableRows.exec("insert into 상점테이블 (아이디, 암호, 상점명, 대리점명, 기본요금, 요금결제방식, 잔여포인트) "
				+ "values (?, '1234', ?, '테스트대리점', 3000, '선', 0)", sShop, sShop);
		CallRegActivity c = typeDestination(login(sShop, "1234"), "세종대로 110 " + sShop);
		// Balance 0 is below the 3,000 fee, so registration stops here with no next screen and no
		// call row.
		assertEquals("잔액(0)이 3,000원 미만입니다.\n충전 해 주십시오", ShadowToast.getTextOfLatestToast());
		assertNull(nextAppScreen(c));
		assertEquals("0", CallTableRows.one("select count(*) from 콜테이블 where 콜업체명 = ?", sShop));
	}
}
