package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Takes a cash amount and starts a JTNet payment. Store, cat, order and pay-type values come from
 * GlobalClass.sPayViewTempXml.
 */
public class JTNetCashGetInputActivity extends Activity {

	// 참고용...
	private String _sXmlArgStored = "";

	// 뒤로가기 관련해서.. 작업 현황으로 가게 처리
	@Override
	public void onBackPressed() {
		// 작업 현황으로 이동한다.
		Intent oIntent = new Intent(this, JobStatusActivity.class);
		ToolsClass.StartActivityAndFinish(JTNetCashGetInputActivity.this, oIntent);
	}

	// -------------------------------------------------
	// 윈도 관련..

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 참고용인 xml
		_sXmlArgStored = GlobalClass.sPayViewTempXml;

		// Static reference set before super.onCreate, so it is already in place during creation.
		GlobalClass._oThisJTNetCashGetInputActivity = this;

		super.onCreate(savedInstanceState);

		// 사용하는 레이아웃 설정
		setContentView(R.layout.cashgetinput);
	}

	// 리줌...
	@Override
	public void onResume() {
		// 부모 리줌
		super.onResume();

		// 참고용인 xml
		_sXmlArgStored = GlobalClass.sPayViewTempXml;

		// 로그인이 되었나 체크하고 없으면 자동종료...
		GlobalClass.LoginStatusLoad(this);
		if (GlobalClass.sUserId.equals("")) {
			ToolsClass.MessageBoxAutoClose(JTNetCashGetInputActivity.this, "정상적인 로그인이 되지 않았습니다");

			// 종료시키는 플래그 켬...
			ToolsClass.SharedPreferencesSet(this, ToolsClass.InfoGetPackageName(this) + ".PersistentService", "EndServiceFlag", "1");

			GlobalClass.EndProgram(JTNetCashGetInputActivity.this);
			return;
		}

		EditText oEditTextMoneyInput = (EditText)findViewById(R.id.cashgetinput_moneyinput);

		// 주문 단계에서의 총 주문 금액이 0이 아닐때 deault 금액 셋팅 해주긔..
		if (!GlobalClass.sPayViewStartOrderMoney.equals("0")) {
			oEditTextMoneyInput.setText(GlobalClass.sPayViewStartOrderMoney);
			// Sets the cursor position to the end of text
			oEditTextMoneyInput.setSelection(oEditTextMoneyInput.getText().length());
		}

		// 키패드 자동으로 오르게..
		ToolsClass.KeypadFocusShow(this, oEditTextMoneyInput);
	}

	// 스톱..
	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen always finishes it. overridePendingTransition(0, 0) suppresses the
		// exit animation.
		this.finish();
		this.overridePendingTransition(0, 0);
	}

	// 일시 중지
	@Override
	public void onPause()
	{
		// 종료해 버리면서, Transition 이펙트를 제거함...
		super.onPause();
		this.finish();
		this.overridePendingTransition(0,0);
	}

	// -------------------------------------------------
	// 확인 클릭시...
	public void onClickOk(View oView) {
		// 연타 방지를 위해서 빨리 Disable 시켜준다.
		oView.setEnabled(false);

		// 사용자 입력값..
		String sCashInputValue = ToolsClass.GetEditTextString(this, R.id.cashgetinput_moneyinput);
		if (sCashInputValue.equals("")) {
			ToolsClass.MessageBoxAutoClose(this, "결제 금액을 확인 해 주십시오.");
			oView.setEnabled(true);
			return;
		}
		else {
			oView.setEnabled(true);
		}

		// 결제를 요청한다.
		String sStoreName = ToolsClass.XmlGetValue(_sXmlArgStored, "storename");
		String sCatId = ToolsClass.XmlGetValue(_sXmlArgStored, "catid");
		String sBusinessNum = ToolsClass.XmlGetValue(_sXmlArgStored, "bno");
		String sAdditionalInfo = ToolsClass.XmlGetValue(_sXmlArgStored, "additionalinfo");
		// CASH 가 아니면 CARD
		String sPayType = ToolsClass.XmlGetValue(_sXmlArgStored, "cardcash");
		// Any value other than exactly "CASH" is sent as "CARD".
		if (!sPayType.equals("CASH")) {
			sPayType = "CARD";
		}

		// 접수시작....
		JTNetPayToolsClass.JTNetStartCardPay(this, sStoreName, sCatId, sBusinessNum, ToolsClass.ToLong(sCashInputValue), sAdditionalInfo, sPayType);

		// 이 창 종료...
		this.finish();
	}

	// 취소 클릭시...
	public void onClickCancel(View oView) {
		// Cancel behaves exactly like Back: it goes to JobStatusActivity.
		onBackPressed();
	}
}
