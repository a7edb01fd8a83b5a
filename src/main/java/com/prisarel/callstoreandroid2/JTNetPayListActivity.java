/*
 * Shows a list of card payments and lets the user cancel an approved one or show a receipt.
 * onCreate registers the activity in GlobalClass._oThisJTNetPayListActivity, and each onResume
 * sets the header by mode, then calls _RefreshList. That method reads numbered tags (result1,
 * result2, …) from XML returned by DataClass.JTNetGetListStore into listPay and builds a new
 * JTNetItemAdapter. Row buttons carry their position in the view tag and call back through the
 * global reference into _ListViewCancelJobStart or _ListViewReceiptJobStart, which index listPay
 * and pass the record to JTNetPayToolsClass. GlobalClass.iPayViewCardListViewAllModeFlag (0 for
 * one call, 1 for the full list) decides which headers and columns show.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class JTNetPayListActivity extends Activity {	
	
	/**
	 * Cleared and refilled on each refresh and handed to the adapter by reference, so row
	 * positions and this list always index the same records.
	 */
	private ArrayList<JTNetItemClass> listPay = new ArrayList<JTNetItemClass>();
	/**
	 * Stays null until the first _RefreshList; onResume runs that refresh before any row button
	 * can exist, and the cancel and receipt paths depend on it when they call
	 * notifyDataSetChanged.
	 */
	private JTNetItemAdapter _adapter = null;	
	private JTNetItemClass _oSelectedLineData = null; // 리스트 터치하는 데이터 캡쳐
	private ListView myList;
	
    /**
     * Caches the row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder 
    {
        public LinearLayout llBackground; 
        public TextView tvDate;
        public TextView tvAuthNo;
        public TextView tvCardInfo;
        public TextView tvTotalMoney;        
        public TextView tvStatusButton;
        public TextView tvStoreName;
        public TextView tvDestination;
        public TextView tvButtonCancel2;
        public TextView tvButtonReceipt;        
    }	
	

	public class JTNetItemAdapter extends ArrayAdapter<JTNetItemClass> 
	{
	
	    private final String TAG = "JTNetItemAdapter";
	    /**
	     * The same list object as listPay, not a copy, so edits to listPay show after
	     * notifyDataSetChanged.
	     */
	    private ArrayList<JTNetItemClass> _oaDraneRioItems;
	
	    public JTNetItemAdapter(Context context, int textViewResourceId, ArrayList<JTNetItemClass> oaDraneRioItems) 
	    {
	
	        super(context, textViewResourceId, oaDraneRioItems);
	        this._oaDraneRioItems = oaDraneRioItems;
	
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	
	        View v = convertView;	        
	        ViewHolder oViewHolder = null;	
	        
	        JTNetItemClass _oItem = null;
	        // With no recycled view, a row is inflated and its holder stored in the tag; otherwise
	        // the holder is taken back from the tag.
	        if (v == null) 
	        {	        	
	            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = inflater.inflate(R.layout.cardpaylist_line, null);
	            oViewHolder = new ViewHolder();	        	
	        	oViewHolder.llBackground = (LinearLayout) v.findViewById(R.id.mcpaylist_line_background); 
	        	oViewHolder.tvAuthNo    = (TextView) v.findViewById(R.id.mcpaylist_line_authno);
	        	oViewHolder.tvButtonCancel2 = (TextView) v.findViewById(R.id.mcpaylist_line_buttoncancel);
	        	oViewHolder.tvButtonReceipt = (TextView) v.findViewById(R.id.mcpaylist_line_buttonreceipt);
	        	oViewHolder.tvCardInfo = (TextView) v.findViewById(R.id.mcpaylist_line_cardinfo);
	        	oViewHolder.tvDate      = (TextView) v.findViewById(R.id.mcpaylist_line_date);
	        	oViewHolder.tvStatusButton  = (TextView) v.findViewById(R.id.mcpaylist_line_statusbutton);
	        	oViewHolder.tvTotalMoney  = (TextView) v.findViewById(R.id.mcpaylist_line_totalmoney);
	        	oViewHolder.tvStoreName     = (TextView) v.findViewById(R.id.mcpaylist_line_storename);
	        	oViewHolder.tvDestination    = (TextView) v.findViewById(R.id.mcpaylist_line_destination);           
	           	v.setTag(oViewHolder);        	
	        } 
	        else 
	        {
	        	oViewHolder = (ViewHolder) v.getTag();
	        }	        
	        
	        // 데이타 가져오기
	        try {
	        	// A position out of range leaves _oItem null, and the null check below turns it
	        	// into a placeholder.
	        	_oItem = _oaDraneRioItems.get(position);
	        } catch (Exception ex) {
	        }	        

	        // 데이터가 없으면 삭제자료로 표시
	        if (_oItem == null || _oItem.getconfmNo().equals("")) 
	        {
	        	// The placeholder has an empty delngSe, so it takes the cancelled branch: red
	        	// status, cancel button hidden.
	        	_oItem = new JTNetItemClass();
	        	_oItem.setissuCmpnyNm("삭제자료");
	        	_oItem.setconfmNo("삭제자료");
	        }	  
	        	        	        
	        // 데이터에 따른 각 화면 처리
  			if (_oItem.getdelngSe().equals("1")) // 승인
  			{
	        	// 상태(승인)
	        	oViewHolder.tvStatusButton.setBackgroundColor(0xff92d050);
	        	oViewHolder.tvStatusButton.setText("카드\n완료");
	        	
                // [결제취소] 보이기
                oViewHolder.tvButtonCancel2.setVisibility(View.VISIBLE);
                // Tag and listener are set again on each bind, so a recycled view always reports
                // the position it currently shows.
                oViewHolder.tvButtonCancel2.setTag(position);
                oViewHolder.tvButtonCancel2.setOnClickListener(new View.OnClickListener() {  	        			
                    @Override
                    public void onClick(View v) {
                    	// Reaches the activity through the global reference set in onCreate rather
                    	// than through the enclosing instance.
                    	JTNetPayListActivity oActivity = ((JTNetPayListActivity)GlobalClass._oThisJTNetPayListActivity);
                		oActivity._ListViewCancelJobStart(ToolsClass.ToInt(v.getTag().toString()));
                    }
                });                	        			

                oViewHolder.tvButtonReceipt.setVisibility(View.VISIBLE);
                oViewHolder.tvButtonReceipt.setTag(position);
                oViewHolder.tvButtonReceipt.setOnClickListener(new View.OnClickListener() {  	        			
                    @Override
                    public void onClick(View v) {
                    	JTNetPayListActivity oActivity = ((JTNetPayListActivity)GlobalClass._oThisJTNetPayListActivity);
                		oActivity._ListViewReceiptJobStart(ToolsClass.ToInt(v.getTag().toString()));
                    }
                });                	        			
        			        			
			}
  			else
  			{
	        	// 상태(취소)
	        	oViewHolder.tvStatusButton.setBackgroundColor(0xfff8634d);
	        	// The cancel button is made INVISIBLE, not GONE, so it keeps its space and row
	        	// layouts line up.
	        	oViewHolder.tvStatusButton.setText("카드\n취소");
	        	
          		// [결제취소] 숨기기
	        	oViewHolder.tvButtonCancel2.setVisibility(View.INVISIBLE);
	        	
          		// [영수증]
                oViewHolder.tvButtonReceipt.setVisibility(View.VISIBLE);
                oViewHolder.tvButtonReceipt.setTag(position);
                oViewHolder.tvButtonReceipt.setOnClickListener(new View.OnClickListener() {  	        			
                    @Override
                    public void onClick(View v) {
                    	JTNetPayListActivity oActivity = ((JTNetPayListActivity)GlobalClass._oThisJTNetPayListActivity);
                		oActivity._ListViewReceiptJobStart(ToolsClass.ToInt(v.getTag().toString()));
                    }
                });                	        			
  			}
  			        	      
  			// 번호(승인번호)
	        oViewHolder.tvAuthNo.setText("승인번호 : " + _oItem.getconfmNo());

        	// 카드정보
	        oViewHolder.tvCardInfo.setText(_oItem.getcardNo() + "\n(" + _oItem.getissuCmpnyNm() + ")");        	

	        // 일시
	        String sDateTime = ("20" + _oItem.getconfmDe() + _oItem.getconfmTime()).replace("-", "").replace(":", "").replace(" ", "");
	        // Example: confmDe "yyMMdd" and confmTime "HHmmss" give "20yyMMddHHmmss", shown as
	        // "20yy-MM-dd HH:mm:ss". If both are empty the string is just "20" and is shown raw.
	        String sDate = sDateTime;
	        if (sDateTime.length() >= 14)
	        {
	        	sDate = sDateTime.substring(0, 4) + "-" + sDateTime.substring(4, 6) + "-" + sDateTime.substring(6, 8);
	        	sDate += " "; 
	        	sDate += sDateTime.substring(8, 10) + ":" + sDateTime.substring(10, 12) + ":" + sDateTime.substring(12, 14);
	        }
	        
        	oViewHolder.tvDate.setText(sDate);

        	// 금액
        	oViewHolder.tvTotalMoney.setText("금액 : " + ToolsClass.NumString2CommaString(_oItem.getMoneySum()) + "원");  	        	        	
        	
        	// 모드에 따른 가게, 착지 표시여부 조정        	
        	if( GlobalClass.iPayViewCardListViewAllModeFlag == 0 )
        	{
	        	// 가게, 착지
	        	oViewHolder.tvStoreName.setVisibility(View.GONE);
	        	// In single-call mode the header already names the store and destination, so the
	        	// per-row columns are removed.
	        	oViewHolder.tvDestination.setVisibility(View.GONE);        		
        	}
        	else
        	{
	        	// 가게, 착지
	        	String sStoreName = _oItem.getStoreName();
	        	
	        	oViewHolder.tvStoreName.setText(sStoreName);       	
	        	oViewHolder.tvDestination.setText(_oItem.getCallDest());
	        	
	        	oViewHolder.tvStoreName.setVisibility(View.VISIBLE);
	        	oViewHolder.tvDestination.setVisibility(View.VISIBLE);  
        	}
        	
	        return v;
	    }

	    private void _Debug(String s) {}
	}	
	
	@Override
	public void onBackPressed() 
	{
		// Back replaces this screen with JobStatusActivity instead of just popping it.
		ToolsClass.StartActivityAndFinish(this, new Intent(this, JobStatusActivity.class));
	}		


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Set before super.onCreate so row listeners can reach this instance as soon as rows
		// exist.
		GlobalClass._oThisJTNetPayListActivity = this;
	    super.onCreate(savedInstanceState);
        
	    setContentView(R.layout.cardpaylist); 
	    
	    myList = (ListView) findViewById(R.id.cardpaylist_listview);
	}
	
	
	public void _ListViewCancelJobStart(int _iPosition)
	{				
		// The position comes from the button tag; because the adapter shares listPay, the same
		// index selects the same record.
		_oSelectedLineData = listPay.get(_iPosition);
		
		// Only records with delngSe "1" can be cancelled; all others get a short notice and stop
		// here.
		if (!_oSelectedLineData.getdelngSe().equals("1")) //  1=승인 
		{
			ToolsClass.MessageBoxAutoCloseShort(this, "이미 취소된 결제건입니다");
			return;
		}
        
		_adapter.notifyDataSetChanged();
        
        String sAuthNo = _oSelectedLineData.getconfmNo();
        // An empty approval number, as on placeholder rows, stops the cancel with an error notice.
        if (sAuthNo.equals("")) { ToolsClass.MessageBoxAutoCloseShort(this, "결제취소를 할 수 없습니다. ERR16061612"); return; }
        String sOriAuthDate = _oSelectedLineData.getconfmDe();
        // The amount string is parsed to long for the cancel request.
        long iMoneySum = ToolsClass.ToLong(_oSelectedLineData.getMoneySum());
        // Stored globally before the hand-off so code after the cancel can find the linked call.
        GlobalClass.sPayViewCallId = _oSelectedLineData.getCallIdNoLink(); // 콜아이디 정보 저장
        JTNetPayToolsClass.JTNetStartCardPayCancel(this, _oSelectedLineData.getStoreName(), _oSelectedLineData.getTrmnlNo(), _oSelectedLineData.getBusinessNum(), sAuthNo, sOriAuthDate, iMoneySum, "");	        
 	} 
	
	
	public void _ListViewReceiptJobStart(int _iPosition)
	{
		_oSelectedLineData = listPay.get(_iPosition);
    
		// Any status other than "1" counts as cancelled, and it is passed on as 1 (cancelled) or 0
		// (approved).
		boolean isCancel = _oSelectedLineData.getdelngSe().equals("1") ? false : true;
		
		_adapter.notifyDataSetChanged();
        
        String sAuthNo = _oSelectedLineData.getconfmNo();
        if (sAuthNo.equals("")) { ToolsClass.MessageBoxAutoCloseShort(this, "영수증 출력을 할 수 없습니다. ERR1611071715"); return; }
        String sOriAuthDate = _oSelectedLineData.getconfmDe();
        long iMoneySum = ToolsClass.ToLong(_oSelectedLineData.getMoneySum());
        GlobalClass.sPayViewCallId = _oSelectedLineData.getCallIdNoLink(); // 콜아이디 정보 저장
        JTNetPayToolsClass.PayShowReceipt(this, sAuthNo, isCancel ? 1 : 0, _oSelectedLineData);
	}	


	private void _CallItemClicked(AdapterView av, int idx, JTNetItemClass selectedItem)
	{	
		// Delegates straight to the cancel path with the clicked index.
		_ListViewCancelJobStart(idx);	        
	}
	
	
	private void _RefreshList() 
	{			
		String sAuthNo = "";
		String sAuthDate = "";
		String sCardName = "";
		String sCardNo = "";
		String sMoney = "";
		String sCatId = "";
		String sAuthResult = "";
		String sCancelDate = "";
		
		String sBusinessNum = "";
		String sStoreName = "";
		String sDestination = "";
		String sCallIdNoLink = "";
		
		// Clearing the selection with the list keeps the old record from lingering after a reload.
		_oSelectedLineData = null;		
		listPay.clear();

		if ( GlobalClass.iPayViewCardListViewAllModeFlag == 1 ) // 전체 목록 모드
		{
			// In full-list mode no single call is in focus, so the stored call id is cleared
			// before loading.
			GlobalClass.sPayViewCallId = ""; // 콜아이디 정보 삭제
		}
		
	    String xmlData = DataClass.JTNetGetListStore(GlobalClass.sUserId, GlobalClass.sPayViewBusinessNo);		
		
		String sResult = "";  
		// Tags are numbered from 1. The loop ends at the first empty "resultN" or when iLine
		// reaches 1000, so at most 999 rows load.
		int iLine = 1;
		while (true)
    	{			
			if (iLine >= 1000) break;    	
			sResult = ToolsClass.XmlGetValue(xmlData, "result" + String.valueOf(iLine));			
    		if (sResult.equals("")) break;
    		
            sAuthNo				= ToolsClass.XmlGetValue(xmlData, "authno" + String.valueOf(iLine));
            sAuthDate			= ToolsClass.XmlGetValue(xmlData, "authdate" + String.valueOf(iLine));
            sCardName			= ToolsClass.XmlGetValue(xmlData, "cardname" + String.valueOf(iLine));
            sCardNo				= ToolsClass.XmlGetValue(xmlData, "cardno" + String.valueOf(iLine));
            sMoney				= ToolsClass.XmlGetValue(xmlData, "totalmoney" + String.valueOf(iLine));
            sAuthResult			= ToolsClass.XmlGetValue(xmlData, "jobstatus" + String.valueOf(iLine));
            sCancelDate			= ToolsClass.XmlGetValue(xmlData, "canceldate" + String.valueOf(iLine));
            
           	sBusinessNum		= ToolsClass.XmlGetValue(xmlData, "businessno" + String.valueOf(iLine));
           	sStoreName			= ToolsClass.XmlGetValue(xmlData, "storename" + String.valueOf(iLine));
           	sDestination		= ToolsClass.XmlGetValue(xmlData, "destination" + String.valueOf(iLine));
           	
           	sCallIdNoLink		= ToolsClass.XmlGetValue(xmlData, "callidnolink" + String.valueOf(iLine));
           	
           	// catid가 없으면 trmnlno 사용
           	sCatId				= ToolsClass.XmlGetValue(xmlData, "catid" + String.valueOf(iLine));
           	// If catid is empty, trmnlno is used as the terminal value.
           	if( sCatId.equals("") ) sCatId	= ToolsClass.XmlGetValue(xmlData, "trmnlno" + String.valueOf(iLine));

            JTNetItemClass oItem = new JTNetItemClass();			
			
			// Assumes authdate is yyyyMMddHHmmss: chars 2 to 8 give yyMMdd and chars 8 to 14 give
			// HHmmss, which match the "20" prefix in getView.
			oItem.setconfmDe(ToolsClass.substring(sAuthDate, 2, 8));
			oItem.setconfmTime(ToolsClass.substring(sAuthDate, 8, 14)); 
			oItem.setconfmNo(sAuthNo); 
			oItem.setissuCmpnyNm(sCardName);
			
			oItem.setcardNo(sCardNo);			
			oItem.setMoneySum(sMoney);
			
			
			// A jobstatus of exactly "1" means approved; anything else, including a missing tag,
			// is stored as "0".
			if( sAuthResult.equals("1") ) // 0=취소 1=승인
			{
				oItem.setdelngSe("1");
			}
			else
			{				
				oItem.setdelngSe("0");
				
				// For a cancelled record with a cancel date, that date replaces the approval time
				// shown in the row.
				if( ! sCancelDate.equals("") ) // 취소시간이 없다면 승인시간 그대로
				{
					oItem.setconfmDe(ToolsClass.substring(sCancelDate, 2, 8));
					oItem.setconfmTime(ToolsClass.substring(sCancelDate, 8, 14));
				}				
			}
			
			oItem.setBusinessNum(sBusinessNum);
			oItem.setStoreName(sStoreName);
			oItem.setTrmnlNo(sCatId);
			oItem.setCallDest(sDestination);			
			oItem.setCallIdNoLink(sCallIdNoLink);	
			
			listPay.add(oItem);							
	        
	        iLine++;
    	} // while		
		
        // A new adapter is built on each refresh over the refilled list.
        _adapter = new JTNetItemAdapter(this, R.layout.cardpaylist_line, listPay);         
        
        // 리스트 리프래쉬 시 이전 위치 유지
        try 
        {
            // The first visible row is read before the adapter is swapped and restored after, so
            // the scroll position survives a reload; any failure is swallowed.
            int index = this.myList.getFirstVisiblePosition();          
            myList.setAdapter(_adapter);
            myList.setSelection(index);	        	
    	} catch (Exception ex) {        	
    	}	        
        
        _adapter.notifyDataSetChanged(); 	        
		
        // The item click listener does nothing, so tapping a row has no effect and actions happen
        // only through the row buttons.
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView parent, View v, int _iPosition, long id) 
            {
            }
        });
	}
	
	
    @Override
    public void onResume() 
    {    	
        super.onResume();
        
        // bottombuttonlayout 설정
        LinearLayout bottombuttonlayout = (LinearLayout)findViewById(R.id.cardpaylist_bottombuttonlayout);
        
        try 
        {
	        // Mode 0 shows the chosen call's destination and store; mode 1 shows fixed text and
	        // the user name. An exception, such as a null oPayViewCallItem, skips the rest of this
	        // block.
	        if( GlobalClass.iPayViewCardListViewAllModeFlag == 0 )
	        {

	        	ToolsClass.TextViewSet(this, R.id.cardpaylist_destination, GlobalClass.oPayViewCallItem.getDestinationName());				
	        	ToolsClass.TextViewSet(this, R.id.cardpaylist_storename, GlobalClass.oPayViewCallItem.getStoreName());				
	        	bottombuttonlayout.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	ToolsClass.TextViewSet(this, R.id.cardpaylist_destination, "현재 4일치 자료가 표시됩니다");				
	        	ToolsClass.TextViewSet(this, R.id.cardpaylist_storename, GlobalClass.sUserName2);	
	        	bottombuttonlayout.setVisibility(View.VISIBLE);
	        }
        }
        catch(Exception ex) 
        {
        } 
        
        // Reloading on each resume refreshes the list after returning from payment, cancel or
        // receipt screens.
        this._RefreshList();
    }	
    
    
    public void onClickPayStart(View v)
    {		
    	// The button is disabled only while the call runs and is enabled again as soon as it
    	// returns.
    	v.setEnabled(false);
    	// Starts a new payment for the current business; "CARD" selects card here, and the next
    	// handler passes "CASH" for a cash receipt.
    	JTNetPayToolsClass.JTNetStartPayWithMoneyInput(this, GlobalClass.sUserName2, GlobalClass._sCatID, GlobalClass.sPayViewBusinessNo, ToolsClass.ToLong(GlobalClass.sPayViewStartOrderMoney), "", "CARD"); // 바로 결제하기 처리
    	v.setEnabled(true);
    }
    
    public void onClickCashReceiptStart(View v)
    {
    	v.setEnabled(false);
    	JTNetPayToolsClass.JTNetStartPayWithMoneyInput(this, GlobalClass.sUserName2, GlobalClass._sCatID, GlobalClass.sPayViewBusinessNo, ToolsClass.ToLong(GlobalClass.sPayViewStartOrderMoney), "", "CASH"); // 바로 결제하기 처리(현금영수증)
    	v.setEnabled(true);
    }
	
    public void onClickClose(View v)
    {
    	// Closing uses the same path as Back and opens JobStatusActivity.
    	this.onBackPressed();
    }			
}
