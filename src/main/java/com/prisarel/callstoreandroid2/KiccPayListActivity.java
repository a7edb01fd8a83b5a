/*
 * Shows a store's card payment history from the server and lets the user cancel a payment or view
 * its receipt. Each onResume sets the header for the current view mode and calls _RefreshList.
 * That method runs an AsyncTask that fetches an XML list, turns its numbered entries into
 * KICCItemClass rows in listPay, then binds a new KICCItemAdapter to the ListView. Each row's
 * cancel and receipt buttons carry their list position as a tag. Clicks reach this activity
 * through GlobalClass.oThisKICCPayListActivity, whose handlers look the row up in listPay again
 * before calling KICCToolsClass.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class KiccPayListActivity extends Activity {
		
	private ListView myList;
	/**
	 * Rows in the order the server numbered them, so a ListView position is also an index here.
	 * Each refresh replaces it with a new list rather than clearing it.
	 */
	private ArrayList<KICCItemClass> listPay = new ArrayList<KICCItemClass>();
	private KICCItemAdapter _adapter = null;
	
	/**
	 * Caches a row's child views and is stored as the row view's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private static class ViewHolder {
		TextView tvTotalMoney;
		TextView tvAuthNo;
		TextView tvCardInfo;
		TextView tvDate;
		TextView tvStoreName;
		TextView tvDestination;
		TextView tvStatusButton;
		TextView tvButtonReceipt;
		TextView tvButtonCancel;
		LinearLayout llBack;
	}
	
	/**
	 * The row last chosen by the cancel or receipt handler; each refresh resets it to null.
	 */
	private KICCItemClass _oSelectedLineData = null;
	
	@Override
	public void onBackPressed()
	{
		// Goes to SetupActivity and finishes this screen, instead of just popping back to whatever
		// started it.
		ToolsClass.StartActivityAndFinish(this, new Intent(this, SetupActivity.class));
	}
	
	// Called when the activity is first created.
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
       super.onCreate(savedInstanceState);
       
       // Stored globally so the adapter's button listeners can call back into this instance.
       GlobalClass.oThisKICCPayListActivity = this;
       setContentView(R.layout.cardpaylist);

		myList = (ListView) findViewById(R.id.cardpaylist_listview);
   }
   
   //ListView 의 특정라인의 취소버튼을 누를시 이곳으로 넘어옴
   public void _ListViewCancelJobStart(int position) {
   	// A position that is no longer in listPay (for example after a refresh shrank it) throws here
   	// and the click is ignored.
   	try {
			_oSelectedLineData = listPay.get(position);
		} catch (Exception e) {
			return;
		}
		
		String sJobStatus = _oSelectedLineData.getJobStatus() ;
		
		//이미 취소된 결제건인지 판단
		if (sJobStatus.equals("1") == false) {
			ToolsClass.MessageBoxAutoCloseShort(this, "이미 취소된 결제건입니다");
			return;
		}
		
		String sAuthNo = _oSelectedLineData.getAPPROVAL_NUM();
		// An empty approval number cannot identify the payment to cancel, so the cancel stops with
		// an error code message.
		if (sAuthNo.equals("")) {
			ToolsClass.MessageBoxAutoCloseShort(this, "결제취소를 할 수 없습니다. ERR16061612");
			return;
		}
		
		String sCallId = _oSelectedLineData.getCallIdNoLink();
		String sStoreName = GlobalClass.sUserName2;
		String sStoreAgencyName = GlobalClass.sUserGroup;
		String sCardNo = _oSelectedLineData.getCARD_NUM() ;
		// Rows whose card number field contains the cash receipt marker are cash receipts, which
		// the shop cannot cancel from here.
		if (sCardNo.indexOf( "현금영수증") >= 0 ) {
			ToolsClass.MessageBoxAutoClose(this, "현금영수증은 상점에서 발급/취소할 수 없습니다");
			return;
		}

		// The approval number, business number and approval date identify the payment; the call
		// id, the store's user name and group and the total are passed along, with an empty last
		// argument.
		KICCToolsClass.KICCPayCancelStart(this, _oSelectedLineData.getAPPROVAL_NUM(), _oSelectedLineData.getSHOP_BIZ_NUM(),
					_oSelectedLineData.getAPPROVAL_DATE(), sCallId, sStoreName, sStoreAgencyName,
					_oSelectedLineData.getTOTAL_AMOUNT(), "");
   }
   /**
    * Does the same position and status checks as the cancel handler but skips the empty approval
    * number and cash receipt checks, then opens the receipt view.
    */
   public void _ListViewReceiptJobStart(int position) {
		try {
			_oSelectedLineData = listPay.get(position);
		} catch (Exception e) {
			return;
		}
		
		String sJobStatus = _oSelectedLineData.getJobStatus() ;
		
		//이미 취소된 결제건인지 판단
		if (sJobStatus.equals("1") == false) {
			ToolsClass.MessageBoxAutoCloseShort(this, "이미 취소된 결제건입니다");
			return;
		}
		
		String sAuthNo = _oSelectedLineData.getAPPROVAL_NUM();
		
		String sCallId = _oSelectedLineData.getCallIdNoLink();
		String sStoreName = GlobalClass.sUserName2;
		String sStoreAgencyName = GlobalClass.sUserGroup;

		KICCToolsClass.KICCReceiptViewStart(this, sAuthNo, _oSelectedLineData.getSHOP_BIZ_NUM(),
				_oSelectedLineData.getAPPROVAL_DATE(), sCallId, sStoreName, sStoreAgencyName,
				_oSelectedLineData.getTOTAL_AMOUNT(), "");
	}
   
   /**
    * Sends a row selection into the cancel flow by position only.
    */
   private void _CallItemClicked(AdapterView av, int position, KICCItemClass selectedItem)
   {
		// ListView의 항목이 선택되면 그 선택된 항목을 취소시킨다
		_ListViewCancelJobStart(position);
		
   }
   
   public class KICCItemAdapter extends ArrayAdapter<KICCItemClass> {
   	private final String TAG = "kiccitemadapter";
   	
		private ArrayList<KICCItemClass> _oaKICCItems;
		
		public KICCItemAdapter(Context context, int textViewResourceId, ArrayList<KICCItemClass> objects) {
      	super(context, textViewResourceId, objects);
      	// Keeps the same list reference given to the ArrayAdapter, so getView reads the rows that
      	// were current when the adapter was built.
      	_oaKICCItems = objects;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
      	ViewHolder viewHolder = null;
      	
      	View v = convertView;
      	// No view to recycle: inflate a new row and build its holder. Otherwise the holder saved
      	// in the tag is reused.
      	if (v == null) {
            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.cardpaylist_line, null);
            
            viewHolder = new ViewHolder();
            viewHolder.llBack = (LinearLayout) v.findViewById(R.id.mcpaylist_line_background);
            viewHolder.tvAuthNo = (TextView) v.findViewById(R.id.mcpaylist_line_authno);
            viewHolder.tvButtonCancel = (TextView) v.findViewById(R.id.mcpaylist_line_buttoncancel);
            viewHolder.tvButtonReceipt = (TextView) v.findViewById(R.id.mcpaylist_line_buttonreceipt);
            viewHolder.tvCardInfo = (TextView) v.findViewById(R.id.mcpaylist_line_cardinfo);
            viewHolder.tvDate = (TextView) v.findViewById(R.id.mcpaylist_line_date);
            viewHolder.tvStatusButton = (TextView) v.findViewById(R.id.mcpaylist_line_statusbutton);
            viewHolder.tvTotalMoney = (TextView) v.findViewById(R.id.mcpaylist_line_totalmoney);
            viewHolder.tvStoreName = (TextView) v.findViewById(R.id.mcpaylist_line_storename);
            viewHolder.tvDestination = (TextView) v.findViewById(R.id.mcpaylist_line_destination);
            
            v.setTag(viewHolder);
      	} else {
            viewHolder = (ViewHolder) v.getTag();
      	}
      	
      	KICCItemClass oKICCItemClass = null;
      	try{
      		// A failed lookup leaves the item null, which the next check turns into a placeholder
      		// row.
      		oKICCItemClass = _oaKICCItems.get(position);
      	 }
      	 catch(Exception e) {
      	 }
   		 // Null rows and rows with an empty approval number are drawn as a placeholder with the
   		 // deleted-data label as card name and approval number; other fields keep KICCItemClass
   		 // defaults.
   		 if((oKICCItemClass == null) || (oKICCItemClass.getAPPROVAL_NUM().equals(""))){
           	oKICCItemClass = new KICCItemClass();
            
            oKICCItemClass.setCARD_NAME("삭제자료");
            oKICCItemClass.setAPPROVAL_NUM("삭제자료");
  		 }
		 
		 // Status "1" gets a green label and visible cancel and receipt buttons, worded for cash
		 // or card by the same marker the cancel handler checks. Any other status gets a red
		 // cancelled label and hidden buttons.
		 if ( oKICCItemClass.getJobStatus().equals("1") ) {
			viewHolder.tvStatusButton.setBackgroundColor(0xFF92D050);
			if (oKICCItemClass.getCARD_NUM().indexOf( "현금영수증") >= 0 ){
				viewHolder.tvStatusButton.setText("현금\n완료");
				viewHolder.tvButtonCancel.setText("현금\n취소");
			}
			else {
				viewHolder.tvStatusButton.setText("카드\n완료");
				viewHolder.tvButtonCancel.setText("카드\n취소");
			}
			viewHolder.tvButtonCancel.setVisibility(View.VISIBLE);
			viewHolder.tvButtonReceipt.setVisibility(View.VISIBLE);
 		 }
		 else {
			viewHolder.tvStatusButton.setBackgroundColor(0xFFF8634D);
			viewHolder.tvStatusButton.setText("카드\n취소");
			// INVISIBLE rather than GONE keeps the buttons' space, so cancelled rows line up with
			// live ones.
			viewHolder.tvButtonCancel.setVisibility(View.INVISIBLE);
			viewHolder.tvButtonReceipt.setVisibility(View.INVISIBLE);
		 }
		 
		 viewHolder.tvAuthNo.setText("승인번호 : " + oKICCItemClass.getAPPROVAL_NUM());
		 viewHolder.tvCardInfo.setText(oKICCItemClass.getCARD_NUM() + "\n(" + oKICCItemClass.getCARD_NAME() + ")");

		 // 날짜를 적당하게 분리한다 120530231223 ==> 2012-05-30 23:12:23
		 
		 String sDate = oKICCItemClass.getAPPROVAL_DATE().replace("-", "").replace(":", "").replace(" ", "") ;
		 // Needs at least 12 digits after stripping separators; a shorter value makes substring
		 // throw, and the stripped string is shown as is (an empty date shows empty).
		 try {
			sDate = "20" + sDate.substring(0, 2) + "-" + sDate.substring(2, 4) + "-" + sDate.substring(4, 6) 
		    + " " + sDate.substring(6, 8) + ":" + sDate.substring(8, 10) + ":" + sDate.substring(10, 12);
		} catch (Exception e) {
		}
		 
		 viewHolder.tvDate.setText(sDate);
		 // The amount string goes through NumString2CommaString and the won suffix is added.
		 viewHolder.tvTotalMoney.setText("금액 : " + ToolsClass.NumString2CommaString(oKICCItemClass.getTOTAL_AMOUNT()) + "원");
		 
		 // 샵리스트 모드는  상점명 표시
		 try {
			 // Mode 0 is the single-store view, so store name and destination are hidden; any
			 // other mode shows the shop name and call destination for each row.
			 if( GlobalClass.iPayViewCardListViewAllModeFlag == 0 ) {
				viewHolder.tvStoreName.setVisibility(View.GONE);
				viewHolder.tvDestination.setVisibility(View.GONE);
			}
			else {
				viewHolder.tvStoreName.setText(oKICCItemClass.getSHOP_NAME());
				viewHolder.tvDestination.setText(oKICCItemClass.getCallDest());

				viewHolder.tvStoreName.setVisibility(View.VISIBLE);
				viewHolder.tvDestination.setVisibility(View.VISIBLE);
			} 
		} catch (Exception e) {
		}

		 // The tag and listener are reset on every bind, so a recycled view always acts on the row
		 // it now shows. The click parses the tag back with ToInt.
		 viewHolder.tvButtonCancel.setTag(position);
		 viewHolder.tvButtonCancel.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				(  (KiccPayListActivity) GlobalClass.oThisKICCPayListActivity  )._ListViewCancelJobStart( ToolsClass.ToInt(v.getTag().toString()) );
			 	} 
		 	} ) ;

      	viewHolder.tvButtonReceipt.setTag(position);
      	viewHolder.tvButtonReceipt.setOnClickListener(new View.OnClickListener() { 
      		@Override 
      		public void onClick(View v) {
      			(  (KiccPayListActivity) GlobalClass.oThisKICCPayListActivity  )._ListViewReceiptJobStart( ToolsClass.ToInt(v.getTag().toString()) );
      			} 
      		} ) ;
		return v;
	}
      
   	private void _Debug(String sMessage) {
   	}
      
   }
   
   /**
    * Opens the wait box and runs the load on the thread pool executor. The UI is updated only in
    * onProgressUpdate and onPostExecute.
    */
   private void _RefreshList() {
   	// 서버에서 결제 내역을 읽어 리스트뷰에 표시한다

		ToolsClass.WaitboxShow(this, "결제 내역 로드중", "결제 내역을 읽어오고 있습니다\n\n" +
    			"건수가 많을 경우 잠시 까지만 화면이 나올 수 있습니다\n\n" +
    			"잠시 기다려 주십시오");
    	_WaitPopupViewSet(1);
    	
   	new AsyncTask<Void, Void, Void>(){
   		
 	    	String sResult = "";
 	    	String sCallIdNoLink = "" ;
 	    	// Per-entry fields filled from the XML in the loop and copied into each new item.
 	    	String sAuthNo="", sAuthDate="", sCardNo="", sCardName="", sTotalMoney="", sJobStatus="", sCancelDate="", sBusinessNo="", sStoreName="", sDestination="";
 	     	int iProgressCount = 0;
 	    	
 	    	@Override
 	    	protected void onPreExecute()
 	    	{
 	    		super.onPreExecute();
 	     	}
 	    	@Override
 	    	protected Void doInBackground(Void... params)
 	    	{ 
 	    		int i = 0;
 	     		// A new list per load keeps rows from an earlier load from being appended twice.
 	     		_oSelectedLineData = null;
 	     		listPay = new ArrayList<KICCItemClass>();
 	     		
 	     		// All-payments mode clears the global call id, and onClickPayStart then also
 	     		// clears the start order money.
 	     		if(GlobalClass.iPayViewCardListViewAllModeFlag == 1) {
 	     			GlobalClass.sPayViewCallId = ""; //결제전체내역보기
 	     		}
 	    		iProgressCount = 0 ;
 	    		// One request returns every entry for the logged-in user and the current business
 	    		// number.
 	    		String sXmlStore = DataClass.KICCGetListStore(GlobalClass.sUserId, GlobalClass.sPayViewBusinessNo);
 	    		// Entries are numbered from 1. The loop stops at the first empty result tag, or
 	    		// after entry 999.
 	    		for(i = 1; i < 1000; i++) {
 	    			iProgressCount = i;
 	    			
 	    			sResult = ToolsClass.XmlGetValue(sXmlStore, "result" + String.valueOf(i));
 	    			if(sResult.equals("")) break;
 	    			
 	    			sAuthNo = ToolsClass.XmlGetValue(sXmlStore, "authno" + String.valueOf(i));
 	    			sAuthDate = ToolsClass.XmlGetValue(sXmlStore, "authdate" + String.valueOf(i));
 	    			sCardName = ToolsClass.XmlGetValue(sXmlStore, "cardname" + String.valueOf(i));
 	    			sCardNo = ToolsClass.XmlGetValue(sXmlStore, "cardno" + String.valueOf(i));
 	    			sTotalMoney = ToolsClass.XmlGetValue(sXmlStore, "totalmoney" + String.valueOf(i));
 	    			sJobStatus = ToolsClass.XmlGetValue(sXmlStore, "jobstatus" + String.valueOf(i));
 	    			sCancelDate = ToolsClass.XmlGetValue(sXmlStore, "canceldate" + String.valueOf(i));
 	    			sBusinessNo = ToolsClass.XmlGetValue(sXmlStore, "businessno" + String.valueOf(i));
 	    			sStoreName = ToolsClass.XmlGetValue(sXmlStore, "storename" + String.valueOf(i));
 	    			sDestination= ToolsClass.XmlGetValue(sXmlStore, "destination" + String.valueOf(i));
 	    			sCallIdNoLink= ToolsClass.XmlGetValue(sXmlStore, "callidnolink" + String.valueOf(i));
 	    			
 	    			KICCItemClass oItem = new KICCItemClass();
 	    			oItem.setAPPROVAL_DATE(sAuthDate);
 	    			oItem.setAPPROVAL_NUM(sAuthNo);
 	    			oItem.setCARD_NAME(sCardName);
 	    			oItem.setCARD_NUM(sCardNo);
 	    			oItem.setTOTAL_AMOUNT(sTotalMoney);
 	    			oItem.setJobStatus(sJobStatus);
 	    			oItem.setCancelDate(sCancelDate);
 	    			oItem.setSHOP_BIZ_NUM(sBusinessNo);
 	    			oItem.setSHOP_NAME(sStoreName);
 	    			oItem.setCallDest(sDestination);
 	    			oItem.setCallIdNoLink(sCallIdNoLink);
 	    			listPay.add(oItem);
 	    			// Reports progress once per parsed entry; onProgressUpdate shows the count so
 	    			// far.
 	    			publishProgress();
 	    		}
 	     		
 	     		return null;
 	    	}
 	     	@Override
 	    	protected void onProgressUpdate (Void... values)
  	    	{
  	     		
  	    		// Shows iProgressCount, the index of the entry being parsed, as the wait box
  	    		// message.
  	    		ToolsClass.WaitboxUpdate(KiccPayListActivity.this, "결제 내역 로드 중", String.valueOf(iProgressCount));
  	    	}
 	    	@Override
 	    	protected void onPostExecute(Void result)
 	    	{
 	    		// The adapter is rebuilt over the list just loaded, because the old adapter still
 	    		// holds the previous list.
 	    		_adapter = new KICCItemAdapter(KiccPayListActivity.this, R.layout.cardpaylist_line, listPay);  
 	    		
 	    		try {
						 // setAdapter scrolls back to the top, so the first visible position is
						 // read first and restored after, keeping the user's place across reloads.
						 int iFirstPosition = myList.getFirstVisiblePosition();
						 myList.setAdapter(_adapter);
						 myList.setSelection(iFirstPosition);
					} catch (Exception e) {
						
					}
 	    		
				_adapter.notifyDataSetChanged();
 	    		// The wait box is closed only after the new adapter is in place.
 	    		ToolsClass.WaitboxClose();
 	    		_WaitPopupViewSet(0);
 	    	}
 	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   }
   
   @Override
   public void onResume() {
       super.onResume();
		// The bottom button bar is made visible in both modes.
		LinearLayout oLL = ((LinearLayout) findViewById(R.id.cardpaylist_bottombuttonlayout));
		
		try {
			// Mode 0 labels the screen with the user's store name. Other modes show the
			// all-payments title, hide the cash receipt button and relabel the card button.
			if( GlobalClass.iPayViewCardListViewAllModeFlag == 0 ) {
				ToolsClass.TextViewSet(this, R.id.cardpaylist_destination  , "현재 결제할 금액을 입력합니다");
				ToolsClass.TextViewSet(this, R.id.cardpaylist_storename    , GlobalClass.sUserName2 );
				oLL.setVisibility(View.VISIBLE);
			}
			else { 
				ToolsClass.TextViewSet(this, R.id.cardpaylist_destination  , "현재 4일치 자료가 표시됩니다");
				ToolsClass.TextViewSet(this, R.id.cardpaylist_storename    , "본인 결제 전체 리스트 (이지체크)" );
				findViewById(R.id.cardpaylist_cashreceiptauthstart).setVisibility(View.GONE);
				((Button) findViewById(R.id.cardpaylist_cardauthstart)).setText("카드 결제");
				oLL.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
		// Reloads the list whenever the screen comes back to the front, so a cancel or payment
		// made on another screen shows up on return.
		_RefreshList();
   }
   	
   	//결제 시작 버튼 온클릭
   	public void onClickPayStart(View v) {
   		String sCallId = GlobalClass.sPayViewCallId;
   		String sStoreName = GlobalClass.sUserName2;
   		String sStoreAgencyName = GlobalClass.sUserGroup;
   		// The terminal id is looked up from the store's user name and group.
   		String sCatId = DataClass.StoreGetCardCatId(sStoreName, sStoreAgencyName);
   		String sBusinessNo = GlobalClass.sPayViewBusinessNo;
   		// With no call id there is no order to prefill, so the amount is cleared and ToLong
   		// receives an empty string.
   		if(GlobalClass.sPayViewCallId.equals("")) {
   			GlobalClass.sPayViewStartOrderMoney = "";
   		}
   		long lMoney = ToolsClass.ToLong(GlobalClass.sPayViewStartOrderMoney);
   		
   		KICCToolsClass.KICCStartCardPayWithMoneyInput(this, sStoreName, sStoreAgencyName, sCallId, sCatId, sBusinessNo, lMoney, "", "");
   	}
   	
   	// The shared layout's cash receipt button: KICC issues no cash receipts from the shop.
   	public void onClickCashReceiptStart(View v) {
   		ToolsClass.MessageBoxAutoClose(this, "현금영수증은 상점에서 발급/취소할 수 없습니다");
   	}
   	
	  public void onClickClose(View v) {
		  // The close button leaves the same way as the back key.
		  onBackPressed();
	  }
  
	/**
	 * Called with 1 before the load starts and 0 after the list is bound.
	 */
	private void _WaitPopupViewSet(int ivalue)
  {

  	}
    
}
