/*
 * Text-only record of one Kakao order. DataClass.GetCallItemKakaoFromCacheOrDb fills it, either by
 * returning the object already in GlobalClass.alCallItemKakaoCache or by reading KakaoOrderTable
 * columns in order. When no row matches, only the order id is set and every other field stays "".
 * Unlike CallItemClass, its getters and setters keep the underscore in their names.
 */
package com.prisarel.callstoreandroid2;

/**
 * One Kakao order, every field a string ("" until set). OrderStatus is the order's status text
 * (카카오접수, 배달중, 배달완료, 취소, ...); MenuXml the ordered menu as XML.
 * DataClass.ConvertKakaoCallItemToCallItem turns it into a CallItemClass for the call list.
 */
public class CallItemKakaoClass {
	/**
	 * Matched case-insensitively when the cache is searched. The converted call item prefixes it
	 * with "카카오주문" to form its call id.
	 */
	private String _sKakaoOrderId = "";
	/**
	 * Compared by exact text during conversion, so any value other than 배달완료, 취소 or 배달중 becomes
	 * job status "1".
	 */
	private String _sOrderStatus = "";
	/**
	 * The order, accept and done times are "yyyy-mm-dd hh:mi:ss" text, or "" when the column is
	 * NULL.
	 */
	private String _sOrderDateTime = "";
	private String _sAcceptDateTime = "";
	private String _sDoneDateTime = "";
	private String _sStoreName = "";
	private String _sAgencyName = "";
	private String _sCustAddress = "";
	/**
	 * Read from the numeric columns nOrderMoney and nCallFee, but kept as the driver's text.
	 */
	private String _sOrderMoney = "";
	private String _sCallFee = "";
	/**
	 * The status setters in DataClass write 대행배달 or 자체배달 here when delivery starts.
	 */
	private String _sWorkerName = "";
	private String _sWorkerTel = "";
	private String _sMenuXml = "";
	/**
	 * Raw datetimeLastChanged text, not passed through CONVERT like the other times, so its format
	 * is whatever the driver returns.
	 */
	private String _sLastChangedDateTime = "";

	public String get_sKakaoOrderId() { return _sKakaoOrderId; }
	public void set_sKakaoOrderId(String s) { _sKakaoOrderId = s; }
	public String get_sOrderStatus() { return _sOrderStatus; }
	public void set_sOrderStatus(String s) { _sOrderStatus = s; }
	public String get_sOrderDateTime() { return _sOrderDateTime; }
	public void set_sOrderDateTime(String s) { _sOrderDateTime = s; }
	public String get_sAcceptDateTime() { return _sAcceptDateTime; }
	public void set_sAcceptDateTime(String s) { _sAcceptDateTime = s; }
	public String get_sDoneDateTime() { return _sDoneDateTime; }
	public void set_sDoneDateTime(String s) { _sDoneDateTime = s; }
	public String get_sStoreName() { return _sStoreName; }
	public void set_sStoreName(String s) { _sStoreName = s; }
	public String get_sAgencyName() { return _sAgencyName; }
	public void set_sAgencyName(String s) { _sAgencyName = s; }
	public String get_sCustAddress() { return _sCustAddress; }
	public void set_sCustAddress(String s) { _sCustAddress = s; }
	public String get_sOrderMoney() { return _sOrderMoney; }
	public void set_sOrderMoney(String s) { _sOrderMoney = s; }
	public String get_sCallFee() { return _sCallFee; }
	public void set_sCallFee(String s) { _sCallFee = s; }
	public String get_sWorkerName() { return _sWorkerName; }
	public void set_sWorkerName(String s) { _sWorkerName = s; }
	public String get_sWorkerTel() { return _sWorkerTel; }
	public void set_sWorkerTel(String s) { _sWorkerTel = s; }
	public String get_sMenuXml() { return _sMenuXml; }
	public void set_sMenuXml(String s) { _sMenuXml = s; }
	public String get_sLastChangedDateTime() { return _sLastChangedDateTime; }
	public void set_sLastChangedDateTime(String s) { _sLastChangedDateTime = s; }
}
