/*
 * Text-only record of a single call as the screens show it. DataClass.GetCallItemFromCallId fills
 * it column by column from the call table, with the times as "yyyy-mm-dd hh:mi:ss" text.
 * DataClass.ConvertKakaoCallItemToCallItem fills only part of it from a Kakao order and leaves the
 * remaining fields as "". Because everything is a string, anything numeric must be parsed by
 * whoever reads it.
 */
package com.prisarel.callstoreandroid2;

/**
 * One call of the shop, every field held as a string ("" until set). Times are as the database
 * gives them; JobStatus is the call state code ("1" waiting, "2" on delivery, "4" done, "5" cancelled).
 * Kakao* hold a Kakao order's status text and menu XML when the call stands for one.
 */
public class CallItemClass extends CallClass {
	private String _sDestinationName = "";
	private String _sStoreName = "";
	private String _sStoreAgencyName = "";
	/**
	 * Raw 확인요청 column value; it is not mapped to a flag here.
	 */
	private String _sRequestConfirm = "";
	private String _sWorkerAgencyName = "";
	private String _sWorkerName = "";
	private String _sWorkerTel = "";
	/**
	 * Raw 전표상점지연시간 column value.
	 */
	private String _sDelayTimeStore = "";
	private String _sCallAcceptTime = "";
	private String _sCallPickupTime = "";
	/**
	 * For a converted Kakao order this code is derived from the status text, so it holds only "1",
	 * "2", "4" or "5".
	 */
	private String _sJobStatus = "";
	/**
	 * Filled from the 결제금액 column.
	 */
	private String _sCardCashOrderMoney = "";
	/**
	 * Filled from 카드결제요청금액 for a call, but from the order money for a converted Kakao order.
	 */
	private String _sCardCashGetMoney = "";
	/**
	 * For a call this is the raw 최종변경시간 text. Unlike the other times, it is not formatted by
	 * CONVERT.
	 */
	private String _sLastChangedDateTime = "";
	private String _sCardPayResult = "";
	private String _sPayType2 = "";
	/**
	 * Filled from the 요금 column for a call, and from nCallFee for a Kakao order.
	 */
	private String _sCallFee = "";
	private String _sCallRegTime = "";
	/**
	 * Memo text for the call, taken from the 메모 column.
	 */
	private String _sMemo = "";
	private String _sStoreRec_CallDelay = "";
	/**
	 * Filled from the 접수그룹 column.
	 */
	private String _sGroupId_CenterView = "";
	private String _sCallDoneTime = "";
	/**
	 * Latitude and longitude are kept as text. An empty string means the column was NULL.
	 */
	private String _sDestLat = "";
	private String _sDestLng = "";
	/**
	 * Stays "" for items built by GetCallItemFromCallId, so a non-empty value marks an item
	 * converted from a Kakao order.
	 */
	private String _sKakaoCallStatus = "";
	/**
	 * Copied from the order's menu XML without being parsed.
	 */
	private String _sKakaoMenuXml = "";

	public String getDestinationName() { return _sDestinationName; }
	public void setDestinationName(String s) { _sDestinationName = s; }
	public String getStoreName() { return _sStoreName; }
	public void setStoreName(String s) { _sStoreName = s; }
	public String getStoreAgencyName() { return _sStoreAgencyName; }
	public void setStoreAgencyName(String s) { _sStoreAgencyName = s; }
	public String getRequestConfirm() { return _sRequestConfirm; }
	public void setRequestConfirm(String s) { _sRequestConfirm = s; }
	public String getWorkerAgencyName() { return _sWorkerAgencyName; }
	public void setWorkerAgencyName(String s) { _sWorkerAgencyName = s; }
	public String getWorkerName() { return _sWorkerName; }
	public void setWorkerName(String s) { _sWorkerName = s; }
	public String getWorkerTel() { return _sWorkerTel; }
	public void setWorkerTel(String s) { _sWorkerTel = s; }
	public String getDelayTimeStore() { return _sDelayTimeStore; }
	public void setDelayTimeStore(String s) { _sDelayTimeStore = s; }
	public String getCallAcceptTime() { return _sCallAcceptTime; }
	public void setCallAcceptTime(String s) { _sCallAcceptTime = s; }
	public String getCallPickupTime() { return _sCallPickupTime; }
	public void setCallPickupTime(String s) { _sCallPickupTime = s; }
	public String getJobStatus() { return _sJobStatus; }
	public void setJobStatus(String s) { _sJobStatus = s; }
	public String getCardCashOrderMoney() { return _sCardCashOrderMoney; }
	public void setCardCashOrderMoney(String s) { _sCardCashOrderMoney = s; }
	public String getCardCashGetMoney() { return _sCardCashGetMoney; }
	public void setCardCashGetMoney(String s) { _sCardCashGetMoney = s; }
	public String getLastChangedDateTime() { return _sLastChangedDateTime; }
	public void setLastChangedDateTime(String s) { _sLastChangedDateTime = s; }
	public String getCardPayResult() { return _sCardPayResult; }
	public void setCardPayResult(String s) { _sCardPayResult = s; }
	public String getPayType2() { return _sPayType2; }
	public void setPayType2(String s) { _sPayType2 = s; }
	public String getCallFee() { return _sCallFee; }
	public void setCallFee(String s) { _sCallFee = s; }
	public String getCallRegTime() { return _sCallRegTime; }
	public void setCallRegTime(String s) { _sCallRegTime = s; }
	public String getMemo() { return _sMemo; }
	public void setMemo(String s) { _sMemo = s; }
	public String getStoreRec_CallDelay() { return _sStoreRec_CallDelay; }
	public void setStoreRec_CallDelay(String s) { _sStoreRec_CallDelay = s; }
	public String getGroupId_CenterView() { return _sGroupId_CenterView; }
	public void setGroupId_CenterView(String s) { _sGroupId_CenterView = s; }
	public String getCallDoneTime() { return _sCallDoneTime; }
	public void setCallDoneTime(String s) { _sCallDoneTime = s; }
	public String getDestLat() { return _sDestLat; }
	public void setDestLat(String s) { _sDestLat = s; }
	public String getDestLng() { return _sDestLng; }
	public void setDestLng(String s) { _sDestLng = s; }
	public String getKakaoCallStatus() { return _sKakaoCallStatus; }
	public void setKakaoCallStatus(String s) { _sKakaoCallStatus = s; }
	public String getKakaoMenuXml() { return _sKakaoMenuXml; }
	public void setKakaoMenuXml(String s) { _sKakaoMenuXml = s; }
}
