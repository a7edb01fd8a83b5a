package com.prisarel.callstoreandroid2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

///////////////////
//
// GCM Intent Service
//
public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Push callbacks. The sender id is taken from GCMGlobalClass when the service is constructed.
	 */
	private static final String TAG = "HbnsPushReceiver";

	// constructor : use gcm senderId
	public GCMIntentService() {
		super(GCMGlobalClass._sGCMSenderId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// The return value is ignored. A failed server call only leaves the registered-on-server
		// flag unset.
		GCMGlobalClass.RegisterToOurServer(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// 서버와 등록해지 처리...
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			GCMGlobalClass.UnregisterFromOurServer(context, registrationId);
		}
	}

	// 메시지를 받았을때
	@Override
	protected void onMessage(Context context, Intent intent) {
		String sMsg = "새로운 알림이 도착했습니다";
		if (intent != null) {
			String sReceivedMsg;

			try {
				// If reading the extras throws, the push is dropped with no notification at all.
				sReceivedMsg = intent.getExtras().getString("message");
			}
			catch (Exception ex) {
				return;
			}

			// 빈 메시지이면 기본 메시지 사용
			try {
				// A null "message" value throws here; the exception is caught and the default text
				// is kept.
				if (!sReceivedMsg.equals("")) {
					sMsg = sReceivedMsg;
				}
			}
			catch (Exception ex) {
			}

			// 콜톡 메시지가 도착하면...
			if (sMsg.indexOf("대화 메시지가") >= 0) {
				DataClass.bNeedUpdateChatMessageFlag = true;
			}

			// 카카오톡 왔을 때 팝업 띄우기 위해
			if (sMsg.indexOf("카카오") >= 0) {
				GlobalClass._bRereadKakaoDataFlag = true;
				Intent oIntent = new Intent();
				oIntent.putExtra("message", sMsg);
				String sPackageName = ToolsClass.InfoGetPackageName(context);
				oIntent.setClassName(sPackageName, sPackageName + ".KakaoPopupActivity");
				// Started from a service context, so FLAG_ACTIVITY_NEW_TASK is required.
				oIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				context.startActivity(oIntent);
			}

			// 로그인 하지 않았다면 알림을 띄운다.
			if (GlobalClass.sUserId.equals(""))
			{
				try
				{
					generateNotification(context, sMsg);
				}
				catch (Exception ex1) {
				}
			}
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		generateNotification(context, total + "건 알림 삭제 확인");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.d(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	// Put the message into a notification and post it.
	static private void generateNotification(Context context, String sMsg) {
		// 상태바에 나타날 아이콘, 타이틀 셋팅
		GCMGlobalClass.GetNotificationIconResource();

		// Notification 매니저..
		NotificationManager oNotiMng = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		GlobalClass.bRequestToCheckMessage = true;
		GlobalClass.RequestRefreshData();

		ToolsClass.SyncLock_();
		GlobalClass.bSuspendJob_Sync = true;
		ToolsClass.SyncUnlock_();

		int iLogonAndNowJobCall = 0;

		// iLogonAndNowJobCall records whether sUserId was empty on entry, before LoginStatusLoad
		// may fill it.
		if (GlobalClass.sUserId.equals("")) {
			iLogonAndNowJobCall = 1;
			GlobalClass.iSkipFirstAlarm = 1;

			// 로그인에대한 상태를 로드한다.
			GlobalClass.LoginStatusLoad(context);

			// 상점 설정을 다시 로드한다.
			GlobalClass.LoadStoreConfig();
		}

		// 갈 페이지 트랜잭션 변수 리셋..
		ToolsClass.SharedPreferencesSet(context, "logingopage", "");
		ToolsClass.SharedPreferencesSet(context, "logingoauto", "");

		Intent intent;
		if (GlobalClass.sUserId.equals(""))
		{
			// 로그인이 되어 있지 않으면, 로그인 가고
			intent = new Intent(context, LoginActivity.class);
		}
		else
		{
			// Intent를 생성한다.
			if (sMsg.indexOf("[카드승인") >= 0)
			{
				intent = new Intent(context, CardHistoryActivity.class);
				// 가는 곳 설정
				ToolsClass.SharedPreferencesSet(context, "logingopage", "cardhistory");
			}
			else if (sMsg.indexOf("[카드취소") >= 0)
			{
				intent = new Intent(context, AlertShowActivity.class);
				// 가는 곳 설정
				ToolsClass.SharedPreferencesSet(context, "logingopage", "alertmsg");
			}
			else
			{
				intent = new Intent(context, JobStatusActivity.class);
			}
		}

		// 새로 로그인하거나 이런 경우일때.. 이 경우는 기존 상태에 상관없이
		if (iLogonAndNowJobCall == 1)
		{
			intent = new Intent(context, NotificationHandleActivity.class);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent;
		// Android 12 (S) and later require an explicit mutability flag on a PendingIntent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			// With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses the same
			// PendingIntent and updates its intent.
			contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else {
			contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		Notification.Builder builder = new Notification.Builder(context)
			.setContentIntent(contentIntent)
			.setSmallIcon(GCMGlobalClass._iNotificationBarIcon)
			.setContentTitle(GCMGlobalClass._sNotificationAppTitleName)
			.setContentText(sMsg)
			.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
			.setTicker(sMsg);
		// From Android 8 (O) a notification is posted only on a channel; the channel carries the
		// sound, vibration and light asked for above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel oChannel = new NotificationChannel("push", GCMGlobalClass._sNotificationAppTitleName, NotificationManager.IMPORTANCE_DEFAULT);
			oChannel.enableVibration(true);
			oChannel.enableLights(true);
			oNotiMng.createNotificationChannel(oChannel);
			builder.setChannelId("push");
		}

		Notification notification = builder.build();

		// Fixed id 0, so each new notification replaces the previous one.
		oNotiMng.notify(0, notification);

		ToolsClass.StayAliveTurnOnDevice(context, true);
	}
}
