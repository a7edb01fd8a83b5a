/*
 * Runs the login screen: it prepares global state, checks for an app update, asks for runtime
 * permissions and then logs in either by sending the typed id and password to the call server or,
 * when opened by another app with an "xml" extra, by going straight into agency call-registration
 * mode. onCreate picks the mode and layout, _Init wires the button, fills saved credentials and
 * runs the version check, and _LoginProcess does the server round-trip, loads store data and opens
 * the next screen. Shared state lives in GlobalClass static fields that later screens read. Every
 * exit path ends in finish(), because onStop always closes this activity.
 */
package com.prisarel.callstoreandroid2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class LoginActivity extends Activity {
    /**
     * Activity used by the static dialogEndProgram listener, which cannot reach an instance
     * itself; it must be assigned before that dialog is shown, as onCreate and onBackPressed both
     * do.
     */
    private static Activity _oEndProgramActivityStore = null;

    /**
     * These four paths are filled by _CheckVersion and reused unchanged by _MeUpdate, so the
     * update dialog only works after _CheckVersion has run.
     */
    String _sLocalVersionFilePath;
    String _sLocalPackageStorePath;
    String _sServerVersionFileUrl;
    String _sServerPackageUrl;

    /**
     * Raw XML passed in the "xml" intent extra by the calling app; it is null when the extra is
     * absent and empty when no agency request was made.
     */
    private String _sAgencyConnectionXmlStore = "";

    /**
     * Positive button removes the package com.prisarel.callstoreandroid; other buttons do nothing.
     */
    DialogInterface.OnClickListener dialogClickListenerUninstallOldCallMan = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    _UninstallOldCallstore();
                    break;
            }
        }
    };
    /**
     * Positive writes "1" to EndServiceFlag in the preferences file named after the package plus
     * ".PersistentService" and then ends the program; negative clears the flag to an empty string
     * so the service side sees no end request.
     */
    private static DialogInterface.OnClickListener dialogEndProgram = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    ToolsClass.SharedPreferencesSet(_oEndProgramActivityStore, ToolsClass.InfoGetPackageName(_oEndProgramActivityStore)+".PersistentService", "EndServiceFlag", "1");
                    GlobalClass.EndProgram(_oEndProgramActivityStore);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    ToolsClass.SharedPreferencesSet(_oEndProgramActivityStore, ToolsClass.InfoGetPackageName(_oEndProgramActivityStore)+".PersistentService", "EndServiceFlag", "");
                    break;
            }
        }
    };
    /**
     * Only the positive "download" button starts the update; this dialog is raised by
     * _CheckVersion after it has hidden the login button.
     */
    DialogInterface.OnClickListener dialogClickListenerUpdateMe = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    _MeUpdate();
                    break;
            }
        }
    };
    /**
     * Set true at the start of _CheckVersion and left true when an update is required; onCreate
     * reads it to refuse agency login until the app is updated.
     */
    private boolean _bCheckVersionCheckingFlag = false;

    /**
     * Raised by _CheckPermission for every permission that is still missing and lowered only by
     * the delayed runnable posted in onRequestPermissionsResult.
     */
    private boolean _bWaitPermissionGrantFlag = false;

    @Override
    public void onBackPressed() {
        // Stored first so the static end dialog acts on this activity.
        _oEndProgramActivityStore = LoginActivity.this;
        ToolsClass.MessageBoxSelect12(LoginActivity.this, dialogEndProgram, "종료확인", "종료하겠습니까?", "종료", "취소");
    }

    //BackGround TO FORGROUND
    @Override
    public void onStart() {
        super.onStart();
        // A new server port is picked every time the screen comes to the foreground, before any
        // login attempt.
        GlobalClass.ServerRandomPortSet();

        // Agency mode logs in from onCreate, so the auto-login flag is ignored here.
        if (GlobalClass.bAgencyCallRegMode_) return;
            String sAutoLogin = ToolsClass.SharedPreferencesGet(this, "logingoauto", "");
            if (sAutoLogin.equals("1")){
                // The flag is cleared before the login starts, so each "1" triggers only one
                // automatic login; this call runs on the main thread, unlike the button path.
                ToolsClass.SharedPreferencesSet(this, "logingoauto", "");
                _StartJobMainActivity();
            }
    }
    @Override
    public void onResume() {
        // Called before super.onResume(), matching the no-animation transition used elsewhere in
        // this screen.
        ToolsClass.ResumeNoAnimation(this);
        super.onResume();
        GlobalClass.oThisStore = this;

        // Any open database engine is ended while the login screen is visible, and _LoginProcess
        // calls DbInit again after a successful login.
        GlobalClass.EndDbEngine(this);

        /// SYNC ASYNC JOB
        GlobalClass.bEndAsyncJob_Sync = false;
        GlobalClass.bRefreshScreen_Sync = true;
        GlobalClass.bSuspendJob_Sync = false;
        GlobalClass.iSuspendJobNow_Sync = 0;

    }
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // A screen that is not the task root while a user is already logged in was opened on
            // top of another task; without an "xml" payload it closes at once, otherwise the user
            // identity is cleared so the new request logs in fresh.
            boolean bStart = isTaskRoot();

            if (!bStart && !GlobalClass.sUserId.equals("")){
                Intent oIntent = getIntent();
                String sXML = oIntent.getStringExtra("xml");
                if (sXML == null) {
                    sXML = "";
                }
                if (sXML.equals("")){
                    finish();
                    return;
                }

                GlobalClass.sUserId = "";
                GlobalClass.sUserName2 = "";
                GlobalClass.sUserGroup = "";
            }
        }catch (Exception ex){}

        try
        {
            // Writes the map SDK key from GlobalClass into the application's meta-data at run
            // time; a missing package name is ignored.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            String sKakaoApiKeyNative = GlobalClass.KakaoMapApiKey_NATIVE();// 앱 키를 config에 입력한다.

            appInfo.metaData.putString("com.kakao.sdk.AppKey", sKakaoApiKeyNative);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        GlobalClass._oThisLoginActivity2 = this;


        GlobalClass.oApplicationContextStore = getApplicationContext();

        _oEndProgramActivityStore = LoginActivity.this;

        ToolsClass.ThreadPolicyAllowMainThreadNetwork(); //동기화 네트워크

        // If global setup fails, the program ends and nothing else in onCreate runs.
        if (!GlobalClass.GlobalInit(this)){
            ToolsClass.EndProgram(this);
            return;
        }

        /// Agency
        GlobalClass.bAgencyCallRegMode_ = false;
        Intent oIntent = getIntent();
        _sAgencyConnectionXmlStore = oIntent.getStringExtra("xml");
        // Both "callreg" and "destinationchange" read the server ("sip"), store name ("sname") and
        // agency number ("aname"); agency mode is turned on only when AgencyCallRegConnectCheckSet
        // accepts them, and "caller" equal to "w" sets iCalledFromAgency1Worker2 to 2, any other
        // value sets it to 1.
        if (_sAgencyConnectionXmlStore != null && !_sAgencyConnectionXmlStore.equals("")) {
            String strCloseMode = ToolsClass.XmlGetValue(_sAgencyConnectionXmlStore, "mode", "");
            if (strCloseMode.equals("callreg")) {
                String sServerUrl = ToolsClass.XmlGetValue(_sAgencyConnectionXmlStore, "sip", "");
                String sStoreName = ToolsClass.XmlGetValue(_sAgencyConnectionXmlStore, "sname", "");
                String sAgencyNumber = ToolsClass.XmlGetValue(_sAgencyConnectionXmlStore, "aname", "");

                if (GlobalClass.AgencyCallRegConnectCheckSet(sServerUrl, sStoreName, sAgencyNumber)) {
                    GlobalClass.bAgencyCallRegMode_ = true;
                    if (ToolsClass.XmlGetValue(_sAgencyConnectionXmlStore, "caller", "").equals("w")){
                        GlobalClass.iCalledFromAgency1Worker2 = 2;
                    }
                    else {
                        GlobalClass.iCalledFromAgency1Worker2 = 1;
                    }
                    ToolsClass.WaitboxShow(this, "", "상점앱 연결중");
                }
            }
            else if (strCloseMode.equals("destinationchange")){
                String sServerUrl = ToolsClass.XmlGetValue(_sAgencyConnectionXmlStore, "sip", "");
                String sStoreName = ToolsClass.XmlGetValue(_sAgencyConnectionXmlStore, "sname", "");
                String sAgencyNumber = ToolsClass.XmlGetValue(_sAgencyConnectionXmlStore, "aname", "");
                String sCallId = ToolsClass.XmlGetValue(_sAgencyConnectionXmlStore, "callid", "");
                if (GlobalClass.AgencyCallRegConnectCheckSet(sServerUrl, sStoreName, sAgencyNumber)) {
                    GlobalClass.bAgencyCallRegMode_ = true;
                    if (ToolsClass.XmlGetValue(_sAgencyConnectionXmlStore, "caller", "").equals("w")){
                        GlobalClass.iCalledFromAgency1Worker2 = 2;
                    }
                    else {
                        GlobalClass.iCalledFromAgency1Worker2 = 1;
                    }
                    ToolsClass.WaitboxShow(this, "", "상점앱 연결중");
                }
            }
        }
        /// /Agency

        if (GlobalClass.bAgencyCallRegMode_){
            ToolsClass.WaitboxShow(this, "", "");
            setContentView(R.layout.login_wait);
        }
        else{
            setContentView(R.layout.login);

            ImageView oImage = (ImageView)findViewById(R.id.loginlogoimg);
            ToolsClass.ImageViewShowBig(this, oImage, R.drawable.flc);
        }

        GlobalClass.oThisStore = this;

        // _Init must follow setContentView because it looks up the button and text fields in the
        // layout just set.
        _Init();

        // In agency mode a pending update blocks login: _CheckVersion left the flag true, so a
        // notice is shown and no login happens; otherwise login runs at once without the id and
        // password check.
        if (GlobalClass.bAgencyCallRegMode_){
            if (_bCheckVersionCheckingFlag){
                ToolsClass.MessageBoxShow(LoginActivity.this, "알림", "상점앱 업데이트가 필요합니다.\n업데이트후 실행 해 주십시오", "확인");
                return;
            }
            _LoginProcess();
        }
        else{
            // Normal start sets the stored push-allowed flag to "1" and asks for the message
            // check.
            ToolsClass.SharedPreferencesSet(this, "GCMGlobalClassPushAllowedFlag", "1");
            GlobalClass.sGCMGlobalClassPushAllowedFlag = "";
            GlobalClass.bRequestToCheckMessage = true;


            try
            {
                // The device phone number, passed through ToolsClass._Sql, is attached as the
                // Crashlytics "utrace" key; any failure in this step is ignored.
                FirebaseCrashlytics.getInstance().setCustomKey("utrace", ToolsClass._Sql(GlobalClass.GetDevicePhoneNumber(GlobalClass.oApplicationContextStore)));
            }
            catch (Exception ex){
            }

            if (GlobalClass.sCallServerIpDebugMode.equals("") == false) {
                ToolsClass.MessageBoxShow(LoginActivity.this, "디버그", "임시 서버 " + GlobalClass.sCallServerIpDebugMode + " 사용", "확인");
            }

            if (ToolsClass.DebugModeCheck(this)) {
                ToolsClass.MessageBoxShow(LoginActivity.this, "디버그", "디버그 사용", "확인");
            }

            // Permissions are requested only on the normal login path, never in agency mode.
            _CheckPermission();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // The screen never stays in the back stack: as soon as it is hidden it finishes, with the
        // exit animation turned off.
        finish();
        overridePendingTransition(0,0);
    }
    private void _StartJobMainActivity(){
        // The recovery preferences are cleared only after a successful login; a failed login
        // leaves them untouched.
        if (_LoginProcess()) {
            _StartRecoveryService();
        }
    }
    private void _StartRecoveryService(){
        // Clears both the "autologin" and "recoverservice" preferences to empty strings.
        ToolsClass.SharedPreferencesSet(this, "autologin", "");
        ToolsClass.SharedPreferencesSet(this, "recoverservice", "");
    }
    /**
     * Also called after a failed login to restore the button text and enable it again, because the
     * click handler disables it.
     */
    private void _InitButton(){
        Button oButton = (Button)findViewById(R.id.btnLogin);
        oButton.setText(R.string.loginbutton);
        oButton.setEnabled(true);
        oButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.setEnabled(false); // 로그인이 끝날 때까지 다시 누르지 못한다
                // 서버 통신은 화면 쓰레드 밖에서 (서버가 느려도 화면이 멈추지 않게)
                new Thread(new Runnable() {
                    public void run() {
                        // On success the button stays disabled because the next screen replaces
                        // this one; on failure _LoginProcess posts _InitButton back to the main
                        // thread.
                        _StartJobMainActivity();
                    }
                }, "login").start();
            }
        });
    }

    /**
     * Writes the id and password as typed, untrimmed, to the "callstore" preferences; _LoadIdPw
     * reads the same keys back.
     */
    private void _SaveIdPw(){
        String sId;
        String sPw;
        EditText txt = (EditText)findViewById(R.id.txtUserId);
        sId = txt.getText().toString();

        txt = (EditText)findViewById(R.id.txtUserPw);
        sPw = txt.getText().toString();

        ToolsClass.SharedPreferencesSet(this, "callstore", "userid", sId);
        ToolsClass.SharedPreferencesSet(this, "callstore", "userpw", sPw);
    }
    private void _LoadIdPw(){
        String sId;
        String sPw;

        // Missing keys load as empty strings, leaving both fields blank.
        sId = ToolsClass.SharedPreferencesGet(this, "callstore", "userid", "");
        sPw = ToolsClass.SharedPreferencesGet(this, "callstore", "userpw", "");

        EditText txt = (EditText)findViewById(R.id.txtUserId);
        txt.setText(sId);

        txt = (EditText)findViewById(R.id.txtUserPw);
        txt.setText(sPw);
    }
    /**
     * Returns false only when the server never answers with "OK"; every other path, including
     * agency mode, returns true after opening the next screen. In agency mode the credential block
     * is skipped and the identity comes from the earlier agency check.
     */
    private boolean _LoginProcess(){

        if (GlobalClass.bAgencyCallRegMode_ == false){
            // Credentials are saved before the server is contacted, so they are kept even when the
            // login then fails.
            CheckBox chkBox = (CheckBox)findViewById(R.id.chkSaveIdPw);
            boolean bChecked = chkBox.isChecked();
            if (bChecked){
                _SaveIdPw();
            }

            final Button oButton = (Button)findViewById(R.id.btnLogin);
            runOnUiThread(new Runnable() {
                public void run() {
                    oButton.setText(R.string.in_login);
                }
            });

            EditText txt = (EditText)findViewById(R.id.txtUserId); //아이디
            // The id is stored trimmed in GlobalClass before the reply is known, and later steps
            // read it from there.
            GlobalClass.sUserId = txt.getText().toString().trim();
            txt = (EditText)findViewById(R.id.txtUserPw); //암호
            String sUserPw = txt.getText().toString().trim();

            // The request is "[LOGINS]" followed by the id, a slash and the trimmed password.
            String sSendData = "[LOGINS]" + GlobalClass.sUserId + "/" + sUserPw;


            String sRecv = "";

            // The last server that worked is loaded first so the first attempt goes to it.
            GlobalClass.CallServerIpLoadLast(this);

            // 서버 목록을 바꿔가며 로그인 재시도
            for (int ii = 0; ii < GlobalClass._listCallServerIp.size() * 3 + 2;ii++){
                sRecv = GlobalClass.TcpSendRecvCallMan(sSendData);
                if (sRecv.indexOf("OK") >= 0){
                    GlobalClass.CallServerIpSaveCurrent(this);
                    break;
                }
                GlobalClass.ChangeCallServer20121202();
            }
            if (sRecv.indexOf("OK") < 0){
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The failure dialog is skipped if the screen has already finished while
                        // the login was running.
                        if (isFinishing()) return; // 로그인 중에 화면을 떠났다
                        ToolsClass.MessageBoxShow(LoginActivity.this, "로그인", "아이디 혹은 암호가 틀렸습니다", "확인");
                        _InitButton();
                    }
                });
                return false;
            }
        }

        // Store data is loaded in this order after authentication: store name and group, database,
        // store configuration, login log, and call user password.
        GlobalClass.GetStoreNameGroup();

        GlobalClass.DbInit();

        GlobalClass.LoadStoreConfig();

        GlobalClass.LogSave(this, "login", "");

        GlobalClass.oThisStore = this;

        GlobalClass.GetCallUserPw();

        // Normal login saves its status; agency mode instead reads the basic environment values
        // from DataClass.
        if (!GlobalClass.bAgencyCallRegMode_) {
            GlobalClass.LoginStatusSave(this);
        }
        else{
            DataClass.ReadBasicEnvVal();
        }

        // Computed from the user name and group as they stand after the loading calls above.
        GlobalClass._bShowGaNaFlag = DataClass.GetShowGaNaFlag(GlobalClass.sUserName2, GlobalClass.sUserGroup);

        Intent oIntent = null;
        if (!GlobalClass.bAgencyCallRegMode_){
            // A one-shot target page stored in preferences: "cardhistory" opens card history, and
            // "alertmsg" opens the alert screen when an alert message exists and the job status
            // screen otherwise; any other value opens neither. The key is cleared on every normal
            // login whatever it held.
            String sGoPage = ToolsClass.SharedPreferencesGet(this, "logingopage", "");
            if (!sGoPage.equals("")){
                if (sGoPage.equals("cardhistory")){
                    oIntent = new Intent(this, CardHistoryActivity.class);
                }
                else if (sGoPage.equals("alertmsg")){
                    GlobalClass.GetAlertMessage();
                    if (!GlobalClass.sAlertMessageSave.equals("")) {
                        oIntent = new Intent(this, AlertShowActivity.class);
                    } else {
                        oIntent = new Intent(this, JobStatusActivity.class);
                    }
                }
            }
            ToolsClass.SharedPreferencesSet(this, "logingopage", "");
        }

        // With no target page, which is always the case in agency mode, a "destinationchange"
        // request finds the call by its "callid" and starts the destination change for it, and
        // every other mode opens call registration.
        if (oIntent == null) {
            ToolsClass.WaitboxShow(this, "서버접속중", "잠시 기다려 주십시오");

                String strCloseMode = ToolsClass.XmlGetValue(_sAgencyConnectionXmlStore, "mode", "");
                String sCallId = ToolsClass.XmlGetValue(_sAgencyConnectionXmlStore, "callid", "");

                if (strCloseMode.equals("destinationchange")){
                    CallClass oCall = DataClass.GetCallItemFromCallId(sCallId);
                    GlobalClass.ChangeDestinationJobStart(this, oCall);
                }
                else {
                    GlobalClass.ShowCallRegActivity(this);
                }
            return true;
        }

        ToolsClass.StartActivityNoAnimation(this, oIntent);
        return true;
    }
    private void _InitDefaultValue(){
        TextView vTextView = (TextView) findViewById(R.id.callmanver);
        // The shown version is built from the installed package's version name.
        vTextView.setText("FLC 상점 v" + ToolsClass.InfoGetVersionName(this));

        _LoadIdPw();
    }
    private void _UninstallOldCallstore(){
        ToolsClass.UninstallApk(LoginActivity.this, "com.prisarel.callstoreandroid");
    }
    private void _CheckVersion(){
        // Raised before the check so callers see an update as pending while it runs.
        _bCheckVersionCheckingFlag = true;

        // Update files go to internal app storage when external storage is not writable, and
        // otherwise to the path from InfoGetExternalStoragePath11.
        if (ToolsClass.FileGetExternalStorageWritable() == false){
            _sLocalVersionFilePath = ToolsClass.InfoGetLocalFilePath(this) + "/FlcStore.ver";
            _sLocalPackageStorePath = ToolsClass.InfoGetLocalFilePath(this) + "/FlcStore.apk";
        }
        else{
            _sLocalVersionFilePath = ToolsClass.InfoGetExternalStoragePath11() + "/FlcStore.ver";
            _sLocalPackageStorePath = ToolsClass.InfoGetExternalStoragePath11() + "/FlcStore.apk";
        }

        _sServerVersionFileUrl = "http://update.example/app/FlcStore.ver";
        _sServerPackageUrl = "http://update.example/app/FlcStore.apk";

        // When an update is needed, the login button is hidden and the flag stays true; the user
        // can only go on through the update dialog.
        if (ToolsClass.AutoUpdateCheckOnly(this, _sServerVersionFileUrl, _sServerPackageUrl, _sLocalVersionFilePath, _sLocalPackageStorePath)){
            Button oButton = (Button)findViewById(R.id.btnLogin);
            oButton.setVisibility(View.INVISIBLE);

            ToolsClass.MessageBoxOk(this, dialogClickListenerUpdateMe, "프로그램 업데이트", "프로그램 업데이트가 필요합니다.\n다운시 네트웍 상태에 따라 조금 시간이 걸릴 수 있으니 기다려주십시오.", "다운로드 시작");
            return;
        }

        _bCheckVersionCheckingFlag = false;
    }
    private void _MeUpdate(){
        // A progress notice is shown only when AutoUpdate reports that the update started.
        if (ToolsClass.AutoUpdate(this, _sServerVersionFileUrl, _sServerPackageUrl, _sLocalVersionFilePath, _sLocalPackageStorePath)){
            ToolsClass.MessageBoxAutoClose(this, "업데이트 진행중...");
        }
    }
    private void _Init(){
        // The button is wired first, then saved credentials are filled in, then the update check
        // may hide that button again.
        _InitButton();
        _InitDefaultValue();
        _CheckVersion();
    }

    private void _CheckPermission(){
        // Gathers every dangerous permission not yet granted into one list so they are all asked
        // in a single system request with code 0.
        ArrayList<String> listRequestedPermission = new ArrayList<String>();
        boolean bNotGrantedFlag = false;

        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                _bWaitPermissionGrantFlag = true;
                listRequestedPermission.add(Manifest.permission.GET_ACCOUNTS);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                _bWaitPermissionGrantFlag = true;
                listRequestedPermission.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                _bWaitPermissionGrantFlag = true;
                listRequestedPermission.add(Manifest.permission.READ_SMS);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                _bWaitPermissionGrantFlag = true;
                listRequestedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                _bWaitPermissionGrantFlag = true;
                listRequestedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                _bWaitPermissionGrantFlag = true;
                listRequestedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                // A missing fine or coarse location permission sets bNotGrantedFlag, which holds
                // back the background location request below.
                bNotGrantedFlag = true;
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                _bWaitPermissionGrantFlag = true;
                listRequestedPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                bNotGrantedFlag = true;
            }
            // 백그라운드 위치는 일반 위치 권한이 모두 허용된 뒤에만 요청
            if (!bNotGrantedFlag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                _bWaitPermissionGrantFlag = true;
                listRequestedPermission.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                _bWaitPermissionGrantFlag = true;
                listRequestedPermission.add(Manifest.permission.CALL_PHONE);
            }

            // READ_PHONE_NUMBERS is checked only from Android O, where it exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
                    _bWaitPermissionGrantFlag = true;
                    listRequestedPermission.add(Manifest.permission.READ_PHONE_NUMBERS);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11
                try {
                    // isExternalStorageManager is called by reflection; when all-files access is
                    // not granted, the app's own settings page is opened, and if that page cannot
                    // be opened the general all-files settings screen is shown instead.
                    Method method = Environment.class.getMethod("isExternalStorageManager");
                    boolean bExternalStorageManager = (boolean)method.invoke(null);
                    if (bExternalStorageManager == false) {
                        GlobalClass.MessageBoxAutoClose("업데이트 권한필요\n이앱을 찾아서 권한 허용을 해 주십시오");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.addCategory("android.intent.category.DEFAULT");
                                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                                startActivity(intent);
                            } catch (Exception e) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                startActivity(intent);
                            }
                        } else {
                            //below android 11
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                _bWaitPermissionGrantFlag = true;
                                listRequestedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Android 11 Exception
                    e.getMessage();
                }
            }

            // The system dialog is shown only when at least one permission is missing; its result
            // comes back in onRequestPermissionsResult.
            if (_bWaitPermissionGrantFlag) {
                if (listRequestedPermission.size() > 0) {
                    String[] sPermissionsRequestNeed = listRequestedPermission.toArray(new String[listRequestedPermission.size()]);

                    ActivityCompat.requestPermissions(this, sPermissionsRequestNeed, 0);
                }
            }
        }
        catch (Exception ex){}


        // From Android N, if background data is restricted for this app, a notice is shown and the
        // system data-restriction settings for this package are opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            switch (cm.getRestrictBackgroundStatus()){
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                    // 해당 어플리케이션의 백그라운드 데이터통신 옵션이 비허용 상태.
                    GlobalClass.MessageBoxAutoClose("정상적인 사용을 위해 데이터 사용을 다 허용해 주십시오");
                    startActivity(new Intent("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS", Uri.parse("package:" + getPackageName())));
                    break;
            }
        }

        // Runs on every normal start, whatever the permission outcome.
        ToolsClass.RequestIgnoringBatteryOptimization(this);
    }
    /**
     * Static, so the permission result is handled only once per process, even across new instances
     * of this screen.
     */
    private static boolean _bCheckedFlag = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any later result, including the one for the background location request with code 225,
        // returns here without action.
        if (_bCheckedFlag) return;
        _bCheckedFlag = true;

        int iSleepMs = 0;
        // Each warning adds 1500 ms of wait; for example, denied fine location and denied phone
        // calls give 3000 ms before the wait flag is cleared.
        int iMsTime = 1500;
        if (grantResults.length > 0) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                GlobalClass.MessageBoxAutoClose("위치 정보가 있어야 현재 위치를 찾을 수 있습니다. 앱정보에서 권한 [항상 허용]을 해 주십시오");
                iSleepMs += iMsTime;
            }
            else{
                // Background location is asked for separately, only after fine location is granted
                // and only from Android Q.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[] {"android.permission.ACCESS_BACKGROUND_LOCATION"}, 225);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                GlobalClass.MessageBoxAutoClose("백그라운드 위치 정보가 있어야 현재 위치를 찾을 수 있습니다. 앱정보에서 권한 [항상 허용]을 해 주십시오");
                iSleepMs += iMsTime;
            }

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                GlobalClass.MessageBoxAutoClose("전화를 사용할 수 없습니다.\n앱정보 권한에서 전화 허용을 해 주십시오");
                iSleepMs += iMsTime;
            }
        }
        // 안내 메시지 개수만큼 기다린 뒤 (화면 쓰레드는 멈추지 않는다)
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                _bWaitPermissionGrantFlag = false;
            }
        }, iSleepMs);
    }


    /**
     * Does nothing when invoked.
     */
    public void onClickPic(View v){

    }
}
