/*
 * Receives the result from the KICC card payment app and records it. onCreate launches the intent
 * that KICCToolsClass has prepared and waits for the result. onActivityResult first drops replies
 * whose transaction number does not match the one saved at launch. It then copies the extras into
 * fields, and _ResultSave routes approvals and cancellations into KiccCardHistory and the call
 * tables through retrying DB helpers. Every exit clears KICCToolsClass.intentForResult, kills the
 * payment app and finishes. The checkup info is cleared unless the connection is down or saving
 * threw.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// KICC 카드결제앱 결과 처리
public class KiccResultActivity extends Activity {

	/**
	 * Every field starts as "" but is overwritten by getStringExtra, which returns null for an
	 * absent extra, so later code can see null here.
	 */
	private String TRAN_NO = "";			// 거래관리번호
	private String TRAN_TYPE = "";			// 거래구분(credit:신용승인,credit_cancel:신용취소)
	private String CARD_NUM = "";			// 카드번호
	private String CARD_NAME = "";			// 카드명
	private String TOTAL_AMOUNT = "";		// 총거래금액
	private String TAX = "";				// 세액
	private String TIP = "";				// 봉사료
	private String INSTALLMENT = "";		// 할부개월수
	private String RESULT_CODE = "";		// 결과코드
	private String RESULT_MSG = "";			// 결과메시지
	private String APPROVAL_NUM = "";		// 승인번호
	private String APPROVAL_DATE = "";		// 승인일시
	private String ACQUIRER_CODE = "";		// 매입사코드
	private String ACQUIRER_NAME = "";		// 매입사명
	private String ORDER_NUM = "";			// 주문번호
	private String SHOP_TID = "";			// 거래단말기 TID
	private String SHOP_BIZ_NUM = "";		// 거래정보용 가맹점 사업자등록번호
	private String SHOP_NAME = "";			// 거래정보용 가맹점 상호명
	private String SHOP_OWNER = "";			// 거래정보용 가맹점 대표자명
	private String SHOP_ADDRESS = "";		// 거래정보용 가맹점 주소
	private String SHOP_TEL = "";			// 거래정보용 가맹점 전화번호
	private String MERCHANT_NUM = "";		// 가맹점번호
	private String CUSTOMER_CODE = "";		// 사업자/주민번호
	private String ADD_FIELD = "";			// 추가필드
	private String TRAN_SERIALNO = "";		// 거래일련번호
	private String ORG_APPROVAL_NUM = "";	// 원거래 승인번호
	private String APPCALL_TRAN_NO = "";	// 앱콜시 전달받은 거래관리번호
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Publishes this instance through a static in GlobalClass before anything else runs, so
		// other code can reach the activity while the payment app is in front.
		GlobalClass.oThisKICCResultActivity = this;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kiccresult);
		setTitle("카드 결제 진행");
		
		try
		{
			// The intent is built elsewhere and left in a static. If it is null, no payment was
			// set up, so the activity backs out without launching anything.
			if (KICCToolsClass.intentForResult != null)
			{
				// Request code 1 is the only code onActivityResult handles as a KICC reply.
				startActivityForResult(KICCToolsClass.intentForResult, 1);
			}
			else
			{
				onBackPressed();
			}
		}
		catch (Exception ex)
		{
			String sErrorMessage = ex.getMessage();
			// Falls back to a message about the card app not being installed when the exception
			// carries no message, for example when the launch finds no app to receive the intent.
			if (sErrorMessage == null || sErrorMessage.equals("")) sErrorMessage = "카드결제앱이 설치되어 있는지 확인해 주십시오";
			ToolsClass.MessageBoxAutoClose(this, sErrorMessage);
			onBackPressed();
		}
	
	}//onCreate
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 1) // KICC
            {
            	// 앱콜 때 저장해 둔 거래관리번호와 다르면 예전 거래의 응답이므로 처리하지 않는다
            	APPCALL_TRAN_NO = data.getStringExtra("APPCALL_TRAN_NO");
            	// Compares the number saved in SharedPreferences under KICCCHECKUPID +
            	// "appcalltranno" with the one echoed back. A reply to an older call is discarded
            	// after the same cleanup as the normal exit, without saving anything.
            	if (ToolsClass.SharedPreferencesGet(GlobalClass.oApplicationContextStore, KICCToolsClass.KICCCHECKUPID + "appcalltranno", "").equals(APPCALL_TRAN_NO) == false)
            	{
		    		KICCToolsClass.KICCCheckUpClear();
                    KICCToolsClass.intentForResult = null;
                    KICCToolsClass.KillEasyCheckApp(this); // 결제 앱 종료
                    finish();
                    return;
            	}
            	
			    // These values feed the SQL in _ResultSaveCredit and _ResultSaveCreditCancel, so
			    // their extra keys must match what the payment app returns.
			    TRAN_NO = data.getStringExtra("TRAN_NO");				// 거래관리번호
			    TRAN_TYPE = data.getStringExtra("TRAN_TYPE");			// 거래구분(credit:신용승인,credit_cancel:신용취소)
			    CARD_NUM = data.getStringExtra("CARD_NUM");				// 카드번호
			    CARD_NAME = data.getStringExtra("CARD_NAME");			// 카드명
			    TOTAL_AMOUNT = data.getStringExtra("TOTAL_AMOUNT");		// 총거래금액
			    TAX = data.getStringExtra("TAX");						// 세액
			    TIP = data.getStringExtra("TIP");						// 봉사료
			    INSTALLMENT = data.getStringExtra("INSTALLMENT");		// 할부개월수
			    RESULT_CODE = data.getStringExtra("RESULT_CODE");		// 결과코드
			    RESULT_MSG = data.getStringExtra("RESULT_MSG");			// 결과메시지
			    APPROVAL_NUM = data.getStringExtra("APPROVAL_NUM");		// 승인번호
			    APPROVAL_DATE = data.getStringExtra("APPROVAL_DATE");	// 승인일시
			    ACQUIRER_CODE = data.getStringExtra("ACQUIRER_CODE");	// 매입사코드
			    ACQUIRER_NAME = data.getStringExtra("ACQUIRER_NAME");	// 매입사명
			    ORDER_NUM = data.getStringExtra("ORDER_NUM");			// 주문번호
			    SHOP_TID = data.getStringExtra("SHOP_TID");				// 거래단말기 TID
			    SHOP_BIZ_NUM = data.getStringExtra("SHOP_BIZ_NUM");		// 거래정보용 가맹점 사업자등록번호
			    SHOP_NAME = data.getStringExtra("SHOP_NAME");			// 거래정보용 가맹점 상호명
			    SHOP_OWNER = data.getStringExtra("SHOP_OWNER");			// 거래정보용 가맹점 대표자명
			    SHOP_ADDRESS = data.getStringExtra("SHOP_ADDRESS");		// 거래정보용 가맹점 주소
			    SHOP_TEL = data.getStringExtra("SHOP_TEL");				// 거래정보용 가맹점 전화번호
			    MERCHANT_NUM = data.getStringExtra("MERCHANT_NUM");		// 가맹점번호
			    CUSTOMER_CODE = data.getStringExtra("CUSTOMER_CODE");	// 사업자/주민번호
			    ADD_FIELD = data.getStringExtra("ADD_FIELD");			// 추가필드
			    TRAN_SERIALNO = data.getStringExtra("TRAN_SERIALNO");	// 거래일련번호
			    ORG_APPROVAL_NUM = data.getStringExtra("ORG_APPROVAL_NUM");	// 원 승인번호
			    
				// 거래내용 저장(예외가 나면 푸시 없이 체크업 정보를 남겨, 다음 결제 전에 마지막 거래를 다시 받아 저장한다)
				try
				{
					// A null RESULT_CODE, or a null TRAN_TYPE on success, makes the equals calls
					// in _ResultSave throw, which lands in the catch below and is treated as a
					// failed save.
					_ResultSave();
				}
				catch (Exception ex0)
				{
					ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "결제 결과를 저장하지 못했습니다. 다음 결제 전에 다시 확인합니다.");
					KICCToolsClass.intentForResult = null;
					KICCToolsClass.KillEasyCheckApp(this); // 결제 앱 종료
					finish();
					return;
				}
			    
			    // 서버 푸시 요청 후 목록 부분 갱신 표시
			    GlobalClass.RequestServerPush("001", GlobalClass.sPayViewCallId);
			    DataClass.bNeedPartRefreshFlag = true;
            }
        }// Result_OK
        else if (resultCode == RESULT_CANCELED)
	    {
        	// Cancellation is recorded with the local code 9999, and the checkup info is cleared
        	// at once because there is no result to recover.
        	RESULT_CODE = "9999";
        	RESULT_MSG = "취소되었습니다";
        	KICCToolsClass.KICCCheckUpClear();
	    }
		
        // Runs on every path that reaches here, including RESULT_OK with another request code. The
        // ping's outcome decides whether the checkup info survives for a retry.
        DataClass.Ping();
	      
	    if (DataClass.GetLastConnectionStatus() == false) 
	    {
	        ToolsClass.SoundVibration(this); 
	        ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷이 안되거나 현재 앱의 백그라운드 데이터 사용이 허용이 되어 있지 않습니다. 확인 해 주십시오.");
	    }
	    else
	    {
	    	KICCToolsClass.KICCCheckUpClear(); // 연결이 정상이면 체크업 정보 삭제
	    }
	    
	    // Clears the static intent so that a later onCreate cannot relaunch the same payment.
	    KICCToolsClass.intentForResult = null;
	    
	    KICCToolsClass.KillEasyCheckApp(this); // 결제 앱 종료
	    
	    finish();
	}
	
	private void _ResultSave()
	{
		// Both 0000 and 8433 count as success. Any TRAN_TYPE other than credit or credit_cancel is
		// silently ignored on success.
		if (RESULT_CODE.equals("0000") || RESULT_CODE.equals("8433"))
		{
	    	if (TRAN_TYPE.equals("credit"))
		    {
	    		_ResultSaveCredit();
		    }
	
	    	if (TRAN_TYPE.equals("credit_cancel"))
		    {
	    		_ResultSaveCreditCancel();
		    }
		    
		}
		else// 실패
		{
			ToolsClass.SoundVibration(this);
			GlobalClass.MessageBoxAutoClose(RESULT_MSG);
			// On failure the checkup info is cleared, so nothing is retried later.
			KICCToolsClass.KICCCheckUpClear();
		}
	}
	
	/**
	 * Makes up to three attempts, waiting 1 s and then 2 s between them. Because onActivityResult
	 * runs on the main thread, each wait blocks the UI. Returns the last attempt's value.
	 */
	private long _DBExecuteRetry(String sSql) // 0보다 커야 성공
	{
		long lReturn = DataClass.DBExecute(sSql);
		
		if (lReturn <= 0)
		{
			ToolsClass.Sleep(1000);
			lReturn = DataClass.DBExecute(sSql);
			if (lReturn <= 0)
			{
				ToolsClass.Sleep(2000);
				lReturn = DataClass.DBExecute(sSql);
			}
		}
		return lReturn;
	}
	
	/**
	 * Uses the same three-attempt schedule as _DBExecuteRetry but retries only on a negative
	 * value, for updates that may legitimately match no rows.
	 */
	private long _DBExecuteRetryAllowZero(String sSql) // 0건 처리도 성공으로 본다
	{
		long lReturn = DataClass.DBExecute(sSql);
		
		if (lReturn < 0)
		{
			ToolsClass.Sleep(1000);
			lReturn = DataClass.DBExecute(sSql);
			if (lReturn < 0)
			{
				ToolsClass.Sleep(2000);
				lReturn = DataClass.DBExecute(sSql);
			}
		}
		return lReturn;
	}
	
	/**
	 * An empty string is treated as an error, so a query that simply finds nothing also costs
	 * three queries and 3 s of waiting before it returns "".
	 */
	private String _DBGetOneValueRetry(String sSql) // 빈 문자열이 돌아오면 재시도
	{
		String sReturn = DataClass.DBGetOneValue(sSql);
		
		if (sReturn.equals(""))
		{
			ToolsClass.Sleep(1000);
			sReturn = DataClass.DBGetOneValue(sSql);
			if (sReturn.equals(""))
			{
				ToolsClass.Sleep(2000);
				sReturn = DataClass.DBGetOneValue(sSql);
			}
		}
		return sReturn;
	}
	
	private void _ResultSaveCredit()
	{
		// Passed to DBLogSave together with the failing SQL so that a failed write can be traced
		// to the store and approval number.
		String sLogSaveTag = "<storeid>" + GlobalClass.sUserId + "</storeid><storename>" + GlobalClass.sUserName2 + "</storename><authno>" + APPROVAL_NUM + "</authno>";
		
		String sSql = "select count(*) from KiccCardHistory where sCallIdNoLink = '" + ToolsClass._Sql(GlobalClass.sPayViewCallId) + "' ";
        sSql += "and sAuthNo = '"+ToolsClass._Sql(APPROVAL_NUM) + "' ";
        sSql += "and sStoreBusinessNo = '"+ToolsClass._Sql(SHOP_BIZ_NUM) + "'";
		String sResult = _DBGetOneValueRetry(sSql);
		// After three empty results the insert still goes ahead, because "" sorts below "0" in the
		// check below, which is why the warning mentions a possible double save.
		if (sResult.equals("")) // 카드테이블 쿼리에러
		{
			DataClass.DBLogSave("상점앱KICCCREDITERR", sSql, sLogSaveTag);
			ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷 연결이 좋지 않아 결과 이중 저장 가능성이 있습니다. 확인해 주십시오.");
		}
		// String comparison: "0" gives 0 and "" gives a negative value, so both insert, while any
		// count like "1" or "10" is positive and skips the whole save as a duplicate.
		if (sResult.compareTo("0") <= 0)
		{

			sSql = "insert into KiccCardHistory (sUserStoreId, sCallIdNoLink, nJobStatus, sResultCode, nTotalMoney, sAuthDate, sAuthNo, sStoreBusinessNo, sCardName, sCardNo, sStoreNameReturned, sTID, sBossName, sStoreTelReturned, sVanName) values (";
			sSql += "'" + ToolsClass._Sql(GlobalClass.sUserId) + "',";
			sSql += "'" + ToolsClass._Sql(GlobalClass.sPayViewCallId) + "',";
			sSql += "1,";
			sSql += "'" + ToolsClass._Sql(RESULT_CODE) + "',";
			
			String sTotalAmount = TOTAL_AMOUNT;
			if (sTotalAmount == null) sTotalAmount = "";
			// A missing extra or the literal text "null" becomes 0. For example, "15000" passes
			// through ToLong and comes back as 15000, so only a plain number is spliced into the
			// SQL.
			if (sTotalAmount.equals("") || sTotalAmount.equals("null")) sTotalAmount = "0";
			sTotalAmount = String.valueOf(ToolsClass.ToLong(sTotalAmount));
			sSql += sTotalAmount + ",";
			
			sSql += "'" + ToolsClass._Sql(APPROVAL_DATE) + "',";
			sSql += "'" + ToolsClass._Sql(APPROVAL_NUM) + "',";
			sSql += "'" + ToolsClass._Sql(SHOP_BIZ_NUM) + "',";
			sSql += "'" + ToolsClass._Sql(CARD_NAME) + "',";
			sSql += "'" + ToolsClass._Sql(CARD_NUM) + "',";
			sSql += "'" + ToolsClass._Sql(SHOP_NAME) + "',";
			sSql += "'" + ToolsClass._Sql(SHOP_TID) + "',";
			sSql += "'" + ToolsClass._Sql(SHOP_OWNER) + "',";
			sSql += "'" + ToolsClass._Sql(SHOP_TEL) + "',";
			sSql += "'" + ToolsClass._Sql("KICC") + "'";
			sSql += ")";
	    	
			if (_DBExecuteRetry(sSql) <= 0)
			{
				DataClass.DBLogSave("상점앱KICCCREDITERR", sSql, sLogSaveTag);
				ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷 연결이 끊겨 결과 내역 저장이 되지 않았습니다.");
			}
			
			// The return on failure only skips the rest of this method, and onActivityResult still
			// requests the push afterwards.
			if (GlobalClass.sPayViewCallId.equals("")) // 전표 없이 직접 결제한 경우 상점직접카드결제테이블에 기록
			{
		    	sSql = "insert into 상점직접카드결제테이블(발생일시, 콜업체명, 접수대리점, 결제결과, 결제금액, 결제카드, 카드승인번호, 직접결제밴종류) values ";
		        sSql += "(" + "GETDATE()" + ",";
		        sSql += "'" + ToolsClass._Sql(GlobalClass.sUserName2) + "',";
	            sSql += "'" + ToolsClass._Sql(GlobalClass.sUserGroup) + "',";
	            sSql += "1,";
	            sSql += sTotalAmount + ",";
	            sSql += "'" + ToolsClass._Sql(CARD_NAME) + "',";
	            sSql += "'" + ToolsClass._Sql(APPROVAL_NUM) + "',";
	            sSql += "'KICC'";
	            sSql += ")";
	            
	    		if (_DBExecuteRetry(sSql) <= 0)
	    		{
	    			DataClass.DBLogSave("상점앱KICCCREDITERR", sSql, sLogSaveTag);
	    			ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷 연결이 끊겨 결과 내역 저장이 되지 않았습니다.");
	    			return;
	    		}
			}
			else // 전표에 연결된 결제
			{
				// 결제결과 3~4 상태 초기화
				sSql = "update 콜테이블 set 결제결과='',결제금액='' ";
				sSql += "where 결제결과 >= '3' ";
				sSql += "and 결제결과 <= '4' ";
				// The id follows a literal 0, so id 123 produces 전표번호 = 0123.
				sSql += "and 전표번호 = 0"+ GlobalClass.sPayViewCallId;
				if (_DBExecuteRetryAllowZero(sSql) < 0)
	    		{
					DataClass.DBLogSave("상점앱KICCCREDITERR", sSql, sLogSaveTag);
	    			ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷 연결 상태가 좋지 않습니다");
	    		}
				
				// 숫자가 아니거나 8자리를 넘는 금액은 0으로 정리
				sSql = "update 콜테이블 set 결제금액 = (case when len(결제금액) <= 8 and isnumeric(결제금액) = 1 then 결제금액 else '0' end),";
				sSql += "카드결제요청금액 = (case when len(카드결제요청금액) <= 8 and isnumeric(카드결제요청금액) = 1 then 카드결제요청금액 else '0' end) where 전표번호 = 0"+ GlobalClass.sPayViewCallId + " ";
				sSql += "and (결제금액 > '0' or 카드결제요청금액 > '0')";
				sSql += ";";
				
				// 결제결과: 합계가 0 이하면 0, 요청금액 이상이면 1, 그 외 10
				sSql += "update 콜테이블 ";
				// With 결제금액 10000, an amount of 15000 and a request of 25000, the sum of 25000
				// gives 1. A request of 30000 gives 10, and a sum of 0 or less gives 0.
				sSql += "set 결제결과 = (case when (결제금액 + (" + sTotalAmount + ")) <= 0 then 0 when (결제금액 + (" + sTotalAmount + ")) >= 카드결제요청금액 then 1 else 10 end),";
				sSql += "결제금액=결제금액 + (" + sTotalAmount + "),";
				// Appends "(" + CARD_NAME + amount + ")" to the existing 결제카드 text, so repeated
				// payments accumulate entries.
				sSql += "결제카드=결제카드 + '(" +ToolsClass._Sql(CARD_NAME) + sTotalAmount + ")',";
				sSql += "카드승인번호='" + ToolsClass._Sql(APPROVAL_NUM) + "'";
				
				sSql += ",최종변경비고='SMART(카드결제완료KICC)'";
				sSql += ",최종변경시간=getdate()";
				sSql += ",카드결제일시 = GETDATE()";
				sSql += " where 전표번호 = 0"+ GlobalClass.sPayViewCallId;
				if (_DBExecuteRetry(sSql) <= 0)
	    		{
					DataClass.DBLogSave("상점앱KICCCREDITERR", sSql, sLogSaveTag);
	    			ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷 연결이 끊겨 카드 완료 결과 저장이 되지 않았습니다.");
	    		}
				
				// 결제방식
				sSql = "update 콜테이블 set 결제방식='" + (GlobalClass.CheckCheoinMethod() == true ? "현금카드변경" : "현금카드변경상점확인") +"' ";
				sSql += " where 전표번호 = 0"+ GlobalClass.sPayViewCallId;
				sSql += " and (결제방식 < '0' or 결제방식='현금')";
				if (_DBExecuteRetryAllowZero(sSql) < 0)
	    		{
					DataClass.DBLogSave("상점앱KICCCREDITERR", sSql, sLogSaveTag);
	    			ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷 연결 상태가 좋지 않습니다");
	    		}
			}
		}
	}

	private void _ResultSaveCreditCancel()
	{
		if (RESULT_CODE.equals("0000") || RESULT_CODE.equals("8433"))
		{
			String sLogSaveTag = "<storeuserid>" + GlobalClass.sUserId + "</storeuserid><storeusername>" + GlobalClass.sUserName2 + "</storeusername><callid>" + APPROVAL_NUM + "</callid>";

			// When the cancel reply has no original approval number, the cancel's own approval
			// number is used to find the history row.
			if (ORG_APPROVAL_NUM == null || ORG_APPROVAL_NUM.equals(""))
			{
				ORG_APPROVAL_NUM = APPROVAL_NUM;
			}
			
			// 이미 취소 처리된 내역이 있는지 확인
			String sSql = "select top 1 nJobStatus from KiccCardHistory with (nolock) where sAuthNo = '" + ToolsClass._Sql(ORG_APPROVAL_NUM) + "'";
			sSql += " and sStoreBusinessNo = '" + ToolsClass._Sql(SHOP_BIZ_NUM) + "' ";
			sSql += " and nJobStatus = 2";
			String sResult = _DBGetOneValueRetry(sSql);
			// An empty result means no row with nJobStatus 2 was found, or the query failed three
			// times. Either way the cancel is applied. Any returned value means it is already
			// cancelled, and nothing is written.
			if (sResult.equals(""))
			{
				// This update is never executed on its own. It becomes the first statement of the
				// batch built below, so it succeeds or fails together with that batch.
				sSql = "update KiccCardHistory set nJobStatus = 2,sCancelDate='" + ToolsClass._Sql(APPROVAL_DATE) + "' ";
				sSql += "where sAuthNo = '" + ToolsClass._Sql(ORG_APPROVAL_NUM) + "'";
				sSql += " and sStoreBusinessNo = '" + ToolsClass._Sql(SHOP_BIZ_NUM) + "'";
				
				// 취소금액은 음수로 만든다
		        String sTotalAmount = TOTAL_AMOUNT;
				if (sTotalAmount == null) sTotalAmount = "";
				// Strips any sign and then negates, so "15000" and "-15000" both become "-15000".
				// The amount is subtracted when it is added below.
				sTotalAmount = String.valueOf(ToolsClass.ToLong(sTotalAmount.replace("-", "")) * -1L);
				if (sTotalAmount.equals("")) sTotalAmount = "0";
				
				if (GlobalClass.sPayViewCallId.equals("")) // 전표 없이 직접 결제한 경우 상점직접카드결제테이블에 기록
				{
					sSql += ";";
			    	sSql += "insert into 상점직접카드결제테이블";
			        sSql += "(발생일시, 콜업체명, 접수대리점, 결제결과, 결제금액, 결제카드, 카드승인번호, 직접결제밴종류) values ";
			        sSql += "(" + "GETDATE()" + ",";
			        sSql += "'" + ToolsClass._Sql(GlobalClass.sUserName2) + "',";
		            sSql += "'" + ToolsClass._Sql(GlobalClass.sUserGroup) + "',";
		            sSql += "2,";
		            // The direct-payment table stores the amount without its sign and marks the
		            // cancel with 결제결과 2.
		            sSql += sTotalAmount.replace("-", "") + ",";
		            sSql += "'" + ToolsClass._Sql(CARD_NAME) + "',";
		            sSql += "'" + ToolsClass._Sql(ORG_APPROVAL_NUM) + "',";
		            sSql += "'KICC'";
		            sSql += ")";
		            
		            if (_DBExecuteRetry(sSql) <= 0)
		    		{
		            	DataClass.DBLogSave("상점앱KICCCREDITCANCELERR", sSql, sLogSaveTag);
		    			ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷 연결이 끊겨 결과 내역 저장이 되지 않았습니다.");
		    			return;
		    		}
				}
				else // 전표에 연결된 결제
				{
					// 카드히스토리와 콜테이블 모두 취소 반영 - 결제금액에 음수 금액을 더한다
					sSql += ";";
				
					// 숫자가 아니거나 8자리를 넘는 금액은 0으로 정리
					sSql += "update 콜테이블 set 결제금액 = (case when len(결제금액) <= 8 and isnumeric(결제금액) = 1 then 결제금액 else '0' end),";
					sSql += "카드결제요청금액 = (case when len(카드결제요청금액) <= 8 and isnumeric(카드결제요청금액) = 1 then 카드결제요청금액 else '0' end) ";
					sSql += "where 전표번호 = 0"+ GlobalClass.sPayViewCallId + " ";
					sSql += "and (결제금액 > '0' or 카드결제요청금액 > '0')";
					sSql += ";";
		    		
		    		sSql += "update 콜테이블 ";
		    		// With 결제금액 25000 and a cancel of -25000, the sum is 0, so 결제결과 becomes 0. A
		    		// partial cancel to 10000 against a request of 25000 gives 10.
		    		sSql += "set 결제결과 = (case when (결제금액 + (" + sTotalAmount + ")) <= 0 then 0 when (결제금액 + (" + sTotalAmount + ")) >= 카드결제요청금액 then 1 else 10 end),";
					sSql += "결제금액 = 결제금액 + (" + sTotalAmount + "),";
					sSql += "결제카드 = 결제카드 + '(" + ToolsClass._Sql(CARD_NAME) + sTotalAmount + ")'";
					sSql += ",최종변경비고='SMART(카드결제취소KICC)'";
					sSql += ",최종변경시간=getdate()";
					sSql += " where 전표번호 = 0"+ GlobalClass.sPayViewCallId;
					sSql += ";";

					// 원전표를 바탕으로 카드취소 전표를 추가
					sSql += "insert into 콜테이블 (발생일시, 배정일시, 배정담당, 완료일시, 콜업체명, 목적지, 요금, 수수료, 메모, 결과, 결과처리메모, 대리점명, 대리점코드, 대리점지역, 선불수수료,";
					sSql += "접수대리점, 담당전화, 확인요청, 점수, 결제방식, 결제결과, 결제금액, 콜당차감, 결제카드,";
					sSql += "목적지경도, 목적지위도, 전표상점지연시간, 전표기사보기, 전표종류, 카드승인번호, 선불여부, 선불콜차감, 최종변경시간, 최종변경비고,";
					sSql += "배달거리, 카드결제요청금액, 상점REC, 접수대리점REC, 배정대리점REC, 기사REC, 주문내역, 카드결제일시,";
					sSql += "주문전표번호, 전표_구주소, 전표_신주소, 전표_주소사용, 접수그룹, 배정그룹, 메모B) ";
					sSql += "select GETDATE(), GETDATE(), 배정담당, GETDATE(), 콜업체명,";
					// Prefixes the destination with a cancel marker and the original 발생일시 in
					// CONVERT style 120, which is yyyy-mm-dd hh:mi:ss.
					sSql += "'[카드취소(" + ToolsClass._Sql(CARD_NAME) + sTotalAmount + ") 원콜발생=' + CONVERT(nvarchar(20), 발생일시, 120) + '] ' + 목적지, 0, 0,";
					sSql += "'원전표번호', 4,";
					sSql += "'SMART기사', 대리점명, 대리점코드, 대리점지역, 0,";
					sSql += "접수대리점, 담당전화, 확인요청, 0, '카드', 1, (" + sTotalAmount + "), 0, '(" + ToolsClass._Sql(CARD_NAME) + sTotalAmount + ")',";
					sSql += "목적지경도, 목적지위도, 전표상점지연시간, 전표기사보기, 전표종류, 카드승인번호, 선불여부, 0, getdate(), 'SMART(이전일자카드취소)',";
					sSql += "배달거리, 카드결제요청금액, 상점REC, 접수대리점REC, 배정대리점REC, 기사REC, 주문내역, 카드결제일시,";
					sSql += "주문전표번호, 전표_구주소, 전표_신주소, 전표_주소사용, 접수그룹, 배정그룹, '원전표번호=" + GlobalClass.sPayViewCallId + "' ";
					sSql += "from 콜백 with (nolock) ";
					sSql += "where 전표번호 = 0"+ GlobalClass.sPayViewCallId;
					
					// The whole batch, including the history update, is judged by one return
					// value, and only a negative value counts as a failure.
					if (_DBExecuteRetryAllowZero(sSql) < 0)
		    		{
						DataClass.DBLogSave("상점앱KICCCREDITCANCELERR", sSql, sLogSaveTag);
		    			ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷 연결이 끊겨 결과 내역 저장이 되지 않았습니다.");
		    		}
				}

			}

		}

	}
	
}// class
