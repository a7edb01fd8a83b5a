/*
 * Plain mutable holder for one payment request. Every field is private, with a getter and a setter
 * that stores the value exactly as passed: nothing is checked, trimmed or converted here. The int
 * fields start at 0, so an amount or flag that was never set cannot be told apart from one set to
 * 0 on purpose. Nothing in the class ties fields to each other, so a request can mix fields that
 * do not belong to its paymentCode.
 */
package com.dranerio.call.bean;

/**
 * One request to the VAN payment app, filled by the caller and checked and packed by McPaymentAPI.
 * paymentCode: L01.. card/cash pay and cancel, P01 reprint, T01/T02 queries. Amounts in won; *Yn flags 0/1.
 * Strings left null count as not given.
 */
public class PaymentInfoBean {
	/**
	 * Compared and branched on as text, so case and spacing must match what the reader of the
	 * request expects.
	 */
	private String paymentCode;
	private String paymentBussNo;
	private String packageName;
	private String className;
	private int paymentReceiptYn;
	private int paymentEditYn;
	/**
	 * Whole won as int, so the largest amount it can hold is Integer.MAX_VALUE. Nothing here keeps
	 * the tax and the other int parts within this total.
	 */
	private int paymentTotalPrice;
	private int paymentTax;
	private int paymentSvc;
	private int paymentInst;
	private String paymentMemo1;
	private String paymentMemo2;
	private String paymentPrintData;
	private String paymentTradeNo;
	/**
	 * Held as text, not as a date type, so whatever format the caller passes is kept character for
	 * character.
	 */
	private String voidApprovalDate;
	private String voidApprovalNo;
	/**
	 * Starts at 0 like the other ints, so leaving it unset reads the same as choosing type 0.
	 */
	private int cashTradeType;
	private String cashTradeInfo;
	/**
	 * Starts at 0, so a cancel request built without setting it carries reason 0.
	 */
	private int voidCashReason;
	private String paymentType;
	private String paymentVanId;
	private String paymentVsno;
	/**
	 * Free text slots that are kept as given; a null here means nothing was given.
	 */
	private String dataShopUseField;
	private String dataReserved;
	private String dataKsnetReserved;

	public String getPaymentCode() { return paymentCode; }
	public void setPaymentCode(String v) { paymentCode = v; }
	public String getPaymentBussNo() { return paymentBussNo; }
	public void setPaymentBussNo(String v) { paymentBussNo = v; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String v) { packageName = v; }
	public String getClassName() { return className; }
	public void setClassName(String v) { className = v; }
	public int getPaymentReceiptYn() { return paymentReceiptYn; }
	public void setPaymentReceiptYn(int v) { paymentReceiptYn = v; }
	public int getPaymentEditYn() { return paymentEditYn; }
	public void setPaymentEditYn(int v) { paymentEditYn = v; }
	public int getPaymentTotalPrice() { return paymentTotalPrice; }
	public void setPaymentTotalPrice(int v) { paymentTotalPrice = v; }
	public int getPaymentTax() { return paymentTax; }
	public void setPaymentTax(int v) { paymentTax = v; }
	public int getPaymentSvc() { return paymentSvc; }
	public void setPaymentSvc(int v) { paymentSvc = v; }
	public int getPaymentInst() { return paymentInst; }
	public void setPaymentInst(int v) { paymentInst = v; }
	public String getPaymentMemo1() { return paymentMemo1; }
	public void setPaymentMemo1(String v) { paymentMemo1 = v; }
	public String getPaymentMemo2() { return paymentMemo2; }
	public void setPaymentMemo2(String v) { paymentMemo2 = v; }
	public String getPaymentPrintData() { return paymentPrintData; }
	public void setPaymentPrintData(String v) { paymentPrintData = v; }
	public String getPaymentTradeNo() { return paymentTradeNo; }
	public void setPaymentTradeNo(String v) { paymentTradeNo = v; }
	public String getVoidApprovalDate() { return voidApprovalDate; }
	public void setVoidApprovalDate(String v) { voidApprovalDate = v; }
	public String getVoidApprovalNo() { return voidApprovalNo; }
	public void setVoidApprovalNo(String v) { voidApprovalNo = v; }
	public int getCashTradeType() { return cashTradeType; }
	public void setCashTradeType(int v) { cashTradeType = v; }
	public String getCashTradeInfo() { return cashTradeInfo; }
	public void setCashTradeInfo(String v) { cashTradeInfo = v; }
	public int getVoidCashReason() { return voidCashReason; }
	public void setVoidCashReason(int v) { voidCashReason = v; }
	public String getPaymentType() { return paymentType; }
	public void setPaymentType(String v) { paymentType = v; }
	public String getPaymentVanId() { return paymentVanId; }
	public void setPaymentVanId(String v) { paymentVanId = v; }
	public String getPaymentVsno() { return paymentVsno; }
	public void setPaymentVsno(String v) { paymentVsno = v; }
	public String getDataShopUseField() { return dataShopUseField; }
	public void setDataShopUseField(String v) { dataShopUseField = v; }
	public String getDataReserved() { return dataReserved; }
	public void setDataReserved(String v) { dataReserved = v; }
	public String getDataKsnetReserved() { return dataKsnetReserved; }
	public void setDataKsnetReserved(String v) { dataKsnetReserved = v; }
}
