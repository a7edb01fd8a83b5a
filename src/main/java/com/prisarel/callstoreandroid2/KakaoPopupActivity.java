/*
 * Shows the pushed text from the "message" extra; OK asks for fresh data, opens the call list and
 * closes this popup.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Popup for a Kakao order push (extra "message"); OK opens the call list.
 */
public class KakaoPopupActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kakaopopup);
		String sMsg = getIntent().getStringExtra("message");
		// A missing extra shows an empty message instead of failing on null.
		ToolsClass.TextViewSet(this, R.id.kakaopopup_message, sMsg == null ? "" : sMsg);
	}

	public void onClickOk(View v) {
		// The refresh request goes out before the list is started; StartActivityAndFinish then
		// removes the popup.
		GlobalClass.RequestRefreshData();
		ToolsClass.StartActivityAndFinish(this, new Intent(this, JobStatusActivity.class));
	}
}
