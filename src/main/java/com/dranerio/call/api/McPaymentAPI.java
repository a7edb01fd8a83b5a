/*
 * Builds fixed-width request packets from a PaymentInfoBean, launches a separate payment app with
 * them through an explicit Intent, and turns the fixed-width reply bytes that app sends back into
 * a ReturnDataBean. startRequestPayment stores the context and bean in instance fields, checks
 * fields according to the payment code, and assembles the packet with padField and
 * withLengthPrefix. It frames the packet with toPacketBytes, starts the target Activity and
 * finishes the caller. On the return trip, getPaymentReturnData reads the byte extra, and
 * parseReturnPayment cuts it into fields at offsets that depend on the payment code and vanName.
 * The shared singleton keeps the last context and bean, so successive calls on it share that
 * state.
 */
package com.dranerio.call.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dranerio.call.bean.PaymentInfoBean;
import com.dranerio.call.bean.ReturnDataBean;

import java.util.Iterator;
import java.util.List;

public class McPaymentAPI {
	/**
	 * Requests and replies use the same extra key. The packet goes out under REQUEST_PARAM_NAME,
	 * and getPaymentReturnData reads the reply under RETURN_PARAM_NAME.
	 */
	public static final String REQUEST_PARAM_NAME					=		"param";
	public static final String RETURN_PARAM_NAME					=		"param";
	
	/* 연동 버전 정보 */
	private String libVersion										=		"";
	
	/* 사용자 연동 AP 정보 */
	private Context context											=		null;
	/**
	 * Holds the caller's bean by reference, not a copy. The tax, total and van ID that
	 * startRequestPayment writes into it are therefore visible to the caller afterwards.
	 */
	private PaymentInfoBean paymentInfo								=		null;
	
	/* VAN 사 ID */
	public final String VANID_SELECT								=		"";
	/**
	 * Of these IDs, only VANID_KCP is used: startRequestPayment stamps it into every request,
	 * whatever vanName holds.
	 */
	public final String VANID_KCP									=		"V12";
	public final String VANID_KSNET									=		"V01";
	public final String VANID_KICC									=		"V02";
	/**
	 * Chooses the target package and activity class, adds a 54-byte trailer to L-code requests for
	 * one name, and widens the reply's CEO name field from 10 to 20 bytes for either non-default
	 * name. Nothing in this class reassigns it after initialisation.
	 */
	private String vanName											=		"KCP";
	private static McPaymentAPI instance							=		null;
	/**
	 * When 0, startRequestPayment picks the first activity class and runs the registration-number
	 * checksum. When 1, it picks the second class and appends van ID and vsno to P01, T01 and T02
	 * requests. Any other value leaves the class name empty.
	 */
	private int payType												=		1;
	
	/* padField 채움 방향 - HEAD_FILL: 앞쪽 채움, BODY_FILL: 뒤쪽 채움 */
	private static final int HEAD_FILL =	1;
	private static final int BODY_FILL =	0;
	
	public McPaymentAPI() {
		this.libVersion = "1.0.3_201702151(" + vanName + ")";
	}
	
	/**
	 * Creates one shared instance lazily, using double-checked locking. The constructor is public,
	 * so separate instances can also exist, each with its own context and bean.
	 */
	public static McPaymentAPI getInstance() {
		if(instance == null) {
			synchronized(McPaymentAPI.class) {
				if(instance == null) {
					instance = new McPaymentAPI();
				}
			}
		}
		return instance;
	}
	
	public String getLibVersion() {
		return this.libVersion;
	}
	
	/**
	 * Reads the reply bytes from the Intent that started the given Activity, ready for
	 * parseReturnPayment. The context must be an Activity, or the cast throws. If the Intent has
	 * no extras, getExtras returns null and the call throws.
	 */
	public byte[] getPaymentReturnData(Context context) {
    	Bundle paramBundle;
    	Intent intent;
		
		intent = ((Activity)context).getIntent();
    	paramBundle = intent.getExtras();
    	
    	return paramBundle.getByteArray(RETURN_PARAM_NAME);
	}
	
