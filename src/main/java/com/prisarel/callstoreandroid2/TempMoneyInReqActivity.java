/*
 * Collects a temporary deposit request (sender name, amount, phone, optional store manager) and
 * sends it through DataClass for the current user group and user. A submit first checks the
 * required fields, then asks DataClass about duplicates. A non-empty duplicate message opens a
 * confirm dialog whose send button repeats the submit with the check skipped. After an actual send
 * the result is shown and the activity finishes.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

public class TempMoneyInReqActivity extends Activity
{
	private EditText senderNameEdit;
	private EditText depositAmountEdit;
	private EditText phoneNumberEdit;
	private EditText storeManagerEdit;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tempmoneyinreq);
		senderNameEdit = (EditText) findViewById(R.id.sender_name_edit);
        depositAmountEdit = (EditText) findViewById(R.id.deposit_amount_edit);
        phoneNumberEdit = (EditText) findViewById(R.id.phone_number_edit);
		storeManagerEdit = (EditText) findViewById(R.id.store_manager_edit);

        submitButton = (Button) findViewById(R.id.submit_button);
        // The button stays disabled while _SendRequest runs on the UI thread, so taps during the
        // call are not taken.
        submitButton.setOnClickListener(v ->
		{
            v.setEnabled(false);
            _SendRequest(false);
            v.setEnabled(true);
        });
	}

	private void _SendRequest(boolean bForce)
	{
		// 값 검증
		String senderName = senderNameEdit.getText().toString();
		String depositAmount = depositAmountEdit.getText().toString();
		String phoneNumber = phoneNumberEdit.getText().toString();
		String storeManager = storeManagerEdit.getText().toString();
		// Store manager may be empty; the other three fields must not be.
		if (senderName.isEmpty() || depositAmount.isEmpty() || phoneNumber.isEmpty())
		{
			ToolsClass.MessageBoxShow(this, "입력필요", "송금하신분,입금액,전화번호는 필수입니다", "확인");
			return;
		}

		// 중복 체크
		if (!bForce)
		{
			String sDupMsg = _ChkSendDup();
			// An empty string means no duplicate was reported.
			if (!sDupMsg.equals(""))
			{
				ToolsClass.MessageBoxSelect12(this, dialogDupForceSend, "중복 요청 확인", sDupMsg + "\n요청을 전송하겠습니까?", "전송", "그냥 닫기");
				return;
			}
		}

		// 요청 전송
		String sError = DataClass.TempMoneyInReqSend(GlobalClass.sUserGroup, GlobalClass.sUserName2, senderName, depositAmount, phoneNumber, storeManager);
		if (sError.equals(""))
		{
			ToolsClass.MessageBoxShow(this, "전송 완료", "전송이 완료되었습니다.", "확인");
		}
		else
		{
			ToolsClass.MessageBoxShow(this, "전송 실패", sError, "확인");
		}
		// Reached after both success and failure, but not after the validation or duplicate
		// prompts, which return early and leave the form open.
		finish();
	}

	private String _ChkSendDup()
	{
		return DataClass.TempMoneyInReqChkDup(GlobalClass.sUserGroup, GlobalClass.sUserName2);
	}

	private DialogInterface.OnClickListener dialogDupForceSend = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				// BUTTON1 is the first dialog button, "전송"; any other choice only closes the
				// dialog.
				case DialogInterface.BUTTON1:
					_SendRequest(true);
					break;
			}
		}
	};
}
