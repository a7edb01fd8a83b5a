/*
 * Loads the Baemin settings into a check box and two fields, and _Save writes them back under
 * three default-preference keys. Saving happens on the save button and again before the Baemin
 * screen opens. Screens that close with back are opened on top of this one; the rest replace it.
 * Back from here starts the call list again, because the list finished when it opened this screen.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * 설정: the Baemin connection settings GlobalClass.BaeminConnectUseFlagGet / BaeminConnectUseIdPwGet
 * read, and the way to messages, the payment list, Baemin orders and the deposit request.
 */
public class SetupActivity extends Activity {

	@Override
	public void onBackPressed() {
		// The list finished when this screen opened, so back starts it anew instead of returning
		// to it.
		ToolsClass.StartActivityAndFinish(this, new Intent(this, JobStatusActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);

		((CheckBox) findViewById(R.id.setup_baeminuse)).setChecked(GlobalClass.BaeminConnectUseFlagGet(this));
		// Id and password come back as one tag string, split with XmlGetValue on "id" and "pw"; a
		// missing tag fills "".
		String sIdPw = GlobalClass.BaeminConnectUseIdPwGet(this);
		((EditText) findViewById(R.id.setup_baeminid)).setText(ToolsClass.XmlGetValue(sIdPw, "id"));
		((EditText) findViewById(R.id.setup_baeminpw)).setText(ToolsClass.XmlGetValue(sIdPw, "pw"));
	}

	private void _Save() {
		// Checked is stored as "1" and unchecked as ""; the id and password are trimmed before
		// saving.
		ToolsClass.SharedPreferencesSet(this, "baeminconnectuse", ((CheckBox) findViewById(R.id.setup_baeminuse)).isChecked() ? "1" : "");
		ToolsClass.SharedPreferencesSet(this, "baeminid", ToolsClass.EditTextGetText(this, R.id.setup_baeminid).trim());
		ToolsClass.SharedPreferencesSet(this, "baeminpw", ToolsClass.EditTextGetText(this, R.id.setup_baeminpw).trim());
	}

	public void onClickSave(View v) {
		_Save();
		ToolsClass.MessageBoxAutoClose(this, "저장되었습니다");
	}

	// 배민 화면과 입금 요청은 뒤로 가기로 닫히므로 이 화면을 남겨 둔다
	public void onClickBaemin(View v) {
		// Saved first, so the stored settings match what is on screen when the Baemin screen
		// opens.
		_Save();
		ToolsClass.StartActivityNoAnimation(this, new Intent(this, BmMainActivity.class));
	}

	public void onClickTempMoneyInReq(View v) {
		// Opens without saving the fields.
		ToolsClass.StartActivityNoAnimation(this, new Intent(this, TempMoneyInReqActivity.class));
	}

	public void onClickChat(View v) {
		ToolsClass.StartActivityAndFinish(this, new Intent(this, ChatRoomMainPagerActivity.class));
	}

	// 결제 전체 내역
	public void onClickKiccPayList(View v) {
		// 1 selects all payments, where JobStatusActivity sets 0 for a single call.
		GlobalClass.iPayViewCardListViewAllModeFlag = 1;
		ToolsClass.StartActivityAndFinish(this, new Intent(this, KiccPayListActivity.class));
	}
}
