/*
 * Lets the user change the customer payment amount of one call. On resume it takes the call from
 * GlobalClass.oCallItemArg or, when that is null, from one of two shared call lists at the
 * selected position. It then fetches the call's current amount through DataClass and shows it as
 * both the old and the new value. Button taps move the new value in steps of 100 or 500, and OK
 * sends the old and entered amounts to DataClass before returning to JobStatusActivity. A
 * lock-guarded flag lets only one of back, OK or cancel act until the flag is freed.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ChangeCustMoneyActivity extends Activity {
	/**
	 * Call being edited, set by _GetShowCallItem on each resume and read by onClickOk for its
	 * destination and id.
	 */
	private CallItemClass _oCallItem;
	private String _sStoreNameStore = "";
	/**
	 * True while a click may act; _ButtonFlagGetRight takes it and _ButtonFlagFreeRight gives it
	 * back.
	 */
	private boolean _bButtonClickEnabledFlag = true;
	/**
	 * Amount fetched for the call, kept so Reset can restore it and OK can send it as the old
	 * value.
	 */
	private int _iFeeMoney = 0;
	private int _iModifiedFeeMoney = 0;

	/**
	 * Test-and-set under the shared lock: the first caller gets true and clears the flag, and
	 * every later caller gets false until the flag is freed, so a double tap cannot run the same
	 * action twice.
	 */
	private boolean _ButtonFlagGetRight(){
		ToolsClass.SyncLock_();
		if(_bButtonClickEnabledFlag == false){
			ToolsClass.SyncUnlock_();
			return false;
		}
		_bButtonClickEnabledFlag = false;
		ToolsClass.SyncUnlock_();
		return true;
	}
	private void _ButtonFlagFreeRight(){
		ToolsClass.SyncLock_();
		_bButtonClickEnabledFlag = true;
		ToolsClass.SyncUnlock_();
	}
	
	@Override
	public void onBackPressed() {
		// Takes the flag and keeps it; only onResume or _EndAllJob frees it again.
		if(_ButtonFlagGetRight() == false){
			return;
		}
		
		ToolsClass.SyncLock_();
		ToolsClass.SyncUnlock_();
		
		Intent oNewActivity = new Intent(this, JobStatusActivity.class);
		ToolsClass.StartActivityNoAnimation(this, oNewActivity);
	}		

	@Override
	public void onResume(){
		super.onResume();
		// Set true while this screen is in front and set back to false in onPause.
		DataClass.bStopScreenRefreshFlag = true;
		_Init();

		// Frees the flag still held by the back navigation that last left this screen, so clicks
		// work again when it returns.
		_ButtonFlagFreeRight();
	}
	@Override
	public void onPause(){
		super.onPause();
		DataClass.bStopScreenRefreshFlag = false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GlobalClass.oThisChangeCustMoneyActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changecustmoney);
	}
	
	public void onClickPlusOne(View v){
		// Changes only the field and rewrites the input from it, so digits typed but not yet sent
		// are replaced; e.g. 3000 followed by two +500 taps shows 4000.
		_iModifiedFeeMoney += 100;
		_ShowCurStatus();
	}	
	public void onClickPlusFive(View v){
		_iModifiedFeeMoney += 500;
		_ShowCurStatus();
	}	
	public void onClickMinusOne(View v){
		_iModifiedFeeMoney -= 100;
		_ShowCurStatus();
	}	
	public void onClickMinusFive(View v){
		_iModifiedFeeMoney -= 500;
		_ShowCurStatus();
	}	
	public void onClickReset(View v){
		_iModifiedFeeMoney = _iFeeMoney;
		_ShowCurStatus();
	}	
	public void onClickOk(View v){
		// Checked before the flag is taken, so a failed network check leaves the flag free.
		if(GlobalClass.GetCheckVibrateNetworkStatus(this) == false){
			ToolsClass.MessageBoxAutoClose(this, "네트웍 연결이 되지 않았습니다. 취소됩니다.");
			return;
		}

		if(_ButtonFlagGetRight() == false){
			return;
		}
		String sDest = _oCallItem.getDestinationName();
		// The amount sent is read back from the input box, so a typed value takes the place of the
		// field; ToolsClass.ToInt converts the text.
		_iModifiedFeeMoney = ToolsClass.ToInt(ToolsClass.EditTextGetText(this, R.id.changecustmoney_moneyinput));
		// On failure a message is shown and the screen is left with no push request; on success a
		// server push is requested for this call id before the confirmation.
		if(false == DataClass.ChangeCustMoneyRequestMoney(_oCallItem.getCallIdNo(), _iFeeMoney, _iModifiedFeeMoney)){
			ToolsClass.MessageBoxShow(
				this
				, "알림"
				, "고객 결제 요금 변경이 되지 않았습니다. 네트웍 상태 혹은 다른 곳에서 수정 여부를 확인 해 주십시오"
				, "확인"
			);
			_EndAllJob();
			return;
		}else{
			GlobalClass.RequestServerPush("001", _oCallItem.getCallIdNo());
		}
		ToolsClass.MessageBoxAutoClose(this,
			"고객결제요금이\n"
			+ ToolsClass.Num2CommaString( _iFeeMoney)
			+ " 에서\n"
			+ ToolsClass.Num2CommaString(_iModifiedFeeMoney)
			+ " 원으로\n"
			+ "변경되었습니다"
		);
		_EndAllJob();
	}	
	public void onClickCancel(View v){
		if(_ButtonFlagGetRight() == false){
			return;
		}
		_EndAllJob();
		return;
	}
	
	private void _ShowCallItemData(CallItemClass oCallItem){
		String sCallName = oCallItem.getDestinationName().replace("(G)", "");
		_iFeeMoney = ToolsClass.ToInt(DataClass.CallGetCustPayMoneyRequestLeadcallDubaki(this, oCallItem.getCallIdNo()));		
		// Both values start equal, so OK without changes sends the same amount as old and new.
		_iModifiedFeeMoney = _iFeeMoney;

		_ShowCurStatus();
	}
	private void _ShowCurStatus(){
		TextView tvMoneyBefore = (TextView)findViewById(R.id.changecustmoney_moneybefore);
		tvMoneyBefore.setText(ToolsClass.Num2CommaString(_iFeeMoney));
		
		EditText etMoneyInput = (EditText)findViewById(R.id.changecustmoney_moneyinput);
		etMoneyInput.setText(String.valueOf(_iModifiedFeeMoney));
		// Cursor goes to the end and the keypad is shown so the amount can be edited at once.
		ToolsClass.EditTextCursorLastPositionSet(etMoneyInput);
		ToolsClass.KeypadFocusShow(this, etMoneyInput);
	}
	
	private void _GetShowCallItem(){
		ToolsClass.SyncLock_();
		// Position and data set are read together under the lock so both come from the same
		// moment.
		final int iSelectedPosition = GlobalClass.iSelectedPosition;
		final int iCurDisplayDataSet_Sync = GlobalClass.iCurDisplayDataSet_Sync; 
		ToolsClass.SyncUnlock_();

		try{
			CallItemClass oCallItem;
			if(GlobalClass.oCallItemArg == null){
				// Data set 1 picks the first list; any other value picks the second.
				if(iCurDisplayDataSet_Sync == 1){
					oCallItem = GlobalClass.alCallItemSet1.get(iSelectedPosition);
					_oCallItem = oCallItem;
				}else{
					oCallItem = GlobalClass.alCallItemSet2.get(iSelectedPosition);
					_oCallItem = oCallItem;
				}
			}else{
				oCallItem = GlobalClass.oCallItemArg;
				_oCallItem = oCallItem;
			}
			_ShowCallItemData(oCallItem);
		}catch(Exception e){
			ToolsClass.MessageBoxAutoClose(this, e.getMessage());
			this.finish();
			overridePendingTransition(0,0);
			return;
		}
	}

	
	/**
	 * Frees the flag first, because onBackPressed takes it again and would otherwise return
	 * without leaving.
	 */
	private void _EndAllJob(){
		_ButtonFlagFreeRight();
		onBackPressed();
	}
	private void _Init(){
		_GetShowCallItem();
		ToolsClass.Sleep(0);
	}
}
