/*
 * Exercises KakaoViewActivity on orders inserted straight into KakaoOrderTable. Each test places
 * an order, puts it on the JobStatusActivity list by hand, taps it, acts through buttons and list
 * dialogs, and reads the row back as status/minutes/worker/reason. Which panel the screen shows
 * follows the order's status. Every action returns to the call list with bRefreshData_Sync set,
 * and open() clears the cache so the next open reads the updated row. Further tests cover the
 * three-hour address cutoff, an order gone from the list before its screen opens, and a push
 * message leading through KakaoPopupActivity to the list.
 */
package com.prisarel.callstoreandroid2;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class KakaoTest extends AppTestBase {
	@Before
	public void session() {
		login("shop1", "1234");
		// GlobalClass fields are static and outlive each test, so this one is reset before every
		// test.
		GlobalClass.bRequestToCheckMessage = false;
	}

	/** A Kakao order of the seeded shop placed the given hours ago, as the Kakao side stores it. */
	private static String order(int iHoursAgo) throws Exception {
		// nanoTime makes each order id distinct, so several orders in one test do not collide.
		String id = "K" + System.nanoTime();
		// DATEADD gets minus the hours, so order(3) stores a time three hours before the
		// database's current time.
		CallTableRows.exec("insert into KakaoOrderTable (sKakaoOrderId, sStoreName, sAgencyName, sCustAddress, nOrderMoney, nCallFee, sMenuXml, datetimeOrder) "
				+ "values (?, '테스트상점', '테스트대리점', '서울 중구 세종대로 1', 25000, 3000, '<menu1>치킨</menu1><count1>1</count1><price1>25000</price1>', "
				+ "DATEADD(hour, ?, GETDATE()))", id, -iHoursAgo);
		return id;
	}

	private static String row(String id) throws Exception {
		// Empty worker and reason show as nothing between the slashes, as in "매장접수/30//".
		return CallTableRows.one("select sOrderStatus + '/' + CAST(nDeliveryMinutes AS NVARCHAR(5)) + '/' + sWorkerName + '/' + sRejectReason "
				+ "from KakaoOrderTable where sKakaoOrderId = ?", id);
	}

	/** The order on the call list as DEService puts it there; tapping its row opens KakaoViewActivity above the list. */
	private static KakaoViewActivity open(String id) {
		// Without clearing the cache, a second open() could show the order as it was before the
		// last action saved it.
		GlobalClass.alCallItemKakaoCache.clear();
		GlobalClass.bRefreshData_Sync = false;
		// Data set 1 is made to hold only this order, so the click on position 0 below always hits
		// it.
		GlobalClass.iCurDisplayDataSet_Sync = 1;
		GlobalClass.alCallItemSet1.clear();
		GlobalClass.alCallItemSet1.add(DataClass.ConvertKakaoCallItemToCallItem(DataClass.GetCallItemKakaoFromCacheOrDb(id, "")));
		JobStatusActivity js = start(JobStatusActivity.class, null);
		((ListView) js.findViewById(R.id.jobstatus_listview)).performItemClick(null, 0, 0);
		Intent i = nextAppScreen(js);
		assertEquals(KakaoViewActivity.class.getName(), screen(i));
		assertFalse(js.isFinishing());	// the list stays under the order; its start after an action brings it back (singleTask)
		return start(KakaoViewActivity.class, i);
	}

	private static void shown(KakaoViewActivity kv, int iPanel) {
		// Exactly one of the four panels must be VISIBLE; all others must be GONE, not just
		// INVISIBLE.
		for (int id : new int[] {R.id.kakaoview_layout_kakaoneworder, R.id.kakaoview_layout_deliveryselect,
				R.id.kakaoview_layout_owncomplete, R.id.kakaoview_layout_viewonly})
			assertEquals(id == iPanel ? View.VISIBLE : View.GONE, kv.findViewById(id).getVisibility());
	}

	/** Picks an item of the list dialog the button opened; the screen goes back to the call list. */
	private static void pick(KakaoViewActivity kv, String sButton, int iItem) {
		tap(kv, sButton);
		// The item index is the choice in the dialog the button opened; idle() then runs the work
		// the click posted.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(iItem);
		idle();
		back(kv);
	}

	private static void back(KakaoViewActivity kv) {
		// Every action ends by opening JobStatusActivity, finishing the order screen and asking
		// for a data refresh.
		assertEquals(JobStatusActivity.class.getName(), screen(nextAppScreen(kv)));
		assertTrue(kv.isFinishing());
		assertTrue(GlobalClass.bRefreshData_Sync);
	}

	@Test
	public void orderIsAcceptedDelegatedAndDelivered() throws Exception {
		String id = order(0);
		KakaoViewActivity kv = open(id);
		shown(kv, R.id.kakaoview_layout_kakaoneworder);
		assertEquals(id, text(kv, R.id.kakaoview_kakaoorderno));
		assertEquals("서울 중구 세종대로 1", text(kv, R.id.kakaoview_destination));
		assertEquals("25,000원", text(kv, R.id.kakaoview_cardordermoney));
		assertTrue(text(kv, R.id.kakaoview_menu_detail).startsWith("치킨 x 1 25,000원"));
		// Item 1 of the accept dialog stores 30 minutes, and item 0 in the next test stores 20, so
		// the index picks the delivery time.
		pick(kv, "접수", 1);
		assertEquals("매장접수/30//", row(id));

		kv = open(id);
		shown(kv, R.id.kakaoview_layout_deliveryselect);
		// Delegating keeps the accepted minutes and sets the worker to 대행배달 with status 배달중.
		tap(kv, "대행 접수");
		back(kv);
		assertEquals("배달중/30/대행배달/", row(id));

		kv = open(id);
		shown(kv, R.id.kakaoview_layout_owncomplete);
		tap(kv, "배달 완료");
		back(kv);
		assertEquals("배달완료/30/대행배달/", row(id));

		kv = open(id);
		shown(kv, R.id.kakaoview_layout_viewonly);
		// A delivered order only shows the view-only panel, with a prompt instead of actions.
		assertEquals("배달 완료된 주문입니다", text(kv, R.id.kakaoview_prompt));
	}

	@Test
	public void rejectKeepsReasonAndOwnDeliveryStarts() throws Exception {
		String a = order(0), b = order(0);
		// Item 2 of the reject dialog stores reason 상품품절; the row becomes 취소 with 0 minutes.
		pick(open(a), "접수거부", 2);
		assertEquals("취소/0//상품품절", row(a));
		KakaoViewActivity kv = open(a);
		shown(kv, R.id.kakaoview_layout_viewonly);
		assertEquals("취소된 주문입니다", text(kv, R.id.kakaoview_prompt));

		pick(open(b), "접수", 0);
		kv = open(b);
		// Own delivery records 자체배달 as worker and keeps the 20 minutes chosen at accept.
		tap(kv, "자체 배달");
		back(kv);
		assertEquals("배달중/20/자체배달/", row(b));
	}

	@Test
	public void customerAddressHiddenOnlyFromThreeHours() throws Exception {
		// Two hours old still shows the address, and three hours hides it, so the cutoff is at
		// three hours.
		assertEquals("서울 중구 세종대로 1", text(open(order(2)), R.id.kakaoview_destination));
		assertEquals("3시간이상경과 카카오 고객정보보호정책으로 미표시", text(open(order(3)), R.id.kakaoview_destination));
	}

	@Test
	public void orderGoneFromTheListWhenItsScreenOpensClosesTheScreen() throws Exception {
		GlobalClass.iCurDisplayDataSet_Sync = 1;
		GlobalClass.alCallItemSet1.clear();
		GlobalClass.alCallItemSet1.add(DataClass.ConvertKakaoCallItemToCallItem(DataClass.GetCallItemKakaoFromCacheOrDb(order(0), "")));
		JobStatusActivity js = start(JobStatusActivity.class, null);
		((ListView) js.findViewById(R.id.jobstatus_listview)).performItemClick(null, 0, 0);
		Intent i = nextAppScreen(js);
		GlobalClass.alCallItemSet1.clear();	// the list was read again meanwhile, without the order
		KakaoViewActivity kv = start(KakaoViewActivity.class, i);
		// The screen closes itself at once when its order is no longer on the current list.
		assertTrue(kv.isFinishing());
	}

	@Test
	public void kakaoPushOpensPopupLeadingToCallList() throws Exception {
		// Cleared first so the assertion after the push proves the push set it.
		GlobalClass._bRereadKakaoDataFlag = false;
		startedByApp();
		// The push both marks the orders for re-reading and starts KakaoPopupActivity.
		gcm(message("카카오 주문이 도착했습니다"));
		assertTrue(GlobalClass._bRereadKakaoDataFlag);
		Intent i = startedByApp();
		assertEquals(KakaoPopupActivity.class.getName(), screen(i));
		KakaoPopupActivity p = start(KakaoPopupActivity.class, i);
		assertEquals("카카오 주문이 도착했습니다", text(p, R.id.kakaopopup_message));
		// Cleared so the assertion after OK shows the popup itself asked for a refresh.
		GlobalClass.bRefreshData_Sync = false;
		p.findViewById(R.id.kakaopopup_ok).performClick();
		idle();
		assertTrue(GlobalClass.bRefreshData_Sync);
		assertEquals(JobStatusActivity.class.getName(), screen(nextAppScreen(p)));
	}
}
