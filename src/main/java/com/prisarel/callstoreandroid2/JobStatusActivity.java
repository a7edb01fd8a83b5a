/*
 * Keeps the store's call list on screen and in step with DEService through static state in
 * GlobalClass and DataClass rather than callbacks. onResume registers this instance in
 * GlobalClass.oThisStore and may hand off to the notice screen. Otherwise it redraws and starts a
 * one-second tick that runs until onPause. Each tick reads and clears the refresh flags under
 * ToolsClass's lock, plays a pending alarm and announces new confirm requests. Row positions match
 * CallItemGetCurrentView indexes, and that index reaches the call, payment and money screens
 * through GlobalClass.iSelectedPosition.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 작업현황: the shop's calls from the screen buffer DEService fills, redrawn when the service asks
 * for it, with the ding for an alarm DEService set. Every other screen comes back here; a call's
 * screen opens above the list, which stays (launchMode singleTask: one list).
 */
public class JobStatusActivity extends Activity {
	/**
	 * The adapter's own backing list: _Redraw refills this same object, so the adapter must never
	 * be handed a copy.
	 */
	private final ArrayList<String> _alRow = new ArrayList<String>();
	private ArrayAdapter<String> _adapter = null;
	/**
	 * Bound to the main looper so the tick, its redraws and its dialogs run on the UI thread.
	 */
	private final Handler _handler = new Handler(Looper.getMainLooper());
	/**
	 * Static, so an announced call id stays recorded across new instances of this screen for the
	 * life of the process; nothing here ever removes an entry.
	 */
	private static final HashSet<String> _setConfirmTold = new HashSet<String>();	// 확인요청을 알린 콜

	// onResume 부터 onPause 까지 1초마다
	private final Runnable _rTick = new Runnable() {
		// Reposts itself only after its work is done, so one tick finishes before the next is
		// queued; removeCallbacks in onPause breaks the chain.
		public void run() {
			_CheckRefreshAlarm();
			_handler.postDelayed(this, 1000);
		}
	};

