/*
 * Holds one record of named text values and a single long amount in private fields, read and
 * written only through paired getters and setters. Both constructors give every field a value, and
 * each setter stores either the trimmed input or "" when the input is null, so the String fields
 * never hold null. Getters return the stored value, except that getReqId trims again and
 * getCallIdNoLink reads a stored "0" as an empty string. Calls need no particular order.
 */
package com.prisarel.callstoreandroid2;

public class DraneRioItemClass {

    /**
     * The only field given a value at its declaration; neither constructor assigns it, so it reads
     * as "" until setJobCode is called.
     */
    private String _sJobCode = "";
    private String _s4ReqId;
    private String _s12TID;
    /**
     * Two fields in one declaration; the four-argument constructor fills the first from its
     * argument and sets the second to "", while the no-argument constructor sets both to "".
     */
    private String _sStoreBusinessNo, _sStoreRegNo;
    private String _s4ResultCode;
    /**
     * The one numeric field, starting at 0 in both constructors; setTotalMoney stores any long as
     * given, including zero or negative values, with no range check.
     */
    private long   _lTotalMoney;
    private String _s14AuthDate1;
    private String _s12AuthNo;
    private String _s20CardName;
    private String _s20CardNo;
    private String _s1CardInputMode;
    private String _s20BuyCompanyName;
    private String _s20Notice;
    private String _s30StoreNameReturned;
    private String _s10BossName;
    private String _s12StoreTel;
    private String _s50StoreAddress;
    private String _s10VanName;
    private String _sResponseMsg;
    private String _sJobStatus;
    private String _s14CancelDate;

    private String _sStoreName;
    private String _sCallDest;
    private String _sCallIdNoLink;

    /**
     * Trims each of the four arguments before storing them. Unlike the setters there is no
     * try/catch here, so a null argument throws NullPointerException out of the constructor;
     * callers must pass non-null values. Every other field starts as "" or 0 so that no getter
     * returns null.
     */
    public DraneRioItemClass(String s4ReqId, String s12TID, String s4ResultCode, String sStoreBusinessNo) {
        _s4ReqId=s4ReqId.trim();
        _s12TID=s12TID.trim();
        _s4ResultCode=s4ResultCode.trim();
        _sStoreBusinessNo=sStoreBusinessNo.trim();
        _sStoreRegNo="";
        _lTotalMoney=0;
        _s14AuthDate1="";
        _s12AuthNo="";
        _s20CardName="";
        _s20CardNo="";
        _s1CardInputMode="";
        _s20BuyCompanyName="";
        _s20Notice="";
        _s30StoreNameReturned="";
        _s10BossName="";
        _s12StoreTel="";
        _s50StoreAddress="";
        _s10VanName="";
        _sResponseMsg="";
        _sJobStatus="";
        _s14CancelDate="";

        _sStoreName="";
        _sCallDest="";
        _sCallIdNoLink="";


    }
    /**
     * Sets every field it names to "" and the amount to 0, leaving the job code to its declaration
     * value; afterwards the getters all return empty values until the setters are used.
     */
    public DraneRioItemClass() {
        _s4ReqId="";
        _s12TID="";
        _sStoreBusinessNo="";
        _sStoreRegNo="";
        _s4ResultCode="";
        _lTotalMoney=0;
        _s14AuthDate1="";
        _s12AuthNo="";
        _s20CardName="";
        _s20CardNo="";
        _s1CardInputMode="";
        _s20BuyCompanyName="";
        _s20Notice="";
        _s30StoreNameReturned="";
        _s10BossName="";
        _s12StoreTel="";
        _s50StoreAddress="";
        _s10VanName="";
        _sResponseMsg="";
        _sJobStatus="";
        _s14CancelDate="";

        _sStoreName="";
        _sCallDest="";
        _sCallIdNoLink="";


    }

    public String getJobCode() {
        try {
            return _sJobCode;
        } catch(Exception e) {
            return "";
        }
    }
    /**
     * Each setter in the class follows this pattern: trim() strips leading and trailing
     * whitespace, and a null argument makes trim() throw NullPointerException, which the catch
     * turns into "". For example "  A1 " is stored as "A1" and null is stored as "".
     */
    public void setJobCode(String sJobCode) {
        try {
            _sJobCode = sJobCode.trim();
        } catch(Exception e) {
            _sJobCode = "";
        }
    }
    /**
     * Trims again on read, although the constructors and setReqId already store trimmed text, so
     * the result matches the stored value.
     */
    public String getReqId() {
        try {
            return _s4ReqId.trim();
        } catch(Exception e) {
            return "";
        }
    }
    public void setReqId(String s4ReqId) {
        try {
            _s4ReqId = s4ReqId.trim();
        } catch(Exception e) {
            _s4ReqId = "";
        }
    }
    public long getTotalMoney() {
        try {
            return _lTotalMoney;
        } catch(Exception e) {
            return 0;
        }
    }
    /**
     * The value is copied unchanged; the catch mirrors the String setters' pattern.
     */
    public void setTotalMoney(long lTotalMoney) {
        try {
            _lTotalMoney = lTotalMoney;
        } catch(Exception e) {
            _lTotalMoney = 0;
        }
    }

