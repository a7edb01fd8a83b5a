/*
 * Has no layout of its own: it marks an automatic login in the default preferences, starts
 * LoginActivity as the root of a fresh task and finishes itself.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The notification's target when nobody was logged in: LoginActivity logs in with the saved id and
 * goes on to the "logingopage" page.
 */
public class NotificationHandleActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Written before LoginActivity starts, and commit writes synchronously, so the key is
		// already stored when that screen is created.
		ToolsClass.SharedPreferencesSet(this, "logingoauto", "1");
		// 새 작업의 루트로 열어야 LoginActivity 가 스스로 닫지 않는다
		Intent oIntent = new Intent(this, LoginActivity.class);
		// CLEAR_TASK only takes effect with NEW_TASK; together they drop every screen in the task
		// below LoginActivity.
		oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ToolsClass.StartActivityAndFinish(this, oIntent);
	}
}
