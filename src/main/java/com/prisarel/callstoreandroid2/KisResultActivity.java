/*
 * Runs a card, point or cash-receipt transaction through an external payment app and records the
 * approved result in the server database. On resume it reads a command from the shared XML in
 * GlobalClass.sPayViewTempXml, marks it done and starts the payment app with the transaction
 * fields from that XML. The payment app answers with a broadcast whose HashMap lands in the
 * response field, and processResponse runs the save on AsyncTask's serial executor. Saving
 * branches on callMode, set by the click methods before launch: approvals add history,
 * direct-payment or call-row changes, and cancellations reverse them. Every database write is
 * retried after 1s and then 2s waits before it is logged as an error.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class KisResultActivity extends Activity 
{    
	// KIS 호출 관련 변수
	private String kisMobileAction = "com.kismobile.pay";	
	private String TAG = "KISMOBILE";
	
	/**
	 * Transaction fields filled by setParams from the shared XML just before each launch; they
	 * stay in place afterwards so the save methods can reuse bizNo, storeName and the rest.
	 */
	private String bizNo; 
	private String serialNo; 
	private String downPasswordNo; 
	/**
	 * callMode is set only by the click methods and later decides in _ResultSave whether a pay or
	 * a cancel save runs; when it holds anything else, nothing is saved.
	 */
	private String callType = "";
	private String callMode = "";
	private int amount;
	private String customerTelBusinessNo;
	private String storeName = "";
	private String storeagencyName = "";
	private String authNoForCancel;
	private String authDateForCancel;
	private String localNo;
	
	/**
	 * Result map from the payment app's broadcast; null means there is nothing to process, and
	 * _ProcessResponse clears it once it has handled a result.
	 */
	private HashMap<String, String> response;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		// Stores this instance in a global field before setup so that code elsewhere can reach the
		// running activity.
		GlobalClass.oThisKISResultActivity = this;
		
		super.onCreate(savedInstanceState);        
		setContentView(R.layout.kisresult);
	    setTitle("카드 결제 진행");   
	    
	    init();        
	}    
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// An empty command means no launch is pending, for example on the return from the payment
		// app, so any received response is queued for saving and the screen is left.
		String sCommand = ToolsClass.XmlGetValue(GlobalClass.sPayViewTempXml, "command");
		if (sCommand.equals(""))
		{
			if (response != null) AsyncTask.SERIAL_EXECUTOR.execute(processResponse);
			onBackPressed();
		}
		else
		{
			// Renaming the tag before launching makes the next onResume read an empty command.
			// Without it, returning from the payment app would start the same payment a second
			// time.
			GlobalClass.sPayViewTempXml = GlobalClass.sPayViewTempXml.replace("<command>", "<commanddone>");

			if (sCommand.equals("creditpay"))
			{
				clickCard();
			}
			else if (sCommand.equals("creditcancel"))
			{
				clickCancel();
			}
			else
			{
				onBackPressed();
			}
		}
	}
	
	private void init(){
		// Listens for ACTION_MAIN broadcasts that carry the payment result; it is unregistered in
		// onDestroy, so it only receives results while this activity exists.
		registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_MAIN));
	}
	
    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);

        super.onDestroy();
    }
	
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @SuppressWarnings("unchecked")
		@Override
        public void onReceive(Context context, Intent intent) {
            try
            {
            	// If the extra is missing or is not a map, the exception is swallowed and response
            	// keeps its earlier value. A null value makes _ProcessResponse return at once.
            	response = (HashMap<String, String>) intent.getSerializableExtra("result");
            }
            catch (Exception e)
            {
            }
    	    
        	// Both this receiver and onResume can queue processResponse. The serial executor runs
        	// the queued tasks one after another, and a later run finds response already null and
        	// returns before it saves anything again.
        	AsyncTask.SERIAL_EXECUTOR.execute(processResponse);
        }
    };
    
    // 저장은 재시도 사이에 대기하므로 UI 스레드가 아닌 순차 작업 스레드에서 한 번만 한다
    private Runnable processResponse = new Runnable() {
        @Override
        public void run() {
        	_ProcessResponse();
        }
    };
	
    /**
     * Copies the transaction fields from the shared XML into the fields. It always returns true,
     * so the click methods always go on to launch.
     */
    private boolean setParams() {
    	String buf = GlobalClass.sPayViewTempXml;
    	
    	bizNo = ToolsClass.XmlGetValue(buf, "bno"); 
    	customerTelBusinessNo = ToolsClass.XmlGetValue(buf, "custtelbusinessno");
		
    	String catId = ToolsClass.XmlGetValue(buf, "catid");
		
		// catid holds the terminal serial followed by a 4-character password. For example,
		// "1234567890" gives serialNo "123456" and downPasswordNo "7890". Values shorter than 5
		// characters fall back to fixed defaults.
		if (catId.length() < 5)
		{
	    	serialNo = "1"; // 카드단말 시리얼번호
	    	downPasswordNo = "0000"; // 카드단말 비번	
		}
		else
		{
	    	serialNo = ToolsClass.substring(catId, 0, catId.length() - 4); // 카드단말 시리얼번호
	    	downPasswordNo = ToolsClass.substring(catId, catId.length() - 4); // 카드단말 비번			
		}
    	
    	// The total to charge comes from moneysum, and clickCard, clickCash and clickCancel send
    	// it as amount; clickPoint sends it as point.
    	amount = ToolsClass.ToInt(ToolsClass.XmlGetValue(buf, "moneysum"));
    	storeName = ToolsClass.XmlGetValue(buf, "storename");
    	storeagencyName = ToolsClass.XmlGetValue(buf, "storeagencyname");
    	authNoForCancel = ToolsClass.XmlGetValue(buf, "authnoorg");
    	authDateForCancel = ToolsClass.XmlGetValue(buf, "authdateorg");    	
    	localNo = ToolsClass.XmlGetValue(buf, "localno");    	
    	
    	return true;
    }
    
    /**
     * Shows a modal message with a single confirm button; the dialog cannot be cancelled, so the
     * given listener is the only way out.
     */
    public void alert(String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(KisResultActivity.this);
        dialog.setPositiveButton("확인", onClickListener);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.show();
    }
    
    /**
     * Runs on the serial executor thread. It saves an approved result, then checks connectivity,
     * clears the response and closes the activity. Returning early on null skips the ping and the
     * finish.
     */
    private void _ProcessResponse()
    {
    	// 처리
        try
        {
        	if (response == null) return;
        	
            String sStatus = response.get("outReplyCode");
            String sPayNFt = response.get("inTranAmt");		
            String sTotalPoint = response.get("outTotalPoint");		
            
            // 결제 성공(승인) 결과인 경우만 KIS 코드 테이블로 로그 저장하고, 푸시도 전송
    	    if (sStatus != null && sStatus.equals("0000"))
            {
    	    	// The save method picked by callMode blocks while it retries; after it, a server
    	    	// push and a partial refresh flag tell the rest of the app that data changed.
    	    	_ResultSave(response);
    	    	GlobalClass.RequestServerPush("001", "");
                DataClass.bNeedPartRefreshFlag = true;
            }
            else
            {
            	// A result other than "0000" saves nothing and only runs the check-up clear.
            	KISToolsClass.KISCheckUpClear();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // 응답 수신 시 인터넷 연결 상태 체크
        DataClass.Ping();
        // Connectivity is checked after the save so that a failed network shows as a vibration and
        // message. When online, the check-up clear runs again.
        if (DataClass.GetLastConnectionStatus() == false)
        {
        	ToolsClass.SoundVibration(this);
            ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷이 안되거나 현재 앱의 백그라운드 데이터 사용이 허용이 되어 있지 않습니다. 확인 해주십시오.");
        }     
        else
        {
        	KISToolsClass.KISCheckUpClear();
        }

        // Clearing the response lets a second queued run of processResponse find null and do
        // nothing.
        response = null;
        finish();
    }
    
    private void _ResultSave(HashMap<String, String> response)
    {
    	String sResultCode = response.get("outReplyCode");    	
    	
    	// The two checks exclude each other, so at most one save runs for a result.
    	if (callMode.equalsIgnoreCase("pay"))	_ResultSaveCredit(response);
    	if (callMode.equalsIgnoreCase("cancel"))	_ResultSaveCreditCancel(response);
    }
    
    /**
     * Records an approved card payment. It first checks that no KisCardHistory row exists for this
     * call, auth number and business number, then inserts history and, depending on whether a call
     * id is set, a direct-payment row or updates to the call row.
     */
    private void _ResultSaveCredit(HashMap<String, String> response)
    {
    	String sResultCode = response.get("outReplyCode");    	

    	String sAuthNo = response.get("outAuthNo");    	
    	// Tag-wrapped store and auth details passed to DBLogSave as context whenever a retried
    	// statement finally fails.
    	String sUserInfo = "<storeid>" + GlobalClass.sUserId + "</storeid><storename>" + GlobalClass.sUserName2 + "</storename><authno>" + sAuthNo + "</authno>";
    	
    	// 결과 내역 값 유무 체크
    	String resultCount = "";
    	String sql = "select count(*) from KisCardHistory where " + "sCallIdNoLink = '" + ToolsClass._Sql(GlobalClass.sPayViewCallId) + "' ";
    	sql += "and sAuthNo = '" + ToolsClass._Sql(sAuthNo) + "' ";
    	sql += "and sStoreBusinessNo = '" + ToolsClass._Sql(bizNo) + "'";
    	resultCount = DataClass.DBGetOneValue(sql);
    	// An empty result is treated as a failed query, so the count is retried after 1s and then
    	// 2s. After the third failure the error is logged and the user is warned that the result
    	// may be saved twice.
    	if(resultCount.equals("") == true){
    		ToolsClass.Sleep(1000);

    		resultCount = DataClass.DBGetOneValue(sql);
    		if(resultCount.equals("") == true){
        		ToolsClass.Sleep(2000);
        		
        		resultCount = DataClass.DBGetOneValue(sql);
        		if(resultCount.equals("") == true){
        			DataClass.DBLogSave("상점앱KISCREDITERR", sql, sUserInfo);
        			ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷 연결이 좋지 않아 결과 이중 저장 가능성이 있습니다. 확인해 주십시오.");
        		}
    		}
    	}
    	
    	// This is a string comparison. "0" equals "0", and an empty string from a failed query
    	// compares below it, so both lead to an insert; any count starting with 1 to 9 skips it,
    	// so a duplicate auth is not stored twice.
    	if(resultCount.compareTo("0") <= 0){
    		String sAmount = "0";
    		if (sResultCode.equals("0000"))
    		{
	    		// KisCardHistory 작성
	    		sql = "insert into KisCardHistory (sUserStoreId, sCallIdNoLink, nJobStatus, sResultCode, nTotalMoney, sAuthDate, sAuthNo, sStoreBusinessNo, sCardName, sCardNo, sStoreNameReturned, sTID, sBossName, sStoreTelReturned, sVanName) values ('" + ToolsClass._Sql(GlobalClass.sUserId) + "',";
	    		sql += "'" + ToolsClass._Sql(GlobalClass.sPayViewCallId) + "',";
	    		sql += "1,";
	    		sql += "'" + ToolsClass._Sql(sResultCode) + "',";
	    		// sAmount stays "0" when the amount is empty. Otherwise it is parsed as a long, so
	    		// "15000" is written as the number 15000.
	    		String sTranAmt = String.valueOf(response.get("inTranAmt"));
	    		if (!sTranAmt.equals("")) sAmount = String.valueOf(ToolsClass.ToLong(sTranAmt));
	    		sql += sAmount + ",";
	    		sql += "'" + ToolsClass._Sql(response.get("outAuthDate")) + "',";
	    		sql += "'" + ToolsClass._Sql(response.get("outAuthNo")) + "',";
	    		sql += "'" + ToolsClass._Sql(bizNo) + "',";
	    		sql += "'" + ToolsClass._Sql(response.get("outIssuerName")) + "',";
	    		sql += "'" + ToolsClass._Sql(response.get("outReplyMsg1")) + "',";
	    		sql += "'" + ToolsClass._Sql(storeName) + "'";
	    		sql += ",''";
	    		sql += ",''";		
	    		sql += ",''";
	    		sql += ",'" + ToolsClass._Sql("KIS") + "'";		
	    		sql += ")";
	    		
	    		// DBExecute at or below 0 means no row was written. The insert is tried up to
	    		// three times with 1s and 2s waits before the failure is logged and shown.
	    		if(DataClass.DBExecute(sql) <= 0){
	        		ToolsClass.Sleep(1000);

	        		if(DataClass.DBExecute(sql) <= 0){
	            		ToolsClass.Sleep(2000);
	            		
	            		if(DataClass.DBExecute(sql) <= 0){
	            			DataClass.DBLogSave("상점앱KISCREDITERR", sql, sUserInfo);
	            			ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷 연결이 끊겨 결과 내역 저장이 되지 않았습니다.");
	            		}
	        		}
	    		}
	    				
	    		// An empty call id means a payment made without a call, so it goes to the
	    		// direct-payment table; otherwise the existing call row is updated.
	    		if (GlobalClass.sPayViewCallId.equals(""))
	    		{
	    			// 직접 카드 결제의 경우
	        		sql = "insert into 상점직접카드결제테이블(발생일시, 콜업체명, 접수대리점, 결제결과, 결제금액, 결제카드, 카드승인번호, 직접결제밴종류) values ";
	        		sql += "(GETDATE(),";

	        		sql += "'" + ToolsClass._Sql(GlobalClass.sUserName2) + "',";
	        		sql += "'" + ToolsClass._Sql(GlobalClass.sUserGroup) + "',";		
	        		sql += "1,";

	        		sql += sAmount + ",";
	        		sql += "'" + ToolsClass._Sql(response.get("outIssuerName")) + "',";
	        		sql += String.valueOf(ToolsClass.ToLong(response.get("outAuthNo"))) + ",";
	        		sql += "'KIS'";

	        		sql += ")";
	        		
	        		if(DataClass.DBExecute(sql) <= 0){
	            		ToolsClass.Sleep(1000);

	            		if(DataClass.DBExecute(sql) <= 0){
	                		ToolsClass.Sleep(2000);
	                		
	                		if(DataClass.DBExecute(sql) <= 0){
	                			DataClass.DBLogSave("상점앱KISCREDITERR", sql, sUserInfo);
	                			ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷 연결이 끊겨 결과 내역 저장이 되지 않았습니다.");
	                		}
	            		}
	        		}
	    		}
	    		else
	    		{
	        		// 콜어드밴스의 출처가 카드결제였을 경우, 이전 결제내역에 대해 임시로 입력했던 결제 금여들을 무효화    		
	          		 sql = "update 콜테이블 set 결제결과='',결제금액='' ";
	        		 sql += "where 결제결과 >= '3' ";
	        		 sql += "and 결제결과 <= '4' ";
	        		 // The call id is appended after a literal 0, so id 123 compares 전표번호 with
	        		 // 0123, which is the number 123.
	        		 sql += "and 전표번호 = 0" + GlobalClass.sPayViewCallId;    		
	        		 
	        		 // This update may match no rows when no temporary payment exists, so only a
	        		 // negative result counts as failure here, unlike the inserts that require at
	        		 // least one row.
	        		 if(DataClass.DBExecute(sql) < 0){
	        			 ToolsClass.Sleep(1000);
	        			 
	        			 if(DataClass.DBExecute(sql) < 0){
	        				 ToolsClass.Sleep(2000);
	        				 
	        				 if(DataClass.DBExecute(sql) < 0){
	        					 DataClass.DBLogSave("상점앱KISCREDITERR", sql, sUserInfo);
	        		    		 ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷 연결 상태가 좋지 않습니다"); 				 
	        				 }
	        			 }
	        		 }

	        		 // 그후, 카드 결제가 완료된 결과에 의해 다시 금액을 지정    		 
	        		 sql = "update 콜테이블 set 결제결과=1,결제금액=결제금액 + (" + sAmount + "),";
	        		 sql += "결제카드=결제카드 + '(" + ToolsClass._Sql(response.get("outIssuerName")) + sAmount + ")',";
	        		 sql += "카드승인번호='" + ToolsClass._Sql(response.get("outAuthNo")) + "'";

	        		 sql += ",최종변경비고='SMART(카드결제완료KIS)'";
	        		 sql += ",최종변경시간=getdate()";
	        		 sql += ",카드결제일시 = GETDATE()";

	        		 sql += " where 전표번호 = 0" + GlobalClass.sPayViewCallId;

	        		 if(DataClass.DBExecute(sql) <= 0){
	            		ToolsClass.Sleep(1000);

	            		if(DataClass.DBExecute(sql) <= 0){
	                		ToolsClass.Sleep(2000);
	                		
	                		if(DataClass.DBExecute(sql) <= 0){
	                			DataClass.DBLogSave("상점앱KISCREDITERR", sql, sUserInfo);
	                			ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷 연결이 끊겨 카드 완료 결과 저장이 되지 않았습니다.");
	                		}
	            		}
	        		 }

	        		 // 콜어드밴스의 출처가 카드로 입력되어 있었을 경우, 이 결제 내용에 대한 회전 방식을 현금카드 변경 상점확인 등의 적절한 것으로 자동 변경    		 
	        		 sql = "update 콜테이블 set 결제방식='";
	        		 // The new 결제방식 depends on GlobalClass.CheckCheoinMethod(), and the where
	        		 // clause limits the change to rows whose current method is below '0' or is
	        		 // '현금'.
	        		 sql += GlobalClass.CheckCheoinMethod() ? "현금카드변경" : "현금카드변경상점확인";
	        		 sql += "' ";
	        		 
	        		 
	        		 sql += " where 전표번호 = 0" + GlobalClass.sPayViewCallId;
	        		 sql += " and (결제방식 < '0'" + " or 결제방식='현금')";

	        		 // Zero changed rows is normal when the method was already set, so again only
	        		 // a negative result is retried.
	        		 if(DataClass.DBExecute(sql) < 0){
	        			 ToolsClass.Sleep(1000);

	        			 if(DataClass.DBExecute(sql) < 0){
	        				 ToolsClass.Sleep(2000);

	        				 if(DataClass.DBExecute(sql) < 0){
	        					 DataClass.DBLogSave("상점앱KISCREDITERR", sql, sUserInfo);
	        		    		 ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷 연결 상태가 좋지 않습니다"); 				 
	        				 }
	        			 }
	        		 }
	    		}
    		}
    	}
    }
    
    /**
     * Records an approved cancellation. Nothing happens unless the reply is "0000" and no
     * cancelled (nJobStatus 2) history row already exists for this auth and business number.
     */
    private void _ResultSaveCreditCancel(HashMap<String, String> response)
    {
    	String sResultCode = response.get("outReplyCode");    	
    	String sAuthNo = response.get("outAuthNo");    	
    	
    	if (sResultCode.equals("0000") == false) return;
    	
    	// 결과 내역 값 유무 체크
    	String sUserInfo = "<storeuserid>" + GlobalClass.sUserId + "</storeuserid><storeusername>" + GlobalClass.sUserName2 + "</storeusername><callid>" + sAuthNo + "</callid>";
    	String sql = "select top 1 nJobStatus from KisCardHistory with (nolock) where sAuthNo = '" + ToolsClass._Sql(sAuthNo) + "'";
    	sql += " and sStoreBusinessNo = '" + bizNo.replace("'", "''") + "' ";
    	
    	// The base query is reused with an extra nJobStatus filter, so an empty answer means no
    	// matching row is marked cancelled yet.
    	String sStatus = DataClass.DBGetOneValue(sql + " and nJobStatus = 2");
    	if (sStatus.equals("")) // 없으면
    	{
    		sql = "update KisCardHistory set nJobStatus = 2,sCancelDate='" + ToolsClass._Sql(response.get("outAuthDate")) + "' ";
    		sql += "where sAuthNo = '" + ToolsClass._Sql(sAuthNo) + "'";
    		sql += " and sStoreBusinessNo = '" + bizNo.replace("'", "''") + "'";

            String sIssuerName = response.get("outIssuerName");
    		// Signs are stripped and the amount is negated, so both "15000" and "-15000" become
    		// "-15000". The stored amount is always zero or negative.
    		String sSaveNFt = String.valueOf(ToolsClass.ToLong(response.get("inTranAmt").replace("-", ""))  * (-1L));
    		
    		if (sSaveNFt.equals("")) sSaveNFt = "0";
    		
    		if (GlobalClass.sPayViewCallId.equals("")) // 직접 결제건이면
    		{
    			// The history update and the following statement are joined with semicolons into
    			// one batch, so one DBExecute call and one retry loop cover both.
    			sql += ";";
    			sql += "insert into 상점직접카드결제테이블";
    			sql += "(발생일시, 콜업체명, 접수대리점, 결제결과, 결제금액, 결제카드, 카드승인번호, 직접결제밴종류) ";
    			sql += "values ";
    			sql += "(GETDATE(),";
    			sql += "'" + ToolsClass._Sql(GlobalClass.sUserName2) + "',";
    			sql += "'" + ToolsClass._Sql(GlobalClass.sUserGroup) + "',";		
    			sql += "2,"; // outReplyCode 가 0000 인 경우만 처리함

    			// The direct-payment table gets the positive amount with result 2, so
    			// cancellations are told apart by result rather than by sign.
    			sql += sSaveNFt.replace("-", "") + ",";
    			sql += "'" + ToolsClass._Sql(sIssuerName) + "',";
    			sql += String.valueOf(ToolsClass.ToLong(sAuthNo)) + ",";
    			sql += "'KIS'";
    			sql += ")";
    			
        		if(DataClass.DBExecute(sql) <= 0){
            		ToolsClass.Sleep(1000);

            		if(DataClass.DBExecute(sql) <= 0){
                		ToolsClass.Sleep(2000);
                		
                		if(DataClass.DBExecute(sql) <= 0){
                			DataClass.DBLogSave("상점앱KISCREDITCANCELERR", sql, sUserInfo);
                			ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷 연결이 끊겨 결과 내역 저장이 되지 않았습니다.");
                		}
            		}
        		}
    		}    		
    		else
    		{
    			sql += ";";
    			sql += "update 콜테이블 ";
    			// Adds the negative amount and resets 결제결과 to 0 when the total reaches zero or
    			// below. For example, 15000 plus -15000 gives 0, so 결제결과 becomes 0; 20000 plus
    			// -15000 leaves 1.
    			sql += "set 결제결과 = (case when (결제금액 + (" + sSaveNFt + ")) <= 0 then 0 else 1 end),";
    			sql += "결제금액 = 결제금액 + (" + sSaveNFt + "),";
    			sql += "결제카드 = 결제카드 + '(" + ToolsClass._Sql(sIssuerName) + sSaveNFt + ")'";

				sql += ",최종변경비고='SMART(카드결제취소KIS)'";
				sql += ",최종변경시간=getdate()";
    			
        		sql += " where 전표번호 = 0" + GlobalClass.sPayViewCallId;

        		sql += ";";

        		// Also copies the matching 콜백 row into a new 콜테이블 row that carries the negative
        		// amount and a memo naming the original 전표번호, so the cancellation appears as its
        		// own entry.
        		sql += "insert into 콜테이블 (발생일시, 배정일시, 배정담당, 완료일시, 콜업체명, 목적지, 요금, 수수료, 메모, "; 
        		sql += "결과, 결과처리메모, 대리점명, 대리점코드, 대리점지역, 선불수수료, "; 
        		sql += "접수대리점, 담당전화, 확인요청, 점수, 결제방식, "; 
        		sql += "결제결과, 결제금액, 콜당차감, 결제카드, 목적지경도, "; 
        		sql += "목적지위도, 전표상점지연시간, 전표기사보기, 전표종류, 카드승인번호, "; 
        		sql += "선불여부, 선불콜차감, 최종변경시간, 최종변경비고, 배달거리, "; 
        		sql += "카드결제요청금액, 상점REC, 접수대리점REC, 배정대리점REC, 기사REC, "; 
        		sql += "주문내역, 카드결제일시, 주문전표번호, 전표_구주소, 전표_신주소, "; 
        		sql += "전표_주소사용, 접수그룹, 배정그룹, 메모B) "; 
        		
        		sql += "select GETDATE(), GETDATE(), 배정담당, GETDATE(), 콜업체명,";
        		sql += "'[카드취소(" + ToolsClass._Sql(sIssuerName) + sSaveNFt + ") 원콜발생=' + CONVERT(nvarchar(20), 발생일시, 120) + '] ' + 목적지, 0, 0,";
        		sql += "'원전표번호', 4,";
        		sql += "'SMART기사', 대리점명, 대리점코드, 대리점지역, 0,";
        		sql += "접수대리점, 담당전화, 확인요청, 0, '카드', 1, (" + sSaveNFt + "), 0, '(" + ToolsClass._Sql(sIssuerName) + sSaveNFt + ")',";
        		sql += "목적지경도, 목적지위도, 전표상점지연시간, 전표기사보기, 전표종류, 카드승인번호, 선불여부, 0, getdate(), 'SMART(이전일자카드취소)',";
        		sql += "배달거리, 카드결제요청금액, 상점REC, 접수대리점REC, 배정대리점REC, 기사REC, ";
        		sql += "주문내역, 카드결제일시, 주문전표번호, 전표_구주소, 전표_신주소, ";
        		sql += "전표_주소사용, 접수그룹, 배정그룹, '원전표번호=" + GlobalClass.sPayViewCallId + "' ";
        		sql += "from 콜백 with (nolock) ";
        		
        		sql += "where 전표번호 = 0" + GlobalClass.sPayViewCallId;

        		// The batch is retried only on a negative result, since the copy from 콜백 can
        		// insert zero rows without an error.
        		if(DataClass.DBExecute(sql) < 0){
            		ToolsClass.Sleep(1000);

            		if(DataClass.DBExecute(sql) < 0){
                		ToolsClass.Sleep(2000);
                		
                		if(DataClass.DBExecute(sql) < 0){
                			DataClass.DBLogSave("상점앱KISCREDITCANCELERR", sql, sUserInfo);
                			ToolsClass.MessageBoxAutoClose(GlobalClass.oApplicationContextStore, "인터넷 연결이 끊겨 결과 내역 저장이 되지 않았습니다.");
                		}
            		}
        		}
    		}
    	}    	
    }
	
	/**
	 * Starts a card approval for the XML amount with no tax-free part, no fee and no installment;
	 * the result comes back through the broadcast receiver.
	 */
	public void clickCard(){
		callType = "card";
		callMode = "pay";

		if(setParams()){
	        Intent intent = new Intent(kisMobileAction);

	        // The current time in milliseconds serves as the request's uuid, so each launch
	        // carries a different value.
	        intent.putExtra("uuid", String.valueOf(System.currentTimeMillis()));
	        intent.putExtra("bizNo", bizNo);			
	        intent.putExtra("serialNo", serialNo);			
	        intent.putExtra("downPasswordNo", downPasswordNo);			
	        intent.putExtra("type", callType); 
	        intent.putExtra("mode", callMode); 
	        intent.putExtra("amount", amount); 
	        
	    	intent.putExtra("taxFree", 0);
	    	intent.putExtra("fee", 0);
	    	intent.putExtra("installment", 0);			
	        
	    	// The flags start the payment app in its own fresh task, clearing any earlier instance
	    	// so a stale screen is not reused.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

	        startActivity(intent);
	    }
	}
	
    /**
     * Asks the user to pick one of four point or membership options and then launches the point
     * transaction with the chosen code.
     */
    public void clickPoint(){
    	callType = "point";
    	callMode = "pay";
        if(setParams()){
            CharSequence[] pointTypes = { "OK캐시백", "SKT멤버십", "KT멤버십", "LGU+멤버십" };
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Dialog));

            dialog.setTitle("포인트/멤버십 선택");
            dialog.setItems(pointTypes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int type) {
                    String pointCompany = "ok";

                    // Item 0 keeps the default "ok"; items 1 to 3 map to "skt", "kt" and "lgt" in
                    // dialog order.
                    switch(type){
                        case 1 :
                            pointCompany = "skt";
                            break;
                        case 2 :
                            pointCompany = "kt";
                            break;
                        case 3 :
                            pointCompany = "lgt";
                            break;
                    }

                    Intent intent = new Intent(kisMobileAction);

                    intent.putExtra("uuid", String.valueOf(System.currentTimeMillis()));
                    intent.putExtra("bizNo", bizNo);			
                    intent.putExtra("serialNo", serialNo);			
                    intent.putExtra("downPasswordNo", downPasswordNo);			
                    intent.putExtra("type", callType); // 타입(포인트)
                    intent.putExtra("mode", callMode); // 거래구분
                    intent.putExtra("point", amount);
                    intent.putExtra("pointType", pointCompany);			
                    
                    // localNo is sent only when the XML supplies one, here and in the cash and
                    // cancel launches.
                    if (!localNo.equals("")) intent.putExtra("localNo", localNo);			

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }
	
    /**
     * Asks for the cash-receipt kind, personal (item 0) or business (item 1), and sends the
     * customer phone or business number from the XML as the receipt number.
     */
    public void clickCash(){
    	callType = "cash";
    	callMode = "pay";
        if(setParams()){
            CharSequence[] cashReceiptTypes = { "소비자 소득공제", "사업자 지출증빙" };
            AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Dialog));

            dialog.setTitle("현금영수증 종류선택");
            dialog.setItems(cashReceiptTypes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int type) {
                    String cashReceiptType = "personal";

                    switch(type) {
                        case 0:
                            break;
                        case 1:
                            cashReceiptType = "business";
                            break;
                    }

                    Intent intent = new Intent(kisMobileAction);

                    intent.putExtra("uuid", String.valueOf(System.currentTimeMillis()));
                    intent.putExtra("bizNo", bizNo);

                    if (!localNo.equals("")) intent.putExtra("localNo", localNo);			

                    intent.putExtra("serialNo", serialNo);			
                    intent.putExtra("downPasswordNo", downPasswordNo);			
                    
                    intent.putExtra("type", callType);
                    intent.putExtra("mode", callMode);
                    intent.putExtra("amount", amount);
                    intent.putExtra("taxFree", 0);
                    intent.putExtra("fee", 0);
                    intent.putExtra("cashReceiptType", cashReceiptType);
                    intent.putExtra("cashReceiptNo", customerTelBusinessNo);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }
    
    /**
     * Starts a card cancellation for the original approval number and date from the XML; a missing
     * approval number stops the launch after a message.
     */
    public void clickCancel(){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd", Locale.KOREA);

    	callType = "card";
    	callMode = "cancel";

        if(setParams()){
            String approvalNo = authNoForCancel; // 취소할 카드 승인번호
            String approvalDate = authDateForCancel; // 취소할 카드 승인일자
            
            // An empty original approval date defaults to today in yyMMdd form, so a date in March
            // 2024 on the 5th gives "240305".
            if (approvalDate.equals("")) approvalDate = sdf.format(new Date());
            
            if (approvalNo.equals("")) {
            	GlobalClass.MessageBoxAutoClose("취소 승인번호 미입력");
            	return;
            } 
            
            Intent intent = new Intent(kisMobileAction);

            intent.putExtra("uuid", String.valueOf(System.currentTimeMillis()));
            intent.putExtra("bizNo", bizNo);			
            
            if (!localNo.equals("")) intent.putExtra("localNo", localNo);			
             
            intent.putExtra("serialNo", serialNo);			
            intent.putExtra("downPasswordNo", downPasswordNo);			
    		        
            intent.putExtra("type", callType); 
            intent.putExtra("mode", callMode); 
            intent.putExtra("approvalNo", approvalNo); 
            intent.putExtra("approvalDate", approvalDate); 
            intent.putExtra("amount", amount); 
            
        	intent.putExtra("taxFree", 0);
        	intent.putExtra("fee", 0);
        	intent.putExtra("installment", 0);			
             
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            
            startActivity(intent);
        }
    }

}
