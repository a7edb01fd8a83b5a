/*
 * Holds one payment record as strings: approval number, date and time, card number, issuer and
 * acquirer, amount, store, terminal and call link. Every setter trims its input and stores an
 * empty string when given null, because trim throws and the catch clears the field. Every getter
 * returns its field unchanged. The list screen fills one instance per row from server XML, reads
 * it back to draw the row, and treats an empty approval number as a deleted record.
 */
package com.prisarel.callstoreandroid2;

public class JTNetItemClass 
{


	private String _cardCashSe			= "";//카드, 현금 구분                  
	/**
	 * The list screen treats "1" as approved and any other value, including empty, as cancelled.
	 */
	private String _delngSe				= "";//결제 상태                    
	private String _setleSuccesAt		= "";//결제 성공 여부                
	private String _setleMessage		= "";//결제메시지                   
	private String _confmNo				= "";//승인번호                    
	/**
	 * Filled with six characters (yyMMdd) cut from a 14-character timestamp; the row view prefixes
	 * "20" to rebuild the full year.
	 */
	private String _confmDe				= "";//승인일자                    
	/**
	 * Filled with six characters (HHmmss) that follow the date in the same timestamp.
	 */
	private String _confmTime			= "";//승인시간                    
	private String _cardNo				= "";//카드번호                    
	private String _instlmtMonth		= "";//할부개월                    
	private String _issuCmpnyCode		= "";//발행사코드                    
	private String _issuCmpnyNm			= "";//발행사명                    
	private String _puchasCmpnyCode		= "";//매입사코드                    
	private String _puchasCmpnyNm		= "";//매입사명                    
	private String _aditInfo			= "";//추가정보                    
    /**
     * Unlike the other fields this has no initializer, so getCallDest returns null until
     * setCallDest has run.
     */
    private String _sCallDestination; // 착지
	/**
	 * Kept as a digit string; the cancel and receipt paths parse it to long with
	 * ToolsClass.ToLong.
	 */
	private String _sMoneySum = "";
	private String _sBusinessNum = "";
	private String _sStoreName = "";
	private String _sOriAuthDate = "";
	/**
	 * Filled from the "catid" tag, or from "trmnlno" when catid is empty.
	 */
	private String _sTrmnlNo = "";
	/**
	 * Copied into GlobalClass.sPayViewCallId just before a cancel or receipt is started for this
	 * record.
	 */
	private String _sCallIdNoLink = "";

	public String getOriAuthDate()
	{

		try {return _sOriAuthDate;} catch (Exception e) { return ""; }		

	}

	public void setOriAuthDate(String value)
	{

		// A null value makes trim throw NullPointerException, so the field becomes "" instead of
		// null; the same pattern holds in every setter below.
		try { _sOriAuthDate = value.trim(); }
		catch (Exception e) { _sOriAuthDate = ""; }		

	}

	public String getStoreName()
	{

		try {return _sStoreName;} catch (Exception e) { return ""; }		

	}

	public void setStoreName(String value)
	{

		try { _sStoreName = value.trim(); }
		catch (Exception e) { _sStoreName = ""; }		

	}

	public String getCallDest()
	{

		try {return _sCallDestination;} catch (Exception e) { return ""; }		

	}

	public void setCallDest(String value)
	{

		// Calling this with null gives "", which replaces the initial null of this field.
		try { _sCallDestination = value.trim(); }
		catch (Exception e) { _sCallDestination = ""; }		

	}

	public String getCallIdNoLink()
	{

		try {return _sCallIdNoLink;} catch (Exception e) { return ""; }		

	}

	public void setCallIdNoLink(String value)
	{

		try { _sCallIdNoLink = value.trim(); }
		catch (Exception e) { _sCallIdNoLink = ""; }		

	}

	public String getBusinessNum()
	{

		try {return _sBusinessNum;} catch (Exception e) { return ""; }		

	}

	public void setBusinessNum(String value)
	{

		try { _sBusinessNum = value.trim(); }
		catch (Exception e) { _sBusinessNum = ""; }		

	}

	public String getTrmnlNo()
	{

		try {return _sTrmnlNo;} catch (Exception e) { return ""; }		

	}

	public void setTrmnlNo(String value)
	{

		try { _sTrmnlNo = value.trim(); }
		catch (Exception e) { _sTrmnlNo = ""; }		

	}

	public String getMoneySum()
	{

		try {return _sMoneySum;} catch (Exception e) { return ""; }		

	}