	/**
	 * Bytes 6–8 hold the payment code. For codes starting with L, a cursor moves only over the
	 * fields present for that code; T02 uses fixed offsets, and P01 reads only a result code. Any
	 * exception, such as a null or short array or a non-numeric length field, replaces the result
	 * with a bean holding only MC40 and an error message. A code that matches no branch returns a
	 * bean with only the payment code set.
	 */
	public ReturnDataBean parseReturnPayment(byte[] resultData) {
		ReturnDataBean returnDataBean;
		
		try {			
			returnDataBean = new ReturnDataBean();
			returnDataBean.setTradePaymentCode(new String(resultData, 6, 3).trim());
			
			if(returnDataBean.getTradePaymentCode().substring(0, 1).equals("L")) {
				// Trace for L01 with the default vanName: date at 29, approval number 43, card
				// name 55, card number 75, read mode 95, purchase name 96, shop number 116, noti
				// 131, shop name 151, CEO 181, telephone 191, address 203, van name 253, signature
				// length 263, signature data from 267.
				int offset = 29;
				
				returnDataBean.setTradePaymentTid(new String(resultData, 13, 12).trim());
				returnDataBean.setTradeResultCode(new String(resultData, 25, 4).trim());
				
				if(returnDataBean.getTradePaymentCode().equals("L21") || returnDataBean.getTradePaymentCode().equals("L23") || returnDataBean.getTradePaymentCode().equals("L25")) {
					// L21, L23 and L25 carry a 10-byte total amount at 29. This pushes the date,
					// and every field after it, 10 bytes later.
					returnDataBean.setTradeTotalAmount(new String(resultData, 29, 10).trim());
					offset = 39;
				}
				
				returnDataBean.setTradeApprovalDate(new String(resultData, offset, 14).trim());
				offset += 14;
				
				// L04 and L25 replies carry no approval number and, further down, no read mode
				// byte.
				if(!returnDataBean.getTradePaymentCode().equals("L04") && !returnDataBean.getTradePaymentCode().equals("L25")) {
					returnDataBean.setTradeApprovalNo(new String(resultData, offset, 12).trim());
					offset += 12;
				}
				
				if(returnDataBean.getTradePaymentCode().equals("L01") || returnDataBean.getTradePaymentCode().equals("L02") || returnDataBean.getTradePaymentCode().equals("L21") || returnDataBean.getTradePaymentCode().equals("L22")) {
					// Names are decoded as EUC-KR, while codes and numbers use the platform
					// default charset. Card name and card number take 40 bytes together, which is
					// the later offset step.
					returnDataBean.setTradeCardName(new String(resultData, offset, 20, "EUC-KR").trim());
					
					String strCardNumber = new String(resultData, offset + 20, 20).trim();
					
					/* 카드번호는 앞 6자리만 남기고 마스킹 */
					if(strCardNumber.length() >= 15) {
						String sCardNumber = removeDashes(strCardNumber);
						int maskCnt = sCardNumber.length() - 6;
						
						strCardNumber = sCardNumber.substring(0, 6);
						
						for(int i = 0; i < maskCnt; i++) {
							strCardNumber += "*";
						}
					}
					
					returnDataBean.setTradeCardNo(strCardNumber);
					offset += 40;
				}
				else if(returnDataBean.getTradePaymentCode().equals("L03") || returnDataBean.getTradePaymentCode().equals("L05") || returnDataBean.getTradePaymentCode().equals("L23") || returnDataBean.getTradePaymentCode().equals("L24")) {
					// Cash codes L03, L05, L23 and L24 carry one 20-byte cash info field in place
					// of the 40 card bytes.
					returnDataBean.setTradeCashInfo(new String(resultData, offset, 20).trim());
					offset += 20;
				}
				
				if(!returnDataBean.getTradePaymentCode().equals("L04") && !returnDataBean.getTradePaymentCode().equals("L25")) {
					returnDataBean.setTradeReadMode(new String(resultData, offset, 1).trim());
					offset++;
				}
				
				// Only the card codes carry purchase name (20), shop number (15) and noti (20), 55
				// bytes in all.
				if(returnDataBean.getTradePaymentCode().equals("L01") || returnDataBean.getTradePaymentCode().equals("L02") || returnDataBean.getTradePaymentCode().equals("L21") || returnDataBean.getTradePaymentCode().equals("L22")) {
					returnDataBean.setTradePurchaseName(new String(resultData, offset, 20, "EUC-KR").trim());
					returnDataBean.setTradeShopNo(new String(resultData, offset + 20, 15).trim());
					returnDataBean.setTradeNoti(new String(resultData, offset + 35, 20).trim());
					offset += 55;
				}
				
				returnDataBean.setTradeShopName(new String(resultData, offset, 30, "EUC-KR").trim());
				
				// Either non-default VAN name widens the CEO name to 20 bytes. That shifts the
				// telephone, address, van name and all later fields 10 bytes.
				if(vanName.equals("KICC") || vanName.equals("KSNET")) {
					returnDataBean.setTradeCeoName(new String(resultData, offset + 30, 20, "EUC-KR").trim());
					offset += 50;
				}
				else {
					returnDataBean.setTradeCeoName(new String(resultData, offset + 30, 10, "EUC-KR").trim());
					offset += 40;
				}
				
				returnDataBean.setTradeShopTelNo(new String(resultData, offset, 12).trim());
				returnDataBean.setTradeShopAddress(new String(resultData, offset + 12, 50, "EUC-KR").trim());
				returnDataBean.setTradeVanName(new String(resultData, offset + 62, 10).trim());
				offset += 72;
				
		        if(returnDataBean.getTradePaymentCode().equals("L01") || returnDataBean.getTradePaymentCode().equals("L02") || returnDataBean.getTradePaymentCode().equals("L21") || returnDataBean.getTradePaymentCode().equals("L22")) {
		        	// The signature is a 4-digit ASCII length followed by that many raw bytes. A
		        	// zero length leaves the signature data unset and moves the cursor past the
		        	// length field only.
		        	returnDataBean.setTradeSignLen(Integer.parseInt(new String(resultData, offset, 4).trim()));
		        	offset += 4;

		        	if(returnDataBean.getTradeSignLen() > 0) {
		            	byte bSignData[] = new byte[returnDataBean.getTradeSignLen()];
		            	
		            	System.arraycopy(resultData, offset, bSignData, 0, returnDataBean.getTradeSignLen());
		            	
		                returnDataBean.setTradeSignData(bSignData);
		                offset += returnDataBean.getTradeSignLen();
		            }
		        }
		        
		        // The result message is a 3-digit length followed by that many EUC-KR bytes. The
		        // length counts bytes, not characters.
		        int tradeMsgLen = Integer.parseInt(new String(resultData, offset, 3).trim());
		        if(tradeMsgLen > 0) returnDataBean.setTradeResultMsg(new String(resultData, offset + 3, tradeMsgLen, "EUC-KR").trim());
			}
			else if(returnDataBean.getTradePaymentCode().equals("P01")) returnDataBean.setTradeResultCode(new String(resultData, 13, 4).trim());
			else if(returnDataBean.getTradePaymentCode().equals("T02")) {
				// T02 ignores the cursor and uses fixed positions: type at 29, amount 31, date 41,
				// approval number 55, card name 67. A 20-byte field at 87 is read as a card number
				// for types D1 and D2 and as cash info otherwise.
				returnDataBean.setTradePaymentTid(new String(resultData, 13, 12).trim());
				returnDataBean.setTradeResultCode(new String(resultData, 25, 4).trim());
				
				returnDataBean.setTradeType(new String(resultData, 29, 2).trim());
				returnDataBean.setTradeTotalAmount(new String(resultData, 31, 10).trim());
				returnDataBean.setTradeApprovalDate(new String(resultData, 41, 14).trim());
				returnDataBean.setTradeApprovalNo(new String(resultData, 55, 12).trim());
				returnDataBean.setTradeCardName(new String(resultData, 67, 20, "EUC-KR").trim());
				
				if(returnDataBean.getTradeType().equals("D1") || returnDataBean.getTradeType().equals("D2")) {
					// Uses the same dash-stripping and mask-after-six rule as the L card branch,
					// built inline with StringBuffers.
					String strCardNumber = new String(resultData, 87, 20).trim();
					
					if(strCardNumber.length() >= 15) {
						StringBuffer sCardNumber = new StringBuffer();
						StringBuffer sCardNumberRestore = new StringBuffer();
						int maskCnt;
						
						for(int i = 0; i < strCardNumber.length(); i++) {
							if(strCardNumber.charAt(i) != '-') sCardNumber.append(strCardNumber.charAt(i));
						}
						
						maskCnt = sCardNumber.toString().length() - 6;
						sCardNumberRestore.append(sCardNumber.toString().substring(0, 6));
						
						for(int i = 0; i < maskCnt; i++) {
							sCardNumberRestore.append("*");
						}
						
						strCardNumber = sCardNumberRestore.toString();
					}
					
					returnDataBean.setTradeCardNo(strCardNumber);
				}
				else returnDataBean.setTradeCashInfo(new String(resultData, 87, 20).trim());
				
				returnDataBean.setTradePurchaseName(new String(resultData, 107, 20, "EUC-KR").trim());
		        returnDataBean.setTradeShopNo(new String(resultData, 127, 15).trim());
		        returnDataBean.setTradeNoti(new String(resultData, 142, 20).trim());
		        
		        returnDataBean.setTradeShopName(new String(resultData, 162, 30, "EUC-KR").trim());
		        
		        // With a non-default name the CEO field is 20 bytes. Telephone, address, van name
		        // and signature length then sit 10 bytes later, with the signature length at 284
		        // and data from 288, versus 274 and 278.
		        if(vanName.equals("KICC") || vanName.equals("KSNET")) {
		        	returnDataBean.setTradeCeoName(new String(resultData, 192, 20, "EUC-KR").trim());
			        returnDataBean.setTradeShopTelNo(new String(resultData, 212, 12).trim());
			        returnDataBean.setTradeShopAddress(new String(resultData, 224, 50, "EUC-KR").trim());
			        returnDataBean.setTradeVanName(new String(resultData, 274, 10).trim());
		        }
		        else {
		        	returnDataBean.setTradeCeoName(new String(resultData, 192, 10, "EUC-KR").trim());
			        returnDataBean.setTradeShopTelNo(new String(resultData, 202, 12).trim());
			        returnDataBean.setTradeShopAddress(new String(resultData, 214, 50, "EUC-KR").trim());
			        returnDataBean.setTradeVanName(new String(resultData, 264, 10).trim());
		        }
		        
		        if(vanName.equals("KICC") || vanName.equals("KSNET")) returnDataBean.setTradeSignLen(Integer.parseInt(new String(resultData, 284, 4).trim()));
		        else returnDataBean.setTradeSignLen(Integer.parseInt(new String(resultData, 274, 4).trim()));
		        
		        if(returnDataBean.getTradeSignLen() > 0) {
		        	byte bSignData[] = new byte[returnDataBean.getTradeSignLen()];
		        	
		        	if(vanName.equals("KICC") || vanName.equals("KSNET")) System.arraycopy(resultData, 288, bSignData, 0, returnDataBean.getTradeSignLen());
		        	else System.arraycopy(resultData, 278, bSignData, 0, returnDataBean.getTradeSignLen());
		        	
		            returnDataBean.setTradeSignData(bSignData);
		        }
			}
		}
		catch(Exception e) {
			// Starts a fresh bean, so any fields parsed before the failure are discarded.
			returnDataBean = new ReturnDataBean();
			returnDataBean.setTradeResultCode("MC40");
			returnDataBean.setTradeResultMsg("데이터 파싱 중 문제가 발생 되었습니다.");
		}
		
		return returnDataBean;
	}
	
