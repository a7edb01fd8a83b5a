/*
 * Holds process-wide static state shared by the screens and the background service, loads the
 * call-server address list from preferences, and wraps every call-server request in one blocking
 * TCP exchange. GlobalInit should run first: it stores the application context that _SettingGet,
 * MessageBoxAutoClose and the network check use, and fills the server list; LoginStatusLoad
 * rebuilds the same state when a service or screen starts later. Requests go through
 * TcpSendRecvCallMan, and most replies are split by _TcpOk into fields that fill the login,
 * store-config and database statics. The _Sync flags and the two display sets are read and written
 * between ToolsClass.SyncLock_ and SyncUnlock_.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * State the screens and DEService share, the settings, and the call server client.
 * Call server: TCP, one command per connection. The command goes out in UTF-8 and the sending
 * side is closed; the reply is read to its end: "[OK]field/field..." or "[FAIL]reason".
 * The server is a setting: preference "callserverip" (sCallServerIpDebugMode) when set, else the
 * list in preference "callserverlist" (comma separated). The database address and credentials
 * come from the call server ([DBINFO]).
 */
public class GlobalClass {
	// 로그인 정보
	public static String sUserId = "";
	public static String sUserName2 = "";		// 상점명
	public static String sUserGroup = "";		// 대리점명
	public static String sUserAgencyId = "";
	public static String sGCMGlobalClassPushAllowedFlag = "";

	// 화면, 문맥
	public static Context oApplicationContextStore = null;
	public static Activity oThisStore = null;
	public static Activity _oThisLoginActivity2 = null;
	public static Activity _oThisAlertShowActivity = null;
	public static Activity oThisViewCancelActivity = null;
	public static Activity oThisChangeCustMoneyActivity = null;
	public static Activity oThisChatActivity = null;
	public static Activity oThisChatRoomMainPagerActivity = null;
	public static Activity oThisKICCCashGetInputActivity = null;
	public static Activity oThisKICCPayListActivity = null;
	public static Activity oThisKICCResultActivity = null;
	public static Activity oThisKISResultActivity = null;
	public static Activity _oThisJTNetCashGetInputActivity = null;
	public static Activity _oThisJTNetPayListActivity = null;
	public static Activity _oThisJTNetPayResultActivity = null;

	// 카드결제 화면
	public static String sPayViewCallId = "";
	public static String sPayViewTempXml = "";
	public static String sPayViewBusinessNo = "";
	public static String sPayViewStartOrderMoney = "0";
	public static CallItemClass oPayViewCallItem = null;
	public static int iPayViewStartSplitMonth = 1;
	public static int iPayViewCardListViewAllModeFlag = 0;
	public static String _sCatID = "";

	// 동기화 (ToolsClass.SyncLock_ 아래에서 읽고 쓴다)
	public static boolean bEndAsyncJob_Sync = false;
	public static boolean bRefreshData_Sync = false;
	public static boolean bRefreshScreen_Sync = false;
	public static boolean bSuspendJob_Sync = false;
	public static int iSuspendJobNow_Sync = 0;
	/**
	 * Selects which buffer CallItemGetCurrentView reads: 2 means alCallItemSet2, and any other
	 * value means alCallItemSet1.
	 */
	public static int iCurDisplayDataSet_Sync = 1;

	// DEService 가 채우는 캐시와 이중 화면 버퍼
	public static ArrayList<CallItemClass> alCallItemCache_ = new ArrayList<CallItemClass>();
	public static ArrayList<CallItemKakaoClass> alCallItemKakaoCache = new ArrayList<CallItemKakaoClass>();
	public static ArrayList<CallItemClass> alCallItemSet1 = new ArrayList<CallItemClass>();
	public static ArrayList<CallItemClass> alCallItemSet2 = new ArrayList<CallItemClass>();
	public static int iSelectedPosition = 0;
	public static int iAlarmType = 0;
	public static int iSkipFirstAlarm = 0;
	public static int iServerCheckDelay = 5000;
	public static int iDEChangedFlag = 0;
	public static int iJobCompletedCount = 0;
	public static boolean bDEFlagConfirm = false;
	public static boolean bUpdate2CheckNeededFlag_ = false;
	public static boolean bRequestToCheckMessage = false;
	public static boolean _bRereadKakaoDataFlag = false;
	public static boolean _bShowGaNaFlag = false;
	public static Intent intentDEService = null;