	public void setMoneySum(String value)
	{

		try { _sMoneySum = value.trim(); }
		catch (Exception e) { _sMoneySum = ""; }		

	}

	public String getcardCashSe()
	{

		try {return _cardCashSe;} catch (Exception e) { return ""; }		

	}

	public void setcardCashSe(String value)
	{

		try { _cardCashSe = value.trim(); }
		catch (Exception e) { _cardCashSe = ""; }		

	}

	public String getdelngSe()
	{

		try {return _delngSe;} catch (Exception e) { return ""; }		

	}

	public void setdelngSe(String value)
	{

		// Trimming matters here because the list compares with equals("1"), so " 1" would
		// otherwise read as cancelled.
		try { _delngSe = value.trim(); }
		catch (Exception e) { _delngSe = ""; }		

	}

	public String getsetleSuccesAt()
	{

		try {return _setleSuccesAt;} catch (Exception e) { return ""; }		

	}

	public void setsetleSuccesAt(String value)
	{

		try { _setleSuccesAt = value.trim(); }
		catch (Exception e) { _setleSuccesAt = ""; }		

	}

	public String getsetleMessage()
	{

		try {return _setleMessage;} catch (Exception e) { return ""; }		

	}

	public void setsetleMessage(String value)
	{

		try { _setleMessage = value.trim(); }
		catch (Exception e) { _setleMessage = ""; }		

	}

	public String getconfmNo()
	{

		try {return _confmNo;} catch (Exception e) { return ""; }		

	}

	public void setconfmNo(String value)
	{

		// An empty value makes the row render as a deleted placeholder and blocks both cancel and
		// receipt.
		try { _confmNo = value.trim(); }
		catch (Exception e) { _confmNo = ""; }		

	}

	public String getconfmDe()
	{

		try {return _confmDe;} catch (Exception e) { return ""; }		

	}

	public void setconfmDe(String value)
	{

		// Expects the yyMMdd slice; the row view only reformats it when date plus time reach 14
		// characters after the "20" prefix.
		try { _confmDe = value.trim(); }
		catch (Exception e) { _confmDe = ""; }		

	}

	public String getconfmTime()
	{

		try {return _confmTime;} catch (Exception e) { return ""; }		

	}

	public void setconfmTime(String value)
	{

		try { _confmTime = value.trim(); }
		catch (Exception e) { _confmTime = ""; }		

	}

	public String getcardNo()
	{

		try {return _cardNo;} catch (Exception e) { return ""; }		

	}

	public void setcardNo(String value)
	{

		try { _cardNo = value.trim(); }
		catch (Exception e) { _cardNo = ""; }		

	}

	public String getinstlmtMonth()
	{

		try {return _instlmtMonth;} catch (Exception e) { return ""; }		

	}

	public void setinstlmtMonth(String value)
	{

		try { _instlmtMonth = value.trim(); }
		catch (Exception e) { _instlmtMonth = ""; }		

	}

	public String getissuCmpnyCode()
	{

		try {return _issuCmpnyCode;} catch (Exception e) { return ""; }		

	}

	public void setissuCmpnyCode(String value)
	{

		try { _issuCmpnyCode = value.trim(); }
		catch (Exception e) { _issuCmpnyCode = ""; }		

	}

	public String getissuCmpnyNm()
	{

		try {return _issuCmpnyNm;} catch (Exception e) { return ""; }		

	}

	public void setissuCmpnyNm(String value)
	{

		try { _issuCmpnyNm = value.trim(); }
		catch (Exception e) { _issuCmpnyNm = ""; }		

	}

	public String getpuchasCmpnyCode()
	{

		try {return _puchasCmpnyCode;} catch (Exception e) { return ""; }		

	}

	public void setpuchasCmpnyCode(String value)
	{

		try { _puchasCmpnyCode = value.trim(); }
		catch (Exception e) { _puchasCmpnyCode = ""; }		

	}

	public String getpuchasCmpnyNm()
	{

		try {return _puchasCmpnyNm;} catch (Exception e) { return ""; }		

	}

	public void setpuchasCmpnyNm(String value)
	{

		try { _puchasCmpnyNm = value.trim(); }
		catch (Exception e) { _puchasCmpnyNm = ""; }		

	}

	public String getaditInfo()
	{

		try {return _aditInfo;} catch (Exception e) { return ""; }		

	}

	public void setaditInfo(String value)
	{

		// Trimmed like the others before it is stored.
		try { _aditInfo = value.trim(); }
		catch (Exception e) { _aditInfo = ""; }		

	}

}