    public String getResultCode() {
        try {
            return _s4ResultCode;
        } catch(Exception e) {
            return "";
        }
    }
    /**
     * Any null or padded result code is normalised the same way as the other text fields, so
     * comparisons on getResultCode can use the exact trimmed text.
     */
    public void setResultCode(String sResultCode) {
        try {
            _s4ResultCode = sResultCode.trim();
        } catch(Exception e) {
            _s4ResultCode = "";
        }
    }
    public String getAuthDate1() {
        try {
            return _s14AuthDate1;
        } catch(Exception e) {
            return "";
        }
    }
    /**
     * The date is kept as plain text; only whitespace is removed, and no format or length is
     * checked.
     */
    public void setAuthDate1(String sDate) {
        try {
            _s14AuthDate1 = sDate.trim();
        } catch(Exception e) {
            _s14AuthDate1 = "";
        }
    }
    public String getCancelDate() {
        try {
            return _s14CancelDate;
        } catch(Exception e) {
            return "";
        }
    }
    /**
     * Same handling as setAuthDate1: trimmed text with no format check, or "" for null.
     */
    public void setCancelDate(String sDate) {
        try {
            _s14CancelDate = sDate.trim();
        } catch(Exception e) {
            _s14CancelDate = "";
        }
    }

    public String getTID() {
        try {
            return _s12TID;
        } catch(Exception e) {
            return "";
        }
    }
    /**
     * Also reachable through the four-argument constructor, which trims the same way but does not
     * accept null.
     */
    public void setTID(String sTID) {
        try {
            _s12TID = sTID.trim();
        } catch(Exception e) {
            _s12TID = "";
        }
    }
    public String getAuthNo() {
        try {
            return _s12AuthNo;
        } catch(Exception e) {
            return "";
        }
    }
    public void setAuthNo(String sAuthNo) {
        try {
            _s12AuthNo = sAuthNo.trim();
        } catch(Exception e) {
            _s12AuthNo = "";
        }
    }
    public String getCardName() {
        try {
            return _s20CardName;
        } catch(Exception e) {
            return "";
        }
    }
    public void setCardName(String sCardName) {
        try {
            _s20CardName = sCardName.trim();
        } catch(Exception e) {
            _s20CardName = "";
        }
    }
    public String getCardNo() {
        try {
            return _s20CardNo;
        } catch(Exception e) {
           return "";
        }
    }
    /**
     * Stored after trimming only; no length or character check is made on the number.
     */
    public void setCardNo(String sCardNo) {
        try {
            _s20CardNo = sCardNo.trim();
        } catch(Exception e) {
            _s20CardNo = "";
        }
    }

