/*
 * Collects an order amount and sends a stored order request to the server with that amount filled
 * in. _Init ties the money field to the call button, and the quick-amount handlers add fixed sums
 * to the field. onClickCall runs _CallDo, which fills the placeholders in
 * GlobalClass._sRegOrderSendDataStore, sends the request through TcpSendRecvCallMan, and on "[OK]"
 * returns to the agency app or opens JobStatusActivity. A second path, _RegisterOrderStart then
 * _RegisterOrderDoJob, builds a "[REGORDER]" message from GlobalClass fields after a prepaid
 * balance check, with _bTouchEnabledFlag stopping a repeated tap. All order data, login state and
 * mode flags are shared through GlobalClass statics.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class RegOrderGetOrderMoneyActivity extends Activity {

	/**
	 * _OnClickNoButton reads this value: 1 cancels and then ends, while 2 or any other value only
	 * ends.
	 */
	private int _iJobMode = 1; 
	/**
	 * True while a Yes tap may start an order; the first tap clears it so the order is sent once.
	 */
	private boolean _bTouchEnabledFlag = true;
	
	private EditText _etMoney = null;
	private Button _btCall = null;
	private CountDownTimer _timer = null;
	
	@Override
	public void onBackPressed() {
		// The refresh and suspend flags are set together under the shared lock, so any thread
		// reading them under the same lock sees both changes.
		ToolsClass.SyncLock_();
		GlobalClass.bRefreshData_Sync = true;
		GlobalClass.iSuspendJobNow_Sync = 0;
		ToolsClass.SyncUnlock_();

		// Replaces the default back behaviour: agency registration mode hands control back to the
		// agency worker app, and any other mode shows the call registration screen.
		if( GlobalClass.bAgencyCallRegMode_ ) { 
			GlobalClass.ReturnToAgencyWorkerApp(RegOrderGetOrderMoneyActivity.this);
			return;
		}
		else {	
			GlobalClass.ShowCallRegActivity(this);
			return;
		}
	}	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regordergetordermoney);

        _Init();
    }

    private void _Init() {
    	_etMoney = (EditText) findViewById(R.id.regordergetordermoney_ordermoney);
    	
    	_btCall = (Button)findViewById(R.id.regordergetordermoney_callbutton);
    	
		// Any value other than "0" means an amount is required, so the button starts disabled and
		// gray until the watcher sees text; with "0" the button keeps its layout state and no
		// watcher is added.
		if(!GlobalClass._sMoneyInputNeededFlag.equals("0")) {
			_btCall.setEnabled(false);
			_btCall.setBackgroundDrawable(RegOrderGetOrderMoneyActivity.this.getResources().getDrawable(R.drawable.buttonxml_lightgray));
			_etMoney.addTextChangedListener(new TextWatcher() {
				
		        @Override
		        public void onTextChanged(CharSequence s, int start, int before, int count) {
		            
		        	// Only emptiness is tested, so "0" or a lone space also enables the button.
		        	if (!s.toString().equals("")) {
		    			_btCall.setEnabled(true);
		    			_btCall.setBackgroundDrawable(RegOrderGetOrderMoneyActivity.this.getResources().getDrawable(R.drawable.buttonxml_green));
		        	}
		        	else {
		    			_btCall.setEnabled(false);
		    			_btCall.setBackgroundDrawable(RegOrderGetOrderMoneyActivity.this.getResources().getDrawable(R.drawable.buttonxml_lightgray));
		        	}
		        	
		        }
		 
		        @Override
		        public void afterTextChanged(Editable s) {
		        }

		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        }
		    });
		}
    }

    @Override
	public void onResume() {  
		super.onResume();

		// An empty user id means no login: the screen switches to LoginActivity and writes
		// EndServiceFlag "1" into the preferences named after the package plus
		// ".PersistentService".
		if( GlobalClass.sUserId.equals("") ) {
			ToolsClass.StartActivityAndFinish(RegOrderGetOrderMoneyActivity.this, new Intent(RegOrderGetOrderMoneyActivity.this, LoginActivity.class)); 
			ToolsClass.SharedPreferencesSet(this, ToolsClass.InfoGetPackageName(RegOrderGetOrderMoneyActivity.this) + ".PersistentService", "EndServiceFlag", "1");
			return;
		}
		
		// Outside working hours the screen leaves through onBackPressed, which also sets the
		// refresh flags.
		if( ! GlobalClass.AgentWorkingHourCheck(1) ) {
			ToolsClass.MessageBoxAutoClose(RegOrderGetOrderMoneyActivity.this, "현재 접수시간이 아닙니다.");
			onBackPressed();
			return;
		}
		
		// Runs on every resume, so the money field gets focus and the keypad again after returning
		// to the screen.
		ToolsClass.KeypadFocusShow(this, (EditText )findViewById(R.id.regordergetordermoney_ordermoney));	
  	}
    
	private void _DisplayCurrentDelayStatus() {
		// The delay is a count of minutes, shown with a minute suffix.
		int iDelayTime = GlobalClass._iDelaySumSelected;
		
		((TextView) findViewById(R.id.orderview_delaytime)).setText(String.valueOf(iDelayTime) + "분");	
	}

	private boolean _RegisterOrderDoJob(int iCardPayFlag) {
		String sAddress = GlobalClass.sTargetAddress.trim();
		String sMemo = ((EditText)findViewById(R.id.orderview_memo)).getText().toString().trim();

		// Every copy of the memo inside the address becomes a space and the memo is then appended
		// once, so address "Main 3 door" with memo "door" becomes "Main 3  door" before the space
		// cleanup.
		if( !sMemo.equals("") ) sAddress = sAddress.replace(sMemo, " ");
		String sAddress2 = sAddress + " " + sMemo;
		sAddress2 = ToolsClass.StringRemoveSpace2Trim(sAddress2).trim();
		
		// The 300-character cap applies before the delay suffix is added, so the finished field
		// can be longer than 300.
		if( sAddress2.length() > 300 ) //최대 300
			sAddress2 = sAddress2.substring(0, 300);
		
		//지연.
		int iDelayTime = GlobalClass._iDelaySumSelected;
		// A 15-minute delay appends "||15분"; zero or a negative delay appends the immediate
		// marker.
		if( iDelayTime > 0 ) 
			sAddress2 = sAddress2 + "||" + String.valueOf(iDelayTime) + "분";
		else
			sAddress2 = sAddress2 + "||즉시";
		
		// Fields are positional and each ends with '/', with text values passed through TcpStr.
		String sSendData = "[REGORDER]" + GlobalClass.TcpStr(GlobalClass.sUserName2.trim()) + "/" + GlobalClass.TcpStr(sAddress2) + "/" + GlobalClass.TcpStr(GlobalClass.sCallFee.trim()) 
						+ "/" + GlobalClass.TcpStr(GlobalClass.sUserGroup.trim()) + "/" + GlobalClass.TcpStr(GlobalClass.sFeePayType.trim()) + "/" + String.valueOf(iCardPayFlag) + "/";
		
		sSendData = sSendData + "/";
		
		// With the slashes added above, a cash order outside agency mode ends in "0/////SMART상점",
		// leaving empty fields between the card flag and the source label.
		sSendData = sSendData + "//";

		if( GlobalClass.bAgencyCallRegMode_ ) { 
			// A value of 2 gives the (기) label, and any other value gives (대).
			if( GlobalClass.iCalledFromAgency1Worker2 == 2 )
				sSendData = sSendData + "/" + "SMART상점(기)";
			else
				sSendData = sSendData + "/" + "SMART상점(대)";
			
		}
		else 
			sSendData = sSendData + "/" + "SMART상점";
		
		//로그인 했는지 여부 체크            
		if( GlobalClass.sUserId.equals("") ) {
			// The login check comes after the message is built but before sending, so no request
			// goes out without a user id; false stops the caller.
			ToolsClass.MessageBoxAutoClose(this, "로그인을 다시 해주십시오. 콜 접수가 제대로 처리되지 않았습니다.");
			
			ToolsClass.StartActivityAndFinish(RegOrderGetOrderMoneyActivity.this, new Intent(RegOrderGetOrderMoneyActivity.this, LoginActivity.class)); 
			ToolsClass.SharedPreferencesSet(this, ToolsClass.InfoGetPackageName(RegOrderGetOrderMoneyActivity.this) + ".PersistentService", "EndServiceFlag", "1");
			finish();
			
			return false;
		}
		
		String sRtn = GlobalClass.TcpSendRecvCallMan(sSendData);
								    
		// An empty reply is not a refusal, since the order may still have been registered, so the
		// user is sent to check the status board; both failure paths close the screen.
		if( sRtn.equals("") ) {
			ToolsClass.MessageBoxAutoClose(this, "콜 접수가 제대로 처리되지 않았습니다. 상황판에서 확인 해 주십시오.");
			_CancelEndAllJob();
			return false;
		}
		else if( sRtn.indexOf("[OK]") < 0 ) {
			// Any reply without "[OK]" is a refusal, and its text is shown with "[FAIL]" removed.
			ToolsClass.MessageBoxAutoClose(this, "콜을 접수하지 못했습니다.\n사유 [" + sRtn.replace("[FAIL]", "").trim() + "]");
			_CancelEndAllJob();
			return false;
		}
		
		ToolsClass.MessageBoxAutoCloseShort(this, "작업이 접수되었습니다.");			
		return true;
	}

	private void _RegisterOrderStart(int iCardPayFlag) {
		//선불상점 포인트 체크
		GlobalClass.sFeePayType = DataClass.GetStoreFeePayType(GlobalClass.sUserName2.trim(), GlobalClass.sUserGroup.trim());
		if( GlobalClass.sFeePayType.equals("선") ) {
			// A missing fee or balance closes the screen, and an empty balance picks the first
			// message.
			if( GlobalClass.sCallFee.equals("") || (GlobalClass.sStoreRemainPoint.equals("")) ) { 
				if( GlobalClass.sStoreRemainPoint.equals("") )
					ToolsClass.MessageBoxAutoClose(this, "선불상점 포인트 잔액이 없습니다. 대리점에 문의 해 주십시오");
				else 
					ToolsClass.MessageBoxAutoClose(this, "목적지 혹은 상점 포인트 내역을 받아오지 못했습니다. 대리점에 문의 해 주십시오");
				finish();
				overridePendingTransition(0, 0);
				return;
			}
			
	    	// Balance 2500 against fee 3000 is refused here; only this path sets the tap flag
	    	// back, since the screen stays open and the user can charge and retry.
	    	if( ToolsClass.ToLong(GlobalClass.sStoreRemainPoint) < ToolsClass.ToLong(GlobalClass.sCallFee) ) { 
	    		ToolsClass.MessageBoxAutoClose(this, "잔액(" + ToolsClass.NumString2CommaString(GlobalClass.sStoreRemainPoint) + ")이 " + ToolsClass.NumString2CommaString(GlobalClass.sCallFee) + "원 미만입니다.\n충전 해 주십시오"); 
	    		_bTouchEnabledFlag = true; // 화면에 남으니 다시 누를 수 있게
	    		return;
	    	}
		}
		
		if( ! _RegisterOrderDoJob(iCardPayFlag) )
			return;
		
		// After success, agency mode leaves through onBackPressed; otherwise JobStatusActivity
		// opens with no animation and this screen finishes.
		if( GlobalClass.bAgencyCallRegMode_ ) { 
			onBackPressed();
			return;
		}
		else {
			ToolsClass.StartActivityNoAnimation(RegOrderGetOrderMoneyActivity.this, new Intent(RegOrderGetOrderMoneyActivity.this, JobStatusActivity.class));
			_EndAllJob();
			return;
		}
	}
	
	private void _OnClickYesButton() {
		// Blocks a second tap from sending the order twice; _InitButton and a refused low balance
		// set the flag back to true.
		if( !_bTouchEnabledFlag )
			return;
		
    	_bTouchEnabledFlag = false;

    	// 0 is sent as the card flag for a cash order.
    	_RegisterOrderStart(0);
	}

	private void _OnClickYesCardButton() {
		if( !_bTouchEnabledFlag )
			return;
		
    	_bTouchEnabledFlag = false;

    	// 1 is sent as the card flag for a card order.
    	_RegisterOrderStart(1);
	}
	
	private void _OnClickNoButton() {
		// Only mode 1 goes through the cancel step before ending.
		switch( _iJobMode ) {
		case 1:
    		_CancelEndAllJob();
			break;
			
		case 2:
			_EndAllJob();
			break;	
		default:
			_EndAllJob();
		}
	}

    private void _InitButton() {
        // Resets the tap guard before attaching the three listeners, so the Yes buttons accept a
        // tap again.
        _bTouchEnabledFlag = true;
        
        ((Button) findViewById(R.id.orderview_yes)).setOnClickListener(new Button.OnClickListener() {
	        public void onClick(View v) {
	        	_OnClickYesButton();
	        }
        });
        
        ((Button) findViewById(R.id.orderview_yescard)).setOnClickListener(new Button.OnClickListener() {
	        public void onClick(View v) {
	        	_OnClickYesCardButton();
	        }
        });
        
        ((Button) findViewById(R.id.orderview_no)).setOnClickListener(new Button.OnClickListener() {
	        public void onClick(View v) {
	        	_OnClickNoButton();
	        }
        });
    }
 
	private void _ShowCallItemData(CallItemClass oCallItem) {
		// Same prepaid check as _RegisterOrderStart, but a low balance only warns and the details
		// are still shown.
		GlobalClass.sFeePayType = DataClass.GetStoreFeePayType(GlobalClass.sUserName2.trim(), GlobalClass.sUserGroup.trim());
		if( GlobalClass.sFeePayType.equals("선") ) {
			if( GlobalClass.sCallFee.equals("") || (GlobalClass.sStoreRemainPoint.equals("")) ) { 
				if( GlobalClass.sStoreRemainPoint.equals("") )
					ToolsClass.MessageBoxAutoClose(this, "선불상점 포인트 잔액이 없습니다. 대리점에 문의 해 주십시오");
				else 
					ToolsClass.MessageBoxAutoClose(this, "목적지 혹은 상점 포인트 내역을 받아오지 못했습니다. 대리점에 문의 해 주십시오");
				finish();
				overridePendingTransition(0, 0);
				return;
			}
			
	    	if( ToolsClass.ToLong(GlobalClass.sStoreRemainPoint) < ToolsClass.ToLong(GlobalClass.sCallFee) ) { 
	    		ToolsClass.MessageBoxAutoClose(this, "잔액(" + ToolsClass.NumString2CommaString(GlobalClass.sStoreRemainPoint) + ")이 " + ToolsClass.NumString2CommaString(GlobalClass.sCallFee) + "원 미만입니다.\n충전 해 주십시오"); 
	    	}
		}
		
		((TextView) findViewById(R.id.orderview_storename)).setText(oCallItem.getStoreName());
		((TextView) findViewById(R.id.orderview_agency)).setText(oCallItem.getStoreAgencyName());
		((TextView) findViewById(R.id.orderview_destination)).setText(oCallItem.getDestinationName());
		
		TextView tvRemainMoney = (TextView) findViewById(R.id.orderview_remainmoney);
		tvRemainMoney.setText("잔액: " + ToolsClass.NumString2CommaString(GlobalClass.sStoreRemainPoint));
		// The balance turns red below three fees: fee 3000 and balance 8000 gives 8000 < 9000, so
		// it is red.
		if( ToolsClass.ToLong(GlobalClass.sStoreRemainPoint) < ToolsClass.ToLong(GlobalClass.sCallFee) * 3 )
			tvRemainMoney.setTextColor(Color.RED);

		((TextView) findViewById(R.id.orderview_callfee)).setText(ToolsClass.NumString2CommaString(GlobalClass.sCallFee));
		
		((TextView) findViewById(R.id.orderview_memo)).setText(oCallItem.getCardCashGetMoney());
	}

	private void _EndAllJob() {
		// Cancelling a null timer throws and the catch swallows it, so finish still runs.
		try { _timer.cancel(); _timer = null; } catch (Exception e) {}
		
		finish();
		// Called right after finish to suppress the closing animation.
		overridePendingTransition(0, 0);
	}

    private void _CancelEndAllJob() {
    	_CancelJob();
    	_EndAllJob();
	}
    
    private void _CancelJob() {
    }
    
	/**
	 * Each quick-amount handler adds a fixed sum to whatever the field holds, and the View
	 * parameter lets it serve as a click handler.
	 */
	public void onClick50000(View v) {
		_OrderMoneyAdd(50000);
	}

	public void onClick10000(View v) {
		_OrderMoneyAdd(10000);
	}

	public void onClick1000(View v) {
		_OrderMoneyAdd(1000);
	}

	public void onClick100(View v) {
		_OrderMoneyAdd(100);
	}
	
	private void _OrderMoneyAdd(int iMoney) {
		EditText etOrderMoney = (EditText)findViewById(R.id.regordergetordermoney_ordermoney);
		String sOrderMoneyCur = ToolsClass.GetEditTextString(RegOrderGetOrderMoneyActivity.this, R.id.regordergetordermoney_ordermoney);
		
		// The current text is parsed and the step added, so "12000" plus the 10000 button gives
		// "22000".
		long lTotalOrderMoney = ToolsClass.ToLong(sOrderMoneyCur) + iMoney;
		
		etOrderMoney.setText(String.valueOf(lTotalOrderMoney));
		// The cursor goes to the end so further typing appends to the new amount.
		etOrderMoney.setSelection(etOrderMoney.length());
		
		// setText above fires the TextWatcher, so in required-amount mode the button is also
		// enabled by then.
		_btCall.setVisibility(View.VISIBLE);
	}

	private void _CallDo() {
		// Parsing and reformatting sends the amount as a number in both a plain form and a comma
		// form, whatever the user typed.
		String sOrderMoneyCur = ToolsClass.GetEditTextString(RegOrderGetOrderMoneyActivity.this, R.id.regordergetordermoney_ordermoney);
		long lTotalOrderMoney = ToolsClass.ToLong(sOrderMoneyCur);
		String sTotalOrderMoney = String.valueOf(lTotalOrderMoney);
		String sTotalOrderMoneyComma = ToolsClass.Num2CommaString(lTotalOrderMoney);
		
		// Each placeholder in the stored template is replaced by the matching form of the amount.
		String sSendData = GlobalClass._sRegOrderSendDataStore;
		sSendData = sSendData.replace("##CARDORDERMONEYCOMMA##", sTotalOrderMoneyComma);
		sSendData = sSendData.replace("##CARDORDERMONEY##", sTotalOrderMoney);
		
		String sRtn = GlobalClass.TcpSendRecvCallMan(sSendData);

		// Failures here leave the screen open, so the user can correct the amount and send again.
		if( sRtn.equals("") ) {
			ToolsClass.MessageBoxAutoClose(this, "콜 접수가 제대로 처리되지 않았습니다. 상황판에서 확인 해 주십시오.");
			return;
		}
		
		if( sRtn.indexOf("[OK]") < 0 ) {
			ToolsClass.MessageBoxAutoClose(this, "콜을 접수하지 못했습니다.\n사유 [" + sRtn.replace("[FAIL]", "").trim() + "]");
			return;
		}

		ToolsClass.MessageBoxAutoCloseShort(this, "작업이 접수되었습니다.");			

		// The non-agency path finishes this activity, which is the state the isFinishing check in
		// onClickCall detects on a second tap.
		if( GlobalClass.bAgencyCallRegMode_ ) { 
			onBackPressed();
			return;
		}
		else 
			ToolsClass.StartActivityAndFinish(RegOrderGetOrderMoneyActivity.this, new Intent(RegOrderGetOrderMoneyActivity.this, JobStatusActivity.class));
	}
	
	public void onClickCall(View v) {	
		if( isFinishing() ) return; // 이미 접수되어 닫히는 중 (두번 누름)
		_CallDo();
	}
}
