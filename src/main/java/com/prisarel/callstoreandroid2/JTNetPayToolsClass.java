/*
 * Builds the deep-link URLs that send payment, cancellation and receipt requests to the external
 * payment app, and launches them as VIEW intents. The payment and cancel methods pack call id,
 * amount, terminal, business number and store name into XML-like tags and URL-encode them as
 * aditInfo, so the result handed to JTNetPayResultActivity carries its own context back.
 * PayShowReceipt is called by that activity after a successful save and rebuilds a receipt request
 * from the saved JTNetItemClass plus store details from DataClass. JTNetStartPayWithMoneyInput
 * instead stores its tags in GlobalClass.sPayViewTempXml and opens an amount-entry screen.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;

public class JTNetPayToolsClass {
    private static String sVan = "jtnet";
    private static String JTNETPACKAGENAME = "kr.co.firstpayment.app.jtnet";
    /**
     * Combined with "://default" to form the callbackAppUrl parameter of payment and cancel
     * requests.
     */
    private static String CALLBACKSCHEME = "jtcblcs";
    private static String scheme = "fpispjtnet://default";
    private static String schemereceipt = "fpispjtnet://receipt";

    /**
     * Returns the installed version code as a string, or an empty string when
     * ToolsClass.InfoGetVersionCode gives zero or less.
     */
    public static String JTNetAppGetVersion(Activity activity){
        int nVersion = ToolsClass.InfoGetVersionCode(activity, JTNETPACKAGENAME);
        if(nVersion <= 0) return "";
        return String.valueOf(nVersion);
    }

	/**
	 * Does not contact the payment app: it stores its arguments as tags in
	 * GlobalClass.sPayViewTempXml and the amount in sPayViewStartOrderMoney for the amount-entry
	 * activity, then opens that activity.
	 */
	public static void JTNetStartPayWithMoneyInput(Activity activity, String sStoreName, String sCatId, String sBusinessNum, long nMoney, String sAdditionalInfo, String sCardCash){
		String sReturn = "<cardcash>" + sCardCash + "</cardcash>";
		sReturn = sReturn + "<storename>" + sStoreName + "</storename>";
		sReturn = sReturn + "<catid>" + sCatId + "</catid>";
		sReturn = sReturn + "<bno>" + sBusinessNum + "</bno>";
		sReturn = sReturn + "<moneysum>" + String.valueOf(nMoney) + "</moneysum>";
		sReturn = sReturn + "<additionalinfo>" + sAdditionalInfo + "</additionalinfo>";
		GlobalClass.sPayViewTempXml = sReturn;
		GlobalClass.sPayViewStartOrderMoney = String.valueOf(nMoney);
		
	    Intent i;
	    i = new Intent(activity, JTNetCashGetInputActivity.class);
	    ToolsClass.StartActivityNoAnimation(activity, i);
	}

    public static boolean JTNetStartCardPay(Activity activity, String sStoreName, String sCatId, String sBusinessNum, long nMoney, String sAdditionalInfo, String sCardCash){
        // The result activity registered in its onCreate is handed to ToolsClass.CloseActivity
        // first; an instance that already holds a parsed result ignores later resumes.
        ToolsClass.CloseActivity(GlobalClass._oThisJTNetPayResultActivity);
            try {
            	sBusinessNum = ToolsClass.BusinessNoFormat(sBusinessNum);
            	// These tags are the ones JTNetPayResultActivity reads back from aditInfo once the
            	// app returns.
            	sAdditionalInfo = sAdditionalInfo + "<callid>" + GlobalClass.sPayViewCallId + "</callid>";
				
				sAdditionalInfo = sAdditionalInfo + "<money>" + nMoney + "</money>";
				sAdditionalInfo = sAdditionalInfo + "<trmnlno>" + sCatId + "</trmnlno>";
				sAdditionalInfo = sAdditionalInfo + "<bno>" + sBusinessNum + "</bno>";
				sAdditionalInfo = sAdditionalInfo + "<storename>" + sStoreName + "</storename>";
        		long splpc;
        		// The amount is treated as tax-inclusive at 10%: splpc is truncated toward zero
        		// and vat takes the remainder, so the two always sum to nMoney. Example: 1000
        		// gives 909.09…, so splpc is 909 and vat is 91.
        		splpc = (long) (nMoney / 1.1);
                String vat = String.valueOf(nMoney - splpc);
                String sPrevUrl = CALLBACKSCHEME + "://default";
                
        		// Only aditInfo is URL-encoded; the other values go into the URL as given.
        		String sUrlPostData = java.net.URLEncoder.encode(sAdditionalInfo, "UTF-8");
                // delngSe=1 requests a payment; the src fields stay empty because there is no
                // original approval.
                String url = scheme + "?bizrno=" + sBusinessNum + "&trmnlNo=" + sCatId + "&cardCashSe=" + sCardCash + "&delngSe=1&splpc=" + String.valueOf(splpc) + "&vat=" + vat + "&taxxpt=0&callbackAppUrl=" + sPrevUrl + "&aditInfo=" + sUrlPostData + "&srcConfmNo=&srcConfmDe=&srcInstlmtMonth=";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ToolsClass.StartActivityNoAnimation(activity, intent);
                
                return true;
            } catch (Exception e) {
            	return false;
            }
    }
	
    /**
     * nActionType 0 maps to delngSe 1 (payment) and any other value to 0 (cancellation). Returns
     * false without starting the intent if any step throws.
     */
    public static boolean PayShowReceipt(Activity activity, String sCidNo, int nActionType, JTNetItemClass oPay) {
		ToolsClass.CloseActivity(GlobalClass._oThisJTNetPayResultActivity);
            try {
				String sBusinessNum = oPay.getBusinessNum();
				String sCatId = oPay.getTrmnlNo();
				String sStoreName = URLEncoder.encode(oPay.getStoreName(), "UTF-8");
				String sStoreAddress = "";
				String sStoreBossName = "";
				String sStoreTel = "";
				// Address and representative name come from the store info XML looked up by
				// business number and are URL-encoded; the phone number is inserted as read.
				String sXml = DataClass.GetJtnetStoreInfo(sBusinessNum);
				sStoreAddress = URLEncoder.encode(ToolsClass.XmlGetValue(sXml, "storeaddress"), "UTF-8");
				sStoreBossName = URLEncoder.encode(ToolsClass.XmlGetValue(sXml, "storebossname"), "UTF-8");
				sStoreTel = ToolsClass.XmlGetValue(sXml, "storetel");
            	String sDelngType = "1";
				String sSetlMssage = "";
				String sRciptNo = "";
				String sConfmNo = "";
				String sConfmDe = "";
				String sConfmTime = "";
				String sCardNo = "";
				String sInstlmtMonth = "";
				String sIssuCmpnyNm = "";
				String sPuchasCmpnyNm = "";
            	if(nActionType == 0){
            		sDelngType = "1";
            	}else{
            		sDelngType = "0";
            	}
            	sSetlMssage = "";
            	sSetlMssage = URLEncoder.encode(sSetlMssage, "UTF-8");
            	sRciptNo = oPay.getCallIdNoLink();
            	sConfmNo = oPay.getconfmNo();
            	sConfmDe = oPay.getconfmDe();
            	sConfmTime = oPay.getconfmTime();
            	sCardNo = oPay.getcardNo();
            	sInstlmtMonth = oPay.getinstlmtMonth();
            	// Empty fields come from a cash or blanked result: the installment month defaults
            	// to "0", and an empty purchaser name falls back to the issuer name.
            	if(sInstlmtMonth.equals("")) sInstlmtMonth = "0";
				sIssuCmpnyNm = oPay.getissuCmpnyNm();
				sPuchasCmpnyNm = oPay.getpuchasCmpnyNm();
				if(sPuchasCmpnyNm.equals("")) sPuchasCmpnyNm = sIssuCmpnyNm;
				sIssuCmpnyNm = URLEncoder.encode(sIssuCmpnyNm, "UTF-8");
				sPuchasCmpnyNm = URLEncoder.encode(sPuchasCmpnyNm, "UTF-8");

        		// Same 10% split as the payment request, recomputed from the stored amount string.
        		long nMoneySum = ToolsClass.ToLong(oPay.getMoneySum());
        		long splpc = (long) (nMoneySum / 1.1);
                String vat = String.valueOf(nMoneySum - splpc);

                String url = schemereceipt + "?bizrno=" + sBusinessNum + "&trmnlNo=" + sCatId + "&mrhst=" + sStoreName + "&mrhstAdres=" + sStoreAddress + "&mrhstRprsntv=" + sStoreBossName;
                url = url + "&mrhstTelno=" + sStoreTel + "&cardCashSe=" + (oPay.getcardCashSe().equals("CASH") ? "CASH" : "CARD") + "&delngSe=" + sDelngType;
                url = url + "&setleMssage=" + sSetlMssage + "&rciptNo=" + sRciptNo + "&confmNo=" + sConfmNo;
                url = url + "&confmDe=" + sConfmDe + "&confmTime=" + sConfmTime + "&cardNo=" + sCardNo + "&instlmtMonth=" + sInstlmtMonth;
                url = url + "&issuCmpnyNm=" + sIssuCmpnyNm + "&puchasCmpnyNm=" + sPuchasCmpnyNm + "&splpc=" + String.valueOf(splpc) + "&vat=" + vat + "&taxxpt=0";
                url = url + "&mmsSndMth=IMAGE&cstmrTelNol=";
                
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ToolsClass.StartActivityNoAnimation(activity, intent);
                return true;
            } catch (Exception e){
                return false;
            }
    }

	/**
	 * Always sends a CARD cancellation (delngSe=0) with the original approval number and date as
	 * srcConfmNo and srcConfmDe and installment 0. oriauthdate also goes into aditInfo because
	 * JTNetPayResultActivity finds the original row by an sAuthDate prefix built from it.
	 */
	public static boolean JTNetStartCardPayCancel(Activity activity, String sStoreName, String sCatId, String sBusinessNum, String sConfmNo, String sOriAuthDate, long nMoney, String sAdditionalInfo){
        ToolsClass.CloseActivity(GlobalClass._oThisJTNetPayResultActivity);
            try {
				sBusinessNum = ToolsClass.BusinessNoFormat(sBusinessNum);
            	sAdditionalInfo = sAdditionalInfo + "<callid>" + GlobalClass.sPayViewCallId + "</callid>";
				sAdditionalInfo = sAdditionalInfo + "<money>" + nMoney + "</money>";
				sAdditionalInfo = sAdditionalInfo + "<trmnlno>" + sCatId + "</trmnlno>";
				sAdditionalInfo = sAdditionalInfo + "<bno>" + sBusinessNum + "</bno>";
				sAdditionalInfo = sAdditionalInfo + "<storename>" + sStoreName + "</storename>";
				sAdditionalInfo = sAdditionalInfo + "<oriauthdate>" + sOriAuthDate + "</oriauthdate>";				
        		long splpc;
        		splpc = (long) (nMoney / 1.1);
                String vat = String.valueOf(nMoney - splpc);
                String sPrevUrl = CALLBACKSCHEME + "://default";
        		String sUrlPostData = java.net.URLEncoder.encode(sAdditionalInfo, "UTF-8");
                String url = scheme + "?bizrno=" + sBusinessNum + "&trmnlNo=" + sCatId + "&cardCashSe=CARD&delngSe=0&splpc=" + String.valueOf(splpc) + "&vat=" + vat + "&taxxpt=0&callbackAppUrl=" + sPrevUrl + "&aditInfo=" + sUrlPostData + "&srcConfmNo=" + sConfmNo + "&srcConfmDe=" + sOriAuthDate + "&srcInstlmtMonth=0";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ToolsClass.StartActivityNoAnimation(activity, intent);
                return true;
            } catch (Exception e) {
            	return false;
            }
    }
	
	
}
