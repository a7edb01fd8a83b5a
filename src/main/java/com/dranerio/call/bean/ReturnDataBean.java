/*
 * Plain holder for one parsed answer. Every text field starts as "", so its getter never returns
 * null unless a setter was called with null. Amounts and dates stay as the text that was read and
 * are never turned into numbers here. The signature is kept as a separate length and byte array,
 * and nothing keeps the two in step.
 */
package com.dranerio.call.bean;

/**
 * The VAN payment app's answer as McPaymentAPI.parseReturnPayment reads it from the returned bytes.
 * Text fields start as ""; tradeSignData holds the signature image bytes (tradeSignLen long).
 */
public class ReturnDataBean {
	/**
	 * The "" defaults let callers compare with equals without a null check.
	 */
	private String tradePaymentCode = "";
	private String tradePaymentTid = "";
	/**
	 * Kept as raw text, so callers decide what counts as success by comparing strings.
	 */
	private String tradeResultCode = "";
	private String tradeResultMsg = "";
	private String tradeType = "";
	/**
	 * Kept as text, so callers must parse it before doing any arithmetic.
	 */
	private String tradeTotalAmount = "";
	/**
	 * Kept as text in the format it arrived in; it is not parsed here.
	 */
	private String tradeApprovalDate = "";
	private String tradeApprovalNo = "";
	private String tradeCardName = "";
	private String tradeCardNo = "";
	private String tradeCashInfo = "";
	private String tradeReadMode = "";
	private String tradePurchaseName = "";
	private String tradeShopNo = "";
	private String tradeNoti = "";
	private String tradeShopName = "";
	private String tradeCeoName = "";
	private String tradeShopTelNo = "";
	private String tradeShopAddress = "";
	private String tradeVanName = "";
	/**
	 * Starts at 0 and is set on its own. It is not worked out from tradeSignData, so it can differ
	 * from tradeSignData.length.
	 */
	private int tradeSignLen;
	/**
	 * Starts as null, not as an empty array, so callers must check for null before reading
	 * tradeSignLen bytes from it.
	 */
	private byte[] tradeSignData;

	public String getTradePaymentCode() { return tradePaymentCode; }
	public void setTradePaymentCode(String v) { tradePaymentCode = v; }
	public String getTradePaymentTid() { return tradePaymentTid; }
	public void setTradePaymentTid(String v) { tradePaymentTid = v; }
	public String getTradeResultCode() { return tradeResultCode; }
	public void setTradeResultCode(String v) { tradeResultCode = v; }
	public String getTradeResultMsg() { return tradeResultMsg; }
	public void setTradeResultMsg(String v) { tradeResultMsg = v; }
	public String getTradeType() { return tradeType; }
	public void setTradeType(String v) { tradeType = v; }
	public String getTradeTotalAmount() { return tradeTotalAmount; }
	public void setTradeTotalAmount(String v) { tradeTotalAmount = v; }
	public String getTradeApprovalDate() { return tradeApprovalDate; }
	public void setTradeApprovalDate(String v) { tradeApprovalDate = v; }
	public String getTradeApprovalNo() { return tradeApprovalNo; }
	public void setTradeApprovalNo(String v) { tradeApprovalNo = v; }
	public String getTradeCardName() { return tradeCardName; }
	public void setTradeCardName(String v) { tradeCardName = v; }
	public String getTradeCardNo() { return tradeCardNo; }
	public void setTradeCardNo(String v) { tradeCardNo = v; }
	public String getTradeCashInfo() { return tradeCashInfo; }
	public void setTradeCashInfo(String v) { tradeCashInfo = v; }
	public String getTradeReadMode() { return tradeReadMode; }
	public void setTradeReadMode(String v) { tradeReadMode = v; }
	public String getTradePurchaseName() { return tradePurchaseName; }
	public void setTradePurchaseName(String v) { tradePurchaseName = v; }
	public String getTradeShopNo() { return tradeShopNo; }
	public void setTradeShopNo(String v) { tradeShopNo = v; }
	public String getTradeNoti() { return tradeNoti; }
	public void setTradeNoti(String v) { tradeNoti = v; }
	public String getTradeShopName() { return tradeShopName; }
	public void setTradeShopName(String v) { tradeShopName = v; }
	public String getTradeCeoName() { return tradeCeoName; }
	public void setTradeCeoName(String v) { tradeCeoName = v; }
	public String getTradeShopTelNo() { return tradeShopTelNo; }
	public void setTradeShopTelNo(String v) { tradeShopTelNo = v; }
	public String getTradeShopAddress() { return tradeShopAddress; }
	public void setTradeShopAddress(String v) { tradeShopAddress = v; }
	public String getTradeVanName() { return tradeVanName; }
	public void setTradeVanName(String v) { tradeVanName = v; }
	public int getTradeSignLen() { return tradeSignLen; }
	public void setTradeSignLen(int v) { tradeSignLen = v; }
	public byte[] getTradeSignData() { return tradeSignData; }
	/**
	 * Stores the array reference without copying it, so later changes to the caller's array show
	 * up in the bean. The getter returns that same array.
	 */
	public void setTradeSignData(byte[] v) { tradeSignData = v; }
}
