/*
 * Receives the payment app's callback as a VIEW intent, turns its URL query into a JTNetItemClass,
 * and records the outcome in the JTNetCardHistory table. onResume parses the query once and
 * unpacks the aditInfo tags that JTNetPayToolsClass packed when it launched the request. A failed
 * result only shows the returned message; a successful one goes to JTNetDataResultSave. That
 * method inserts a row for a payment or updates the matching row for a cancellation, opens the
 * receipt through JTNetPayToolsClass.PayShowReceipt and closes the activity. The instance
 * registers itself in GlobalClass so the launching methods can hand it to ToolsClass.CloseActivity
 * before starting a new request.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.net.URLDecoder;

public class JTNetPayResultActivity extends Activity {
	private byte[] ba_returnParam;
	private TextView tv_result;

    /**
     * Holds the parsed result; once set, onResume returns early, so resuming after a dialog or the
     * receipt app never parses or saves the same callback twice.
     */
    private JTNetItemClass oPay = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered first so that JTNetPayToolsClass can reach this instance when a new payment,
		// cancellation or receipt request starts.
		GlobalClass._oThisJTNetPayResultActivity = this;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.jtnetresult);
	}	
	
	@Override
	protected void onResume() {
		super.onResume();

		if(oPay != null) return;
		
		String sCardCash;
		String sSetleSuccesAt;
		String sDelngType;
		String sConfmNo;
		String sConfmDe;
		String sConfmTime;
		String sCardNo;
		String sInstlmtMonth;
		String sIssuCode;
		String sIssuName;
		String sPuchasCode;
		String sPuchasName;
		
		Intent intent = getIntent();
		// Only a VIEW intent carries the callback URL; any other launch leaves oPay null and shows
		// nothing.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			oPay = new JTNetItemClass();
			
			Uri returnUrl = intent.getData();
			
			try{
				sCardCash = returnUrl.getQueryParameter("cardCashSe");
				oPay.setcardCashSe(sCardCash);
				sDelngType = returnUrl.getQueryParameter("delngSe");
				oPay.setdelngSe(sDelngType);
				sSetleSuccesAt = returnUrl.getQueryParameter("setleSuccesAt");
				oPay.setsetleSuccesAt(sSetleSuccesAt);
				String sSetleMssage;
				// The message is read under two spellings: if setleMssage is absent,
				// URLDecoder.decode throws on the null and setleMessage is tried; if both fail,
				// the exception text becomes the message.
				try{
					sSetleMssage = URLDecoder.decode(returnUrl.getQueryParameter("setleMssage"), "UTF-8");
				}catch (Exception e){
					try{
						sSetleMssage = URLDecoder.decode(returnUrl.getQueryParameter("setleMessage"), "UTF-8");
					}catch (Exception e2){
						sSetleMssage = e2.getMessage();
					}
				}
				oPay.setsetleMessage(sSetleMssage);
				
				// Approval fields are read only when setleSuccesAt is "O". CARD also reads the
				// issuer and purchaser codes and decoded names, CASH leaves those empty, and a
				// failure or any other type blanks every field.
				if(sCardCash.equals("CARD")){
					// 신용카드결제
					if(sSetleSuccesAt.equals("O")){
						sConfmNo = returnUrl.getQueryParameter("confmNo");
						sConfmDe = returnUrl.getQueryParameter("confmDe");
						sConfmTime = returnUrl.getQueryParameter("confmTime");
						sCardNo = returnUrl.getQueryParameter("cardNo");
						sInstlmtMonth = returnUrl.getQueryParameter("instlmtMonth");
						sIssuCode = returnUrl.getQueryParameter("issuCmpnyCode");
						sIssuName = URLDecoder.decode(returnUrl.getQueryParameter("issuCmpnyNm"), "UTF-8");
						sPuchasCode = returnUrl.getQueryParameter("puchasCmpnyCode");
						sPuchasName = URLDecoder.decode(returnUrl.getQueryParameter("puchasCmpnyNm"), "UTF-8");
					}else{
						sConfmNo = "";
						sConfmDe = "";
						sConfmTime = "";
						sCardNo = "";
						sInstlmtMonth = "";
						sIssuCode = "";
						sIssuName = "";
						sPuchasCode = "";
						sPuchasName = "";
					}
				}else if(sCardCash.equals("CASH")){
					// 현금결제
					if(sSetleSuccesAt.equals("O")){
						sConfmNo = returnUrl.getQueryParameter("confmNo");
						sConfmDe = returnUrl.getQueryParameter("confmDe");
						sConfmTime = returnUrl.getQueryParameter("confmTime");
						sCardNo = returnUrl.getQueryParameter("cardNo");
						sInstlmtMonth = returnUrl.getQueryParameter("instlmtMonth");
						sIssuCode = "";
						sIssuName = "";
						sPuchasCode = "";
						sPuchasName = "";
					}else{
						sConfmNo = "";
						sConfmDe = "";
						sConfmTime = "";
						sCardNo = "";
						sInstlmtMonth = "";
						sIssuCode = "";
						sIssuName = "";
						sPuchasCode = "";
						sPuchasName = "";
					}
				}else{
					sConfmNo = "";
					sConfmDe = "";
					sConfmTime = "";
					sCardNo = "";
					sInstlmtMonth = "";
					sIssuCode = "";
					sIssuName = "";
					sPuchasCode = "";
					sPuchasName = "";
				}
				// aditInfo comes back as the URL-encoded tag string that the launching call built,
				// so it is decoded before its tags are read.
				String sAditInfo = URLDecoder.decode(returnUrl.getQueryParameter("aditInfo"), "UTF-8");
				
				/*
				sDelngType : 1 => 결제 / 0 => 취소
				sSetleSuccesAt : 결제/취소성공여부 => O : 성공
				*/
				oPay.setaditInfo(sAditInfo);
				oPay.setconfmNo(sConfmNo);
				oPay.setconfmDe(sConfmDe);
				oPay.setconfmTime(sConfmTime);
				oPay.setcardNo(sCardNo);
				oPay.setinstlmtMonth(sInstlmtMonth);
				oPay.setissuCmpnyCode(sIssuCode);
				oPay.setissuCmpnyNm(sIssuName);
				oPay.setpuchasCmpnyCode(sPuchasCode);
				oPay.setpuchasCmpnyNm(sPuchasName);
				
				// These are the tags appended by JTNetStartCardPay and JTNetStartCardPayCancel;
				// oriauthdate is added only by the cancel request.
				String sMoneySum = ToolsClass.XmlGetValue(sAditInfo, "money");
				String sCallId = ToolsClass.XmlGetValue(sAditInfo, "callid");
				String sBusinessNum = ToolsClass.XmlGetValue(sAditInfo, "bno");
				String sStoreName = ToolsClass.XmlGetValue(sAditInfo, "storename");
				String sOriAuthDate = ToolsClass.XmlGetValue(sAditInfo, "oriauthdate");
				String sTrmnlNo = ToolsClass.XmlGetValue(sAditInfo, "trmnlno");
				// Falls back to a catid tag when trmnlno yields an empty string.
				if(sTrmnlNo.equals("")) sTrmnlNo = ToolsClass.XmlGetValue(sAditInfo, "catid");

				oPay.setMoneySum(sMoneySum);
				oPay.setCallIdNoLink(sCallId);
				oPay.setBusinessNum(sBusinessNum);
				oPay.setStoreName(sStoreName);
				oPay.setOriAuthDate(sOriAuthDate);
				oPay.setTrmnlNo(sTrmnlNo);

				// A failure only reports the returned message; the dialog's buttons then leave the
				// activity without touching the table.
				if(!oPay.getsetleSuccesAt().equals("O")){
					ToolsClass.MessageBoxOk(this, dialogClickListenerOkClose, "알림", oPay.getsetleMessage(), "확인");
				}else{
					JTNetDataResultSave(oPay);
				}
				
			}catch (Exception e){
				String sMessage = e.toString();
				ToolsClass.MessageBoxOk(this, dialogClickListenerOkClose, "확인", sMessage, "닫기");
			}
		}
	}
	
    /**
     * Positive and negative buttons both leave through onBackPressed, which also finishes the
     * activity; a neutral button leaves it open.
     */
    DialogInterface.OnClickListener dialogClickListenerOkClose = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                // Yes button clicked
            	onBackPressed();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // No button clicked
            	onBackPressed();
            	break;
            case DialogInterface.BUTTON_NEUTRAL:
            	break;
            }
        }
    };

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		
		finish();
	}
	
	/**
	 * delngSe "1" inserts a new history row, "0" updates the row of the original approval, and any
	 * other value returns without a message or closing. On success the refresh flag is set and the
	 * receipt app is opened before the auto-closing message and onBackPressed end this activity.
	 */
	private void JTNetDataResultSave(JTNetItemClass oPay){
		String sMessage = "";
		int nActionType;
		
		if(oPay.getdelngSe().equals("1")){
			// 결제
			sMessage = "결제 ";
			JTNetDataResultSaveL21(oPay);
			oPay.getconfmDe();
			nActionType = 0;
		}else if(oPay.getdelngSe().equals("0")){
			// 결제취소
			sMessage = "결제취소 ";
			JTNetDataResultSaveL22(oPay);
			oPay.getconfmDe();
			nActionType = 1;
		} else {
			return;
		}
		if(oPay.getsetleSuccesAt().equals("O")){
			sMessage = sMessage + "성공";
			DataClass.bNeedPartRefreshFlag = true;
			// 영수증 출력
			JTNetPayToolsClass.PayShowReceipt(this, oPay.getconfmNo(), nActionType, oPay);
		}else{
			sMessage = sMessage + "실패";
			ToolsClass.MessageBoxAutoClose(this, sMessage + "\n" + "취소의 경우에는 이미 취소되었을 수 있으니 거래내역확인 바랍니다" );
		}
		GlobalClass.MessageBoxAutoClose(sMessage);
		this.onBackPressed();

	}

	private void JTNetDataResultSaveL21(JTNetItemClass oPay){
		DataClass.DBExecute(JTNetDataResultSaveL21MakeSql(oPay));
	}
	private void JTNetDataResultSaveL22(JTNetItemClass oPay){
		DataClass.DBExecute(JTNetDataResultSaveL22MakeSql(oPay));
	}

	// Doubles single quotes so the value can be placed inside an SQL string literal
	private static String SqlEscape(String sValue){
		if(sValue == null) return null;
		return sValue.replace("'", "''");
	}
	
	/**
	 * Marks the original approval as cancelled (nJobStatus 2) and sets sCancelDate to "20"
	 * followed by confmDe and confmTime. The row is matched on approval number, hyphen-free
	 * business and terminal numbers, and an sAuthDate prefix of "20" plus oriauthdate, so the
	 * cancel request must have carried oriauthdate in aditInfo.
	 */
	private String JTNetDataResultSaveL22MakeSql(JTNetItemClass oPay){
		if(!oPay.getsetleSuccesAt().equals("O")) return "";
		
		String sSql="update JTNetCardHistory set ";
		sSql = sSql + "nJobStatus = 2,";
		sSql = sSql + "sCancelDate='20" + SqlEscape(oPay.getconfmDe()) + SqlEscape(oPay.getconfmTime()) + "' ";
		sSql = sSql + "where sAuthNo = '" + SqlEscape(oPay.getconfmNo()) + "'";
		sSql = sSql + " and sStoreBusinessNo = '" + oPay.getBusinessNum().replace("'", "''").replace("-", "") + "'";
		sSql = sSql + " and sAuthDate like '20" + SqlEscape(oPay.getOriAuthDate()) + "%'";
		sSql = sSql + " and sStoreCatid = '" + oPay.getTrmnlNo().replace("'", "''").replace("-", "") + "'";

		String sMoney = "-" + oPay.getMoneySum().trim();
		sMoney = sMoney.replace("--", "-");
		
		return sSql;
	}
	/**
	 * Records a successful approval: nJobStatus 1, delngSe as sResultCode, the amount parsed by
	 * ToolsClass.ToLong, "20" plus confmDe and confmTime as sAuthDate, and the issuer name as
	 * sCardName. The business number is stored without hyphens, the form the cancel update
	 * searches for. Returns an empty string when setleSuccesAt is not "O".
	 */
	private String JTNetDataResultSaveL21MakeSql(JTNetItemClass oPay){
		String sUserStoreId = GlobalClass.sUserId;
		String sUserId = GlobalClass.sUserName2;
		String sCallId = GlobalClass.sPayViewCallId;
		
		String sSql="insert into JTNetCardHistory ";
		sSql = sSql + "(";
		sSql = sSql + "sUserStoreId, ";
		sSql = sSql + "sCallIdNoLink, ";
		sSql = sSql + "nJobStatus, ";
		sSql = sSql + "sResultCode, ";
		sSql = sSql + "nTotalMoney, ";
		sSql = sSql + "sAuthDate, ";
		sSql = sSql + "sAuthNo, ";
		sSql = sSql + "sStoreBusinessNo, ";
		sSql = sSql + "sCardName, ";
		sSql = sSql + "sCardNo, ";
		sSql = sSql + "sStoreNameReturned, ";
		sSql = sSql + "sStoreCatId";
		sSql = sSql + ") values (";
		sSql = sSql + "'" + GlobalClass.sUserId + "',";
		sSql = sSql + "'" + GlobalClass.sPayViewCallId + "',";
		if(oPay.getsetleSuccesAt().equals("O")){
			sSql = sSql + "1,";
			sSql = sSql + "'" + SqlEscape(oPay.getdelngSe()) + "',";
			sSql = sSql + String.valueOf(ToolsClass.ToLong(oPay.getMoneySum())) + ",";
			sSql = sSql + "'" + "20" + SqlEscape(oPay.getconfmDe()) + SqlEscape(oPay.getconfmTime()) + "',";
			sSql = sSql + "'" + SqlEscape(oPay.getconfmNo()) + "',";
			sSql = sSql + "'" + SqlEscape(oPay.getBusinessNum().replace("-", "")) + "',";
			sSql = sSql + "'" + SqlEscape(oPay.getissuCmpnyNm()) + "',";
			sSql = sSql + "'" + SqlEscape(oPay.getcardNo()) + "',";
			sSql = sSql + "'" + SqlEscape(oPay.getStoreName()) + "'";
			sSql = sSql + ",'" + SqlEscape(oPay.getTrmnlNo()) + "'";
		}else{
			return "";
		}
		sSql = sSql + ")";
		return sSql;
	}
}