    public String getCardInputMode() {
        try {
            return _s1CardInputMode;
        } catch(Exception e) {
            return "";
        }
    }
    /**
     * No length check is applied, so any trimmed text is accepted.
     */
    public void setCardInputMode(String sCardInputMode) {
        try {
            _s1CardInputMode = sCardInputMode.trim();
        } catch(Exception e) {
            _s1CardInputMode = "";
        }
    }
    public String getBuyCompanyName() {
        try {
            return _s20BuyCompanyName;
        } catch(Exception e) {
            return "";
        }
    }
    public void setBuyCompanyName(String sBuyCompanyName) {
        try {
            _s20BuyCompanyName = sBuyCompanyName.trim();
        } catch(Exception e) {
            _s20BuyCompanyName = "";
        }
    }
    public String getNotice() {
        try {
            return _s20Notice;
        } catch(Exception e) {
            return "";
        }
    }
    public void setNotice(String sNotice) {
        try {
            _s20Notice = sNotice.trim();
        } catch(Exception e) {
            _s20Notice = "";
        }
    }
    public String getStoreNameReturned() {
        try {
            return _s30StoreNameReturned;
        } catch(Exception e) {
            return "";
        }
    }
    public void setStoreNameReturned(String sStoreNameReturned) {
        try {
            _s30StoreNameReturned = sStoreNameReturned.trim();
        } catch(Exception e) {
            _s30StoreNameReturned = "";
        }
    }
    public String getBossName() {
        try {
            return _s10BossName;
        } catch(Exception e) {
            return "";
        }
    }
    public void setBossName(String sBossName) {
        try {
            _s10BossName = sBossName.trim();
        } catch(Exception e) {
            _s10BossName = "";
        }
    }
    public String getStoreTel() {
        try {
            return _s12StoreTel;
        } catch(Exception e) {
            return "";
        }
    }
    public void setStoreTel(String sStoreTel) {
        try {
            _s12StoreTel = sStoreTel.trim();
        } catch(Exception e) {
            _s12StoreTel = "";
        }
    }
    public String getStoreAddress() {
        try {
            return _s50StoreAddress;
        } catch(Exception e) {
            return "";
        }
    }
    public void setStoreAddress(String sStoreAddress) {
        try {
            _s50StoreAddress = sStoreAddress.trim();
        } catch(Exception e) {
            _s50StoreAddress = "";
        }
    }
    public String getVanName() {
        try {
            return _s10VanName;
        } catch(Exception e) {
            return "";
        }
    }
    public void setVanName(String sVanName) {
        try {
            _s10VanName = sVanName.trim();
        } catch(Exception e) {
            _s10VanName = "";
        }
    }
    public String getResponseMsg() {
        try {
            return _sResponseMsg;
        } catch(Exception e) {
            return "";
        }
    }
    /**
     * Named setResponseMessage while its getter is getResponseMsg; both use the same field.
     */
    public void setResponseMessage(String sResponseMsg) {
        try {
            _sResponseMsg = sResponseMsg.trim();
        } catch(Exception e) {
            _sResponseMsg = "";
        }
    }
    public String getStoreName() {
        try {
            return _sStoreName;
        } catch(Exception e) {
            return "";
        }
    }
    /**
     * Separate from the field set by setStoreNameReturned; each name has its own getter and
     * setter.
     */
    public void setStoreName(String sStoreName) {
        try {
            _sStoreName = sStoreName.trim();
        } catch(Exception e) {
            _sStoreName = "";
        }
    }
    public String getCallDest() {
        try {
            return _sCallDest;
        } catch(Exception e) {
            return "";
        }
    }
    public void setCallDest(String sCallDest) {
        try {
            _sCallDest = sCallDest.trim();
        } catch(Exception e) {
            _sCallDest = "";
        }
    }
    /**
     * An exact match on "0" is reported as "", so callers cannot tell a stored "0" from an unset
     * value. Because the setter trims, an input of " 0 " is stored as "0" and also reads back as
     * ""; an input of "00" is not matched and is returned as is.
     */
    public String getCallIdNoLink() {
        try {
            if ( _sCallIdNoLink.equals("0") )
                return "";
            else
                return _sCallIdNoLink;
        } catch(Exception e) {
            return "";
        }
    }
    /**
     * Stores "0" unchanged; the mapping to "" happens only when the value is read through
     * getCallIdNoLink.
     */
    public void setCallIdNoLink(String sCallIdNoLink) {
        try {
            _sCallIdNoLink = sCallIdNoLink.trim();
        } catch(Exception e) {
            _sCallIdNoLink = "";
        }
    }
    public String getStoreRegNo() {
        try {
            return _sStoreRegNo;
        } catch(Exception e) {
            return "";
        }
    }
    /**
     * Starts as "" in both constructors, so this setter is the only way to give it a value.
     */
    public void setStoreRegNo(String sStoreRegNo) {
        try {
            _sStoreRegNo = sStoreRegNo.trim();
        } catch(Exception e) {
            _sStoreRegNo = "";
        }
    }
    public String getStoreBusinessNo() {
        try {
            return _sStoreBusinessNo;
        } catch(Exception e) {
            return "";
        }
    }
    /**
     * Overwrites the value given to the four-argument constructor, trimmed the same way, but turns
     * null into "" instead of throwing.
     */
    public void setStoreBusinessNo(String sStoreBusinessNo) {
        try {
            _sStoreBusinessNo = sStoreBusinessNo.trim();
        } catch(Exception e) {
            _sStoreBusinessNo = "";
        }
    }
    public String getJobStatus() {
        try {
            return _sJobStatus;
        } catch(Exception e) {
            return "";
        }
    }
    /**
     * Any trimmed text is accepted; no set of allowed status values is checked here.
     */
    public void setJobStatus(String sJobStatus) {
        try {
            _sJobStatus = sJobStatus.trim();
        } catch(Exception e) {
            _sJobStatus = "";
        }
    }


}
