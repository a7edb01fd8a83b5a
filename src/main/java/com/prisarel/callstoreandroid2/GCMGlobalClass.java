package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.Sender;

import java.io.IOException;

////////////////////////////////////
//
// GCM Server와 관련된 처리
//
public class GCMGlobalClass {
	private static boolean _bGcmInform;
	static public String _sGCMApiKey = "YOUR_GCM_API_KEY";
	static public String _sGCMSenderId = "YOUR_GCM_SENDER_ID";

	// Notification
	static public int _iNotificationBarIcon = R.drawable.callman;
	static public String _sNotificationAppTitleName = "리드콜 상점";

	// 먼저 resource 를 셋팅 한다
	static public int GetNotificationIconResource() {
		// 상태바에 나타날 아이콘 셋팅
		_iNotificationBarIcon = R.drawable.callman;
		// Overwrites the title set above. generateNotification calls this before reading both
		// fields, so this is the title shown.
		_sNotificationAppTitleName = "FLC 상점";

		return _iNotificationBarIcon;
	}

	/**
	 * Performs no check; always returns true.
	 */
	static public boolean CheckAndReg (Activity oActivity) {
		return true;
	}

	// 등록..
	static private AsyncTask<Void, Void, Void> mRegisterTask;

	static public boolean RegisterToOurServer(Context oContext, String sRegistrationId) {
		return RegisterToOurServer(oContext, sRegistrationId, true);
	}

	/**
	 * The local registered flag is set only after the server call succeeds. On failure it stays
	 * unset, and onUnregistered will then skip the server call.
	 */
	static public boolean RegisterToOurServer(Context oContext, String sRegistrationId, boolean bSetRegisteredOnServer) {
		// 서버에다 알린다.
		if (!GlobalClass.ServerJob_PushRegister(sRegistrationId)) return false;

		if (bSetRegisteredOnServer) {
			GCMRegistrar.setRegisteredOnServer(oContext, true);
		}

		return true;
	}

	/**
	 * The registered flag is cleared only if the server call succeeds.
	 */
	static public void UnregisterFromOurServer(Context oContext, String sRegistrationId) {
		// 서버에다 통신
		if (!GlobalClass.ServerJob_PushUnregister(sRegistrationId)) return;

		// 그리고 등록 해지..
		GCMRegistrar.setRegisteredOnServer(oContext, false);
	}

	// 푸쉬 보내기.. 전송 오류는 무시하고 항상 true 를 돌려준다.
	static public boolean GCMPushSend(String sTo, String sMsg) {
		Sender oSender = new Sender(_sGCMApiKey);
		// timeToLive is in seconds: 30 * 60 = 1800, that is 30 minutes.
		Message oMessage = new Message.Builder()
			.delayWhileIdle(false)	// 이 값을 false 로 하지 않으면, 디바이스가 랠티브 상태가 아니면 paused 상태로 간다.
			.timeToLive(30 * 60)	// This parameter specifies how long (in seconds) the message should be kept if the device is offline.
			.addData("message", sMsg)
			.build();

		try {
			// 샌드.... 실패시 3번까지 재시도
			oSender.send(oMessage, sTo, 3);
		}
		catch (IOException ex) {
		}

		return true;
	}

	// GCM 등록하고 푸쉬 허용 플래그를 켠다.
	static public void GCMRegister(Activity oActivity) {
		GCMRegistrar.register(oActivity, _sGCMSenderId);
		ToolsClass.SharedPreferencesSet(oActivity, "GCMGlobalClassPushAllowedFlag", "1");
	}

	// 서버와 GCM 등록을 해지하고 푸쉬 허용 플래그를 끈다.
	static public void GCMUnregister(String sSubSiteId, Activity oActivity) {
		// This server result is ignored. GCM unregistration and the "0" flag happen either way.
		GlobalClass.ServerJob_PushUnregister(sSubSiteId);
		GCMRegistrar.unregister(oActivity);
		ToolsClass.SharedPreferencesSet(oActivity, "GCMGlobalClassPushAllowedFlag", "0");
	}
}
