/*
 * Static helpers used by every screen and by the service: tag-string and JSON lookup, string and
 * number formatting, screen and dialog helpers, preferences, device calls and HTTP. Some keep
 * process-wide state: one lock for the flags shared with the service, one lazily made main-thread
 * handler, one wait box, one wake lock, and the set of hosts that SSLConnectClass registers.
 * Toast, dialog and wait-box helpers may be called from any thread because they move to the main
 * thread first. The view and activity helpers must be called on the main thread.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

// 앱 공용 도구 모음 (문자열, 화면, 기기, 네트웍)
public class ToolsClass {

	//////////////////////////////////////////////////////////////// 문자열

	// <tag>값</tag> 의 값, 없으면 "" 혹은 기본값
	public static String XmlGetValue(String sXml, String sTag) {
		// A missing tag or null input gives "".
		return XmlGetValue(sXml, sTag, "");
	}
	public static String XmlGetValue(String sXml, String sTag, String sDefault) {
		if (sXml == null) return sDefault;
		// Only the first plain opening tag counts; "<tag attr>" or nested tags are not matched.
		int iStart = sXml.indexOf("<" + sTag + ">");
		if (iStart < 0) return sDefault;
		// Skips "<", the tag and ">": for "<id>kim</id>" with tag "id", iStart goes from 0 to 4,
		// the close is found at 7 and the result is "kim".
		iStart += sTag.length() + 2;
		// The close is searched from the value's start, so an unclosed tag gives the default.
		int iEnd = sXml.indexOf("</" + sTag + ">", iStart);
		if (iEnd < 0) return sDefault;
		return sXml.substring(iStart, iEnd);
	}
	// <tag>...</tag> 항목을 지운다
	public static String XmlRemoveItem(String sXml, String sTag) {
		// Null gives "".
		if (sXml == null) return "";
		String sOpen = "<" + sTag + ">", sClose = "</" + sTag + ">";
		while (true) {
			int iStart = sXml.indexOf(sOpen);
			if (iStart < 0) break;
			int iEnd = sXml.indexOf(sClose, iStart);
			if (iEnd < 0) break;
			// Cuts the whole element, tags included, and repeats until none is left: removing "a"
			// from "<a>1</a><b>2</b><a>3</a>" leaves "<b>2</b>"; an opening tag with no close ends
			// the loop and stays.
			sXml = sXml.substring(0, iStart) + sXml.substring(iEnd + sClose.length());
		}
		return sXml;
	}

	// 단순 JSON 에서 "key" 의 값 (문자열 혹은 숫자 등), 없으면 기본값
	public static String SimpleJsonGet(String sJson, String sKey, String sDefault) {
		// A flat text search rather than a parser: the first quoted key followed by a colon wins,
		// at any depth.
		if (sJson == null) return sDefault;
		int iPos = sJson.indexOf("\"" + sKey + "\"");
		// A match that is not followed by ':' is a value, so the search moves on: for
		// {"k":"a","a":1} and key "a", the first hit is the value "a" and the second gives "1".
		while (iPos >= 0) {
			// Steps past both quotes around the key.
			int i = iPos + sKey.length() + 2;
			while (i < sJson.length() && Character.isWhitespace(sJson.charAt(i))) i++;
			if (i < sJson.length() && sJson.charAt(i) == ':') {
				i++;
				while (i < sJson.length() && Character.isWhitespace(sJson.charAt(i))) i++;
				// A key at the very end with nothing after its colon gives the default.
				if (i >= sJson.length()) return sDefault;
				if (sJson.charAt(i) == '"') {
					StringBuilder sb = new StringBuilder();
					for (i++; i < sJson.length(); i++) {
						char c = sJson.charAt(i);
						if (c == '"') return sb.toString();
						if (c == '\\' && i + 1 < sJson.length()) {
							char n = sJson.charAt(++i);
							switch (n) {
								case 'n': sb.append('\n'); break;
								case 't': sb.append('\t'); break;
								case 'r': sb.append('\r'); break;
								case 'b': sb.append('\b'); break;
								case 'f': sb.append('\f'); break;
								case 'u':
									// All four hex digits must be present; otherwise the escape
									// adds nothing and the characters after it are read as plain
									// text.
									if (i + 4 < sJson.length()) {
										sb.append((char) Integer.parseInt(sJson.substring(i + 1, i + 5), 16));
										i += 4;
									}
									break;
								default: sb.append(n);
							}
						} else sb.append(c);
					}
					// A string with no closing quote gives the default.
					return sDefault;
				}
				// Bare values run up to the next ',', '}' or ']', so {"n": 12 } gives "12" after
				// the trim, and true stays "true".
				int iEnd = i;
				while (iEnd < sJson.length() && ",}]".indexOf(sJson.charAt(iEnd)) < 0) iEnd++;
				String sValue = sJson.substring(i, iEnd).trim();
				// A literal null counts as absent.
				return sValue.equals("null") ? sDefault : sValue;
			}
			iPos = sJson.indexOf("\"" + sKey + "\"", iPos + 1);
		}
		return sDefault;
	}

	// 시작 문자열과 끝 문자열 사이, 둘 중 하나라도 없으면 ""
	public static String GetBetweenString(String s, String sStart, String sEnd) {
		// Null input or a missing marker gives "": for "a[x]b" with "[" and "]" the result is "x".
		if (s == null) return "";
		int iStart = s.indexOf(sStart);
		if (iStart < 0) return "";
		iStart += sStart.length();
		int iEnd = s.indexOf(sEnd, iStart);
		if (iEnd < 0) return "";
		return s.substring(iStart, iEnd);
	}

	public static String HtmlTagRemove(String s) {
		if (s == null) return "";
		// Removes everything from '<' to the next '>'; a '<' with no '>' after it stays.
		return s.replaceAll("<[^>]*>", "");
	}
	public static String GetDigitOnly(String s) {
		if (s == null) return "";
		// Keeps only 0 to 9: "a1-b2" gives "12".
		return s.replaceAll("[^0-9]", "");
	}
	// 두칸 이상 공백을 한칸으로
	public static String StringRemoveSpace2Trim(String s) {
		if (s == null) return "";
		// Only runs of spaces shrink; tabs and newlines stay.
		return s.replaceAll(" {2,}", " ").trim();
	}

	// 예외 없는 substring (범위를 넘으면 잘라서)
	public static String substring(String s, int iBegin) {
		if (s == null) return "";
		return substring(s, iBegin, s.length());
	}
	public static String substring(String s, int iBegin, int iEnd) {
		if (s == null) return "";
		// Clamps instead of throwing: substring("abc", -2, 6) gives "abc", and a begin at or past
		// the end gives "".
		if (iBegin < 0) iBegin = 0;
		if (iEnd > s.length()) iEnd = s.length();
		if (iBegin >= iEnd) return "";
		return s.substring(iBegin, iEnd);
	}

	// 숫자가 아니면 0
	public static int ToInt(String s) {
		try {
			// Null, blank or non-numeric text and values beyond int range all give 0, since every
			// exception is caught.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
	public static long ToLong(String s) {
		try {
			// The same rule applies for long.
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// 12000 -> "12,000"
	public static String Num2CommaString(long lNum) {
		// Locale.US fixes ',' as the grouping sign whatever the device locale: 12000 gives
		// "12,000" and -1500 gives "-1,500".
		return String.format(Locale.US, "%,d", lNum);
	}
	public static String Num2CommaString(String sNum) {
		return NumString2CommaString(sNum);
	}
	// "12000" -> "12,000", 숫자가 아니면 그대로
	public static String NumString2CommaString(String sNum) {
		try {
			// The input is trimmed first, so " 12000" formats; "12.5" falls back to the input, and
			// null to "".
			return Num2CommaString(Long.parseLong(sNum.trim()));
		} catch (Exception e) {
			return sNum == null ? "" : sNum;
		}
	}

	// 사업자번호 10자리 -> 123-45-67890
	public static String BusinessNoFormat(String sNo) {
		// Separators are dropped before the length check, so "1234567890" and "123 45 67890" both
		// give "123-45-67890"; any other digit count returns the input unchanged.
		String sDigit = GetDigitOnly(sNo);
		if (sDigit.length() != 10) return sNo == null ? "" : sNo;
		return sDigit.substring(0, 3) + "-" + sDigit.substring(3, 5) + "-" + sDigit.substring(5);
	}

	// SQL 문자열 안의 따옴표
	public static String _Sql(String s) {
		if (s == null) return "";
		// Doubles single quotes for an SQL literal: "it's" becomes "it''s", and null becomes "".
		return s.replace("'", "''");
	}

	//////////////////////////////////////////////////////////////// 날짜, 숫자

	public static String MakeDate10String(int iYear, int iMonth, int iDay) {
		// Zero-padded: 5, 3, 7 gives "0005-03-07".
		return String.format(Locale.US, "%04d-%02d-%02d", iYear, iMonth, iDay);
	}
	// 형식 변경, 읽지 못하면 원래 값
	public static String DateFormatChange(String sValue, String sFromFormat, String sToFormat) {
		try {
			// Both patterns use Locale.KOREA; on any parse failure the input comes back unchanged,
			// so ("2359", "HHmm", "HH:mm") gives "23:59" and "x" gives "x".
			return new SimpleDateFormat(sToFormat, Locale.KOREA).format(new SimpleDateFormat(sFromFormat, Locale.KOREA).parse(sValue));
		} catch (Exception e) {
			return sValue;
		}
	}
	public static String GetDateTimeStringNow() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(Calendar.getInstance().getTime());
	}
	public static int GetDateHour() {
		// 0 to 23 in the device time zone.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}
	// 0 ~ iMax
	public static int RandomGetInt(int iMax) {
		// Zero or negative gives 0; otherwise nextInt(iMax + 1) makes iMax itself reachable, so 3
		// gives 0 to 3.
		if (iMax <= 0) return 0;
		return new Random().nextInt(iMax + 1);
	}
	// 백만분의 1도 정수 좌표 -> 도 단위 좌표 (이미 소수면 그대로)
	public static String MapCoord520ToCoord(String sCoord) {
		if (sCoord == null) return "";
		sCoord = sCoord.trim();
		// Blank values and values that already hold a '.' come back as they are.
		if (sCoord.equals("") || sCoord.indexOf('.') >= 0) return sCoord;
		try {
			// BigDecimal shifts exactly, with no float rounding: "127123456" gives "127.123456";
			// text that is not a number comes back unchanged.
			return new java.math.BigDecimal(sCoord).movePointLeft(6).toPlainString();
		} catch (Exception e) {
			return sCoord;
		}
	}

	public static void Sleep(int iMs) {
		try {
			// An interrupt ends the sleep early and is not passed on.
			Thread.sleep(iMs);
		} catch (InterruptedException e) {
		}
	}

	//////////////////////////////////////////////////////////////// 동기화

	private static final ReentrantLock _oSyncLock = new ReentrantLock();
	public static void SyncLock_() {
		// Blocks until the lock is free; it is reentrant, so the same thread may lock again, but
		// every lock needs one matching SyncUnlock_ on the same thread.
		_oSyncLock.lock();
	}
	public static void SyncUnlock_() {
		_oSyncLock.unlock();
	}

	//////////////////////////////////////////////////////////////// 화면

	private static Handler _oMainHandler = null;
	// 메인 쓰레드에서 실행 (이미 메인이면 바로)
	private static void _RunOnMain(Runnable r) {
		// On the main thread the runnable runs inline before this returns; from any other thread
		// it is queued and this returns at once.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
			return;
		}
		// The handler is created on first use from a background thread.
		if (_oMainHandler == null) _oMainHandler = new Handler(Looper.getMainLooper());
		_oMainHandler.post(r);
	}

	public static void MessageBoxAutoClose(final Context context, final String sMessage) {
		// Long duration, callable from any thread.
		_Toast(context, sMessage, Toast.LENGTH_LONG);
	}
	public static void MessageBoxAutoCloseShort(final Context context, final String sMessage) {
		_Toast(context, sMessage, Toast.LENGTH_SHORT);
	}
	private static void _Toast(final Context context, final String sMessage, final int iLength) {
		_RunOnMain(new Runnable() {
			public void run() {
				try {
					// A failure to show is swallowed, so a toast never throws into the caller.
					Toast.makeText(context, sMessage, iLength).show();
				} catch (Exception e) {
				}
			}
		});
	}

	// 확인 버튼 하나 (리스너 없음)
	public static void MessageBoxShow(final Context context, final String sTitle, final String sMessage, final String sButton) {
		_RunOnMain(new Runnable() {
			public void run() {
				// The dialog needs an Activity context; its single button only closes it.
				new AlertDialog.Builder(context).setTitle(sTitle).setMessage(sMessage)
						.setPositiveButton(sButton, null).show();
			}
		});
	}
	// 확인 버튼 하나, 누르면 BUTTON_POSITIVE
	public static void MessageBoxOk(final Context context, final DialogInterface.OnClickListener listener, final String sTitle, final String sMessage, final String sButton) {
		_RunOnMain(new Runnable() {
			public void run() {
				// Not cancelable, so the button is the only way out, and it calls listener with
				// BUTTON_POSITIVE.
				new AlertDialog.Builder(context).setTitle(sTitle).setMessage(sMessage).setCancelable(false)
						.setPositiveButton(sButton, listener).show();
			}
		});
	}
	// 버튼1 = BUTTON_POSITIVE, 버튼2 = BUTTON_NEGATIVE
	public static void MessageBoxSelect12(final Context context, final DialogInterface.OnClickListener listener, final String sTitle, final String sMessage, final String sButton1, final String sButton2) {
		_RunOnMain(new Runnable() {
			public void run() {
				// One listener gets both buttons, told apart by which; back or a tap outside
				// closes the dialog without calling it.
				new AlertDialog.Builder(context).setTitle(sTitle).setMessage(sMessage)
						.setPositiveButton(sButton1, listener).setNegativeButton(sButton2, listener).show();
			}
		});
	}

	// 대기 창 (하나만)
	private static ProgressDialog _oWaitbox = null;
	/**
	 * Opening a wait box always closes the previous one first, so at most one exists; it is
	 * indeterminate and the user cannot cancel it.
	 */
	public static void WaitboxShow(final Context context, final String sTitle, final String sMessage) {
		_RunOnMain(new Runnable() {
			public void run() {
				_WaitboxDismiss();
				try {
					// If showing fails the slot is cleared, so later updates and closes do
					// nothing.
					_oWaitbox = ProgressDialog.show(context, sTitle, sMessage, true, false);
				} catch (Exception e) {
					_oWaitbox = null;
				}
			}
		});
	}
	public static void WaitboxUpdate(final Context context, final String sTitle, final String sMessage) {
		_RunOnMain(new Runnable() {
			public void run() {
				// With no open wait box this does nothing.
				if (_oWaitbox == null) return;
				_oWaitbox.setTitle(sTitle);
				_oWaitbox.setMessage(sMessage);
			}
		});
	}
	public static void WaitboxClose() {
		_RunOnMain(new Runnable() {
			public void run() {
				_WaitboxDismiss();
			}
		});
	}
	private static void _WaitboxDismiss() {
		// An already closed box is fine; a failing dismiss is ignored and the slot is still
		// cleared.
		if (_oWaitbox == null) return;
		try {
			_oWaitbox.dismiss();
		} catch (Exception e) {
		}
		_oWaitbox = null;
	}

	/**
	 * The view is looked up on every call, so this works only after setContentView and only for an
	 * id of a TextView in that layout.
	 */
	public static void TextViewSet(Activity activity, int iId, String sText) {
		((TextView) activity.findViewById(iId)).setText(sText);
	}
	public static String GetEditTextString(Activity activity, int iId) {
		return ((EditText) activity.findViewById(iId)).getText().toString();
	}
	public static String EditTextGetText(Activity activity, int iId) {
		// Same result as GetEditTextString, the text as typed, not trimmed.
		return GetEditTextString(activity, iId);
	}
	public static void EditTextCursorLastPositionSet(EditText et) {
		// Puts the cursor after the last character.
		et.setSelection(et.getText().length());
	}
	public static void KeypadFocusShow(Activity activity, EditText et) {
		et.requestFocus();
		// The window mode keeps the keypad requested on this screen, and showSoftInput opens it
		// now for the focused field.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}
	public static void KeypadHide(Activity activity, EditText et) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 입력칸이 없으면 (대화 상대 목록) 화면의 키패드를 닫는다
		android.view.View v = et != null ? et : activity.getWindow().getDecorView();
		// Hiding needs a window token, which the decor view supplies when no field is passed.
		if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	public static void ButtonBackgroundColorSet(Button button, int iColor) {
		button.setBackgroundColor(iColor);
	}
	public static void ImageViewShowBig(Context context, ImageView iv, int iDrawableId) {
		// Only sets the image; the context argument is not used.
		iv.setImageResource(iDrawableId);
	}

	public static void StartActivityNoAnimation(Activity activity, Intent intent) {
		// The flag and the zero transition together remove the opening animation.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
		activity.overridePendingTransition(0, 0);
	}
	public static void StartActivityAndFinish(Activity activity, Intent intent) {
		StartActivityNoAnimation(activity, intent);
		// The finish comes after the start, so the new screen replaces this one and back does not
		// return here.
		activity.finish();
	}
	// 저장해 둔 화면 닫기 (null 가능)
	public static void CloseActivity(Activity activity) {
		if (activity == null) return;
		// Null is accepted for a screen that was never stored.
		activity.finish();
	}
	public static void ResumeNoAnimation(Activity activity) {
		activity.overridePendingTransition(0, 0);
	}
	public static void EndProgram(Activity activity) {
		// Finishes this activity and the ones below it in the task that share its affinity.
		activity.finishAffinity();
	}

	//////////////////////////////////////////////////////////////// 설정 (SharedPreferences)

	// 파일 이름 = 패키지 이름
	public static String SharedPreferencesGet(Context context, String sKey, String sDefault) {
		// The one-argument form uses the package name as the file name; JobStatusActivity's
		// ".PersistentService" file is a different one.
		return SharedPreferencesGet(context, context.getPackageName(), sKey, sDefault);
	}
	public static String SharedPreferencesGet(Context context, String sName, String sKey, String sDefault) {
		// Only string values are read; a missing key gives sDefault.
		return context.getSharedPreferences(sName, Context.MODE_PRIVATE).getString(sKey, sDefault);
	}
	public static void SharedPreferencesSet(Context context, String sKey, String sValue) {
		SharedPreferencesSet(context, context.getPackageName(), sKey, sValue);
	}
	public static void SharedPreferencesSet(Context context, String sName, String sKey, String sValue) {
		SharedPreferences.Editor editor = context.getSharedPreferences(sName, Context.MODE_PRIVATE).edit();
		editor.putString(sKey, sValue);
		// commit writes before returning, so the value is stored by the time the caller's next
		// line runs; its success result is not checked.
		editor.commit();
	}

	//////////////////////////////////////////////////////////////// 기기, 시스템

	public static String InfoGetPackageName(Context context) {
		return context.getPackageName();
	}
	public static String InfoGetVersionName(Context context) {
		try {
			// Returns "" when the name is unset or the lookup fails.
			String s = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}
	// 설치되어 있지 않으면 0
	public static int InfoGetVersionCode(Context context, String sPackageName) {
		try {
			// The int versionCode; 0 when the package is not installed, which AutoUpdateCheckOnly
			// compares against.
			return context.getPackageManager().getPackageInfo(sPackageName, 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
	public static boolean InfoGetNetworkConncted(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// Any failure counts as no network.
			return ni != null && ni.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
	public static String InfoGetLocalFilePath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
	// 외부 저장소의 다운로드 폴더
	public static String InfoGetExternalStoragePath11() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Created if missing; the result of mkdirs is not checked.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
	public static boolean FileGetExternalStorageWritable() {
		// True only when storage is mounted read-write.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	public static boolean DebugModeCheck(Context context) {
		// True for a debuggable build.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	// 메인 쓰레드 네트웍 허용
	public static void ThreadPolicyAllowMainThreadNetwork() {
		// Lifts every StrictMode thread check on the calling thread, not only the network one.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
	public static void RequestIgnoringBatteryOptimization(Activity activity) {
		try {
			PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			// Nothing is shown when the app is already exempt; any failure is swallowed.
			if (pm.isIgnoringBatteryOptimizations(activity.getPackageName())) return;
			activity.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.getPackageName())));
		} catch (Exception e) {
		}
	}
	// 화면 켜기 (잠시 유지)
	private static PowerManager.WakeLock _oWakeLock = null;
	public static void StayAliveTurnOnDevice(Context context, boolean bOn) {
		try {
			// One wake lock per process, created on first use.
			if (_oWakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				_oWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "callstore:stayalive");
			}
			// On acquires for 10 seconds, after which the lock releases itself; off releases only
			// if it is still held.
			if (bOn) _oWakeLock.acquire(10000);
			else if (_oWakeLock.isHeld()) _oWakeLock.release();
		} catch (Exception e) {
		}
	}
	public static void PlaySound(Context context, int iRawId) {
		try {
			MediaPlayer mp = MediaPlayer.create(context, iRawId);
			// create returns null when the sound cannot be prepared, and nothing plays then.
			if (mp == null) return;
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer m) {
					// Each player frees itself when it finishes, so repeated calls do not pile up
					// players.
					m.release();
				}
			});
			mp.start();
		} catch (Exception e) {
		}
	}
	public static void SoundVibration(Context context) {
		try {
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 500 ms.
			if (v != null) v.vibrate(500);
		} catch (Exception e) {
		}
	}
	// 전화 걸기 화면만 띄운다
	public static void CallDialShowDialScreenOnly(Context context, String sTelNo) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sTelNo));
		// A non-Activity context, such as a service, must start a new task.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	// 음성 입력 (결과는 onActivityResult 요청코드 1000), 지원하지 않으면 false
	public static boolean STTInput(Activity activity, String sPrompt) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, sPrompt);
		// With no speech app installed this returns false without starting anything.
		if (intent.resolveActivity(activity.getPackageManager()) == null) return false;
		try {
			activity.startActivityForResult(intent, 1000);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	// 마켓의 설치 화면
	public static void InstallApkMarket(Context context, String sPackageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + sPackageName));
			// NEW_TASK lets a non-Activity context start it; a missing market app is ignored.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
	public static void UninstallApk(Activity activity, String sPackageName) {
		try {
			// Opens the system uninstall prompt; failures are ignored.
			activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + sPackageName)));
		} catch (Exception e) {
		}
	}

	//////////////////////////////////////////////////////////////// 네트웍

	public static String HttpUrlEncodeUtf8(String s) {
		try {
			// Null input or an encoding failure gives "".
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
	// GET 결과 문자열 (UTF-8), 실패하면 기본값
	public static String HttpGetStringResultUtf8(String sUrl, String sDefault) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(sUrl).openConnection();
			// Five seconds each for connect and read; any failure, including an error status,
			// gives sDefault.
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			con.setRequestMethod("GET");
			return new String(_ReadAll(con.getInputStream()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return sDefault;
		} finally {
			// The connection is dropped whatever the outcome.
			if (con != null) con.disconnect();
		}
	}
	// 끝까지 읽고 닫는다
	static byte[] _ReadAll(InputStream is) throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads to the end of the stream, keeping the whole body in memory.
			for (int n; (n = is.read(buf)) > 0; ) bos.write(buf, 0, n);
			return bos.toByteArray();
		} finally {
			// The stream is closed even when reading fails.
			is.close();
		}
	}
	private static boolean _DownloadFile(String sUrl, String sLocalPath, int iTimeoutMs) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(sUrl).openConnection();
			con.setConnectTimeout(iTimeoutMs);
			con.setReadTimeout(iTimeoutMs);
			// Any status other than 200 gives false without touching the file.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			byte[] data = _ReadAll(con.getInputStream());
			File f = new File(sLocalPath);
			// Missing folders are created, and an existing file is overwritten.
			if (f.getParentFile() != null) f.getParentFile().mkdirs();
			try (OutputStream os = new FileOutputStream(f)) {
				os.write(data);
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (con != null) con.disconnect();
		}
	}

	// 업데이트 서버의 버전 파일이 이 앱의 버전 코드보다 크면 true (받지 못하면 false)
	public static boolean AutoUpdateCheckOnly(Activity activity, String sServerVersionFileUrl, String sServerPackageUrl, String sLocalVersionFilePath, String sLocalPackageStorePath) {
		// A three-second timeout for the small version file.
		if (!_DownloadFile(sServerVersionFileUrl, sLocalVersionFilePath, 3000)) return false;
		try {
			String sVer = new String(Files.readAllBytes(new File(sLocalVersionFilePath).toPath()), StandardCharsets.UTF_8);
			// Every digit is kept and joined, so "ver 45" gives 45 and "1.2" gives 12; 45 against
			// an installed 44 gives true, and an unreadable file gives false.
			int iServerVersion = ToInt(GetDigitOnly(sVer));
			return iServerVersion > InfoGetVersionCode(activity, activity.getPackageName());
		} catch (Exception e) {
			return false;
		}
	}
	// 패키지를 받아 설치 화면을 띄운다. 받지 못하면 false
	public static boolean AutoUpdate(Activity activity, String sServerVersionFileUrl, String sServerPackageUrl, String sLocalVersionFilePath, String sLocalPackageStorePath) {
		// 30 seconds for the package download; a failed download gives false and opens nothing.
		if (!_DownloadFile(sServerPackageUrl, sLocalPackageStorePath, 30000)) return false;
		try {
			// 설치 화면에 파일 경로를 그대로 넘긴다
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(sLocalPackageStorePath)), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// True means the install screen was requested, not that the package was installed.
			activity.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// 콜서버의 https (자체 인증서) 접속. postHttps 한 주소의 호스트는 그 인증서를 받아들인다.
	public static class SSLConnectClass {
		/**
		 * Hosts named by any postHttps call, read by the verifier and the trust manager below; it
		 * is synchronized because calls can come from several threads.
		 */
		private static final Set<String> _setOwnCertHost = Collections.synchronizedSet(new HashSet<String>());
		/**
		 * Marks the one-time install of the process defaults.
		 */
		private static boolean _bInstalled = false;

		/**
		 * Registers the URL's host, then POSTs the body and returns the response as UTF-8; any
		 * failure, including an error status, gives "".
		 */
		public String postHttps(String sUrl, int iConnectTimeoutMs, int iReadTimeoutMs) {
			HttpsURLConnection con = null;
			try {
				URL url = new URL(sUrl);
				_TrustHost(url.getHost());
				con = (HttpsURLConnection) url.openConnection();
				con.setConnectTimeout(iConnectTimeoutMs);
				con.setReadTimeout(iReadTimeoutMs);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "text/json");
				con.setDoOutput(true);
				try (OutputStream os = con.getOutputStream()) {
					// The body is always the fixed text "{}", so anything else the server needs
					// must be in the URL.
					os.write("{}".getBytes(StandardCharsets.UTF_8));
				}
				return new String(_ReadAll(con.getInputStream()), StandardCharsets.UTF_8);
			} catch (Exception e) {
				return "";
			} finally {
				if (con != null) con.disconnect();
			}
		}

		/**
		 * The host is added on every call, but the defaults are built and installed only on the
		 * first; the wrapper holds the platform's default X509 manager from a factory set up with
		 * the default key store.
		 */
		private static synchronized void _TrustHost(String sHost) throws Exception {
			_setOwnCertHost.add(sHost);
			if (_bInstalled) return;
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			X509TrustManager tmDefault = null;
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) tmDefault = (X509TrustManager) tm;
			}
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[] { new _OwnCertTrustManager(tmDefault) }, null);
			// These defaults apply to every HttpsURLConnection opened afterwards in the process,
			// not only to this class's connections.
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
			final HostnameVerifier hvDefault = HttpsURLConnection.getDefaultHostnameVerifier();
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String sHostname, SSLSession session) {
					// A registered host name passes without the usual name check; all others go to
					// the previous default verifier.
					return _setOwnCertHost.contains(sHostname) || hvDefault.verify(sHostname, session);
				}
			});
			_bInstalled = true;
		}

		// 콜서버 호스트면 그 인증서를 받고, 아니면 기본 검사
		private static class _OwnCertTrustManager extends X509ExtendedTrustManager {
			/**
			 * The default manager that every other case is passed to.
			 */
			private final X509TrustManager _tm;
			_OwnCertTrustManager(X509TrustManager tm) {
				_tm = tm;
			}
			private static boolean _Own(String sHost) {
				return sHost != null && _setOwnCertHost.contains(sHost);
			}
			public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
				String sHost = null;
				// The host name comes from the handshake session when one exists.
				if (socket instanceof SSLSocket && ((SSLSocket) socket).getHandshakeSession() != null)
					sHost = ((SSLSocket) socket).getHandshakeSession().getPeerHost();
				// A registered name, or a registered literal address equal to the peer's IP, ends
				// the check without looking at the chain.
				if (_Own(sHost) || (socket != null && socket.getInetAddress() != null && _Own(socket.getInetAddress().getHostAddress()))) return;
				// Otherwise the default check runs, in its socket-aware form when the default
				// manager supports it.
				if (_tm instanceof X509ExtendedTrustManager) ((X509ExtendedTrustManager) _tm).checkServerTrusted(chain, authType, socket);
				else _tm.checkServerTrusted(chain, authType);
			}
			public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
				// The same rule for engine connections, keyed by the engine's peer host.
				if (engine != null && _Own(engine.getPeerHost())) return;
				if (_tm instanceof X509ExtendedTrustManager) ((X509ExtendedTrustManager) _tm).checkServerTrusted(chain, authType, engine);
				else _tm.checkServerTrusted(chain, authType);
			}
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				// With no socket or engine there is no host to compare, so the default check
				// always runs.
				_tm.checkServerTrusted(chain, authType);
			}
			public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
				// Client checks ignore the socket or engine and always use the default
				// two-argument check.
				_tm.checkClientTrusted(chain, authType);
			}
			public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
				_tm.checkClientTrusted(chain, authType);
			}
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				_tm.checkClientTrusted(chain, authType);
			}
			public X509Certificate[] getAcceptedIssuers() {
				return _tm.getAcceptedIssuers();
			}
		}
	}
}