	private final DialogInterface.OnClickListener dialogEndProgram = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The flag lives in a separate preferences file named after the package plus
			// ".PersistentService", not in the default one.
			String sPref = ToolsClass.InfoGetPackageName(JobStatusActivity.this) + ".PersistentService";
			// The first button stores "1" before ending the program; the second stores "" so an
			// earlier "1" does not linger.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				ToolsClass.SharedPreferencesSet(JobStatusActivity.this, sPref, "EndServiceFlag", "1");
				GlobalClass.EndProgram(JobStatusActivity.this);
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				ToolsClass.SharedPreferencesSet(JobStatusActivity.this, sPref, "EndServiceFlag", "");
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back never leaves the list directly; both dialog buttons are handled by
		// dialogEndProgram.
		ToolsClass.MessageBoxSelect12(this, dialogEndProgram, "종료확인", "종료하겠습니까?", "종료", "취소");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jobstatus);

		ListView lv = (ListView) findViewById(R.id.jobstatus_listview);
		_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, _alRow);
		lv.setAdapter(_adapter);
		// A row's position is also its CallItemGetCurrentView index, because _Redraw adds rows in
		// that order.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> p, View v, int iPos, long id) {
				_OpenCall(iPos);
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Returning true consumes the long press, so the plain click does not fire as well.
			public boolean onItemLongClick(AdapterView<?> p, View v, int iPos, long id) {
				_SelectMenu(iPos);
				return true;
			}
		});

		// 서비스가 없으면 시작
		if (GlobalClass.intentDEService == null) {
			// The intent is kept in GlobalClass, so only the first list created in the process
			// starts the service; the platform requires a service started this way to call
			// startForeground shortly after it starts.
			GlobalClass.intentDEService = new Intent(this, DEService.class);
			ContextCompat.startForegroundService(this, GlobalClass.intentDEService);
		}
		// 로그인 후 한번 푸쉬 등록
		if (GlobalClass.sGCMGlobalClassPushAllowedFlag.equals("")) {
			// The flag is set before registering, so a recreated list does not register again in
			// the same process.
			GlobalClass.sGCMGlobalClassPushAllowedFlag = "1";
			GCMGlobalClass.GCMRegister(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-registered on every resume so GlobalClass always points at the list instance now
		// shown.
		GlobalClass.oThisStore = this;
		GlobalClass.bBaeminConnectionCallFlag = false;

		// 확인 안 한 공지가 있으면 공지 화면으로
		if (GlobalClass.bRequestToCheckMessage) {
			// Cleared before fetching, so one request leads to one fetch; with a non-empty notice
			// the list finishes, and the return skips the redraw and the tick.
			GlobalClass.bRequestToCheckMessage = false;
			GlobalClass.GetAlertMessage();
			if (!GlobalClass.sAlertMessageSave.equals("")) {
				ToolsClass.StartActivityAndFinish(this, new Intent(this, AlertShowActivity.class));
				return;
			}
		}
		// Drawing first shows current data at once; the posted tick then runs on the next pass of
		// the main loop.
		_Redraw();
		_handler.post(_rTick);
	}

	@Override
	public void onPause() {
		super.onPause();
		// While paused nothing redraws or rings, but the flags stay set, so the first tick after
		// the next resume still acts on them.
		_handler.removeCallbacks(_rTick);
	}

	private void _CheckRefreshAlarm() {
		ToolsClass.SyncLock_();
		// Worked case: need-refresh true, sync false and stop false give a redraw and clear both
		// flags; with stop true neither flag is cleared, so the redraw comes on the first tick
		// after stop drops.
		boolean bRefresh = (DataClass.bNeedScreenRefreshFlag || GlobalClass.bRefreshScreen_Sync) && !DataClass.bStopScreenRefreshFlag;
		// Reading and clearing under the one lock keeps a flag that the service sets in between
		// from being lost.
		if (bRefresh) {
			DataClass.bNeedScreenRefreshFlag = false;
			GlobalClass.bRefreshScreen_Sync = false;
		}
		ToolsClass.SyncUnlock_();
		// The redraw runs after unlocking, so the lock is not held while rows are built.
		if (bRefresh) _Redraw();

		// DEService 가 알람을 지정했으면 딩동 (푸쉬로 로그인한 직후 첫 알람은 건너뜀)
		if (GlobalClass.iAlarmType != 0) {
			// Cleared first, so a skipped alarm is used up as well: with iSkipFirstAlarm 1 the
			// first alarm is silent and resets it to 0, and later alarms ring.
			GlobalClass.iAlarmType = 0;
			if (GlobalClass.iSkipFirstAlarm == 1) GlobalClass.iSkipFirstAlarm = 0;
			else GlobalClass.PlayDingDongWithVibration(this, R.raw.dingdong5);
		}

		// DEService 가 [CREQ] 응답으로 켠다: 기사가 확인을 요청한 콜마다 한 번 알린다
		if (GlobalClass.bDEFlagConfirm) {
			// Cleared before the scan, so a request that arrives during the scan raises the flag
			// again for the next tick.
			GlobalClass.bDEFlagConfirm = false;
			CallItemClass o;
			// set.add returns false for a call id already in _setConfirmTold, so each call gets
			// one dialog and one ding; several new requests in one tick open several dialogs.
			for (int i = 0; (o = GlobalClass.CallItemGetCurrentView(i)) != null; i++)
				if (!o.getRequestConfirm().trim().equals("") && _setConfirmTold.add(o.getCallIdNo())) {
					ToolsClass.MessageBoxShow(this, "확인요청", o.getDestinationName() + "\n" + o.getWorkerName() + " 기사가 확인을 요청했습니다", "확인");
					GlobalClass.PlayDingDongWithVibration(this, R.raw.dingdong5);
				}
		}
	}

	private void _Redraw() {
		// The loop ends at the first null from CallItemGetCurrentView, which marks the end of the
		// current view.
		_alRow.clear();
		CallItemClass o;
		for (int i = 0; (o = GlobalClass.CallItemGetCurrentView(i)) != null; i++) {
			// Kakao orders show their own status text and other calls the name for the job code; a
			// non-blank confirm request appends " · 확인요청".
			String sStatus = (_IsKakao(o) ? o.getKakaoCallStatus() : _StatusName(o.getJobStatus()))
					+ (o.getRequestConfirm().trim().equals("") ? "" : " · 확인요청");
			// Rows have three lines: the destination, then the status with the worker's name and
			// phone when a name is set, then only the times that exist, e.g. " 접수 12:30 배정 12:35"
			// trimmed to "접수 12:30 배정 12:35".
			_alRow.add(o.getDestinationName() + "\n" + sStatus
					+ (o.getWorkerName().equals("") ? "" : " · " + o.getWorkerName() + " " + o.getWorkerTel())
					+ "\n" + (_Time("접수", o.getCallRegTime()) + _Time("배정", o.getCallAcceptTime())
					+ _Time("픽업", o.getCallPickupTime()) + _Time("완료", o.getCallDoneTime())).trim());
		}
		// Must follow the refill, since the adapter reads _alRow directly.
		_adapter.notifyDataSetChanged();
		// The count is the number of rows just built; the completed count is taken from
		// GlobalClass as it stands.
		ToolsClass.TextViewSet(this, R.id.jobstatus_title, "작업현황 " + GlobalClass.sUserName2
				+ " (" + _alRow.size() + "건, 완료 " + GlobalClass.iJobCompletedCount + ")");
	}

	private static boolean _IsKakao(CallItemClass o) {
		// A call id containing "카카오주문" marks a Kakao order; this decides both the status text and
		// which screen a tap opens.
		return o.getCallIdNo().indexOf("카카오주문") >= 0;
	}

	private static String _StatusName(String s) {
		// The code is trimmed, so " 2" also maps; any other code, 3 for one, is shown as received.
		switch (s.trim()) {
			case "1": return "접수";
			case "2": return "배달중";
			case "4": return "배달완료";
			case "5": return "취소";
			default: return s;
		}
	}

	// "yyyy-MM-dd HH:mm:ss" 는 시:분만
	private static String _Time(String sName, String s) {
		// Null or blank gives "", which drops the label as well.
		if (s == null || s.trim().equals("")) return "";
		// A value of 16 or more characters in "yyyy-MM-dd HH:mm:ss" form keeps characters 11 to
		// 15, so one ending "12:34:56" shows "12:34"; shorter values show trimmed, and each part
		// starts with a space for the caller's trim.
		return " " + sName + " " + (s.length() >= 16 ? s.substring(11, 16) : s.trim());
	}

	private void _OpenCall(int iPos) {
		CallItemClass o = GlobalClass.CallItemGetCurrentView(iPos);
		// Null when the list has changed since the row was drawn; the tap is then ignored.
		if (o == null) return;
		// The chosen index reaches the next screen only through GlobalClass.iSelectedPosition.
		GlobalClass.iSelectedPosition = iPos;
		Class<?> c = _IsKakao(o) ? KakaoViewActivity.class : ViewCancelActivity.class;
		ToolsClass.StartActivityNoAnimation(this, new Intent(this, c));	// 확인, 취소, 카카오 처리 후 이 목록으로
	}

	private void _SelectMenu(final int iPos) {
		new AlertDialog.Builder(this).setItems(new String[] {"고객결제요금 변경", "카드결제 (JTNet)", "카드결제 (KICC)", "카드결제 (KIS)", "카드결제 취소 (KIS)"},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// Item 0 changes the customer charge; items 1 to 4 go on unchanged as
						// iKind to _OpenPayList.
						if (which == 0) _OpenChangeCustMoney(iPos);
						else _OpenPayList(iPos, which);
					}
				}).show();
	}

	private void _OpenChangeCustMoney(int iPos) {
		CallItemClass o = GlobalClass.CallItemGetCurrentView(iPos);
		if (o == null) return;
		GlobalClass.iSelectedPosition = iPos;
		// Unlike the call screen, this one finishes the list.
		ToolsClass.StartActivityAndFinish(this, new Intent(this, ChangeCustMoneyActivity.class));
	}

	// 선택한 콜의 결제: 1 JTNet 목록, 2 KICC 목록, 3 KIS 결제, 4 KIS 취소
	private void _OpenPayList(int iPos, int iKind) {
		CallItemClass o = GlobalClass.CallItemGetCurrentView(iPos);
		if (o == null) return;
		GlobalClass.iSelectedPosition = iPos;
		// 0 limits the payment list to this call, where SetupActivity's 1 shows all payments.
		GlobalClass.iPayViewCardListViewAllModeFlag = 0;
		GlobalClass.oPayViewCallItem = o;
		GlobalClass.sPayViewCallId = o.getCallIdNo();
		// The starting amount is the call's stored text; the KIS path parses it with ToLong, so a
		// non-numeric value becomes 0.
		GlobalClass.sPayViewStartOrderMoney = o.getCardCashGetMoney();
		// The KIS paths keep the list below them; the JTNet and KICC lists replace it.
		if (iKind == 3) KISToolsClass.KISStartCardPay(this, o.getCallIdNo(), ToolsClass.ToLong(o.getCardCashGetMoney()));
		else if (iKind == 4) KISToolsClass.KISStartCardCancel(this, o.getCallIdNo());
		else ToolsClass.StartActivityAndFinish(this, new Intent(this, iKind == 1 ? JTNetPayListActivity.class : KiccPayListActivity.class));
	}

	public void onClickCallReg(View v) {
		GlobalClass.ShowCallRegActivity(this);
	}

	public void onClickSetup(View v) {
		// Finishes the list; back in SetupActivity starts it again.
		ToolsClass.StartActivityAndFinish(this, new Intent(this, SetupActivity.class));
	}
}
