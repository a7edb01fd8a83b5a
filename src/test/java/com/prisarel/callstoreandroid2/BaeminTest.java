/*
 * Drives BmMainActivity's WebView flow with no real page loaded: loads are simulated by calling
 * the installed WebViewClient's onPageFinished with a chosen URL, and the page's answers are built
 * here and handed to the Android JavaScript interface on a separate thread. What the activity asks
 * for next is read from the WebView's last loaded URL, a page or a javascript: URL naming the
 * interface method it expects. open walks from login to the main page, fetch presses the fetch
 * button and answers the history page twice, and one getDetailPopup answer per listed order lets
 * the list be built. Order numbers come from a clock-seeded counter, so each run gives the
 * already-registered check fresh numbers.
 */
package com.prisarel.callstoreandroid2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Baemin site in the WebView, its answers fed through the page's JavaScript interface. */
public class BaeminTest extends AppTestBase {
	/**
	 * Time every row uses and popups usually match; a popup with another time makes the activity
	 * reread the list instead of merging.
	 */
	private static final String T = "2024. 05. 01. (수) 오후 12:30:00";
	/**
	 * Taken modulo 10,000,000 so the counter starts with at most seven digits.
	 */
	private static int seq = (int) (System.currentTimeMillis() % 10000000);
	private BmMainActivity a;
	private WebView wv;

	@Before
	public void setUp() {
		login("shop1", "1234");
		GlobalClass._oBmOrderClassArg = null;
		GlobalClass.bBaeminConnectionCallFlag = false;
	}

	/**
	 * Pre-increments and pads to eight digits: with seq at 1234567 this returns T401234568.
	 */
	private static String no() { return String.format("T4%08d", ++seq); }

	/** Saves the Baemin settings with this id and password and opens the screen. */
	private void openWith(String sId, String sPw) {
		Context c = RuntimeEnvironment.getApplication();
		// The use flag, id and password are what the screen checks on create; with the flag empty
		// it closes without connecting.
		ToolsClass.SharedPreferencesSet(c, "baeminconnectuse", "1");
		ToolsClass.SharedPreferencesSet(c, "baeminid", sId);
		ToolsClass.SharedPreferencesSet(c, "baeminpw", sPw);
		// setup() runs onCreate, which loads the login page; Robolectric only records the URL.
		a = Robolectric.buildActivity(BmMainActivity.class).setup().get();
		wv = a.findViewById(R.id.mWebView);
	}

	/** Saves the settings, opens the screen and walks the site from its login page to the main page. */
	private void open() {
		// The quote and percent sign exercise the escaping asserted below.
		openWith("bm'shop", "p'w%1");
		// The first load must be the login page with the main page as its return target.
		assertEquals("https://biz-member.baemin.com/login?returnUrl=https%3A%2F%2Fceo.baemin.com%2F", last());
		// Reporting the login page as finished makes the activity fill and submit the form through
		// a javascript: URL.
		loaded(last());
		// the form is filled inside a JS string literal of a javascript: URL
		assertTrue(last(), last().contains(".value = 'bm\\'shop';") && last().contains(".value = 'p\\'w%251';"));
		// Landing on the main page ends the login; the activity then asks the page for its front
		// HTML, answered next.
		loaded("https://ceo.baemin.com/");
		page("getWebViewFront", "<div>사장님 메인</div>");
	}

	private void loaded(String url) {
		// Calls the activity's client as the WebView would after a load; idle then runs what the
		// callback posted.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
		idle();
	}

	private String last() { return shadowOf(wv).getLastLoadedUrl(); }