	/**
	 * Returns -2 for a null context, -3 for a null bean and 1–19 for the first failed field check.
	 * It returns -4 if the target app is missing, -1 for an unsupported code or a framing failure,
	 * and 0 once the Activity is started. Context and bean are stored before any check, so even a
	 * rejected call replaces the shared state.
	 */
	public int startRequestPayment(Context context, PaymentInfoBean setPayment) {
		int retCode =		100;
        
		if(context != null) this.context = context;
		else return -2;
		
		if(setPayment != null) this.paymentInfo = setPayment;
		else return -3;
		
		// Only the code's length is checked here. A three-character code that matches none of the
		// packet branches passes validation and is rejected later with -1.
		if(this.paymentInfo.getPaymentCode() != null && this.paymentInfo.getPaymentCode().length() == 3);
		else return 1;
		
		if(this.paymentInfo.getPaymentBussNo() != null) {
			// Non-digits are stripped before the checks, so "123-45-67890" counts as ten digits.
			String paymentBussNo = this.paymentInfo.getPaymentBussNo().replaceAll("[^0-9]", "");
			
			if(paymentBussNo.length() == 10);
			else return 2;			
			
			/* 사업자등록번호 검증 */
			if(this.payType == 0) {
				int retBussNo1 = 0, retBussNo2 = 0, retBussNo3 = 0, retBussNo4 = 0;
				int retBussNo5 = 0, retBussNo6 = 0, retBussNo7 = 0, retBussNo8 = 0;
				int retBussNo9 = 0, retBussNo10 = 0; 
			
				// Digits 1–8 are weighted 1,3,7,1,3,7,1,3, each product taken mod 10. The ninth
				// digit times 5 contributes both its tens and units digits. Adding the tenth
				// digit, the sum must be divisible by 10. Example: "1234567891" gives 30 + 9 + 1 =
				// 40 and passes. Ending in 0 gives 39 and returns 2.
				retBussNo1 = Integer.parseInt(paymentBussNo.substring(0, 1)) * 1 % 10;
				retBussNo2 = Integer.parseInt(paymentBussNo.substring(1, 2)) * 3 % 10;
				retBussNo3 = Integer.parseInt(paymentBussNo.substring(2, 3)) * 7 % 10;
				retBussNo4 = Integer.parseInt(paymentBussNo.substring(3, 4)) * 1 % 10;
				retBussNo5 = Integer.parseInt(paymentBussNo.substring(4, 5)) * 3 % 10;
				retBussNo6 = Integer.parseInt(paymentBussNo.substring(5, 6)) * 7 % 10;
				retBussNo7 = Integer.parseInt(paymentBussNo.substring(6, 7)) * 1 % 10;
				retBussNo8 = Integer.parseInt(paymentBussNo.substring(7, 8)) * 3 % 10;
				retBussNo9 = Integer.parseInt(paymentBussNo.substring(8, 9)) * 5 / 10;
				retBussNo10 = Integer.parseInt(paymentBussNo.substring(8, 9)) * 5 % 10;
				
				retBussNo10 = (retBussNo1 + retBussNo2 + retBussNo3 + retBussNo4 + retBussNo5 + retBussNo6 + retBussNo7 + retBussNo8 + retBussNo9 + retBussNo10 + Integer.parseInt(paymentBussNo.substring(9, 10))) % 10;
				if(retBussNo10 != 0) return 2; 
			}
		}
		else return 2;
		
		// Package and class names must be 1–50 characters; each later fills a 50-byte packet
		// field.
		if(this.paymentInfo.getPackageName() != null && this.paymentInfo.getPackageName().length() != 0 && this.paymentInfo.getPackageName().length() <= 50);
		else return 3;
		
		if(this.paymentInfo.getClassName() != null && this.paymentInfo.getClassName().length() != 0 && this.paymentInfo.getClassName().length() <= 50);
		else return 4;
		
		if(this.paymentInfo.getPaymentCode().substring(0, 1).equals("L")) {
			if(this.paymentInfo.getPaymentReceiptYn() <= 1 && this.paymentInfo.getPaymentReceiptYn() >= 0);
			else return 5;		
			
			// With editYn 1 a zero total is accepted; otherwise the total must be positive.
			if(this.paymentInfo.getPaymentEditYn() == 1) {
				if(this.paymentInfo.getPaymentTotalPrice() >= 0);
				else return 6;				
			}
			else {
				if(this.paymentInfo.getPaymentTotalPrice() == 0 || this.paymentInfo.getPaymentTotalPrice() < 0) return 6;				
			}

			if(this.paymentInfo.getPaymentTax() >= 0);
			else return 7;
			
			if(this.paymentInfo.getPaymentSvc() >= 0);
			else return 8;
			
			/* 부가세 자동 계산 */
			if(this.paymentInfo.getPaymentEditYn() == 0) {
				if(this.paymentInfo.getPaymentTax() == 0) {
					long originAmt = 0, retAutoTax = 0, retAutoTotal = 0;
					
					originAmt = this.paymentInfo.getPaymentTotalPrice() - this.paymentInfo.getPaymentSvc();					
					retAutoTax = (originAmt * 10L) / 110L;
					retAutoTotal = originAmt + this.paymentInfo.getPaymentSvc();
					
					this.paymentInfo.setPaymentTax((int)retAutoTax);
					this.paymentInfo.setPaymentTotalPrice((int)retAutoTotal);
				}
			}
			
			if(this.paymentInfo.getPaymentCode().equals("L01") || this.paymentInfo.getPaymentCode().equals("L02") || this.paymentInfo.getPaymentCode().equals("L21") || this.paymentInfo.getPaymentCode().equals("L22")) {
				// For card codes the Inst value must be 0–2. It is sent as a 2-digit zero-filled
				// field.
				if(this.paymentInfo.getPaymentInst() >= 0 && this.paymentInfo.getPaymentInst() <= 2);
				else return 9;
			}

			if(this.paymentInfo.getPaymentCode().equals("L04") || this.paymentInfo.getPaymentCode().equals("L25"));
			else {
				if(this.paymentInfo.getPaymentMemo1() != null && this.paymentInfo.getPaymentMemo1().length() <= 10);
				else return 10;
				
				if(this.paymentInfo.getPaymentMemo2() != null && this.paymentInfo.getPaymentMemo2().length() <= 10);
				else return 11;
			}
		
			// Capping print data at 800 bytes keeps withLengthPrefix's prefix at exactly three
			// digits for every L request.
			if(this.paymentInfo.getPaymentPrintData() != null && this.paymentInfo.getPaymentPrintData().getBytes().length <= 800);
			else return 12;
				
			if(this.paymentInfo.getPaymentCode().equals("L02") || this.paymentInfo.getPaymentCode().equals("L05") || this.paymentInfo.getPaymentCode().equals("L22") || this.paymentInfo.getPaymentCode().equals("L24")) {
				// Void requests here need an original approval date of at least 8 characters,
				// while P01 below demands exactly 14. Both fill a 14-byte field.
				if(this.paymentInfo.getVoidApprovalDate() != null && this.paymentInfo.getVoidApprovalDate().length() >= 8);
				else return 13;
				
				if(this.paymentInfo.getVoidApprovalNo() != null && this.paymentInfo.getVoidApprovalNo().length() != 0 && this.paymentInfo.getVoidApprovalNo().length() <= 12);
				else return 14;
			}
			
			if(this.paymentInfo.getPaymentCode().equals("L03") || this.paymentInfo.getPaymentCode().equals("L05") || this.paymentInfo.getPaymentCode().equals("L23") || this.paymentInfo.getPaymentCode().equals("L24")) {
				if(this.paymentInfo.getCashTradeType() >= 0 && this.paymentInfo.getCashTradeType() <= 1);
				else return 15;
				
				if(this.paymentInfo.getCashTradeInfo() != null && this.paymentInfo.getCashTradeInfo().length() <= 20);
				else return 16;
			}
			
			if(this.paymentInfo.getPaymentCode().equals("L05") || this.paymentInfo.getPaymentCode().equals("L24")) {
				// The void cash reason must be 1–3; it is sent as one digit.
				if(this.paymentInfo.getVoidCashReason() > 0 && this.paymentInfo.getVoidCashReason() <= 3);
				else return 17;
			}
			
			if(this.paymentInfo.getPaymentCode().equals("L04") || this.paymentInfo.getPaymentCode().equals("L25"));
			else {
				if(this.paymentInfo.getPaymentTradeNo() != null && this.paymentInfo.getPaymentTradeNo().length() != 0);
				else return 18;
			}
		}
		else if(this.paymentInfo.getPaymentCode().equals("T02")) {
			if(this.paymentInfo.getPaymentTradeNo() != null && this.paymentInfo.getPaymentTradeNo().length() != 0);
			else return 18;
		}
		else if(this.paymentInfo.getPaymentCode().equals("P01")) {
			// P01 needs a 14-character date, an approval number of 1–12 characters and a payment
			// type of D1, D2, K1 or K2.
			if(this.paymentInfo.getVoidApprovalDate() != null && this.paymentInfo.getVoidApprovalDate().length() == 14);
			else return 13;
			
			if(this.paymentInfo.getVoidApprovalNo() != null && this.paymentInfo.getVoidApprovalNo().length() != 0 && this.paymentInfo.getVoidApprovalNo().length() <= 12);
			else return 14;
			
			if(this.paymentInfo.getPaymentType() != null && this.paymentInfo.getPaymentType().length() == 2);
			else return 19;
			
			String [] cardKind = { "D1", "D2", "K1", "K2" };
			
			for(int i = 0; i < cardKind.length; i++) {
				// The loop returns 19 only after reaching the last entry without a match.
				if(cardKind[i].equals(this.paymentInfo.getPaymentType())) break;
				if(i == (cardKind.length - 1)) return 19;
			}
		}		
		// Replaces any van ID the caller set. The van ID length checks in the packet branches
		// below then see this 3-character value.
		this.paymentInfo.setPaymentVanId(VANID_KCP);
		
		// The target package must appear among the installed applications, looked up through the
		// context stored above.
		if(isPackageInstalled(getVanPackageName())) {							
		}
		else return -4;
		
		ComponentName compName;
		Intent sendIntent;
		
		// retCode is never changed from 100, so this block runs whenever validation passed.
		if(retCode == 100) {
			String packageName = getVanPackageName();
			String className = "";
			
			// The class name depends on vanName and payType; a payType other than 0 or 1 leaves it
			// empty.
			if(vanName.equals("KCP")) {
				if(this.payType == 0) className = "com.dranerio.icpayon.call.CallDraneRioOn";
				else if(this.payType == 1) className = "com.dranerio.icpayon.call.CallDeliveryPay";
			}
			else if(vanName.equals("KICC")) {
				if(this.payType == 0) className = "com.dranerio.kicc.icpayon.call.CallDraneRioOn";
				else if(this.payType == 1) className = "com.dranerio.kicc.icpayon.call.CallDeliveryPay";
			}
			else if(vanName.equals("KSNET")) {
				if(this.payType == 0) className = "com.dranerio.ksnet.icpayon.call.CallDraneRioOn";
				else if(this.payType == 1) className = "com.dranerio.ksnet.icpayon.call.CallDeliveryPay";
			}
			
			compName = new ComponentName(packageName , className);
			sendIntent = new Intent(Intent.ACTION_MAIN);
			sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			sendIntent.setComponent(compName);
			
			byte[] bTempData = null;
			// The header is the 3-byte code, a 4-byte tag, a 10-byte registration number and the
			// 50-byte package and class names, 117 bytes for ASCII input.
			String sendData = this.paymentInfo.getPaymentCode();
			sendData += padField("RD01", HEAD_FILL, 4, ' ');
			sendData += padField(this.paymentInfo.getPaymentBussNo(), BODY_FILL, 10, ' ');
			sendData += padField(this.paymentInfo.getPackageName(), BODY_FILL, 50, ' ');
			sendData += padField(this.paymentInfo.getClassName(), BODY_FILL, 50, ' ');
				    	
			if(this.paymentInfo.getPaymentCode().equals("L01") || this.paymentInfo.getPaymentCode().equals("L21")) {
				// Numbers are right-aligned with zeros, so a total of 12000 becomes "0000012000"
				// in 10 bytes. Text is left-aligned with spaces.
				sendData += padField(Integer.toString(this.paymentInfo.getPaymentReceiptYn()), HEAD_FILL, 1, '0');
				if(this.paymentInfo.getPaymentCode().equals("L21")) sendData += padField(Integer.toString(this.paymentInfo.getPaymentEditYn()), HEAD_FILL, 1, '0');
				sendData += padField(Long.toString(this.paymentInfo.getPaymentTotalPrice()), HEAD_FILL, 10, '0');
				sendData += padField(Long.toString(this.paymentInfo.getPaymentTax()), HEAD_FILL, 9, '0');
				sendData += padField(Long.toString(this.paymentInfo.getPaymentSvc()), HEAD_FILL, 9, '0');
				sendData += padField(Integer.toString(this.paymentInfo.getPaymentInst()), HEAD_FILL, 2, '0');
				sendData += padField(this.paymentInfo.getPaymentMemo1(), BODY_FILL, 10, ' ');
				sendData += padField(this.paymentInfo.getPaymentMemo2(), BODY_FILL, 10, ' ');
				// Print data is variable-width: a 3-digit byte length, then the content. Its real
				// length therefore shifts every field that follows.
				sendData += withLengthPrefix(this.paymentInfo.getPaymentPrintData());
				sendData += padField(this.paymentInfo.getPaymentTradeNo(), BODY_FILL, 15, ' ');
				
				if(this.paymentInfo.getPaymentCode().equals("L21")) {
					// These optional fields are appended only when present, so packet length
					// varies. For L codes a non-null but empty vsno is still sent as 20 spaces,
					// while P01, T01 and T02 skip it when empty.
					if(this.paymentInfo.getPaymentVanId() != null && this.paymentInfo.getPaymentVanId().length() == 3) sendData += padField(this.paymentInfo.getPaymentVanId(), BODY_FILL, 3, ' ');
					if(this.paymentInfo.getPaymentVsno() != null) sendData += padField(this.paymentInfo.getPaymentVsno(), BODY_FILL, 20, ' ');
				}
				
				// The 54-byte trailer of shop-use, reserved and second reserved fields is added
				// only for one vanName value.
				if(this.vanName.equals("KSNET")) {
					sendData += padField(this.paymentInfo.getDataShopUseField(), BODY_FILL, 30, ' ');
					sendData += padField(this.paymentInfo.getDataReserved(), BODY_FILL, 4, ' ');
					sendData += padField(this.paymentInfo.getDataKsnetReserved(), BODY_FILL, 20, ' ');
				}
			}
			else if(this.paymentInfo.getPaymentCode().equals("L02") || this.paymentInfo.getPaymentCode().equals("L22")) {
				sendData += padField(Integer.toString(this.paymentInfo.getPaymentReceiptYn()), HEAD_FILL, 1, '0');
				sendData += padField(this.paymentInfo.getVoidApprovalDate(), BODY_FILL, 14, ' ');
				sendData += padField(this.paymentInfo.getVoidApprovalNo(), BODY_FILL, 12, ' ');
				sendData += padField(Long.toString(this.paymentInfo.getPaymentTotalPrice()), HEAD_FILL, 10, '0');
				sendData += padField(Long.toString(this.paymentInfo.getPaymentTax()), HEAD_FILL, 9, '0');
				sendData += padField(Long.toString(this.paymentInfo.getPaymentSvc()), HEAD_FILL, 9, '0');
				sendData += padField(Integer.toString(this.paymentInfo.getPaymentInst()), HEAD_FILL, 2, '0');
				sendData += padField(this.paymentInfo.getPaymentMemo1(), BODY_FILL, 10, ' ');
				sendData += padField(this.paymentInfo.getPaymentMemo2(), BODY_FILL, 10, ' ');
				sendData += withLengthPrefix(this.paymentInfo.getPaymentPrintData());
				sendData += padField(this.paymentInfo.getPaymentTradeNo(), BODY_FILL, 15, ' ');
				
				if(this.paymentInfo.getPaymentCode().equals("L22")) {
					if(this.paymentInfo.getPaymentVanId() != null && this.paymentInfo.getPaymentVanId().length() == 3) sendData += padField(this.paymentInfo.getPaymentVanId(), BODY_FILL, 3, ' ');
					if(this.paymentInfo.getPaymentVsno() != null) sendData += padField(this.paymentInfo.getPaymentVsno(), BODY_FILL, 20, ' ');
				}
				
				if(this.vanName.equals("KSNET")) {
					sendData += padField(this.paymentInfo.getDataShopUseField(), BODY_FILL, 30, ' ');
					sendData += padField(this.paymentInfo.getDataReserved(), BODY_FILL, 4, ' ');
					sendData += padField(this.paymentInfo.getDataKsnetReserved(), BODY_FILL, 20, ' ');
				}
			}
			else if(this.paymentInfo.getPaymentCode().equals("L03") || this.paymentInfo.getPaymentCode().equals("L23")) {
				sendData += padField(Integer.toString(this.paymentInfo.getPaymentReceiptYn()), HEAD_FILL, 1, '0');
				// L03 inserts a literal "00" before the cash trade type. L23 instead places editYn
				// after the cash info.
				if(this.paymentInfo.getPaymentCode().equals("L03")) sendData += "00";
				sendData += padField(Integer.toString(this.paymentInfo.getCashTradeType()), HEAD_FILL, 2, '0');
				sendData += padField(this.paymentInfo.getCashTradeInfo(), BODY_FILL, 20, ' ');
				if(this.paymentInfo.getPaymentCode().equals("L23")) sendData += padField(Integer.toString(this.paymentInfo.getPaymentEditYn()), HEAD_FILL, 1, '0');
				sendData += padField(Long.toString(this.paymentInfo.getPaymentTotalPrice()), HEAD_FILL, 10, '0');
				sendData += padField(Long.toString(this.paymentInfo.getPaymentTax()), HEAD_FILL, 9, '0');
				sendData += padField(Long.toString(this.paymentInfo.getPaymentSvc()), HEAD_FILL, 9, '0');
				sendData += padField(this.paymentInfo.getPaymentMemo1(), BODY_FILL, 10, ' ');
				sendData += padField(this.paymentInfo.getPaymentMemo2(), BODY_FILL, 10, ' ');
				sendData += withLengthPrefix(this.paymentInfo.getPaymentPrintData());
				sendData += padField(this.paymentInfo.getPaymentTradeNo(), BODY_FILL, 15, ' ');
				
				if(this.paymentInfo.getPaymentCode().equals("L23")) {
					if(this.paymentInfo.getPaymentVanId() != null && this.paymentInfo.getPaymentVanId().length() == 3) sendData += padField(this.paymentInfo.getPaymentVanId(), BODY_FILL, 3, ' ');
					if(this.paymentInfo.getPaymentVsno() != null) sendData += padField(this.paymentInfo.getPaymentVsno(), BODY_FILL, 20, ' ');
				}
				
				if(this.vanName.equals("KSNET")) {
					sendData += padField(this.paymentInfo.getDataShopUseField(), BODY_FILL, 30, ' ');
					sendData += padField(this.paymentInfo.getDataReserved(), BODY_FILL, 4, ' ');
					sendData += padField(this.paymentInfo.getDataKsnetReserved(), BODY_FILL, 20, ' ');
				}
			}
			else if(this.paymentInfo.getPaymentCode().equals("L05") || this.paymentInfo.getPaymentCode().equals("L24")) {
				sendData += padField(Integer.toString(this.paymentInfo.getPaymentReceiptYn()), HEAD_FILL, 1, '0');
				sendData += padField(Integer.toString(this.paymentInfo.getCashTradeType()), HEAD_FILL, 2, '0');
				sendData += padField(this.paymentInfo.getCashTradeInfo(), BODY_FILL, 20, ' ');
				sendData += padField(this.paymentInfo.getVoidApprovalDate(), BODY_FILL, 14, ' ');
				sendData += padField(this.paymentInfo.getVoidApprovalNo(), BODY_FILL, 12, ' ');
				sendData += padField(Integer.toString(this.paymentInfo.getVoidCashReason()), HEAD_FILL, 1, '0');
				sendData += padField(Long.toString(this.paymentInfo.getPaymentTotalPrice()), HEAD_FILL, 10, '0');
				sendData += padField(Long.toString(this.paymentInfo.getPaymentTax()), HEAD_FILL, 9, '0');
				sendData += padField(Long.toString(this.paymentInfo.getPaymentSvc()), HEAD_FILL, 9, '0');
				sendData += padField(this.paymentInfo.getPaymentMemo1(), BODY_FILL, 10, ' ');
				sendData += padField(this.paymentInfo.getPaymentMemo2(), BODY_FILL, 10, ' ');
				sendData += withLengthPrefix(this.paymentInfo.getPaymentPrintData());
				sendData += padField(this.paymentInfo.getPaymentTradeNo(), BODY_FILL, 15, ' ');
				
				if(this.paymentInfo.getPaymentCode().equals("L24")) {
					if(this.paymentInfo.getPaymentVanId() != null && this.paymentInfo.getPaymentVanId().length() == 3) sendData += padField(this.paymentInfo.getPaymentVanId(), BODY_FILL, 3, ' ');
					if(this.paymentInfo.getPaymentVsno() != null) sendData += padField(this.paymentInfo.getPaymentVsno(), BODY_FILL, 20, ' ');
				}
				
				if(this.vanName.equals("KSNET")) {
					sendData += padField(this.paymentInfo.getDataShopUseField(), BODY_FILL, 30, ' ');
					sendData += padField(this.paymentInfo.getDataReserved(), BODY_FILL, 4, ' ');
					sendData += padField(this.paymentInfo.getDataKsnetReserved(), BODY_FILL, 20, ' ');
				}
			}
			else if(this.paymentInfo.getPaymentCode().equals("L04") || this.paymentInfo.getPaymentCode().equals("L25")) {
				sendData += padField(Integer.toString(this.paymentInfo.getPaymentReceiptYn()), HEAD_FILL, 1, '0');
				if(paymentInfo.getPaymentCode().equals("L25")) sendData += padField(Integer.toString(this.paymentInfo.getPaymentEditYn()), HEAD_FILL, 1, '0');
				sendData += padField(Long.toString(this.paymentInfo.getPaymentTotalPrice()), HEAD_FILL, 10, '0');
				sendData += padField(Long.toString(this.paymentInfo.getPaymentTax()), HEAD_FILL, 9, '0');
				sendData += padField(Long.toString(this.paymentInfo.getPaymentSvc()), HEAD_FILL, 9, '0');
				sendData += withLengthPrefix(this.paymentInfo.getPaymentPrintData());
				
				if(this.paymentInfo.getPaymentCode().equals("L25")) {
					if(this.paymentInfo.getPaymentVanId() != null && this.paymentInfo.getPaymentVanId().length() == 3) sendData += padField(this.paymentInfo.getPaymentVanId(), BODY_FILL, 3, ' ');
					if(this.paymentInfo.getPaymentVsno() != null) sendData += padField(this.paymentInfo.getPaymentVsno(), BODY_FILL, 20, ' ');
				}
			}
			else if(this.paymentInfo.getPaymentCode().equals("P01")) {
				sendData += padField(this.paymentInfo.getPaymentType(), BODY_FILL, 2, ' ');
				sendData += padField(this.paymentInfo.getVoidApprovalDate(), BODY_FILL, 14, ' ');
				sendData += padField(this.paymentInfo.getVoidApprovalNo(), BODY_FILL, 12, ' ');
				
				// For P01, T01 and T02 the van ID and vsno are appended only when payType is 1.
				if(this.payType == 1) {
					if(this.paymentInfo.getPaymentVanId() != null && this.paymentInfo.getPaymentVanId().length() == 3) sendData += padField(this.paymentInfo.getPaymentVanId(), BODY_FILL, 3, ' ');
					if(this.paymentInfo.getPaymentVsno() != null && this.paymentInfo.getPaymentVsno().length() > 0) sendData += padField(this.paymentInfo.getPaymentVsno(), BODY_FILL, 20, ' ');
				}
			}
			else if(this.paymentInfo.getPaymentCode().equals("T01")) {
				// T01 sends only the header plus these optional fields.
				if(this.payType == 1) {
					if(this.paymentInfo.getPaymentVanId() != null && this.paymentInfo.getPaymentVanId().length() == 3) sendData += padField(this.paymentInfo.getPaymentVanId(), BODY_FILL, 3, ' ');
					if(this.paymentInfo.getPaymentVsno() != null && this.paymentInfo.getPaymentVsno().length() > 0) sendData += padField(this.paymentInfo.getPaymentVsno(), BODY_FILL, 20, ' ');
				}
			}
			else if(this.paymentInfo.getPaymentCode().equals("T02")) {
				sendData += padField(this.paymentInfo.getPaymentTradeNo(), BODY_FILL, 15, ' ');
				
				if(this.payType == 1) {
					if(this.paymentInfo.getPaymentVanId() != null && this.paymentInfo.getPaymentVanId().length() == 3) sendData += padField(this.paymentInfo.getPaymentVanId(), BODY_FILL, 3, ' ');
					if(this.paymentInfo.getPaymentVsno() != null && this.paymentInfo.getPaymentVsno().length() > 0) sendData += padField(this.paymentInfo.getPaymentVsno(), BODY_FILL, 20, ' ');
				}
			}
			else return -1;
			
			// Frames the packet with a length header. A null result means getBytes threw, and the
			// method returns -1 without launching anything.
			bTempData = toPacketBytes(sendData);
			if(bTempData == null) return -1;
			
			sendIntent.putExtra(REQUEST_PARAM_NAME, bTempData);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// After launching, the caller's Activity is finished, so the context must be an
			// Activity.
			this.context.startActivity(sendIntent);
			
			((Activity)this.context).finish();
		}
		
		return 0;
	}
	
