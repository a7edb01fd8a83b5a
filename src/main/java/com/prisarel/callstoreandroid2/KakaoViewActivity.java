/*
 * Shows one order from the selected call list and lets the store act on it according to its
 * status. onCreate registers the screen in GlobalClass and runs _Init, which loads the item at
 * GlobalClass.iSelectedPosition, fills the views and then shows only the button group that matches
 * the status text. Each action handler sends the order number to a DataClass request. It then
 * returns through onBackPressed, which flags the job list for refresh under ToolsClass's lock and
 * opens JobStatusActivity.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class KakaoViewActivity extends Activity {

	/**
	 * Item loaded by _GetShowCallItem; every click handler takes the order number from it, so
	 * handlers assume _Init has filled it.
	 */
	private CallItemClass _oCallItem;
	/**
	 * Cancelled and cleared in _EndAllJob, which ignores any exception from that, including when
	 * no timer was set.
	 */
	private CountDownTimer _timer = null;
	/**
	 * Shared static choice array, rebuilt just before each dialog opens; the dialog listener maps
	 * the clicked index back into it.
	 */
	private static CharSequence[] _itemsListSelect;

	
	@Override
	public void onBackPressed() {
		// The refresh flag and suspend counter are changed together under the lock, so the status
		// screen sees both updates at once.
		ToolsClass.SyncLock_();
		GlobalClass.bRefreshData_Sync = true;
		GlobalClass.iSuspendJobNow_Sync = 0;
		ToolsClass.SyncUnlock_();
		
		ToolsClass.StartActivityAndFinish(this,new Intent(this, JobStatusActivity.class));
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered before the layout is set, so GlobalClass can reach this screen while it is
		// open.
		GlobalClass.oThisViewCancelActivity = this;
		
		setContentView(R.layout.kakaoview);

	
		_Init();
	}	


	
	private boolean _CancelJob() {
		// When GlobalClass refuses the cancel request, it falls through to _CancelEndAllJob and
		// returns false; true means the request was accepted.
		if (!GlobalClass.JobCancelRequest(this, _oCallItem)) {
			_CancelEndAllJob();
			return false;
		}

		return true;
	}
	

	private void _OnClickYesButton() {
		_EndAllJob();
	}

	
	private void _OnClickNoButton() {
		_CancelEndAllJob();
	}

	
	private void _InitButton() {
		// All four button groups are hidden first so that at most one becomes visible. A status
		// matching no branch leaves every group hidden and keeps the default prompt.
		String sKakaoCallStatus = _oCallItem.getKakaoCallStatus();
		String sPrompt = "작업을 선택 해 주십시오";

		((LinearLayout) this
				.findViewById(R.id.kakaoview_layout_deliveryselect))
				.setVisibility(View.GONE);
		((LinearLayout) this
				.findViewById(R.id.kakaoview_layout_kakaoneworder))
				.setVisibility(View.GONE);
		((LinearLayout) this.findViewById(R.id.kakaoview_layout_owncomplete))
				.setVisibility(View.GONE);
		((LinearLayout) this.findViewById(R.id.kakaoview_layout_viewonly))
				.setVisibility(View.GONE);


		// Branch order decides the match for a status holding several of these substrings; for
		// example, one containing both "취소" and "배달완료" takes the "취소" branch, though both show the
		// view-only group.
		if (sKakaoCallStatus.indexOf("카카오접수") >= 0) {
			((LinearLayout) this
					.findViewById(R.id.kakaoview_layout_kakaoneworder))
					.setVisibility(View.VISIBLE);
			sPrompt = "접수 혹은 접수거부를 선택 해 주십시오";
		} else if (sKakaoCallStatus.indexOf("매장접수") >= 0) {
			((LinearLayout) this
					.findViewById(R.id.kakaoview_layout_deliveryselect))
					.setVisibility(View.VISIBLE);
			sPrompt = "자체 배달 혹은 대행 접수 선택 해 주십시오";
		} else if (sKakaoCallStatus.indexOf("배달중") >= 0) {
			((LinearLayout) this
					.findViewById(R.id.kakaoview_layout_owncomplete))
					.setVisibility(View.VISIBLE);
			sPrompt = "배달 완료 여부 선택. 취소는 뒤로가기 버튼";
		} else if (sKakaoCallStatus.indexOf("취소") >= 0) {
			((LinearLayout) this
					.findViewById(R.id.kakaoview_layout_viewonly))
					.setVisibility(View.VISIBLE);
			sPrompt = "취소된 주문입니다";
		} else if (sKakaoCallStatus.indexOf("배달완료") >= 0) {
			((LinearLayout) this
					.findViewById(R.id.kakaoview_layout_viewonly))
					.setVisibility(View.VISIBLE);
			sPrompt = "배달 완료된 주문입니다";
		}
		
		((TextView) this.findViewById(R.id.kakaoview_prompt))
				.setText(sPrompt);
	}

	
	private void _ShowCallItemData(CallItemClass oCallItem) {
		String sElapsed = GlobalClass.MakeElapsedString(
				oCallItem.getCallRegTime(), ToolsClass.GetDateTimeStringNow());
		TextView oTextView;
		
		// The elapsed string is parsed as hours only when it contains "H". For example, "4H"
		// becomes 4, which reaches the 3-hour limit, so the destination name is replaced with a
		// notice before it is displayed.
		if (sElapsed.indexOf("H") >= 0) {
			int iElapsedHour = ToolsClass
					.ToInt(sElapsed.replace("H", ""));
			if (iElapsedHour >= 3) {
				oCallItem
						.setDestinationName("3시간이상경과 카카오 고객정보보호정책으로 미표시");
			}
		}

		((TextView) this.findViewById(R.id.kakaoview_regdatetime))
				.setText(oCallItem.getCallRegTime());
		((TextView) this.findViewById(R.id.kakaoview_donedatetime))
				.setText(oCallItem.getCallDoneTime());
		((TextView) this.findViewById(R.id.kakaoview_acceptdatetime))
				.setText(oCallItem.getCallAcceptTime());

		((TextView) this.findViewById(R.id.kakaoview_workername))
				.setText(oCallItem.getWorkerName());
		((TextView) this.findViewById(R.id.kakaoview_workertel))
				.setText(oCallItem.getWorkerTel());
		((TextView) this.findViewById(R.id.kakaoview_agency))
				.setText(oCallItem.getStoreAgencyName());
		((TextView) this.findViewById(R.id.kakaoview_destination))
				.setText(oCallItem.getDestinationName());

		((TextView) this.findViewById(R.id.kakaoview_remainmoney))
				.setText("잔액: "+ToolsClass.NumString2CommaString(GlobalClass.sStoreRemainPoint));

		// 카드결제 금액
		oTextView = (TextView) this.findViewById(R.id.kakaoview_cardordermoney);
		// An empty card amount shows nothing, not a bare "원" suffix.
		if (oCallItem.getCardCashGetMoney().equals("")) {
			oTextView.setText("");
		} else {
			oTextView.setText(ToolsClass.NumString2CommaString(oCallItem
					.getCardCashGetMoney())
					+ "원");
		}

		String sCallFee = oCallItem.getCallFee();
		((TextView) this.findViewById(R.id.kakaoview_callfee))
				.setText(ToolsClass.NumString2CommaString(sCallFee) + "원");

		((TextView) this.findViewById(R.id.kakaoview_kakaoorderno))
				.setText(oCallItem.getCallIdNo().replace(
						"카카오주문", ""));

		((TextView) this.findViewById(R.id.kakaoview_status))
				.setText(oCallItem.getKakaoCallStatus());
		((TextView) this.findViewById(R.id.kakaoview_storecode))
				.setText(oCallItem.getStoreName());

		
		((TextView) this.findViewById(R.id.kakaoview_menu_detail))
		.setText(Html.fromHtml(GlobalClass
				.KakaoMenuXmlToHtml(oCallItem.getKakaoMenuXml())));
		
		((TextView) this.findViewById(R.id.kakaoview_prompt))
				.setText("작업을 선택 해 주십시오");
	}



	private void _GetShowCallItem() {
		_oCallItem = GlobalClass.CallItemGetCurrentView(GlobalClass.iSelectedPosition);

		// The remaining point balance is refreshed before display because _ShowCallItemData
		// formats GlobalClass.sStoreRemainPoint.
		GlobalClass.sStoreRemainPoint = DataClass.GetStoreRemainPoint();
		try {
			_ShowCallItemData(_oCallItem);
		} catch (Exception e) {
			// If any view cannot be filled, the error message is shown and the screen closes
			// without animation; _Init checks isFinishing so it does not go on to set up buttons.
			ToolsClass.MessageBoxAutoClose(this, e.getMessage());
			finish();
			overridePendingTransition(0, 0);
			return;
		}
	}

	
	private void _EndAllJob() {
		try {
			_timer.cancel();
			_timer = null;
		} catch (Exception e) {

		}

		// A zero transition closes the screen at once, without the default animation.
		finish();
		overridePendingTransition(0, 0);
	}

	
	private void _CancelEndAllJob() {

		_CancelJob();
		_EndAllJob();
	}

	
	private void _SetTimeLimitWhenNeeded() {
		((TextView) this.findViewById(R.id.kakaoview_remainseconds))
				.setText("");

	}
	
	private void _Init() {
		_GetShowCallItem();
		// Stops here when _GetShowCallItem has already begun closing the screen.
		if (isFinishing()) return; // 주문을 보여 주지 못해 닫는 중
		_InitButton();

		ToolsClass.Sleep(0);

		_SetTimeLimitWhenNeeded();
	}

	public void onClickOk(View v) {
		onBackPressed();
	}


	public void onClickRejectOrder(final View oToggleButton) {
		// The button is disabled while the dialog is built and re-enabled right after show(),
		// which returns without waiting for a choice.
		oToggleButton.setEnabled(false);
		
		List<CharSequence> list = new ArrayList<CharSequence>();
		list.add("매장사정으로 인한 취소");
		list.add("고객취소요청");
		list.add("상품품절");
		list.add("배달불가 지역");
		list.add("영업마감");
		_itemsListSelect = list.toArray(new CharSequence[list.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("취소 사유 선택");
		builder.setItems(_itemsListSelect,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// An empty choice only shows a message and sends nothing. In either case
						// the dialog is dismissed and onBackPressed returns to the status list.
						String selectedItem = _itemsListSelect[item].toString();

						if(selectedItem.equals("")) {
							ToolsClass.MessageBoxAutoClose(
									getApplicationContext(),
									"취소 사유가 지정되지 않아 주문 접수되지 않았습니다");
						} else {							
							ToolsClass.MessageBoxAutoClose(
									getApplicationContext(),
									_itemsListSelect[item].toString());
							
							String sOrderNo = _oCallItem.getCallIdNo()
									.replace("카카오주문", "");
							// The chosen reason text itself, not its index, is sent as the
							// rejection reason.
							DataClass.KakaoOrderReject(sOrderNo,selectedItem);
							
							GlobalClass.MessageBoxAutoClose("주문 취소 요청 완료");
						}
						dialog.dismiss();
						
						onBackPressed();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	  
		oToggleButton.setEnabled(true);		
	}

	
	public void onClickAcceptOrder(final View oToggleButton) {		
		oToggleButton.setEnabled(false);
		
		List<CharSequence> list = new ArrayList<CharSequence>();
		list.add("20");
		list.add("30");
		list.add("40");
		list.add("50");
		list.add("60");
		list.add("70");
		list.add("80");
		list.add("90");
		_itemsListSelect = list.toArray(new CharSequence[list.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("예상 배달시간선택(분단위)");
		builder.setItems(_itemsListSelect,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The choice is a minute count from 20 to 90 in steps of 10, and it is
						// sent as the expected delivery time in its string form, such as "40".
						String selectedItem = _itemsListSelect[item].toString();

						if(selectedItem.equals("")) {
							ToolsClass.MessageBoxAutoClose(
									getApplicationContext(),
									"예상 배달 시간이 지정되지 않아 주문 접수되지 않았습니다");
						} else {							
							ToolsClass.MessageBoxAutoClose(
									getApplicationContext(),
									_itemsListSelect[item].toString());
							
							String sOrderNo = _oCallItem.getCallIdNo()
									.replace("카카오주문", "");
							DataClass.KakaoOrderAcceptOrder(sOrderNo,selectedItem);
														
							GlobalClass.MessageBoxAutoClose("매장 접수 요청 완료");
						}
						dialog.dismiss();
						
						onBackPressed();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
     
		oToggleButton.setEnabled(true);
	}


	public void onClickDeliveryReg(View oToggleButton) {	
		oToggleButton.setEnabled(false);
		
		String sOrderNo = _oCallItem.getCallIdNo()
				.replace("카카오주문", "");
		
		// A delegated delivery start is requested for the order, then the screen returns to the
		// list through onBackPressed so it is refreshed.
		DataClass.KakaoOrderDelegateDeliveryStart(sOrderNo);		
		GlobalClass.MessageBoxAutoClose("대행 출발 지정 완료");
		
		oToggleButton.setEnabled(true);
		onBackPressed();
	}
	
	
	public void onClickDeliveryOwnStart(View oToggleButton) {
		oToggleButton.setEnabled(false);
		
		String sOrderNo = _oCallItem.getCallIdNo()
				.replace("카카오주문", "");
		
		// The store's own delivery start is requested, followed by the same return and refresh as
		// the delegated case.
		DataClass.KakaoOrderOwnDeliveryStart(sOrderNo);		
		GlobalClass.MessageBoxAutoClose("자체 출발 지정 완료");
		
		oToggleButton.setEnabled(true);
		onBackPressed();
	}
	
	
	public void onClickDeliveryCompleted(View oToggleButton) {
		oToggleButton.setEnabled(false);
		
		String sOrderNo = _oCallItem.getCallIdNo()
				.replace("카카오주문", "");
		
		// The order is reported as delivered, and the screen returns to the job list so the
		// changed status is reloaded there.
		DataClass.KakaoOrderDeliveryCompleted(sOrderNo);		
		GlobalClass.MessageBoxAutoClose("배달 완료");
		
		oToggleButton.setEnabled(true);
		onBackPressed();
	}
}
