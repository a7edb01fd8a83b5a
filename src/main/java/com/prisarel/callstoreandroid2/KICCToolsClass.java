package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class KICCToolsClass {
	
	private static String KICCACTIVITYNAME = "kr.co.kicc.ecm.SmartCcmsMain";
	
	private static String KICCPACKAGENAME = "kr.co.kicc.ecm";
	/**
	 * This is compared as a number against the installed version code. A missing app reports 0, so
	 * it fails the check too.
	 */
	private static String KICCAPPVERSIONREQUIRED = "82";

	
	
	private static String MYPACKAGENAME = "";
	//intent 변수
	public static Intent intentForResult = null;
	
	
	
	public static final String KICCCHECKUPID = "kicccheckupxmlstore";		// KICC 연동 오류시 복구를 위한 임시 데이터저장 키값
	
	/**
	 * Any non-empty saved string counts as pending, even one whose bno1 or uid1 is empty.
	 */
	public static boolean KICCCheckUpIsPendingJobExists()	{
		//저장된 xml 데이터(<count>, <bnoN>, <uidN>, <callidN>)를 참조하여 이전에 처리되지 않고 남아있는 카드결제 관련 작업이 있는지 확인한다.
		String sTempSaved = "";
		sTempSaved = ToolsClass.SharedPreferencesGet(GlobalClass.oApplicationContextStore, KICCCHECKUPID, "");//이전에 처리되지 않았던 작업 정보를 불러온다
		if (! sTempSaved.equals(""))	{
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Both keys are cleared together, so the next save starts again at entry 1 with a fresh
	 * app-call number.
	 */
	public static void KICCCheckUpClear()	{//기존 데이터정보들을 모두 클리어한다.
		ToolsClass.SharedPreferencesSet(GlobalClass.oApplicationContextStore, KICCCHECKUPID, "");
		ToolsClass.SharedPreferencesSet(GlobalClass.oApplicationContextStore, KICCCHECKUPID + "appcalltranno", "");
	}
	
	
	//KICC 결제앱에 마지막 거래 결과를 다시 요청한다
	public static boolean PayResultReclaim(Activity oActivity, String sBusinessNo, String sUniqueId, String sName2, String sStoreAgencyName)	{
		GlobalClass.MessageBoxAutoClose("마지막 결제/취소 과정이 정상적으로 종료되지 않았습니다. 확인중입니다");
		ToolsClass.CloseActivity(GlobalClass.oThisKICCResultActivity);
		
		try {
			DataClass.KICCStoreGetVsno(sName2, sStoreAgencyName);
			// Asks the payment app for its last transaction, with amount 0 and an empty call id.
			// This does not add to or clear the pending record. If no unique id is given, one is
			// built from "" + "A" + count.
			_KiccCallForResult(oActivity, "", sUniqueId.equals("") ? _KICCMakeUniqueId("", "A") : sUniqueId, 0, sName2, sStoreAgencyName, "lasttran", "", "", "");
		} catch (Exception e) {
			ToolsClass.MessageBoxAutoClose(oActivity, "결제 시작 도중 문제 발생" + "\n" + e.getMessage());
			return false;
		}
		return true;
	}
	
	//처리되지 않고 남아있는 kicc 작업에 대해 확인해 보고 처리한다
	public static void KICCCheckUpPendingJobDo(Activity oActivity)	{
		String sTempSaved = "";
		sTempSaved = ToolsClass.SharedPreferencesGet(GlobalClass.oApplicationContextStore, KICCCHECKUPID, "");
		if (sTempSaved.equals(""))	return;
		String sBusinessNo = "";
		String sUniqueId = "";
		String s14CallId = "";
		// Only entry 1 is read, even when count is higher; later entries stay in the record. An
		// entry without a business number or unique id is treated as nothing to recover.
		sBusinessNo = ToolsClass.XmlGetValue(sTempSaved, "bno1");
		sUniqueId = ToolsClass.XmlGetValue(sTempSaved, "uid1");
		s14CallId = ToolsClass.XmlGetValue(sTempSaved, "callid1");
		if (sBusinessNo.equals("") || sUniqueId.equals(""))	{//확인할 작업 정보가 없는 상태
			KICCCheckUpClear();
		} else {//결과처리를 해야하는 상태
			GlobalClass.sPayViewBusinessNo = sBusinessNo;
			GlobalClass.sPayViewCallId = s14CallId;
			String sName2 = GlobalClass.sUserName2;
			String sStoreAgencyName = GlobalClass.sUserGroup;
			
			try {
				PayResultReclaim(oActivity, sBusinessNo, sUniqueId, sName2, sStoreAgencyName);
			} catch (Exception e) {}
		}
	}
	
	
	//결제 정보를 xml 로 저장한 뒤 금액입력 화면을 띄운다
	public static void KICCStartCardPayWithMoneyInput(Activity oActivity, String sStoreName, String sStoreAgencyName, String s14CallId, String sCatId, String sBusinessNo, long lPayMoney, String sAdditionalInfo, String sCustTelNo)	{
		String sXml = "";
		sXml = "<storename>" + sStoreName + "</storename>";
		sXml += "<catid>" + sCatId + "</catid>";
		sXml += "<bno>" + sBusinessNo + "</bno>";
		sXml += "<moneysum>" + String.valueOf(lPayMoney) + "</moneysum>";
		sXml += "<storeagencyname>" + sStoreAgencyName + "</storeagencyname>";
		sXml += "<callid>" + s14CallId + "</callid>";
		sXml += "<additionalinfo>" + sAdditionalInfo + "</additionalinfo>";
		sXml += "<custtelno>" + sCustTelNo + "</custtelno>";
		
		// The built XML and the starting amount are left in GlobalClass for the amount-input
		// screen. Nothing is sent to the payment app from here.
		GlobalClass.sPayViewTempXml = sXml;
		GlobalClass.sPayViewStartOrderMoney = String.valueOf(lPayMoney);		//최초 주문금액을 저장해 둔다
		Intent oCallActivity = new Intent(oActivity, KICCCashGetInputActivity.class);
		ToolsClass.StartActivityNoAnimation(oActivity, oCallActivity);
	}
	
	
	//신용결제를 시작한다
	public static boolean KICCPayStart(Activity oActivity, String sBusinessNo, long lPayMoney, String s14CallId, String sName2, String sStoreAgencyName, String sCustTelNo)	{
		ToolsClass.CloseActivity(GlobalClass.oThisKICCResultActivity);
		
		// A pending record blocks every new payment. Recovery is started and false is returned, so
		// the user must retry afterwards.
		if (KICCCheckUpIsPendingJobExists())	{//이전에 처리되지 않았던 작업 정보를 불러온다.
			GlobalClass.MessageBoxAutoClose("이전에 미처리된 카드 작업을 확인중입니다. 잠시후 다시 결제 해 주십시오.");
			KICCCheckUpPendingJobDo(oActivity);
			return false;
		}
		
		try{
			//KICC 연동 승인시작 전에, 현재 단말기에 설치된 카드결제 연동앱이 있는지 여부를 확인한다. 없는경우 마켓 설치화면으로 연결
			if (! KICCAppInstallConfirm(oActivity))	{
				GlobalClass.MessageBoxAutoClose("결제앱이 설치되어 있지 않습니다.");
				return false;
			}
			_PackageNameConfirm(oActivity);
			String sUniqueId = _KICCMakeUniqueId(s14CallId, "A");
			DataClass.KICCStoreGetVsno(sName2, sStoreAgencyName);
			// The record is saved before the app is called, so an interrupted payment can still be
			// recovered. The save also writes the app-call number that _KiccCallForResult reads
			// next, so this order must stay.
			_KICCCheckUpSave(sBusinessNo, sUniqueId, s14CallId);
			_KiccCallForResult(oActivity, s14CallId, sUniqueId, lPayMoney, sName2, sStoreAgencyName, "credit", "", "", sCustTelNo);
		} catch (Exception e) {
			ToolsClass.MessageBoxAutoClose(oActivity, "결제 시작 도중 문제 발생" + "\n" + e.getMessage());
			return false;
		}
		return true;
	}
	
	//신용결제 취소를 시작한다
	public static boolean KICCPayCancelStart(Activity oActivity, String sApprovalNum, String sBusinessNo, String sApprovalDate, String s14CallId, String sName2, String sStoreAgencyName, String sPayMoney, String sCustTelNo)	{
		ToolsClass.CloseActivity(GlobalClass.oThisKICCResultActivity);
		if (KICCCheckUpIsPendingJobExists())	{//이전에 처리되지 않았던 작업 정보를 불러온다.
			GlobalClass.MessageBoxAutoClose("이전에 미처리된 카드 작업을 먼저 완료중입니다. 잠시후 다시 결제 해 주십시오.");
			KICCCheckUpPendingJobDo(oActivity);
			return false;
		}
		
		try{
			if (! KICCAppInstallConfirm(oActivity))	{
				return false;
			}
			_PackageNameConfirm(oActivity);
			String sUniqueId = "";
			
			try {
				// Failures in this block are ignored. The cancel still goes ahead, and sUniqueId
				// may stay empty.
				sUniqueId = _KICCMakeUniqueId(s14CallId, "A");//무조건 신규작성
				DataClass.KICCStoreGetVsno(sName2, sStoreAgencyName);
			} catch (Exception e) {}
			_KICCCheckUpSave(sBusinessNo, sUniqueId, s14CallId);
			_KiccCallForResult(oActivity, s14CallId, sUniqueId, ToolsClass.ToLong(sPayMoney), sName2, sStoreAgencyName, "credit_cancel", sApprovalNum, sApprovalDate, sCustTelNo);
		} catch (Exception e) {
			ToolsClass.MessageBoxAutoClose(oActivity, "결제 시작 도중 문제 발생" + "\n" + e.getMessage());
			return false;
		}
		return true;
	}
		
	//결제 또는 취소 건에 대한 단순 내역 조회
	public static boolean KICCReceiptViewStart(Activity oActivity, String sApprovalNum, String sBusinessNo, String sApprovalDate, String s14CallId, String sName2, String sStoreAgencyName, String sPayMoney, String sCustTelNo)	{
		ToolsClass.CloseActivity(GlobalClass.oThisKICCResultActivity);
		
		try {
			if (KICCCheckUpIsPendingJobExists())	{//이전에 처리되지 않았던 작업 정보를 불러온다.
				GlobalClass.MessageBoxAutoClose("이전에 미처리된 카드 작업을 먼저 완료중입니다. 잠시후 다시 결제 해 주십시오.");
				KICCCheckUpPendingJobDo(oActivity);
				return false;
			}
			if (! KICCAppInstallConfirm(oActivity))	{
				return false;
			}
			_PackageNameConfirm(oActivity);
			// Lookups save no pending record, so an interrupted lookup is never recovered. The
			// request reuses whatever app-call number was saved last.
			String sUniqueId = _KICCMakeUniqueId(s14CallId, "A");//조회시에도 새 고유값을 사용한다
			DataClass.KICCStoreGetVsno(sName2, sStoreAgencyName);
			_KiccCallForResult(oActivity, s14CallId, sUniqueId, ToolsClass.ToLong(sPayMoney), sName2, sStoreAgencyName, "history", sApprovalNum, sApprovalDate, sCustTelNo);
		} catch (Exception e) {
			ToolsClass.MessageBoxAutoClose(oActivity, "내역 보기 시작 도중 문제 발생" + "\n" + e.getMessage());
			return false;
		}
		return true;
	}
	
	
	//KICC 결제앱 호출용 인텐트를 구성하고 결과 처리 화면을 띄운다
	public static void _KiccCallForResult(Activity oActivity, String s14CallId, String sUniqueId, long lPayMoney, String sName2, String sStoreAgencyName, String sTranType, String sApprovalNum, String sApprovalDate, String sCustTelNo)	{
		// This only builds the intent into the static intentForResult and then opens
		// KiccResultActivity. It does not start the payment app itself.
		GlobalClass.sPayViewCallId = s14CallId;
		
		ComponentName cn = new ComponentName(KICCPACKAGENAME, KICCACTIVITYNAME);
		intentForResult = new Intent(Intent.ACTION_MAIN);
		
		String s14AppCallTranNo = ToolsClass.SharedPreferencesGet(GlobalClass.oApplicationContextStore, KICCCHECKUPID + "appcalltranno", "");
		intentForResult.putExtra("APPCALL_TRAN_NO", s14AppCallTranNo);//앱콜 거래번호
		intentForResult.putExtra("TRAN_NO", "1"); // 고정 입력
		intentForResult.putExtra("TRAN_TYPE", sTranType); // 거래구분
		intentForResult.putExtra("TOTAL_AMOUNT", String.valueOf(lPayMoney)); // 금액
		// VAT is taken as one eleventh of a VAT-inclusive total, using integer division that drops
		// the remainder. For example, 11000 gives 1000 and 10000 gives 909.
		intentForResult.putExtra("TAX", String.valueOf((int)(lPayMoney / 11))); //부가세
		intentForResult.putExtra("TIP", "0"); //봉사료
		
		intentForResult.putExtra("RECEIPT_EMAIL", ""); //이메일 전송시 입력
		
		if (sCustTelNo == null)	{
			sCustTelNo = "";
		}
		// Hyphens are removed, so "010-1234-5678" is sent as "01012345678".
		intentForResult.putExtra("RECEIPT_SMS", sCustTelNo.replace("-", "")); //문자전송시 입력
		
		//할부 개월수는 0~10 범위로 제한하고, 범위를 벗어나면 일시불로 처리한다.
		if (GlobalClass.iPayViewStartSplitMonth < 0 || GlobalClass.iPayViewStartSplitMonth > 10)	GlobalClass.iPayViewStartSplitMonth = 1;
		// An out-of-range value overwrites the global, so the reset lasts beyond this call. Both 0
		// and 1 are sent as "0", while 2 to 10 are sent as they are.
		if (GlobalClass.iPayViewStartSplitMonth <= 1)	{//0은 일시불
			intentForResult.putExtra("INSTALLMENT", "0"); //할부개월수 (0: 일시불  2 : 2개월 ...)
		} else {
			intentForResult.putExtra("INSTALLMENT", String.valueOf(GlobalClass.iPayViewStartSplitMonth));
		}
		intentForResult.putExtra("SIGN_FLAG", "Y"); //서명모듈(Y : 서명전자  N : 단말기)
		intentForResult.putExtra("KEYIN_FLAG", "Y"); //키인지원여부(Y : 허용  N : 불가)
		//해당상점에 대한 정보값들을 가져온다.
		String sStoreXml = "";
		// If the store lookup fails, sStoreXml stays "" and the request is still built and sent.
		try {
			sStoreXml = DataClass.KiccGetStoreInfoXml(sName2, sStoreAgencyName);
		} catch (Exception e) {}
		
		// A non-member store only triggers a warning. The payment request still goes ahead.
		if (ToolsClass.XmlGetValue(sStoreXml, "catid").indexOf("미가맹") >= 0)	{
			GlobalClass.MessageBoxAutoClose("카드사미가맹");
		}
		
		intentForResult.putExtra("SHOP_TID", ToolsClass.XmlGetValue(sStoreXml, "catid")); // 가맹점 TID
		intentForResult.putExtra("SHOP_BIZ_NUM", ToolsClass.XmlGetValue(sStoreXml, "businessno")); // 사업자번호
		intentForResult.putExtra("SHOP_NAME", ToolsClass.XmlGetValue(sStoreXml, "storenamepublic")); // 상점명
		intentForResult.putExtra("SHOP_OWNER", ToolsClass.XmlGetValue(sStoreXml, "storeownername")); // 대표자명
		intentForResult.putExtra("SHOP_ADDRESS", ToolsClass.XmlGetValue(sStoreXml, "storeaddress")); // 주소
		intentForResult.putExtra("SHOP_TEL", ToolsClass.XmlGetValue(sStoreXml, "storetel")); // 전화번호
		// The same unique id is sent as both the order number and the customer code.
		intentForResult.putExtra("ORDER_NUM", sUniqueId); // 주문번호(가맹점 거래고유번호)
		intentForResult.putExtra("CUSTOMER_CODE", sUniqueId); // 고객코드
		
		if ("credit_cancel".equals(sTranType) || "p_cash_cancel".equals(sTranType) || "c_cash_cancel".equals(sTranType) || "v_cash_cancel".equals(sTranType)) {
			intentForResult.putExtra("TRAN_SERIALNO", ""); // 거래일련번호
		}
		
		// Cancels and lookups must name the original approval number and date. New payments send
		// neither.
		if ("credit_cancel".equals(sTranType) || "p_cash_cancel".equals(sTranType) || "c_cash_cancel".equals(sTranType)
		|| "v_cash_cancel".equals(sTranType) || "history".equals(sTranType)) {
			intentForResult.putExtra("APPROVAL_NUM", sApprovalNum); //원거래승인번호
			intentForResult.putExtra("APPROVAL_DATE", sApprovalDate); //원거래 날짜
		}
		
		intentForResult.addCategory(Intent.CATEGORY_LAUNCHER);
		intentForResult.setComponent(cn);
		
		ToolsClass.CloseActivity(GlobalClass.oThisKICCResultActivity);
		ToolsClass.StartActivityNoAnimation(oActivity, new Intent(oActivity, KiccResultActivity.class));
	}

	public static String KICCAppGetVersion(Context oContext)	{//현재 모바일 단말기에 설치되어 있는 결제앱의 버전을 반환한다
		int iVersionCode = 0;
		
		iVersionCode = ToolsClass.InfoGetVersionCode(oContext, KICCPACKAGENAME);
		// A version code of 0 or below is treated as not installed.
		if (iVersionCode <= 0)	{
			return "";
		} else {
			return String.valueOf(iVersionCode);
		}
	}
	
	public static void KICCCardAppDown(Context oContext)	{
		ToolsClass.InstallApkMarket(oContext, KICCPACKAGENAME);
	}
	
	
	//결제앱이 설치되어 있지 않거나 버전이 낮으면 오류표시후 결제모듈 설치페이지로 이동시킴
	public static boolean KICCAppInstallConfirm(Context oContext)	{
		String sAppVersion = KICCAppGetVersion(oContext);
		int iAppVersion = sAppVersion.equals("") ? 0 : Integer.parseInt(sAppVersion);
		
		if (iAppVersion < Integer.parseInt(KICCAPPVERSIONREQUIRED))	{//현재 설치되어 있는 앱의 버전이 연동앱 필요버전보다 낮으면
			ToolsClass.MessageBoxAutoClose(oContext, "IC카드 결제앱이 설치되어 있지 않거나 구버젼입니다. 설치화면으로 이동하겠습니다");
			KICCCardAppDown(oContext);
			return false;
		} else {//프로그램을 설치할 필요가 없는 경우...
			return true;
		}
	}
	
	
	private static void _PackageNameConfirm(Context oContext)	{//패키지 이름을 아직 얻지 않았다면 가져온다
		// The package name is fetched once and cached for the rest of the process.
		if (! MYPACKAGENAME.equals(""))	return;
		MYPACKAGENAME = ToolsClass.InfoGetPackageName(oContext);
	}
	
	// 결제 요청용 고유값을 만든다
	private static String _KICCMakeUniqueId(String s14CallId, String sPreString)	{//15글자 이내로 줘야해! 이거 중요..
		String sOrderNumber = "";
		
		int iLastId = 0;
		try {//조회에 실패하면 0 으로 둔다
			iLastId = DataClass.KICCGetListCount(s14CallId);
		} catch (Exception e) {}
		
		// The result is call id, then prefix, then stored count plus one. For example, call id
		// "C123" with a count of 2 gives "C123A3". If the count lookup fails, the suffix is 1. The
		// result is cut to 15 characters.
		sOrderNumber = s14CallId + sPreString;
		
		if (sPreString.equals("A"))	{//신규일때만 이전 거래건수 + 1 을 붙인다
			sOrderNumber += String.valueOf(iLastId + 1);
		}
		return ToolsClass.substring(sOrderNumber, 0, 15);
	}

	//KICC앱 호출전에 이전에 호출했던 작업에 대한 값들을 임시저장한다
	private static void _KICCCheckUpSave(String sBusinessNo, String sUniqueId, String s14CallId)	{
		//기존에 저장된 값들에 추가한다
		
		String sTempSaved = "";
		sTempSaved = ToolsClass.SharedPreferencesGet(GlobalClass.oApplicationContextStore, KICCCHECKUPID, "");//이전에 처리되지 않았던 작업 정보를 불러온다
		
		// This adds entry count+1 and replaces the count tag. A stored count of 1 gives new
		// entries bno2, uid2 and callid2, and count 2.
		int iLength = ToolsClass.ToInt(ToolsClass.XmlGetValue(sTempSaved, "count")) + 1;
		String sLength = String.valueOf(iLength);
		
		String sAdding = "";
		
		sAdding = "";
		sAdding += "<bno" + sLength + ">" + sBusinessNo + "</bno" + sLength + ">";
		sAdding += "<uid" + sLength + ">" + sUniqueId + "</uid" + sLength + ">";
		sAdding += "<callid" + sLength + ">" + s14CallId + "</callid" + sLength + ">";
		
		sTempSaved = ToolsClass.XmlRemoveItem(sTempSaved, "count");
		sTempSaved += "<count>" + String.valueOf(iLength) + "</count>";
		sTempSaved += sAdding;
		
		ToolsClass.SharedPreferencesSet(GlobalClass.oApplicationContextStore, KICCCHECKUPID, sTempSaved);
		
		String sAppcallTranNoCandidate = _GetAppcallTranNoCandidate();
		ToolsClass.SharedPreferencesSet(GlobalClass.oApplicationContextStore, KICCCHECKUPID + "appcalltranno", sAppcallTranNoCandidate);//앱콜트랜번호 업데이트해 놓기
	}
	
	//현재 일시에서 구분자를 뺀 12자리 값을 앱콜 거래번호로 사용한다
	private static String _GetAppcallTranNoCandidate()	{
		String sCandidate = ""; 
		sCandidate = ToolsClass.GetDateTimeStringNow();
		
		sCandidate = sCandidate.replace("-", "");
		sCandidate = sCandidate.replace(":", "");
		sCandidate = sCandidate.replace(" ", "");
		// If the current time is formatted as yyyy-MM-dd HH:mm:ss, stripping leaves yyyyMMddHHmmss
		// and this keeps yyMMddHHmmss. Fewer than 14 characters left after stripping throws
		// StringIndexOutOfBoundsException.
		sCandidate = sCandidate.substring(2, 14);
		return sCandidate;
	}

	//KICC 결제앱 프로세스가 실행중이면 종료한다
	public static void KillEasyCheckApp(Context oContext)	{
		try{
			List<ActivityManager.RunningAppProcessInfo> procInfo =
			((ActivityManager) oContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
			
			if(procInfo !=null){
				for(int i = 0 ; i <procInfo.size(); i++) {
					ActivityManager.RunningAppProcessInfo rinfo = procInfo.get(i);
					// The kill is requested only if the payment app's process is listed. Any
					// exception is ignored.
					if(KICCPACKAGENAME.equals(rinfo.processName)){
						((ActivityManager) oContext.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(KICCPACKAGENAME);
						break;
					}
				}
			}
		} catch (Exception e) {}
	}
	
	
}
