package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {
	/**
	 * Prefix of the notice confirm command; the notice number and "/1" are appended to it.
	 */
	private static final String SWAS = "[SWAS]테스트상점/테스트대리점/";

	@Before
	public void statics() {
		// Clears the pay-view fields other screens leave set, so each test starts with no call or
		// business number selected.
		GlobalClass.sPayViewCallId = "";
		GlobalClass.sPayViewBusinessNo = "";
	}

	private static void idleFor(int iSeconds) {
		// Advances the main looper's clock, running any delayed tasks that fall due within the
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(iSeconds));
	}

	// ---- 공지

	@Test
	public void noticeAfterLoginIsShownAndConfirmed() {
		// addNotice returns the notice number. The "->" splits the text: the part before it is the
		// first line, and the part after it goes under the second line's heading.
		String no = stubs.CallServerStandIn.addNotice("테스트상점", "테스트대리점", "배달 구역 안내->강남구 추가");
		login("shop1", "1234");
		JobStatusActivity js = start(JobStatusActivity.class, null);
		Intent i = nextAppScreen(js);
		assertEquals(AlertShowActivity.class.getName(), screen(i));
		AlertShowActivity a = start(AlertShowActivity.class, i);
		assertEquals("배달 구역 안내", text(a, R.id.alertshow_alerttext1));
		assertEquals(View.VISIBLE, a.findViewById(R.id.alertshow_alearttext2line).getVisibility());
		assertEquals("[목적지 변경]\n\n강남구 추가", text(a, R.id.alertshow_alerttext2).trim());
		tap(a, "확인");
		// Confirming sends the confirm command for exactly this notice number.
		assertTrue(stubs.CallServerStandIn.received.contains(SWAS + no + "/1"));
		assertEquals(JobStatusActivity.class.getName(), screen(nextAppScreen(a)));
		idleFor(13);	// the stopped timer closes nothing a second time
		assertNull(nextAppScreen(a));
		GlobalClass.GetAlertMessage();
		// Once confirmed, fetching notices no longer brings back this number.
		assertNotEquals(no, GlobalClass.sAlertNoSave);
	}

	@Test
	public void noticeClosesItselfAfter12SecondsUnconfirmed() {
		login("shop1", "1234");
		String no = stubs.CallServerStandIn.addNotice("테스트상점", "테스트대리점", "오늘 휴무");
		try {
			GlobalClass.GetAlertMessage();
			AlertShowActivity a = start(AlertShowActivity.class, null);
			assertEquals("오늘 휴무", text(a, R.id.alertshow_alerttext1));
			// A notice without "->" hides the second line.
			assertEquals(View.GONE, a.findViewById(R.id.alertshow_alearttext2line).getVisibility());
			// Still open after 11 seconds and closed at 12, so the timer is 12 seconds, and
			// closing on its own sends no confirmation.
			idleFor(11);
			assertFalse(a.isFinishing());
			idleFor(1);
			assertTrue(a.isFinishing());
			assertEquals(JobStatusActivity.class.getName(), screen(nextAppScreen(a)));
			assertFalse(stubs.CallServerStandIn.received.contains(SWAS + no + "/1"));
		} finally {
			GlobalClass.TcpSendRecvCallMan(SWAS + no + "/1");	// leave no open notice to other tests
		}
	}

	@Test
	public void noticeLeftWithBackOpensTheJobListOnlyOnce() {
		String no = stubs.CallServerStandIn.addNotice("테스트상점", "테스트대리점", "오늘 휴무");
		try {
			login("shop1", "1234");
			Intent i = nextAppScreen(start(JobStatusActivity.class, null));
			assertEquals(AlertShowActivity.class.getName(), screen(i));
			// Keeps the controller, so the test can later take the screen through its ending
			// lifecycle.
			ActivityController<AlertShowActivity> c = Robolectric.buildActivity(AlertShowActivity.class, i).setup();
			c.get().onBackPressed();
			assertEquals(JobStatusActivity.class.getName(), screen(nextAppScreen(c.get())));
			c.pause().stop().destroy();	// as the system ends a finished screen
			idleFor(13);
			// Once destroyed, the screen's timer opens no second job list.
			assertNull(nextAppScreen(c.get()));
		} finally {
			GlobalClass.TcpSendRecvCallMan(SWAS + no + "/1");
		}
	}

	// ---- 임시 입금 요청

	private static TempMoneyInReqActivity depositForm(String sName, String sMoney, String sTel) {
		// Reaches the form the way a user does, through the setup screen's button.
		SetupActivity s = start(SetupActivity.class, null);
		tap(s, "임시 입금 요청");
		TempMoneyInReqActivity t = start(TempMoneyInReqActivity.class, nextAppScreen(s));
		((EditText) t.findViewById(R.id.sender_name_edit)).setText(sName);
		((EditText) t.findViewById(R.id.deposit_amount_edit)).setText(sMoney);
		((EditText) t.findViewById(R.id.phone_number_edit)).setText(sTel);
		t.findViewById(R.id.submit_button).performClick();
		idle();
		return t;
	}

	private static String deposits() throws Exception {
		// Returned as a string count, so the tests compare against "1" and "2".
		return CallTableRows.one("select count(*) from TempMoneyInReqTable where sStoreName = '테스트상점' and nMoney = 50000");
	}

	private static AlertDialog dialog(String sMessage) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sMessage, shadowOf(d).getMessage().toString());
		return d;
	}

	@Test
	public void depositRequestIsSentThenAskedAgainBeforeDuplicate() throws Exception {
		login("shop1", "1234");
		// The duplicate warning depends on earlier requests from the same shop, so those rows are
		// cleared first.
		CallTableRows.exec("delete from TempMoneyInReqTable where sStoreName = '테스트상점'");
		TempMoneyInReqActivity t = depositForm("홍길동", "50000", "01099998888");
		dialog("전송이 완료되었습니다.");
		assertTrue(t.isFinishing());
		assertEquals("1", deposits());

		t = depositForm("홍길동", "50000", "01099998888");
		String sMsg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The repeat warning gives the earlier request's time as HH:MM along with the sender and
		// the amount.
		assertTrue(sMsg, sMsg.matches("오늘 \\d\\d:\\d\\d 에 홍길동 님 50,000원 입금 요청을 이미 보냈습니다\n요청을 전송하겠습니까\\?"));
		// Declining keeps the form open and stores nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(t.isFinishing());
		assertEquals("1", deposits());

		// Submitting again and confirming stores a second, duplicate row.
		t.findViewById(R.id.submit_button).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		dialog("전송이 완료되었습니다.");
		assertEquals("2", deposits());
	}

	@Test
	public void depositRequestNeedsNameAmountAndPhone() throws Exception {
		login("shop1", "1234");
		String sBefore = CallTableRows.one("select count(*) from TempMoneyInReqTable");
		TempMoneyInReqActivity t = depositForm("홍길동", "50000", "");
		dialog("송금하신분,입금액,전화번호는 필수입니다");
		assertFalse(t.isFinishing());
		// A request missing the phone number is refused before anything is stored.
		assertEquals(sBefore, CallTableRows.one("select count(*) from TempMoneyInReqTable"));
	}

	// ---- 날짜 선택

	private static DatePickerActivity picker(Intent i) {
		return start(DatePickerActivity.class, i);
	}

	private static void picked(Activity d, String y, String m, String day) {
		// The picked date comes back as year, month and day strings, with month and day
		// zero-padded.
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		Intent r = shadowOf(d).getResultIntent();
		assertEquals(y + "/" + m + "/" + day, r.getStringExtra("year") + "/" + r.getStringExtra("month") + "/" + r.getStringExtra("day"));
		assertTrue(d.isFinishing());
	}

	@Test
	public void tappedDayGoesBackAsYearMonthDay() {
		// 2026-02 starts on a Sunday and fills exactly four weeks
		DatePickerActivity d = picker(new Intent().putExtra("year", "2026").putExtra("month", "2").putExtra("day", "10"));
		// Cells are named by row then column; cell47 is the seventh day of the fourth week.
		assertEquals("1", text(d, R.id.datepicker_cell11));
		assertEquals("28", text(d, R.id.datepicker_cell47));
		assertEquals(View.GONE, d.findViewById(R.id.datepicker_line5).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.datepicker_line6).getVisibility());
		// The second week starts at 8, so its third cell is 10.
		d.findViewById(R.id.datepicker_cell23).performClick();
		picked(d, "2026", "02", "10");
	}

	@Test
	public void sixWeekMonthShowsItsLastRow() {
		// 2026-05 starts on a Friday: the 31st is alone in the sixth week
		DatePickerActivity d = picker(new Intent().putExtra("year", "2026").putExtra("month", "5").putExtra("day", "1"));
		// The sixth row holds the 31st, so row 6 has to be visible.
		assertEquals("31", text(d, R.id.datepicker_cell61));
		assertEquals(View.VISIBLE, d.findViewById(R.id.datepicker_line5).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.datepicker_line6).getVisibility());
		d.findViewById(R.id.datepicker_cell61).performClick();
		picked(d, "2026", "05", "31");
	}

	@Test
	public void partialDateFallsBackToTodayWhole() {
		Calendar c = Calendar.getInstance();
		// Year and month are given as ints rather than strings, with no day; the picker ignores
		// all of it and uses today's whole date.
		DatePickerActivity d = picker(new Intent().putExtra("year", 2020).putExtra("month", 1));
		tap(d, "확인");
		picked(d, String.valueOf(c.get(Calendar.YEAR)), String.format("%02d", c.get(Calendar.MONTH) + 1),
				String.format("%02d", c.get(Calendar.DATE)));
	}

	// ---- 카드 결제 내역

	private static String card(String sTable, String sAuthDate, int iStatus) throws Exception {
		// The nanoTime-based approval number makes each inserted row easy to find in the list.
		String sAuthNo = "N" + System.nanoTime();
		// The status decides the label: 1 is listed as an approval and 2 as a cancellation, as the
		// history assertions show.
		CallTableRows.exec("insert into " + sTable + " (sUserStoreId, nJobStatus, sResultCode, nTotalMoney, sAuthDate, sAuthNo, "
				+ "sStoreBusinessNo, sCardName, sCardNo) values ('shop1', ?, '0000', 12000, ?, ?, '1234567890', '신한', '4518-****')",
				iStatus, sAuthDate, sAuthNo);
		return sAuthNo;
	}

	private static int rowOf(ListAdapter ad, String s) {
		// Returns -1 when no row contains s.
		for (int i = 0; i < ad.getCount(); i++) if (ad.getItem(i).toString().contains(s)) return i;
		return -1;
	}

	/** Taps the day control, moves the picker to that month and taps the cell; the history gets the result. */
	private static void pickDay(ActivityController<CardHistoryActivity> h, String sShown, int y, int m, int iCell) {
		assertEquals(sShown, text(h.get(), R.id.cardhistory_date));
		h.get().findViewById(R.id.cardhistory_date).performClick();
		// The day control starts the picker for a result; the history is paused, as the system
		// would pause it behind the picker.
		ShadowActivity.IntentForResult req = shadowOf(h.get()).getNextStartedActivityForResult();
		h.pause();
		DatePickerActivity d = picker(req.intent);
		// The picker opens on the shown day, with its "-" separators turned into the picker's
		// year/month/day extras.
		assertEquals(sShown.replace("-", "/"), req.intent.getStringExtra("year") + "/" + req.intent.getStringExtra("month") + "/" + req.intent.getStringExtra("day"));
		((DatePicker) d.findViewById(R.id.datepicker_datepicker)).updateDate(y, m - 1, 1);
		d.findViewById(iCell).performClick();
		// Delivers the picker's result to the history before it resumes and reloads.
		shadowOf(h.get()).receiveResult(req.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		h.resume();
	}

	/** The rows shown, each checked to be of that day. */
	private static ListAdapter rows(ActivityController<CardHistoryActivity> h, String sDay) {
		ListAdapter ad = ((ListView) h.get().findViewById(R.id.cardhistory_listview)).getAdapter();
		// Fails unless every listed row starts with the expected day.
		for (int i = 0; i < ad.getCount(); i++) assertTrue(ad.getItem(i).toString().startsWith(sDay));
		return ad;
	}

	@Test
	public void cardHistoryAfterLoginListsTheShopPaymentsOfThePickedDayNewestFirst() throws Exception {
		// Approval dates come in two formats, 12 digits (yyMMddHHmmss) and 14 digits
		// (yyyyMMddHHmmss); both land on the right day.
		String t = card("KisCardHistory", new SimpleDateFormat("yyMMdd").format(new Date()) + "080000", 1);
		String a = card("KiccCardHistory", "260531101500", 1);
		String b = card("JTNetCardHistory", "20260531093000", 2);
		String c = card("KisCardHistory", "260301120000", 1);
		// Makes the login open card history instead of the job list.
		ToolsClass.SharedPreferencesSet(RuntimeEnvironment.getApplication(), "logingopage", "cardhistory");
		Intent i = login("shop1", "1234");
		assertEquals(CardHistoryActivity.class.getName(), screen(i));
		GlobalClass.sPayViewCallId = "999999";	// as the payment list of one call leaves it: all are still listed
		ActivityController<CardHistoryActivity> h = Robolectric.buildActivity(CardHistoryActivity.class, i).setup();
		String sToday = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		ListAdapter ad = rows(h, sToday);
		// Only today's rows are listed at first.
		assertTrue(rowOf(ad, t) >= 0 && rowOf(ad, a) < 0);

		pickDay(h, sToday, 2026, 5, R.id.datepicker_cell61);	// 2026-05: the 31st is in the sixth week
		ad = rows(h, "2026-05-31");
		int ia = rowOf(ad, a), ib = rowOf(ad, b);
		assertEquals(2, ad.getCount());
		// Newest first: the 10:15 approval comes before the 09:30 cancellation.
		assertTrue(ia >= 0 && ia < ib);
		assertEquals("2026-05-31 10:15:00 승인\n신한 4518-**** 승인번호 " + a + "\n12,000원", ad.getItem(ia).toString().trim());
		assertTrue(ad.getItem(ib).toString().startsWith("2026-05-31 09:30:00 취소"));

		pickDay(h, "2026-05-31", 2026, 3, R.id.datepicker_cell11);	// 2026-03-01 is a Sunday
		ad = rows(h, "2026-03-01");
		assertEquals(1, ad.getCount());
		assertTrue(rowOf(ad, c) >= 0);
	}

	// ---- 설정

	@Test
	public void setupSavesBaeminSettingsAndOpensChatAndAllPayments() {
		// Starts from 0, so the 1 checked at the end can only come from the tap.
		GlobalClass.iPayViewCardListViewAllModeFlag = 0;
		SetupActivity s = start(SetupActivity.class, null);
		((CheckBox) s.findViewById(R.id.setup_baeminuse)).setChecked(true);
		((EditText) s.findViewById(R.id.setup_baeminid)).setText(" bm1 ");
		((EditText) s.findViewById(R.id.setup_baeminpw)).setText("pw1");
		tap(s, "저장");
		assertTrue(GlobalClass.BaeminConnectUseFlagGet(s));
		// The id is saved trimmed, and both values are stored as tagged text.
		assertEquals("<id>bm1</id><pw>pw1</pw>", GlobalClass.BaeminConnectUseIdPwGet(s));

		s = start(SetupActivity.class, null);
		assertTrue(((CheckBox) s.findViewById(R.id.setup_baeminuse)).isChecked());
		assertEquals("bm1", text(s, R.id.setup_baeminid));
		((CheckBox) s.findViewById(R.id.setup_baeminuse)).setChecked(false);
		tap(s, "배민 주문");	// saves before opening the Baemin screen
		assertEquals(BmMainActivity.class.getName(), screen(nextAppScreen(s)));
		// Opening the Baemin screen saved the now-unchecked box.
		assertFalse(GlobalClass.BaeminConnectUseFlagGet(s));

		tap(s, "메시지");
		assertEquals(ChatRoomMainPagerActivity.class.getName(), screen(nextAppScreen(s)));
		// A fresh setup screen, since the earlier one opened another screen.
		s = start(SetupActivity.class, null);
		tap(s, "카드 결제 전체 내역");
		assertEquals(KiccPayListActivity.class.getName(), screen(nextAppScreen(s)));
		assertEquals(1, GlobalClass.iPayViewCardListViewAllModeFlag);
	}
}