	/**
	 * Sends resultData unchanged, under the same "param" key, to the returnCompany/returnAppName
	 * component, then finishes the caller. Returns -2 for a null context, -4 if the package is not
	 * installed, and 0 otherwise. The bytes are not validated.
	 */
	public int startReturnPayment(Context context, String returnCompany, String returnAppName, byte[] resultData) {
		ComponentName compName;		
		Intent sendIntent;
		
		if(context != null) this.context = context;
		else return -2;
		
		if(isPackageInstalled(returnCompany)) {
			compName = new ComponentName(returnCompany, returnAppName);
			sendIntent = new Intent(Intent.ACTION_MAIN);
			sendIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			sendIntent.setComponent(compName);			
			sendIntent.putExtra(RETURN_PARAM_NAME, resultData);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			this.context.startActivity(sendIntent);
			
			((Activity)this.context).finish();
		}
		else return -4;
		
		return 0;
	}
	
	/**
	 * Maps vanName to the target package; the result is used for both the install check and the
	 * ComponentName.
	 */
	private String getVanPackageName() {
		String ret = "";
		
		if(vanName.equals("KCP")) {
			ret = "com.dranerio.icpayon";
		}
		else if(vanName.equals("KICC")) {
			ret = "com.dranerio.kicc.icpayon";
		}
		else if(vanName.equals("KSNET")) {
			ret = "com.dranerio.ksnet.icpayon";
		}
		
		return ret;
	}
	
