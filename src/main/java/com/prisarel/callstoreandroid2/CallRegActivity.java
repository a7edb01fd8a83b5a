/*
 * Screen for registering a call or changing a destination. onCreate picks the mode from the intent
 * and pre-fills the destination either from the stored call or from the pending Baemin order.
 * onClickDelay builds a delay total in GlobalClass._iDelaySumSelected. onClickNext turns the first
 * line of the input into a looked-up address, then either updates the destination directly or
 * checks the prepaid balance and builds the order string before moving to the money screen.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * 콜 등록: destination and delay, then RegOrderGetOrderMoneyActivity sends the [REGORDER] kept in
 * GlobalClass._sRegOrderSendDataStore once the order money is typed. With extra "mode" =
 * "destinationchange" it changes the destination of the call named by extra "callid".
 */
public class CallRegActivity extends Activity {
	/**
	 * Set only in destination-change mode. In the other mode it stays "".
	 */
	private String _sCallId = "";
	private boolean _bDestinationChange = false;

	/**
	 * Agency-started registrations go back to the calling app; every other case returns to the job
	 * status list. The screen also calls this after a successful destination change.
	 */
	@Override
	public void onBackPressed() {
		if (GlobalClass.bAgencyCallRegMode_) {
			GlobalClass.ReturnToAgencyWorkerApp(this);
			return;
		}
		ToolsClass.StartActivityAndFinish(this, new Intent(this, JobStatusActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callreg);

		// Calling equals on the literal makes a missing "mode" extra count as a plain
		// registration.
		_bDestinationChange = "destinationchange".equals(getIntent().getStringExtra("mode"));
		// Resetting the shared total on every create keeps a delay from an earlier registration
		// from carrying over.
		GlobalClass._iDelaySumSelected = 0;
		EditText etDest = (EditText) findViewById(R.id.callreg_destination);
		if (_bDestinationChange) {
			_sCallId = getIntent().getStringExtra("callid");
			// When the call is not found, the field stays empty and the user types the new
			// destination.
			CallItemClass oCall = DataClass.GetCallItemFromCallId(_sCallId);
			if (oCall != null) etDest.setText(oCall.getDestinationName());
			// The delay row is hidden because a destination change only sends the new address.
			findViewById(R.id.callreg_delaylayout).setVisibility(View.GONE);
			ToolsClass.TextViewSet(this, R.id.callreg_title, "목적지 변경 " + GlobalClass.sUserName2);
		} else {
			ToolsClass.TextViewSet(this, R.id.callreg_title, "콜 등록 " + GlobalClass.sUserName2);
			// 배민 주문: 첫 줄은 주소, 다음 줄은 요청사항
			BmMainActivity.BaeMinOrderClass oBm = GlobalClass._oBmOrderClassArg;
			// Baemin prefill: the street and detail address are joined and trimmed, and a memo, if
			// any, goes on the next line. onClickNext looks up only the first line, so the memo is
			// never sent to the address lookup.
			if (GlobalClass.bBaeminConnectionCallFlag && oBm != null) {
				etDest.setText((oBm.getAddrStreet() + " " + oBm.getAddrEtc()).trim()
						+ (oBm.getMemo().equals("") ? "" : "\n" + oBm.getMemo()));
			}
		}
		_ShowDelay();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the keypad comes back after returning from another screen.
		ToolsClass.KeypadFocusShow(this, (EditText) findViewById(R.id.callreg_destination));
	}

	private void _ShowDelay() {
		int iDelay = GlobalClass._iDelaySumSelected;
		ToolsClass.TextViewSet(this, R.id.callreg_delay, iDelay > 0 ? iDelay + "분" : "즉시");
	}

	// 태그 0 은 즉시, 나머지는 더한다
	public void onClickDelay(View v) {
		// The button's tag holds the minutes. For example, tapping 10 and then 5 shows 15분, and
		// tapping 0 goes back to 즉시.
		int iMin = ToolsClass.ToInt(v.getTag().toString());
		GlobalClass._iDelaySumSelected = iMin == 0 ? 0 : GlobalClass._iDelaySumSelected + iMin;
		_ShowDelay();
	}

	public void onClickNext(View v) {
		String sDest = ToolsClass.EditTextGetText(this, R.id.callreg_destination).trim();
		if (sDest.equals("")) {
			ToolsClass.MessageBoxAutoClose(this, "목적지를 입력 해 주십시오");
			return;
		}
		// 첫 줄만 주소로 변환, 못 찾으면 입력한 그대로
		int iBR = sDest.indexOf('\n');
		// After trim the text cannot start with a newline, so iBR is either -1 or greater than 0.
		// sRest keeps the newline, which later becomes a space.
		String sRest = iBR > 0 ? sDest.substring(iBR) : "";
		NewAddrTrans.refString rsRoad = new NewAddrTrans.refString();
		NewAddrTrans.refString rsJibun = new NewAddrTrans.refString();
		String sAddr = sDest;
		// Only the first line goes to the lookup. On success the road address is used, and the
		// jibun address only when the road one is empty. On failure the typed text is kept
		// unchanged.
		if (NewAddrTrans.AddressTrans(iBR > 0 ? sDest.substring(0, iBR) : sDest, NewAddrTrans.ADDRTRANPORTAL.BOTHNAVERFIRST, rsRoad, rsJibun))
			sAddr = (rsRoad.sValue.equals("") ? rsJibun.sValue : rsRoad.sValue) + sRest;
		// Newlines become spaces, so the stored destination is always a single line.
		sAddr = ToolsClass.StringRemoveSpace2Trim(sAddr.replace('\n', ' ')).trim();

		if (_bDestinationChange) {
			// The push request and the success message go out only after the update changed a row.
			if (!DataClass.ChangeCallDestination(_sCallId, sAddr)) {
				ToolsClass.MessageBoxAutoClose(this, "목적지를 변경하지 못했습니다. 네트웍 상태를 확인 해 주십시오");
				return;
			}
			GlobalClass.RequestServerPush("001", _sCallId);
			ToolsClass.MessageBoxAutoClose(this, "목적지가 변경되었습니다");
			onBackPressed();
			return;
		}

		String sName = GlobalClass.sUserName2.trim();
		String sGroup = GlobalClass.sUserGroup.trim();
		GlobalClass.sTargetAddress = sAddr;
		// Reloads the fee, pay type and balance into GlobalClass before the check. When no store
		// row is found, the earlier values are left in place.
		DataClass.ReadBasicEnvVal(); // 상점 기본요금, 요금결제방식, 잔액
		// 선불상점: 잔액이 요금보다 적으면 접수하지 않는다
		if (GlobalClass.sFeePayType.equals("선")) {
			// Either value missing stops registration. The message shown depends on which one is
			// empty.
			if (GlobalClass.sCallFee.equals("") || GlobalClass.sStoreRemainPoint.equals("")) {
				if (GlobalClass.sStoreRemainPoint.equals(""))
					ToolsClass.MessageBoxAutoClose(this, "선불상점 포인트 잔액이 없습니다. 대리점에 문의 해 주십시오");
				else
					ToolsClass.MessageBoxAutoClose(this, "목적지 혹은 상점 포인트 내역을 받아오지 못했습니다. 대리점에 문의 해 주십시오");
				return;
			}
			// Compared as numbers. For example, a balance of 2000 with a fee of 3000 is refused,
			// while a balance equal to the fee passes.
			if (ToolsClass.ToLong(GlobalClass.sStoreRemainPoint) < ToolsClass.ToLong(GlobalClass.sCallFee)) {
				ToolsClass.MessageBoxAutoClose(this, "잔액(" + ToolsClass.NumString2CommaString(GlobalClass.sStoreRemainPoint) + ")이 "
						+ ToolsClass.NumString2CommaString(GlobalClass.sCallFee) + "원 미만입니다.\n충전 해 주십시오");
				return;
			}
		}

		// [REGORDER] 상점/목적지||지연/요금/대리점/요금결제방식/카드결제/주문금액/주문금액(콤마)/배민주문번호//출처
		String sAddress2 = ToolsClass.substring(sAddr, 0, 300);
		int iDelay = GlobalClass._iDelaySumSelected;
		sAddress2 = sAddress2 + "||" + (iDelay > 0 ? iDelay + "분" : "즉시");
		String sBmOrderNo = "";
		int iCardPayFlag = 0;
		BmMainActivity.BaeMinOrderClass oBm = GlobalClass._oBmOrderClassArg;
		if (GlobalClass.bBaeminConnectionCallFlag && oBm != null) {
			sBmOrderNo = oBm.getOrderNo();
			// The card pay flag is 1 only for a Baemin order that is not prepaid and has its card
			// flag set to "1".
			if (oBm.getPrepayFlag().equals("0") && oBm.getCardFlag().equals("1")) iCardPayFlag = 1;
		}
		String sFrom = "SMART상점";
		// In agency mode, a worker caller (2) is tagged (기); any other caller is tagged (대).
		if (GlobalClass.bAgencyCallRegMode_) sFrom = GlobalClass.iCalledFromAgency1Worker2 == 2 ? "SMART상점(기)" : "SMART상점(대)";
		// The two order money fields are stored as literal markers because the money is not known
		// yet on this screen. Field values pass through GlobalClass.TcpStr, but the delay and flag
		// are inserted directly.
		GlobalClass._sRegOrderSendDataStore = "[REGORDER]" + GlobalClass.TcpStr(sName) + "/" + GlobalClass.TcpStr(sAddress2)
				+ "/" + GlobalClass.TcpStr(GlobalClass.sCallFee.trim()) + "/" + GlobalClass.TcpStr(sGroup)
				+ "/" + GlobalClass.TcpStr(GlobalClass.sFeePayType.trim()) + "/" + iCardPayFlag
				+ "/##CARDORDERMONEY##/##CARDORDERMONEYCOMMA##/" + GlobalClass.TcpStr(sBmOrderNo) + "//" + sFrom;

		// Finishing this screen means a back press on the money screen does not return here.
		ToolsClass.StartActivityAndFinish(this, new Intent(this, RegOrderGetOrderMoneyActivity.class));
	}
}
