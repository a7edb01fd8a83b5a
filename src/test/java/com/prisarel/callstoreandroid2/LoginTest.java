package com.prisarel.callstoreandroid2;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {
	@Test
	public void seededShopLogsInAndOpensCallRegistration() {
		Intent next = login("shop1", "1234");
		assertNotNull(next);
		assertEquals(CallRegActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("테스트상점", GlobalClass.sUserName2);
		assertEquals("테스트대리점", GlobalClass.sUserGroup);
		assertTrue(stubs.CallServerStandIn.received.contains("[LOGINS]shop1/1234"));
	}

	@Test
	public void wrongPasswordStaysOnLogin() {
		assertNull(login("shop1", "9999"));
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("아이디 혹은 암호가 틀렸습니다", shadowOf(d).getMessage().toString());
	}
}