	// 콜 접수
	public static String sTargetAddress = "";
	public static String sCallFee = "";
	public static String sFeePayType = "";
	public static String sStoreRemainPoint = "";
	public static int _iDelaySumSelected = 0;
	public static String _sMoneyInputNeededFlag = "1";
	public static String _sRegOrderSendDataStore = "";
	public static BmMainActivity.BaeMinOrderClass _oBmOrderClassArg = null;
	public static boolean bBaeminConnectionCallFlag = false;
	public static boolean bAgencyCallRegMode_ = false;
	public static int iCalledFromAgency1Worker2 = 1;

	// 화면 사이 인자
	public static String sXmlArgTemp = "";
	public static CallItemClass oCallItemArg = null;
	public static String sAlertMessageSave = "";
	public static String sAlertNoSave = "";

	// 콜서버
	public static String sCallServerIpDebugMode = "";
	public static ArrayList<String> _listCallServerIp = new ArrayList<String>();
	/**
	 * Every server address shares one port, picked at random from these three by
	 * ServerRandomPortSet.
	 */
	private static final int[] _aCallServerPort = {7101, 7102, 7103};
	private static int _iCallServerPort = _aCallServerPort[0];
	/**
	 * Index into _listCallServerIp; GetCurrentCallServerIp takes it modulo the list size, so an
	 * index left over from a longer list still lands in range.
	 */
	private static int _iCallServerIndex = 0;
	private static String _sServerName = "";
	private static String _sWaitCallRight = "";

	// 콜서버가 알려주는 DB 접속 정보
	private static String _sDbIp = "", _sDbPort = "", _sDbName = "", _sDbUser = "", _sDbPw = "";

	// 상점 설정 (콜서버)
	private static String _sCheoinMethod = "", _sWorkHourStart = "", _sWorkHourEnd = "";