	/**
	 * Scans all installed applications for an exact package-name match. It relies on this.context,
	 * which both public callers set before calling.
	 */
	private boolean isPackageInstalled(String packageName) {
		List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		Iterator<ApplicationInfo> iter = apps.iterator();
		ApplicationInfo apinfo = null;
		
		while(iter.hasNext()) {
			apinfo = iter.next();
			if(apinfo.packageName.equals(packageName)) return true;
		}
		
		return false;
	}
	
	/**
	 * Fits a field to exactly size bytes, counted in the platform default charset. For example,
	 * "12" with HEAD_FILL, size 4 and '0' gives "0012", and "ab" with BODY_FILL, size 4 and ' '
	 * gives "ab  ".
	 */
	private static String padField(String field, int dir, int size, char padChar) {
		byte fieldBytes[];
		int byteLen;
		StringBuffer tmp;
		String ret;
	
		if(field == null) field = "";
		
		// Null and empty fields become one space, so they are sent as a space plus fill: "" with
		// HEAD_FILL, size 2 and '0' gives "0 ".
		if(field.length() == 0) field = " ";
		
		fieldBytes = field.getBytes();
		byteLen = fieldBytes.length;
		
		// One fill character is added per missing byte, so a character that encodes to two bytes
		// uses up two positions of size.
		if(byteLen <= size) {
			if(dir == BODY_FILL) {
				tmp = new StringBuffer(field);
				for(; byteLen < size; byteLen++) {
					tmp.append(padChar);
				}
				
				return tmp.toString();
			}
			else {
				tmp = new StringBuffer();
				for(; byteLen < size; byteLen++) {
					tmp.append(padChar);
				}
				
				tmp.append(field);
				return tmp.toString(); 
			}
		}
	
		/* 길이 초과 시 문자 단위로 잘라내고, 모자란 바이트는 채움 문자로 채움 */
		ret = field;
		// An overlong BODY_FILL field loses trailing code points and a HEAD_FILL field loses
		// leading ones, so "abcdef" at size 4 gives "abcd" or "cdef". Whole characters are
		// dropped, so a multibyte character can leave the result short. The recursive call then
		// pads it back to size.
		if(dir == BODY_FILL) {
			while(ret.getBytes().length > size) ret = ret.substring(0, ret.offsetByCodePoints(ret.length(), -1));
		}
		else {
			while(ret.getBytes().length > size) ret = ret.substring(ret.offsetByCodePoints(0, 1));
		}
		
		return padField(ret, dir, size, padChar);
	}