	/** The page hands this over to window.Android.<method> (on the WebView's bridge thread). */
	private void page(String sMethod, String sArg) {
		// One-slot array lets the thread hand its failure back to this thread.
		Throwable[] err = new Throwable[1];
		try {
			Object js = shadowOf(wv).getJavascriptInterface("Android");
			Method m = js.getClass().getMethod(sMethod, String.class);
			m.setAccessible(true);
			// The new thread mirrors the bridge thread; join waits up to 10 seconds, then idle
			// runs what the method posted to the main looper.
			Thread t = new Thread(() -> {
				try { m.invoke(js, sArg); } catch (Throwable e) { err[0] = e; }
			});
			t.start();
			t.join(10000);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		idle();
		// Rethrown only after idle, so a failure inside the interface method fails the test;
		// reflection wraps it in InvocationTargetException.
		if (err[0] != null) throw new AssertionError(err[0]);
	}

	/** Presses 주문 가져오기; the history page shows these rows (first read unfiltered, then filtered). */
	private void fetch(String sRows) {
		a.findViewById(R.id.btn_start).performClick();
		idle();
		assertEquals("https://self.baemin.com/orders/history", last());
		loaded(last());
		page("getHtml", history(sRows));
		// The first answer is the unfiltered read; the activity then loads a script mentioning
		// ACCEPTED, and the second answer is the filtered read.
		assertTrue(last(), last().contains("ACCEPTED"));
		page("getHtml", history(sRows));
	}

	private static String history(String sRows) {
		return "<div><h2>주문내역</h2><div class=\"FilterContainer-module__NcRB\"><button class=\"FilterContainer-module__Q1w2 x\">"
				+ "<span><span class=\"t\">배달완료</span></span></button></div><div class=\"ShadowContentBox-module__nlt5\">"
				+ "<table class=\"DesktopVersion-module__ptIC\">" + sRows + "</table></div></div>";
	}

	private static String row(String sNo, String sState, String sType, String sMoney, String sMenu) {
		// Each order spans five table rows: status with order number, then label/value rows for
		// time, payment type, amount and menu.
		return "<tr><td class=\"pivoted\"><span><span class=\"b\">" + sState + "</span></span><span class=\"n\">" + sNo + "</span></td></tr>"
				+ "<tr><td><span>주문시각</span></td><td><span>" + T + "</span></td></tr>"
				+ "<tr><td><span>결제타입</span></td><td><span>" + sType + "</span></td></tr>"
				+ "<tr><td><span>결제금액</span></td><td><span>" + sMoney + "</span></td></tr>"
				+ "<tr><td><span>주문내역</span></td><td><span>" + sMenu + "</span></td></tr>";
	}

	private static String popup(String sPay, String sAddr, String sStoreMemo, String sRiderMemo, String sTime) {
		// sTime fills both the order and accept times, which the activity compares with the listed
		// row's time.
		return "<div class=\"sheet\"><h3>주문 추가 정보</h3><dl><dt>주결제방법</dt><dd>" + sPay + "</dd><dt>픽업주소</dt><dd>" + sAddr
				+ "</dd><dt>가게 요청사항</dt><dd>" + sStoreMemo + "</dd><dt>배달 요청사항</dt><dd>" + sRiderMemo
				+ "</dd><dt>처리내역</dt><dd>접수</dd><dt>주문시각</dt><dd>" + sTime + "</dd><dt>접수시각</dt><dd>" + sTime + "</dd></dl></div>";
	}

	private ListAdapter list() {
		// Returns null until the activity sets an adapter, which one test asserts.
		return ((ListView) a.findViewById(R.id.bmactivity_main_list)).getAdapter();
	}

	private View line(int i) {
		// Builds the row view through the adapter with no recycled view, as the ListView would.
		return list().getView(i, null, (ListView) a.findViewById(R.id.bmactivity_main_list));
	}

	@Test
	public void ordersInProgressAreListedAndOneRegistersACallOnce() throws Exception {
		open();
		// nothing to list yet, the menu shows once the main page is read
		assertEquals(View.VISIBLE, a.findViewById(R.id.baeminmenulayout).getVisibility());
		String n1 = no(), n2 = no(), nDone = no();
		// The finished row is left out, so only n1 and n2 get popups, answered in list order.
		fetch(row(n1, "처리중", "바로결제", "12,000원", "치킨 1") + row(nDone, "배달완료", "바로결제", "8,000원", "국밥 1")
				+ row(n2, "처리중", "만나서결제", "23,500원", "피자 1"));
		// After the second history read the activity asks for the first order's popup.
		assertTrue(last(), last().contains("getDetailPopup"));
		page("getDetailPopup", popup("카드결제", "서울특별시 중구 태평로1가 31", "", "조심히 안전하게 와주세요 :)", T));
		page("getDetailPopup", popup("만나서 카드결제", "서울특별시 강남구 역삼동 737 3층", "수저 빼주세요", "문 앞", T));

		assertEquals(2, list().getCount());
		View v1 = line(0), v2 = line(1);
		// The register button's tag carries the order number used when it is clicked.
		assertEquals(n1, v1.findViewById(R.id.bmactivity_main_list_line_regcallbtn).getTag());
		// The payment type picks the suffix: the pay-now row shows as paid in advance, the
		// meet-and-pay card row as card.
		assertEquals("12,000원(선결)", text(v1, R.id.txtPrice));
		assertEquals(View.GONE, v1.findViewById(R.id.txtMemo).getVisibility());
		assertEquals("23,500원(카드)", text(v2, R.id.txtPrice));
		// The menu text gets a trailing space and ellipsis.
		assertEquals("피자 1 ...", text(v2, R.id.txtMenu));

		View btn = v2.findViewById(R.id.bmactivity_main_list_line_regcallbtn);
		btn.performClick();
		idle();
		Intent i = nextAppScreen(a);
		assertEquals(CallRegActivity.class.getName(), i.getComponent().getClassName());
		CallRegActivity reg = start(CallRegActivity.class, i);
		// Popup address, newline, then store memo and rider memo joined by a space.
		assertEquals("서울특별시 강남구 역삼동 737 3층\n수저 빼주세요 문 앞",
				((EditText) reg.findViewById(R.id.callreg_destination)).getText().toString());
		reg.findViewById(R.id.callreg_next).performClick();
		idle();
		// Started from the intent the registration screen issued.
		RegOrderGetOrderMoneyActivity money = start(RegOrderGetOrderMoneyActivity.class, nextAppScreen(reg));
		((EditText) money.findViewById(R.id.regordergetordermoney_ordermoney)).setText("23500");
		money.findViewById(R.id.regordergetordermoney_callbutton).performClick();
		idle();

		String sSent = "";
		// Of all commands mentioning n2, the last one received wins.
		for (String s : stubs.CallServerStandIn.received.toArray(new String[0])) if (s.contains(n2)) sSent = s;
		// The lot address arrives converted by the call server search; the tail carries 1, the
		// typed 23500, the shown 23,500, the order number, an empty field and a fixed last field.
		assertTrue(sSent, sSent.startsWith("[REGORDER]테스트상점/테헤란로 152 3층 수저 빼주세요 문 앞||즉시/")
				&& sSent.endsWith("/1/23500/23,500/" + n2 + "//SMART상점"));
		assertTrue(DataClass.CallCheckBaeminExists(n2));
		// The log row keeps price 23500, card flag 1, prepay flag 0 and the joined memo for this
		// card-on-meeting order.
		assertEquals("23500/1/0/수저 빼주세요 문 앞", CallTableRows.one("select sPrice + '/' + sCardFlag + '/' + sPrepayFlag + '/' + sMemo "
				+ "from PosLogTableBaemin where sOrderNo = ?", n2));

		// the same order again: refused, no second registration screen
		nextAppScreen(money);
		btn.performClick();
		idle();
		assertEquals("이미 콜등록된 주문입니다", ShadowToast.getTextOfLatestToast());
		assertNull(nextAppScreen(a));
	}

	@Test
	public void refetchWithOnlyFinishedOrdersEmptiesTheList() {
		open();
		String n = no();
		fetch(row(n, "처리중", "바로결제", "9,000원", "국밥 1"));
		page("getDetailPopup", popup("카드결제", "서울특별시 중구 태평로1가 31", "", "", T));
		assertEquals(1, list().getCount());

		// The same order now finished: nothing is in progress, so the activity asks for the page
		// JSON, and only after that answer does the list empty.
		fetch(row(n, "배달완료", "바로결제", "9,000원", "국밥 1"));
		assertEquals("처리 중인 내역 없음", ShadowToast.getTextOfLatestToast());
		assertTrue(last(), last().contains("getJson"));
		page("getJson", "주문내역 배달완료 " + n + " 주문시각 " + T);
		assertEquals(0, list().getCount());
		// The progress dialog must close even though no popups were read.
		assertFalse(ClsBaeminConnect.getInstance().getProgressDialog().isShowing());
	}

	@Test
	public void popupWithAnotherOrderTimeRereadsTheListBeforeMerging() {
		open();
		String n = no();
		String sRows = row(n, "처리중", "만나서결제", "15,000원", "족발 1");
		fetch(sRows);
		// Popup time 12:10 differs from the row's 12:30, so the activity closes the sheet and
		// rereads the history; the stored entry gets no popup fields and no adapter is set yet.
		page("getDetailPopup", popup("만나서 현금결제", "서울특별시 중구 태평로1가 31", "", "", "2024. 05. 01. (수) 오후 12:10:00"));
		assertTrue(last(), last().contains("페이지시트 닫기") && last().contains("getHtml"));
		assertFalse(ClsBaeminConnect.hmOrderXmlStore_public.get(n).contains("픽업주소"));
		assertNull(list());

		// Same rows again, and now the popup time matches, so the popup merges and the order is
		// listed with the cash suffix.
		page("getHtml", history(sRows));
		page("getDetailPopup", popup("만나서 현금결제", "서울특별시 중구 태평로1가 31", "", "", T));
		assertEquals(1, list().getCount());
		assertEquals("15,000원(현금)", text(line(0), R.id.txtPrice));
	}

	@Test
	public void withoutBaeminSettingsTheScreenClosesUnconnected() {
		ToolsClass.SharedPreferencesSet(RuntimeEnvironment.getApplication(), "baeminconnectuse", "");
		a = Robolectric.buildActivity(BmMainActivity.class).setup().get();
		idle();
		assertTrue(a.isFinishing());
		assertEquals("배민 아이디, 사용여부 설정을 먼저 확인해주십시오", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) a.findViewById(R.id.mWebView)).getWebViewClient());
	}

	@Test
	public void wrongPasswordShowsTheLoginFailureOnce() {
		openWith("bmshop", "wrong");
		loaded(last());
		String sFill = last();
		// Finishing on the login page again after the form was sent counts as a failed login.
		loaded("https://biz-member.baemin.com/login");	// where the site sends a wrong password
		assertEquals("로그인에 실패했습니다.", ShadowToast.getTextOfLatestToast());
		// Same instance, so nothing new was loaded after the failure.
		assertSame(sFill, last());	// the form is not filled and sent again
	}

	@Test
	public void orderWhoseRowLacksTheAmountIsPassedOverAndTheOthersListed() {
		open();
		String n1 = no(), n2 = no();
		// The second row's amount label is renamed and its value emptied, so that order has no
		// amount.
		fetch(row(n1, "처리중", "바로결제", "11,000원", "냉면 1") + row(n2, "처리중", "바로결제", "", "만두 1").replace("결제금액", "배달팁"));
		page("getDetailPopup", popup("카드결제", "서울특별시 중구 태평로1가 31", "", "", T));
		page("getDetailPopup", popup("카드결제", "서울특별시 중구 태평로1가 31", "", "", T));
		// No reread is requested for the incomplete order; it is skipped while the other is
		// listed.
		assertFalse(last(), last().contains("getHtml"));
		assertEquals(1, list().getCount());
		assertEquals(n1, line(0).findViewById(R.id.bmactivity_main_list_line_regcallbtn).getTag());
		assertFalse(ClsBaeminConnect.getInstance().getProgressDialog().isShowing());
	}
}
