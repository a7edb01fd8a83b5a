/*
 * Builds KIS card pay and cancel commands as a tag string and hands them, with the call id, to
 * KisResultActivity through GlobalClass.sPayViewTempXml and sPayViewCallId, since the intent
 * carries no extras. Both entry points go through _KISStart. Cancel first looks up the call's
 * approved record and sends back its approval number, date and amount.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;

public class KISToolsClass {

	public static final String KISCHECKUPID = "kischeckupxmlstore";		// KIS 연동 오류시 복구를 위한 임시 데이터저장 키값

	public static void KISCheckUpClear()	{//기존 데이터정보들을 모두 클리어한다.
		// Clears by storing "" under both keys in the application context's default preferences
		// file, not by removing them.
		ToolsClass.SharedPreferencesSet(GlobalClass.oApplicationContextStore, KISCHECKUPID, "");
		ToolsClass.SharedPreferencesSet(GlobalClass.oApplicationContextStore, KISCHECKUPID + "appcalltranno", "");
	}

	//콜의 KIS 신용결제: 상점 사업자번호와 카드 CATID (KICC 와 같이), 콜 금액으로 명령을 만들어 결과 화면을 띄운다
	public static void KISStartCardPay(Activity oActivity, String s14CallId, long lPayMoney) {
		_KISStart(oActivity, s14CallId, "creditpay", lPayMoney, "");
	}

	//콜의 승인된 KIS 결제를 취소한다 (KisResultActivity 가 저장한 승인번호와 승인일자)
	public static boolean KISStartCardCancel(Activity oActivity, String s14CallId) {
		// The approved record for this call and business number is a tag string read with
		// XmlGetValue.
		String sXml = DataClass.KISGetApprovedForCall(s14CallId, GlobalClass.sPayViewBusinessNo);
		String sAuthNo = ToolsClass.XmlGetValue(sXml, "authno");
		// No approval number means nothing to cancel: a toast, false, and no screen opens.
		if (sAuthNo.equals("")) {
			GlobalClass.MessageBoxAutoClose("취소할 KIS 결제가 없습니다");
			return false;
		}
		// The cancel amount is the recorded total, and authdateorg keeps at most the first 6
		// characters of authdate; substring clamps, so a shorter date goes whole.
		_KISStart(oActivity, s14CallId, "creditcancel", ToolsClass.ToLong(ToolsClass.XmlGetValue(sXml, "totalmoney")), "<authnoorg>" + sAuthNo
				+ "</authnoorg><authdateorg>" + ToolsClass.substring(ToolsClass.XmlGetValue(sXml, "authdate"), 0, 6) + "</authdateorg>");
		return true;
	}

	private static void _KISStart(Activity oActivity, String s14CallId, String sCommand, long lPayMoney, String sAdding) {
		GlobalClass.sPayViewCallId = s14CallId;
		// Extra tags from sAdding follow the fixed ones; a 12000 payment, for example, gives
		// "<moneysum>12000</moneysum>".
		GlobalClass.sPayViewTempXml = "<command>" + sCommand + "</command><storename>" + GlobalClass.sUserName2 + "</storename>"
				+ "<catid>" + DataClass.StoreGetCardCatId(GlobalClass.sUserName2, GlobalClass.sUserGroup) + "</catid>"
				+ "<bno>" + GlobalClass.sPayViewBusinessNo + "</bno><moneysum>" + lPayMoney + "</moneysum>"
				+ "<storeagencyname>" + GlobalClass.sUserGroup + "</storeagencyname>" + sAdding;
		ToolsClass.StartActivityNoAnimation(oActivity, new Intent(oActivity, KisResultActivity.class));
	}
}
