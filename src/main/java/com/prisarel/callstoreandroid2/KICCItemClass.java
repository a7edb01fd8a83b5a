/*
 * Holds one card transaction record as plain strings: transaction fields such as type, card
 * number, amounts, result code and approval data, plus call-side values for destination, job
 * status, cancel date and link id. Every field starts as an empty string, and each setter trims
 * its argument before storing it. Callers fill the record one field at a time through the setters
 * and read it back through the matching getters; no field is derived from another.
 */
package com.prisarel.callstoreandroid2;

public class KICCItemClass {

    /**
     * Leaves every field at its empty-string initializer.
     */
    public KICCItemClass() {
    }

    public KICCItemClass(String sCallDest, String sJobStatus, String s14CancelDate, String sCallIdNoLink) {
    }


    /**
     * Fields start as "" rather than null, so a getter called before any setter returns an empty
     * string.
     */
    private String TRAN_NO = "";	//#거래 번호
    private String TRAN_TYPE= "";	//#거래 구분
    private String CARD_NUM= "";	//#카드번호
    private String CARD_NAME= "";	//#카드사명
    private String TOTAL_AMOUNT= "";	//#거래 금액
    private String TAX= "";			//#부가세
    private String TIP= "";			//#봉사료
    private String INSTALLMENT= "";	//#할부 개월 수
    private String RESULT_CODE= "";	//#거래 결과 코드
    private String RESULT_MSG= "";	//#거래 결과 메시지
    private String APPROVAL_NUM= "";	//#승인번호
    private String APPROVAL_DATE= "";	//#승인 일자
    private String ACQUIRER_CODE= "";	//#매입사 코드
    private String ACQUIRER_NAME= "";	//#매입사 명
    private String ORDER_NUM= "";		//#오더 번호
    private String SHOP_TID= "";		//#단말기 터미널 번호
    private String SHOP_BIZ_NUM= "";	//#사업자등록번호
    private String SHOP_NAME= "";		//#가맹점명
    private String SHOP_OWNER= "";		//#가맹점주명
    private String SHOP_ADDRESS= "";	//#주소
    private String SHOP_TEL= "";		//#전화번호
    private String MERCHANT_NUM= "";	//#가맹점번호
    private String CUSTOMER_CODE= "";	//#고객코드
    private String ADD_FIELD= "";
    private String TRAN_SERIALNO= "";	//#거래일련번호 (취소시에만 사용)
    private String ORG_APPROVAL_NUM= "";


    private String _sStoreName = "";
    private String _sCallDest = "";
    private String _sJobStatus = "";
    private String _s14CancelDate = "";
    private String _sCallIdNoLink = "";





    /**
     * Returns the stored value, which is never null: the initializer and the setters only assign
     * "" or the result of trim().
     */
    public String getTRAN_TYPE() {
        try {
            return TRAN_TYPE;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A null argument makes trim() throw NullPointerException, and the catch then stores "", so
     * setTRAN_TYPE(null) clears the field, while " credit " is stored as "credit".
     */
    public void setTRAN_TYPE(String sValue) {
        try {
            TRAN_TYPE = sValue.trim();
        } catch (Exception e) {
            TRAN_TYPE = "";
        }
    }


    public String getAPPROVAL_NUM() {
        try {
            return APPROVAL_NUM;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Follows the same trim-or-clear rule: " 12345678 " is stored as "12345678", and null is
     * stored as "".
     */
    public void setAPPROVAL_NUM(String sValue) {
        try {
            APPROVAL_NUM = sValue.trim();
        } catch (Exception e) {
            APPROVAL_NUM = "";
        }
    }


    public String getCARD_NAME() {
        try {
            return CARD_NAME;
        } catch (Exception e) {
            return "";
        }
    }

    public void setCARD_NAME(String sValue) {
        try {
            CARD_NAME = sValue.trim();
        } catch (Exception e) {
            CARD_NAME = "";
        }
    }


    public String getCARD_NUM() {
        try {
            return CARD_NUM;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * trim() strips only leading and trailing whitespace, so dashes or spaces inside a card number
     * are kept as given.
     */
    public void setCARD_NUM(String sValue) {
        try {
            CARD_NUM = sValue.trim();
        } catch (Exception e) {
            CARD_NUM = "";
        }
    }


    public String getRESULT_CODE() {
        try {
            return RESULT_CODE;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * No check is made against known codes, so any trimmed text is accepted.
     */
    public void setRESULT_CODE(String sValue) {
        try {
            RESULT_CODE = sValue.trim();
        } catch (Exception e) {
            RESULT_CODE = "";
        }
    }


    public String getAPPROVAL_DATE() {
        try {
            return APPROVAL_DATE;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * No date format is checked, so any text is stored apart from trimming.
     */
    public void setAPPROVAL_DATE(String sValue) {
        try {
            APPROVAL_DATE = sValue.trim();
        } catch (Exception e) {
            APPROVAL_DATE = "";
        }
    }


    public String getTOTAL_AMOUNT() {
        try {
            return TOTAL_AMOUNT;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The amount is kept as text with no numeric parsing, so a value like "1,000" is stored
     * unchanged apart from trimming.
     */
    public void setTOTAL_AMOUNT(String sValue) {
        try {
            TOTAL_AMOUNT = sValue.trim();
        } catch (Exception e) {
            TOTAL_AMOUNT = "";
        }
    }


    public String getSHOP_NAME() {
        try {
            return SHOP_NAME;
        } catch (Exception e) {
            return "";
        }
    }

    public void setSHOP_NAME(String sValue) {
        try {
            SHOP_NAME = sValue.trim();
        } catch (Exception e) {
            SHOP_NAME = "";
        }
    }


    public String getSHOP_BIZ_NUM() {
        try {
            return SHOP_BIZ_NUM;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The business number is stored after trimming only; it is not validated or reformatted.
     */
    public void setSHOP_BIZ_NUM(String sValue) {
        try {
            SHOP_BIZ_NUM = sValue.trim();
        } catch (Exception e) {
            SHOP_BIZ_NUM = "";
        }
    }


    public String getCallDest() {
        try {
            return _sCallDest;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The same null-to-empty rule applies here; the call-side setters that follow use it too.
     */
    public void setCallDest(String sValue) {
        try {
            _sCallDest = sValue.trim();
        } catch (Exception e) {
            _sCallDest = "";
        }
    }


    public String getJobStatus() {
        try {
            return _sJobStatus;
        } catch (Exception e) {
            return "";
        }
    }

    public void setJobStatus(String sValue) {
        try {
            _sJobStatus = sValue.trim();
        } catch (Exception e) {
            _sJobStatus = "";
        }
    }


    public String getCallIdNoLink() {
        try {
            return _sCallIdNoLink;
        } catch (Exception e) {
            return "";
        }
    }

    public void setCallIdNoLink(String sValue) {
        try {
            _sCallIdNoLink = sValue.trim();
        } catch (Exception e) {
            _sCallIdNoLink = "";
        }
    }


    public String getCancelDate() {
        try {
            return _s14CancelDate;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The length the field name suggests is not enforced; a value of any length is stored after
     * trimming.
     */
    public void setCancelDate(String sValue) {
        try {
            _s14CancelDate = sValue.trim();
        } catch (Exception e) {
            _s14CancelDate = "";
        }
    }





}