	//////////////////////////////// 시작, 설정
	public static boolean GlobalInit(Activity oActivity) {
		// Any exception turns into false, and by then the context may already be stored.
		try {
			oApplicationContextStore = oActivity.getApplicationContext();
			_LoadServerSetting(oActivity);
			ServerRandomPortSet();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	private static void _LoadServerSetting(Context oContext) {
		// A non-blank debug address wins: the list then holds only it, and the comma list is never
		// read.
		sCallServerIpDebugMode = ToolsClass.SharedPreferencesGet(oContext, "callserverip", "").trim();
		_listCallServerIp.clear();
		_iCallServerIndex = 0;
		if (!sCallServerIpDebugMode.equals("")) {
			_listCallServerIp.add(sCallServerIpDebugMode);
			return;
		}
		// Blank entries are dropped, so "a, ,b" gives [a, b]; an unset preference gives an empty
		// list, and every request then returns "" without connecting.
		for (String s : ToolsClass.SharedPreferencesGet(oContext, "callserverlist", "").split(",")) {
			if (!s.trim().equals("")) _listCallServerIp.add(s.trim());
		}
	}

	public static void ServerRandomPortSet() {
		// Math.random() is in [0,1), so times 3 and truncated it gives 0, 1 or 2 and never runs
		// past the array.
		_iCallServerPort = _aCallServerPort[(int) (Math.random() * _aCallServerPort.length)];
	}

	// 목록의 다음 서버로
	public static void ChangeCallServer20121202() {
		// With three servers, index 2 wraps to 0; with an empty list only the port changes.
		if (_listCallServerIp.size() > 0) _iCallServerIndex = (_iCallServerIndex + 1) % _listCallServerIp.size();
		ServerRandomPortSet();
	}

	public static String GetCurrentCallServerIp() {
		if (!sCallServerIpDebugMode.equals("")) return sCallServerIpDebugMode;
		if (_listCallServerIp.size() == 0) return "";
		return _listCallServerIp.get(_iCallServerIndex % _listCallServerIp.size());
	}

	public static void CallServerIpLoadLast(Context oContext) {
		// If the saved address is no longer in the list, indexOf gives -1 and the current index is
		// kept.
		int i = _listCallServerIp.indexOf(ToolsClass.SharedPreferencesGet(oContext, "callserverlast", ""));
		if (i >= 0) _iCallServerIndex = i;
	}

	public static void CallServerIpSaveCurrent(Context oContext) {
		ToolsClass.SharedPreferencesSet(oContext, "callserverlast", GetCurrentCallServerIp());
	}

	public static String KakaoMapApiKey_REST() {
		return _SettingGet("kakaomapapikeyrest", "KAKAO_REST_API_KEY_PLACEHOLDER");
	}

	public static String KakaoMapApiKey_NATIVE() {
		return _SettingGet("kakaomapapikeynative", "KAKAO_NATIVE_APP_KEY_PLACEHOLDER");
	}

	private static String _SettingGet(String sKey, String sDefault) {
		// Before GlobalInit or LoginStatusLoad has stored a context, the default is returned
		// without reading preferences.
		if (oApplicationContextStore == null) return sDefault;
		return ToolsClass.SharedPreferencesGet(oApplicationContextStore, sKey, sDefault);
	}

	// SetupActivity 가 저장하는 배민 연결 설정
	public static boolean BaeminConnectUseFlagGet(Context oContext) {
		return ToolsClass.SharedPreferencesGet(oContext, "baeminconnectuse", "").equals("1");
	}

	public static String BaeminConnectUseIdPwGet(Context oContext) {
		// A preference that was never saved yields an empty <id> or <pw> element.
		return "<id>" + ToolsClass.SharedPreferencesGet(oContext, "baeminid", "") + "</id><pw>"
				+ ToolsClass.SharedPreferencesGet(oContext, "baeminpw", "") + "</pw>";
	}

	//////////////////////////////// 콜서버 통신
	public static String TcpSendRecvCallMan(String sSendData) {
		String sIp = GetCurrentCallServerIp();
		// No configured server returns "", the same value as a failed exchange, so callers cannot
		// tell the two apart.
		if (sIp.equals("")) return "";
		try (Socket oSocket = new Socket()) {
			// The connect waits at most 1.5 s; after it, each read waits at most 8 s before
			// throwing.
			oSocket.connect(new InetSocketAddress(sIp, _iCallServerPort), 1500);
			oSocket.setSoTimeout(8000);
			oSocket.getOutputStream().write(sSendData.getBytes("UTF-8"));
			// Half-closing marks the end of the command while the input side stays open for the
			// reply.
			oSocket.shutdownOutput();
			// _ReadAll reads until the server closes; any exception, timeouts included, ends in
			// "".
			return new String(ToolsClass._ReadAll(oSocket.getInputStream()), "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}

	// "/" 로 나누는 명령의 필드에 "/" 가 들어가지 않게 한다
	public static String TcpStr(String s) {
		// Swaps ASCII slash for the full-width slash, so "A/B" becomes "A／B" and the field count
		// of the command is unchanged; null becomes "".
		return s == null ? "" : s.replace("/", "／");
	}

	// [OK] 뒤의 필드들 (없는 필드는 ""), [OK] 가 없으면 null
	private static String[] _TcpOk(String sSendData) {
		String s = TcpSendRecvCallMan(sSendData);
		int i = s.indexOf("[OK]");
		if (i < 0) return null;
		// Text before [OK] is ignored, and limit -1 keeps trailing empty fields: "[OK]a//c/" gives
		// [a, "", c, ""].
		String[] a = s.substring(i + 4).split("/", -1);
		// Padding to at least eight fields lets callers read a[0] through a[7] without bounds
		// checks.
		String[] r = new String[Math.max(a.length, 8)];
		for (int x = 0; x < r.length; x++) r[x] = x < a.length ? a[x].trim() : "";
		return r;
	}

	private static String _NameGroup() {
		return TcpStr(sUserName2) + "/" + TcpStr(sUserGroup);
	}

	// 로그인한 아이디의 상점명, 대리점
	public static void GetStoreNameGroup() {
		String[] a = _TcpOk("[STOREINFO]" + TcpStr(sUserId));
		// On failure the login fields keep their previous values.
		if (a == null) return;
		sUserName2 = a[0];
		sUserGroup = a[1];
		sUserAgencyId = a[2];
	}

	// 대리점/기사 앱에서 호출: 서버, 상점을 지정한다
	public static boolean AgencyCallRegConnectCheckSet(String sServerUrl, String sStoreName, String sAgencyNumber) {
		// Moves the given server to the front, removing any earlier copy; skipped when a debug
		// address is set, because GetCurrentCallServerIp would ignore the list.
		if (!sServerUrl.equals("") && sCallServerIpDebugMode.equals("")) {
			_listCallServerIp.remove(sServerUrl);
			_listCallServerIp.add(0, sServerUrl);
			_iCallServerIndex = 0;
		}
		String[] a = _TcpOk("[AGENCYSTORE]" + TcpStr(sStoreName) + "/" + TcpStr(sAgencyNumber));
		// An empty first field counts as no match, and the login fields are left untouched.
		if (a == null || a[0].equals("")) return false;
		sUserId = a[0];
		sUserName2 = a[1];
		sUserGroup = a[2];
		sUserAgencyId = a[3];
		return true;
	}

	private static void _DbInfoLoad() {
		// Acts as a cache: once a password is held no request is made, and nothing is asked before
		// login. If the server sends an empty password, every getter asks again, so DbInit can
		// send up to five requests.
		if (!_sDbPw.equals("") || sUserId.equals("")) return;
		String[] a = _TcpOk("[DBINFO]" + TcpStr(sUserId));
		if (a == null) return;
		_sDbIp = a[0];
		_sDbPort = a[1];
		_sDbName = a[2];
		_sDbUser = a[3];
		_sDbPw = a[4];
	}

	public static String GetCallDbIp() { _DbInfoLoad(); return _sDbIp; }
	public static String GetCallDbPort() { _DbInfoLoad(); return _sDbPort; }
	public static String GetCallDbName() { _DbInfoLoad(); return _sDbName; }
	public static String GetCallUserName() { _DbInfoLoad(); return _sDbUser; }
	public static String GetCallUserPw() { _DbInfoLoad(); return _sDbPw; }

	public static void DbInit() {
		// Builds the host as "ip:port" from the two server fields before handing all four values
		// to DataClass.
		DataClass.DbConnectionSet(GetCallDbIp() + ":" + GetCallDbPort(), GetCallDbName(), GetCallUserName(), GetCallUserPw());
	}

	// 이전 접속의 DB 정보를 버린다 (다음 접속에서 서버에 다시 묻는다)
	public static void EndDbEngine(Context oContext) {
		// Clearing the password is what makes the next getter call ask the server again; the
		// context argument is not read.
		_sDbIp = _sDbPort = _sDbName = _sDbUser = _sDbPw = "";
	}

	// 상점 설정: 금액입력 필요, 처인방식, 접수시간 (콜서버), 카드 단말, 사업자번호, 잔액 (DB)
	public static void LoadStoreConfig() {
		// A failed request keeps the previous config values, and the database part below still
		// runs.
		String[] a = _TcpOk("[STORECONFIG]" + _NameGroup());
		if (a != null) {
			_sMoneyInputNeededFlag = a[0];
			_sCheoinMethod = a[1];
			_sWorkHourStart = a[2];
			_sWorkHourEnd = a[3];
		}
		// Card terminal, business number and balance come from the database, not the call server.
		String sXml = DataClass.KiccGetStoreInfoXml(sUserName2, sUserGroup);
		_sCatID = ToolsClass.XmlGetValue(sXml, "catid");
		sPayViewBusinessNo = ToolsClass.XmlGetValue(sXml, "businessno");
		sStoreRemainPoint = DataClass.GetStoreRemainPoint();
	}

	public static boolean CheckCheoinMethod() {
		return _sCheoinMethod.equals("1");
	}

	// iMode 1: 콜 접수 시간 ("HH:mm" 시작~끝, 자정을 넘을 수 있다. 비어 있으면 항상)
	public static boolean AgentWorkingHourCheck(int iMode) {
		// Times are zero-padded "HH:mm", so string order equals time order. Start 22:00, end 02:00
		// wraps midnight: 23:30 and 01:00 pass, 12:00 fails. Equal start and end take the first
		// branch, which is never true.
		if (_sWorkHourStart.equals("") || _sWorkHourEnd.equals("")) return true;
		String sNow = new SimpleDateFormat("HH:mm").format(new Date());
		if (_sWorkHourStart.compareTo(_sWorkHourEnd) <= 0)
			return sNow.compareTo(_sWorkHourStart) >= 0 && sNow.compareTo(_sWorkHourEnd) < 0;
		return sNow.compareTo(_sWorkHourStart) >= 0 || sNow.compareTo(_sWorkHourEnd) < 0;
	}

	public static String GetServerName() {
		String[] a = _TcpOk("[SERVERNAME]");
		// On failure the last known name is returned, "" until one request has succeeded.
		if (a != null) _sServerName = a[0];
		return _sServerName;
	}

	// 대기콜 권한을 서버에서 받아 둔다. 응답이 없으면 예외 (DEService 가 다시 시도)
	public static void GetSetWaitCallRightSync() {
		String[] a = _TcpOk("[WAITRIGHT]" + _NameGroup());
		// Thrown before assignment, so _sWaitCallRight keeps its previous value.
		if (a == null) throw new IllegalStateException("no reply");
		_sWaitCallRight = a[0];
	}

	// 확인 안 한 공지: sAlertNoSave, sAlertMessageSave (없으면 "")
	public static void GetAlertMessage() {
		// Cleared first so a failed request leaves "" rather than an earlier notice.
		sAlertNoSave = "";
		sAlertMessageSave = "";
		String s = TcpSendRecvCallMan("[GWAS]" + _NameGroup());
		int i = s.indexOf("[OK]");
		if (i < 0) return;
		// Limit 2 keeps any "/" inside the message: "[OK]12/a/b" gives number "12" and message
		// "a/b".
		String[] a = s.substring(i + 4).split("/", 2);
		if (a.length < 2) return;
		sAlertNoSave = a[0].trim();
		sAlertMessageSave = a[1];
	}

	public static boolean JobCancelRequest(Activity oActivity, CallItemClass oCallItem) {
		// Three outcomes: "" means no reply; a reply without [OK] is shown with "[FAIL]" removed,
		// so "[FAIL]already taken" shows "already taken"; success also sets the refresh flag so
		// the data is reloaded.
		String sRtn = TcpSendRecvCallMan("[CANCEL]" + TcpStr(oCallItem.getCallIdNo()) + "/" + _NameGroup());
		if (sRtn.equals("")) {
			ToolsClass.MessageBoxAutoClose(oActivity, "콜 취소가 처리되지 않았습니다. 네트웍 상태를 확인 해 주십시오.");
			return false;
		}
		if (sRtn.indexOf("[OK]") < 0) {
			ToolsClass.MessageBoxAutoClose(oActivity, "콜을 취소하지 못했습니다.\n사유 [" + sRtn.replace("[FAIL]", "").trim() + "]");
			return false;
		}
		ToolsClass.MessageBoxAutoClose(oActivity, "콜이 취소되었습니다.");
		RequestRefreshData();
		return true;
	}

	// 서버가 관련 기사, 대리점에 푸쉬를 보낸다 (sKey 001: 콜 변경)
	public static void RequestServerPush(String sKey) {
		// Sends an empty call id field.
		RequestServerPush(sKey, "");
	}

	public static void RequestServerPush(String sKey, String sCallId) {
		TcpSendRecvCallMan("[PUSH]" + TcpStr(sKey) + "/" + _NameGroup() + "/" + TcpStr(sCallId));
	}

	// 서버가 GCM 으로 보낸다: 대상, 대리점아이디, 기사아이디, 상점아이디 ("*" 전체), 메시지
	public static void RequestServerPushGoogle(String sTarget, String sAgencyId, String sWorkerId, String sStoreId, String sMessage) {
		TcpSendRecvCallMan("[PUSHG]" + TcpStr(sTarget) + "/" + TcpStr(sAgencyId) + "/" + TcpStr(sWorkerId) + "/"
				+ TcpStr(sStoreId) + "/" + TcpStr(sMessage));
	}

	public static boolean ServerJob_PushRegister(String sRegistrationId) {
		// True only when [OK] appears anywhere in the reply; an empty reply gives false.
		return TcpSendRecvCallMan("[PUSHREG]" + TcpStr(sUserId) + "/" + _NameGroup() + "/" + TcpStr(sRegistrationId)).indexOf("[OK]") >= 0;
	}

	public static boolean ServerJob_PushUnregister(String sRegistrationId) {
		return TcpSendRecvCallMan("[PUSHUNREG]" + TcpStr(sUserId) + "/" + TcpStr(sRegistrationId)).indexOf("[OK]") >= 0;
	}

	public static void LogSave(Context oContext, String sKind, String sMessage) {
		// The reply is ignored, so a failed log is silently lost.
		TcpSendRecvCallMan("[LOG]" + TcpStr(sUserId) + "/" + TcpStr(sKind) + "/" + TcpStr(sMessage) + "/"
				+ TcpStr(ToolsClass.InfoGetVersionName(oContext)));
	}

	//////////////////////////////// 로그인 상태
	public static void LoginStatusSave(Context oContext) {
		ToolsClass.SharedPreferencesSet(oContext, "loginuserid", sUserId);
		ToolsClass.SharedPreferencesSet(oContext, "loginusername2", sUserName2);
		ToolsClass.SharedPreferencesSet(oContext, "loginusergroup", sUserGroup);
		ToolsClass.SharedPreferencesSet(oContext, "loginuseragencyid", sUserAgencyId);
	}

	// 로그인 정보가 없을 때 (나중에 뜬 서비스, 화면) 저장된 로그인을 읽는다
	public static void LoginStatusLoad(Context oContext) {
		// Returns at once when a login is already in memory, so newer state is never overwritten
		// by saved state.
		if (!sUserId.equals("")) return;
		if (oApplicationContextStore == null) oApplicationContextStore = oContext.getApplicationContext();
		// The list is loaded only when empty, then the index is moved to the last saved server.
		if (_listCallServerIp.size() == 0) _LoadServerSetting(oContext);
		CallServerIpLoadLast(oContext);
		sUserId = ToolsClass.SharedPreferencesGet(oContext, "loginuserid", "");
		sUserName2 = ToolsClass.SharedPreferencesGet(oContext, "loginusername2", "");
		sUserGroup = ToolsClass.SharedPreferencesGet(oContext, "loginusergroup", "");
		sUserAgencyId = ToolsClass.SharedPreferencesGet(oContext, "loginuseragencyid", "");
	}

	// DEService 를 멈추고 로그인을 지운다
	public static void EndProgramClean(Context oContext) {
		// The end flag is set under the lock before the service is stopped.
		ToolsClass.SyncLock_();
		bEndAsyncJob_Sync = true;
		ToolsClass.SyncUnlock_();
		oContext.stopService(new Intent(oContext, DEService.class));
		intentDEService = null;
		// Cleared before LoginStatusSave, which then stores empty strings, so a later
		// LoginStatusLoad finds no login.
		sUserId = sUserName2 = sUserGroup = sUserAgencyId = "";
		LoginStatusSave(oContext);
		EndDbEngine(oContext);
		alCallItemCache_.clear();
		alCallItemKakaoCache.clear();
	}

	public static void EndProgram(Activity oActivity) {
		EndProgramClean(oActivity);
		// Cleanup runs before ToolsClass.EndProgram.
		ToolsClass.EndProgram(oActivity);
	}

	//////////////////////////////// 화면
	public static void ShowCallRegActivity(Activity oActivity) {
		ToolsClass.StartActivityAndFinish(oActivity, new Intent(oActivity, CallRegActivity.class));
	}

	// 대리점 앱의 목적지 변경
	public static void ChangeDestinationJobStart(Activity oActivity, CallClass oCall) {
		Intent oIntent = new Intent(oActivity, CallRegActivity.class);
		oIntent.putExtra("mode", "destinationchange");
		oIntent.putExtra("callid", oCall.getCallIdNo());
		ToolsClass.StartActivityAndFinish(oActivity, oIntent);
	}

	// 호출한 대리점/기사 앱으로 돌아간다
	public static void ReturnToAgencyWorkerApp(Activity oActivity) {
		oActivity.finish();
		oActivity.overridePendingTransition(0, 0);
	}

	// 현재 표시중인 세트의 항목 (없으면 null)
	public static CallItemClass CallItemGetCurrentView(int iPosition) {
		ToolsClass.SyncLock_();
		ArrayList<CallItemClass> al = iCurDisplayDataSet_Sync == 2 ? alCallItemSet2 : alCallItemSet1;
		// Out-of-range positions, negatives included, give null instead of throwing.
		CallItemClass item = iPosition >= 0 && iPosition < al.size() ? al.get(iPosition) : null;
		ToolsClass.SyncUnlock_();
		return item;
	}

	public static void RequestRefreshData() {
		ToolsClass.SyncLock_();
		bRefreshData_Sync = true;
		ToolsClass.SyncUnlock_();
	}

	public static void RequestRefreshScreen() {
		ToolsClass.SyncLock_();
		bRefreshScreen_Sync = true;
		ToolsClass.SyncUnlock_();
	}

	public static void MessageBoxAutoClose(String sMessage) {
		ToolsClass.MessageBoxAutoClose(oApplicationContextStore, sMessage);
	}

	public static void PlayDingDongWithVibration(Context oContext, int iResId) {
		// A null context falls back to the application context stored at start-up.
		if (oContext == null) oContext = oApplicationContextStore;
		ToolsClass.PlaySound(oContext, iResId);
		ToolsClass.SoundVibration(oContext);
	}

	public static boolean InfoGetNetworkConnectedExt() {
		return ToolsClass.InfoGetNetworkConncted(oApplicationContextStore);
	}

	// 네트웍이 없으면 진동으로 알린다
	public static boolean GetCheckVibrateNetworkStatus(Activity oActivity) {
		boolean bConnected = ToolsClass.InfoGetNetworkConncted(oActivity);
		if (!bConnected) ToolsClass.SoundVibration(oActivity);
		return bConnected;
	}

	public static String GetDevicePhoneNumber(Context oContext) {
		try {
			// Without the phone permission this can throw; both that and a null number give "".
			String s = ((TelephonyManager) oContext.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return s == null ? "" : s;
		} catch (Exception ex) {
			return "";
		}
	}

	public static String GetAppPackageName(Context oContext) {
		return oContext.getPackageName();
	}

	// "yyyy-MM-dd HH:mm:ss" 두 시각 사이: 1시간 미만 "25M", 이상 "3H". 읽을 수 없으면 ""
	public static String MakeElapsedString(String sFrom, String sTo) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Only the first 19 characters are parsed, so trailing fractions are ignored; shorter
			// strings throw and give "". 10:00:00 to 11:30:00 is 90 min, and 90/60 truncates to
			// "1H"; 59 min gives "59M"; a later sFrom gives negatives such as "-5M".
			long lMin = (f.parse(sTo.substring(0, 19)).getTime() - f.parse(sFrom.substring(0, 19)).getTime()) / 60000;
			return lMin < 60 ? lMin + "M" : (lMin / 60) + "H";
		} catch (Exception ex) {
			return "";
		}
	}

	// 카카오 메뉴 <menuN><optionN><countN><priceN> (N=1,2,..) 을 한 줄씩 HTML 로
	public static String KakaoMenuXmlToHtml(String sXml) {
		StringBuilder sb = new StringBuilder();
		// Stops at the first missing or empty menuN, so a gap in the numbering ends the list. Menu
		// and option text are HTML-encoded; count is appended as read, and price goes through
		// NumString2CommaString.
		for (int i = 1; ; i++) {
			String sMenu = ToolsClass.XmlGetValue(sXml, "menu" + i);
			if (sMenu.equals("")) break;
			String sOption = ToolsClass.XmlGetValue(sXml, "option" + i);
			sb.append(TextUtils.htmlEncode(sMenu));
			if (!sOption.equals("")) sb.append(" (").append(TextUtils.htmlEncode(sOption)).append(")");
			sb.append(" x ").append(ToolsClass.XmlGetValue(sXml, "count" + i)).append(" ")
					.append(ToolsClass.NumString2CommaString(ToolsClass.XmlGetValue(sXml, "price" + i))).append("원<br />");
		}
		return sb.toString();
	}
}