	/**
	 * Prefixes the byte length as at least three digits, so "hello" becomes "005hello". A length
	 * over 999 is written with its own digit count, and a null string throws.
	 */
	private static String withLengthPrefix(String str) {
		int length = str.getBytes().length;
		
		StringBuilder sb = length > 99 ? new StringBuilder("") : length > 9 ? new StringBuilder("0") : new StringBuilder("00");
		sb.append(Integer.toString(length));
		sb.append(str);
		
		return sb.toString();
	}
	
	/**
	 * Prepends "-P" and the body's byte length zero-padded to four digits, so a 150-byte body
	 * becomes "-P0150" followed by the body. The length covers only the body, not these six header
	 * bytes.
	 */
	private static byte[] toPacketBytes(String param) {
		byte[] byteVal = null;
		
		try {
			byteVal = param.getBytes();
			
			String strMsgLen = "";
			
			if(byteVal.length > 999) strMsgLen = Integer.toString(byteVal.length);
			else if(byteVal.length > 99) strMsgLen = "0" + Integer.toString(byteVal.length);
			else if(byteVal.length > 9) strMsgLen = "00" + Integer.toString(byteVal.length);
			else strMsgLen = "000" + Integer.toString(byteVal.length);
			
			param = "-P" + strMsgLen + param;
			byteVal = param.getBytes();
		} catch (Exception e) {
			return null;
		}
			    
		return byteVal;
	}
	
	/**
	 * Copies every character except '-', preserving order; used to strip card numbers before
	 * masking.
	 */
	private static String removeDashes(String param) {
		int length = param.length();
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0; i < length; i++) {
			char ch = param.charAt(i);
			
			if(ch != '-') sb.append(ch);
		}
		
		return sb.toString();
	}
}
