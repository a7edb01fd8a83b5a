/*
 * Screen where the amount for a KICC payment is typed before KICCToolsClass.KICCPayStart is
 * called. It takes its context from the tag string in GlobalClass.sPayViewTempXml, rechecks the
 * login on every resume, and finishes itself whenever it is paused or stopped, so each use starts
 * fresh.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class KICCCashGetInputActivity extends Activity{
	private String _sXmlArgStored = "";

	@Override
    public void onBackPressed(){
        // Back always returns to JobStatusActivity rather than the previous screen.
        ToolsClass.StartActivityAndFinish(this, new Intent(this, JobStatusActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_sXmlArgStored = GlobalClass.sPayViewTempXml;
		
		GlobalClass.oThisKICCCashGetInputActivity = this;

    	setContentView(R.layout.cashgetinput);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume because the shared tag string may have been replaced since
		// onCreate.
		_sXmlArgStored = GlobalClass.sPayViewTempXml;
        GlobalClass.LoginStatusLoad(this);

        if(GlobalClass.sUserId.equals("")){
        	ToolsClass.MessageBoxAutoClose(this, "정상적인 로그인이 되지 않았습니다");
            ToolsClass.SharedPreferencesSet(this, ToolsClass.InfoGetPackageName(this) + ".PersistentService", "EndServiceFlag", "1");
        	GlobalClass.EndProgramClean(this);
        	return;
        }

		GlobalClass.iPayViewStartSplitMonth = 1; 

		EditText edtMoneyInput = (EditText) findViewById(R.id.cashgetinput_moneyinput);
		// An order amount of "0" leaves the field empty for entry.
		if(!GlobalClass.sPayViewStartOrderMoney.equals("0")){
			edtMoneyInput.setText(GlobalClass.sPayViewStartOrderMoney);
			edtMoneyInput.setSelection(edtMoneyInput.getText().length());
		}
        ToolsClass.KeypadFocusShow(this, edtMoneyInput);
	}

	@Override
	public void onStop()
	{
		super.onStop();		
		this.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onPause()
	{
		super.onPause();		
		this.finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Only an empty amount is rejected; the call, store and customer tags come from the stored
	 * XML, and the activity finishes right after starting the payment.
	 */
	public void onClickOk(View view){
		view.setEnabled(false);
		String sMoney = ToolsClass.GetEditTextString(this, R.id.cashgetinput_moneyinput);
		if(sMoney.equals("")){
			ToolsClass.MessageBoxAutoClose(this, "결제 금액을 확인 해 주십시오.");
			view.setEnabled(true);
			return;			
		}
		view.setEnabled(true);
		
		

		String sOriStoreName = ToolsClass.XmlGetValue(_sXmlArgStored, "storename");
        
		String sBusinessNum  = ToolsClass.XmlGetValue(_sXmlArgStored, "bno");
        String sCallId = ToolsClass.XmlGetValue(_sXmlArgStored, "callid");
        String sStoreAgencyName = ToolsClass.XmlGetValue(_sXmlArgStored, "storeagencyname");
        String sCallNumber = ToolsClass.XmlGetValue(_sXmlArgStored, "custtelno");

		KICCToolsClass.KICCPayStart(this, sBusinessNum, ToolsClass.ToLong(sMoney), sCallId, sOriStoreName, sStoreAgencyName, sCallNumber);
		finish();
	}

	public void onClickCancel(View view){
		onBackPressed();
	}
}
