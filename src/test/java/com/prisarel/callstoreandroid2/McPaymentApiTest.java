package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.dranerio.call.api.McPaymentAPI;
import com.dranerio.call.bean.PaymentInfoBean;
import com.dranerio.call.bean.ReturnDataBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under the Robolectric runner directly rather than AppTestBase, so no login or call server
 * is involved.
 */
@RunWith(RobolectricTestRunner.class)
public class McPaymentApiTest {
	/**
	 * Answers are EUC-KR and requests UTF-8, so a Korean character counts as two bytes in an
	 * answer but three in a request.
	 */
	static final Charset KR = Charset.forName("EUC-KR");
	static final String PKG = "com.test.caller", CLS = "com.test.caller.PayActivity";
	private final McPaymentAPI api = McPaymentAPI.getInstance();
	private Activity caller;

	@Before
	public void installTerminalApp() {
		KiccTest.install("com.dranerio.icpayon", 1);
		KiccTest.install(PKG, 1);
		// startRequestPayment finishes the caller, so a fresh one is needed for every request.
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Builds a valid card-approval bean; each refusal case changes exactly one field of it.
	 */
	static PaymentInfoBean bean(String sCode, int iTotal) {
		PaymentInfoBean p = new PaymentInfoBean();
		p.setPaymentCode(sCode);
		p.setPaymentBussNo("1234567890");
		p.setPackageName(PKG);
		p.setClassName(CLS);
		p.setPaymentReceiptYn(1);
		p.setPaymentTotalPrice(iTotal);
		p.setPaymentMemo1("메모");
		p.setPaymentMemo2("");
		p.setPaymentPrintData("영수증");
		p.setPaymentTradeNo("T0001");
		return p;
	}

	/** A field of n bytes in the app's (UTF-8) request packet. */
	static String pad(String s, int n) {
		// Pads by UTF-8 bytes, not characters: "메모" is 6 bytes, so it gets 4 spaces to fill a
		// 10-byte field.
		return s + " ".repeat(n - s.getBytes(StandardCharsets.UTF_8).length);
	}

	static String packet(String sBody) {
		// For example, a 250-byte body becomes "-P0250" followed by the body.
		return "-P" + String.format("%04d", sBody.getBytes(StandardCharsets.UTF_8).length) + sBody;
	}

	/**
	 * Takes the next started intent (each call consumes one), checks that it targets the
	 * terminal's pay screen and that the caller finished, and decodes the request extra as UTF-8.
	 */
	String sentPacket() {
		Intent i = shadowOf(caller).getNextStartedActivity();
		assertEquals(new ComponentName("com.dranerio.icpayon", "com.dranerio.icpayon.call.CallDeliveryPay"), i.getComponent());
		assertTrue(caller.isFinishing());
		return new String(i.getByteArrayExtra(McPaymentAPI.REQUEST_PARAM_NAME), StandardCharsets.UTF_8);
	}

	/** The terminal app's answer: fixed-width EUC-KR fields. */
	static class Answer {
		/**
		 * Collects the answer bytes in call order; every builder method appends to it and returns
		 * this for chaining.
		 */
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		/**
		 * Writes s in EUC-KR and then spaces up to n bytes; a longer s is written whole and not
		 * cut.
		 */
		Answer f(String s, int n) {
			byte[] b = s.getBytes(KR);
			out.write(b, 0, b.length);
			for (int i = b.length; i < n; i++) out.write(' ');
			return this;
		}

		/**
		 * Appends bytes without padding, as the signature data that follows its length field.
		 */
		Answer raw(byte[] b) {
			out.write(b, 0, b.length);
			return this;
		}

		/**
		 * The shop block shared by all answers: 30 + 10 + 12 + 50 + 10 = 112 bytes.
		 */
		Answer shop() {
			return f("테스트상점", 30).f("홍길동", 10).f("0298765432", 12).f("서울특별시 중구 세종대로 110", 50).f("KCP", 10);
		}
	}

	@Test
	public void requestParseAndHandBackAPayment() throws Exception {
		// 0 means the bean passed every check and the terminal was started.
		assertEquals(0, api.startRequestPayment(caller, bean("L21", 11000)));
		// Although the bean sets no tax, the expected tax field holds 1000, which is one eleventh
		// of the 11000 total. The print data "영수증" is 9 UTF-8 bytes, hence its "009" length
		// prefix.
		assertEquals(packet("L21RD011234567890" + pad(PKG, 50) + pad(CLS, 50) + "10" + "0000011000" + "000001000" + "000000000" + "00"
				+ pad("메모", 10) + pad("", 10) + "009영수증" + pad("T0001", 15) + "V12"), sentPacket());

		// The header carries a length of 0000, and the parse still succeeds from the fixed field
		// widths alone.
		byte[] back = new Answer().f("-P0000L21RD01", 13).f("TID000000001", 12).f("0000", 4).f("0000011000", 10).f("20240501123000", 14)
				.f("12345678", 12).f("테스트카드", 20).f("1234-5678-9012-3456", 20).f("K", 1).f("테스트매입", 20).f("123456789012345", 15).f("", 20)
				.shop().f("3", 4).raw(new byte[] { 1, 2, 3 }).f("008", 3).f("정상승인", 8).out.toByteArray();
		// The answer reaches the API the way the terminal would deliver it: as a byte-array extra
		// on the intent that starts an activity.
		Activity terminal = Robolectric.buildActivity(Activity.class, new Intent().putExtra(McPaymentAPI.RETURN_PARAM_NAME, back)).setup().get();
		ReturnDataBean r = api.parseReturnPayment(api.getPaymentReturnData(terminal));
		assertEquals("L21", r.getTradePaymentCode());
		assertEquals("TID000000001", r.getTradePaymentTid());
		assertEquals("0000", r.getTradeResultCode());
		assertEquals("0000011000", r.getTradeTotalAmount());
		assertEquals("20240501123000", r.getTradeApprovalDate());
		assertEquals("12345678", r.getTradeApprovalNo());
		assertEquals("테스트카드", r.getTradeCardName());
		// The dashes are dropped and only the first six digits are kept: "1234-5678-9012-3456"
		// becomes "123456" followed by ten stars.
		assertEquals("123456**********", r.getTradeCardNo());
		assertEquals("K", r.getTradeReadMode());
		assertEquals("테스트매입", r.getTradePurchaseName());
		assertEquals("테스트상점", r.getTradeShopName());
		assertEquals("홍길동", r.getTradeCeoName());
		assertEquals("서울특별시 중구 세종대로 110", r.getTradeShopAddress());
		assertEquals("KCP", r.getTradeVanName());
		assertArrayEquals(new byte[] { 1, 2, 3 }, r.getTradeSignData());
		assertEquals("정상승인", r.getTradeResultMsg());

		// The answer is handed on unchanged to the named caller screen; a package the package
		// manager does not know gives -4.
		assertEquals(0, api.startReturnPayment(terminal, PKG, CLS, back));
		Intent i = shadowOf(terminal).getNextStartedActivity();
		assertEquals(new ComponentName(PKG, CLS), i.getComponent());
		assertArrayEquals(back, i.getByteArrayExtra(McPaymentAPI.RETURN_PARAM_NAME));
		assertEquals(-4, api.startReturnPayment(terminal, "com.test.notinstalled", CLS, back));
	}

	@Test
	public void koreanMemoLongerThanItsFieldIsCutAtACharacter() {
		PaymentInfoBean p = bean("L21", 11000);
		p.setPaymentMemo1("메모메모");
		assertEquals(0, api.startRequestPayment(caller, p));
		// "메모메모" is 12 UTF-8 bytes, too long for the 10-byte field; it is cut to "메모메" (9 bytes)
		// rather than splitting the fourth character, then padded with one space.
		assertEquals(packet("L21RD011234567890" + pad(PKG, 50) + pad(CLS, 50) + "10" + "0000011000" + "000001000" + "000000000" + "00"
				+ pad("메모메", 10) + pad("", 10) + "009영수증" + pad("T0001", 15) + "V12"), sentPacket());
	}

	@Test
	public void badRequestsAreRefusedBeforeTheTerminalIsCalled() {
		PaymentInfoBean p = bean("L2", 1000);
		// A code that is too short gives 1, and a business number with a dash gives 2.
		assertEquals(1, api.startRequestPayment(caller, p));
		p = bean("L21", 1000);
		p.setPaymentBussNo("12-345");
		assertEquals(2, api.startRequestPayment(caller, p));
		p = bean("L21", 0);
		// A total of 0 gives 6; an installment count of 3 on a 1000 total gives 9; a memo of 11
		// bytes gives 10.
		assertEquals(6, api.startRequestPayment(caller, p));
		p = bean("L21", 1000);
		p.setPaymentInst(3);
		assertEquals(9, api.startRequestPayment(caller, p));
		p = bean("L21", 1000);
		p.setPaymentMemo1("12345678901");
		assertEquals(10, api.startRequestPayment(caller, p));
		// A cancel code with no original approval date and number gives 13.
		assertEquals(13, api.startRequestPayment(caller, bean("L22", 1000)));
		p = bean("L21", 1000);
		p.setPaymentTradeNo("");
		assertEquals(18, api.startRequestPayment(caller, p));
		p = bean("P01", 0);
		p.setVoidApprovalDate("20240501123000");
		p.setVoidApprovalNo("12345678");
		p.setPaymentType("X1");
		// An empty trade number gives 18, and an unknown payment type on a P01 request gives 19.
		assertEquals(19, api.startRequestPayment(caller, p));
		shadowOf(caller.getPackageManager()).deletePackage("com.dranerio.icpayon");
		assertEquals(-4, api.startRequestPayment(caller, bean("L21", 1000)));
		// None of the refused requests started anything, including the one refused because the
		// terminal was removed.
		assertNull(shadowOf(caller).getNextStartedActivity());
	}

	@Test
	public void cancelAndCashRequestsCarryTheirFields() {
		PaymentInfoBean p = bean("L22", 11500);
		p.setPaymentSvc(500);
		p.setVoidApprovalDate("20240501123000");
		p.setVoidApprovalNo("12345678");
		p.setPaymentVsno("VS01");
		assertEquals(0, api.startRequestPayment(caller, p));
		// The cancel request adds a "1", the original approval date and number, service 500, and
		// the trailing VS01 field; its tax is 1000, which is (11500 − 500) / 11.
		assertEquals(packet("L22RD011234567890" + pad(PKG, 50) + pad(CLS, 50) + "1" + "20240501123000" + pad("12345678", 12) + "0000011500"
				+ "000001000" + "000000500" + "00" + pad("메모", 10) + pad("", 10) + "009영수증" + pad("T0001", 15) + "V12" + pad("VS01", 20)), sentPacket());

		// The previous request finished the old caller.
		caller = Robolectric.buildActivity(Activity.class).setup().get();
		p = bean("L03", 5000);
		p.setPaymentTax(400);
		p.setCashTradeType(1);
		p.setCashTradeInfo("01012345678");
		assertEquals(0, api.startRequestPayment(caller, p));
		// The cash request carries the trade type as "01", the phone number padded to 20 bytes,
		// and the tax set explicitly to 400.
		assertEquals(packet("L03RD011234567890" + pad(PKG, 50) + pad(CLS, 50) + "1" + "00" + "01" + pad("01012345678", 20) + "0000005000"
				+ "000000400" + "000000000" + pad("메모", 10) + pad("", 10) + "009영수증" + pad("T0001", 15)), sentPacket());
	}

	@Test
	public void answersWithoutApprovalNumberAndQueryAnswersParseAtTheirOffsets() throws Exception {
		// L04 carries no approval number and no read mode
		byte[] b = new Answer().f("-P0000L04RD01", 13).f("TID000000002", 12).f("0000", 4).f("20240501123000", 14).shop().f("000", 3).out.toByteArray();
		// With those fields left out, the shop block has to be read at a different offset, and the
		// missing approval number comes back as "".
		ReturnDataBean r = api.parseReturnPayment(b);
		assertEquals("20240501123000", r.getTradeApprovalDate());
		assertEquals("", r.getTradeApprovalNo());
		assertEquals("테스트상점", r.getTradeShopName());
		assertEquals("0298765432", r.getTradeShopTelNo());
		assertEquals("KCP", r.getTradeVanName());

		// The T02 answer adds a two-byte type field ahead of the amount and has no read-mode byte.
		b = new Answer().f("-P0000T02RD01", 13).f("TID000000003", 12).f("0000", 4).f("D1", 2).f("0000011000", 10).f("20240501123000", 14)
				.f("12345678", 12).f("테스트카드", 20).f("9410-1234-5678-9012", 20).f("테스트매입", 20).f("123456789012345", 15).f("", 20)
				.shop().f("2", 4).raw(new byte[] { 7, 8 }).out.toByteArray();
		r = api.parseReturnPayment(b);
		assertEquals("D1", r.getTradeType());
		assertEquals("0000011000", r.getTradeTotalAmount());
		assertEquals("941012**********", r.getTradeCardNo());
		assertEquals("테스트매입", r.getTradePurchaseName());
		assertEquals("서울특별시 중구 세종대로 110", r.getTradeShopAddress());
		assertArrayEquals(new byte[] { 7, 8 }, r.getTradeSignData());

		// A 100-byte answer is too short for its fields; the parser reports MC40 as the result
		// code instead of throwing.
		r = api.parseReturnPayment(java.util.Arrays.copyOf(b, 100));
		assertEquals("MC40", r.getTradeResultCode());
	}
}
