/*
 * Shows the details of the selected call, the store's remaining balance and the agency contact
 * numbers. For a call still in status "1" it also lets the user cancel the call. onCreate
 * registers the activity in GlobalClass and runs _Init, which binds the phone views, loads the
 * call at GlobalClass.iSelectedPosition, fills the screen, wires the two buttons and blanks the
 * time label. The yes button only closes the screen; the no button sends a cancel request through
 * GlobalClass and then closes. Back sets the shared refresh flags under the sync lock and switches
 * to JobStatusActivity.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewCancelActivity extends Activity {

    private CallItemClass _oCallItem;
    private TextView tvStoreAgencyTel1 = null;
    private TextView tvStoreAgencyTel2 = null;
    private LinearLayout llStoreAgencyTel1 = null;
    private LinearLayout llStoreAgencyTel2 = null;

    @Override
    public void onBackPressed()
    {
        // The shared flags are changed between SyncLock_ and SyncUnlock_; the refresh flag asks
        // for job data to be reloaded and the suspend counter is reset to 0.
        ToolsClass.SyncLock_();
        GlobalClass.bRefreshData_Sync = true;
        GlobalClass.iSuspendJobNow_Sync = 0;
        ToolsClass.SyncUnlock_();
        Intent intent = new Intent(this, JobStatusActivity.class);
        ToolsClass.StartActivityAndFinish(this, intent);
        return;
    }

    @Override
    public void onCreate( Bundle bundle )
    {
        super.onCreate(bundle);
        // Stored before the layout is set, so other code can reach this instance from GlobalClass.
        GlobalClass.oThisViewCancelActivity = this;
        setContentView(R.layout.viewcancel);
        _Init();
    }

    private boolean _CancelJob()
    {
        // When the request fails, this method closes the screen and returns false; on success the
        // caller closes it.
        if( GlobalClass.JobCancelRequest(this,_oCallItem)==false ) {
            _EndAllJob();
            return false;
        }
        return true;
    }

    private void _OnClickYesButton()
    {
        _EndAllJob();
    }

    private void _OnClickNoButton()
    {
        _CancelEndAllJob();
    }

    private void _InitButton()
    {
        // Yes 버튼
        Button buttonYes = (Button)findViewById(R.id.viewcancel_button1);
        buttonYes.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                _OnClickYesButton();
            }}
        );

        // No 버튼
        Button buttonNo = (Button)findViewById(R.id.viewcancel_button2);
        buttonNo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                _OnClickNoButton();
            }}
        );
    }

    /**
     * Throws on a null item or a missing view; _GetShowCallItem catches that, shows the message
     * and closes the screen.
     */
    private void _ShowCallItemData(CallItemClass oCallItem)
    {
        ( (TextView)findViewById(R.id.viewcancel_regdatetime) ).setText( oCallItem.getCallRegTime() );
        ( (TextView)findViewById(R.id.viewcancel_donedatetime) ).setText( oCallItem.getCallDoneTime() );
        ( (TextView)findViewById(R.id.viewcancel_acceptdatetime) ).setText( oCallItem.getCallAcceptTime() );
        ( (TextView)findViewById(R.id.viewcancel_pickupdatetime) ).setText( oCallItem.getCallPickupTime() );
        ( (TextView)findViewById(R.id.viewcancel_workername) ).setText( oCallItem.getWorkerName() );
        ( (TextView)findViewById(R.id.viewcancel_workertel) ).setText(  oCallItem.getWorkerTel()  );
        ( (TextView)findViewById(R.id.viewcancel_agency) ).setText(  oCallItem.getStoreAgencyName() );
        ( (TextView)findViewById(R.id.viewcancel_destination) ).setText(  oCallItem.getDestinationName() );
        ( (TextView)findViewById(R.id.viewcancel_remainmoney) ).setText( "잔액: "+ToolsClass.NumString2CommaString( GlobalClass.sStoreRemainPoint ) );

        TextView tvCardOrderMoney = ( (TextView)findViewById(R.id.viewcancel_cardordermoney) );
        String sCardOrderMoney = oCallItem.getCardCashGetMoney();
        // An empty card amount leaves the field blank instead of showing a formatted value with
        // "원".
        if( sCardOrderMoney.equals("") ) {
            tvCardOrderMoney.setText( "" );
        }
        else {
            sCardOrderMoney = oCallItem.getCardCashGetMoney();
            ( (TextView)findViewById(R.id.viewcancel_cardordermoney) ).setText( ToolsClass.NumString2CommaString( sCardOrderMoney ) + "원" );
        }

        String sCallFeeM = oCallItem.getCallFee();
        ( (TextView)findViewById(R.id.viewcancel_callfee) ).setText( ToolsClass.NumString2CommaString( sCallFeeM ) + "원" );

        String message;
        Button button = (Button) findViewById( R.id.viewcancel_button2 );
        // Only status "1" (no worker assigned yet, per the prompt) offers the cancel button,
        // tinted red. Every other status hides the button, so the call can only be viewed.
        if( oCallItem.getJobStatus().equals("1") ) {
            button.setText("콜 취소하기");
            ToolsClass.ButtonBackgroundColorSet(button, 0xFFFF8080 );
            button.setVisibility( 1 );
            message = "배정담당이 없어\n콜취소도 가능합니다";
        }
        else {
            button.setVisibility( View.GONE );
            message = "내용을 확인하십시오";
        }
        ((TextView)findViewById(R.id.viewcancel_prompt)).setText( message );

        // Any error from the agency phone lookup is ignored, and the phone rows keep their layout
        // state.
        try {
            // 대행사연락처 - 콜센터 전화번호
            String sXml = DataClass.GetAgencyTelXml(GlobalClass.sUserGroup);
            String sCallCenterTel1 = ToolsClass.XmlGetValue(sXml,"tel1");
            String sCallCenterTel2 = ToolsClass.XmlGetValue(sXml,"tel2");
            // When tel1 is empty, tel2 moves into the first row. For example, tel1 "" and tel2
            // "02-1" become "02-1" and "", so only the second row hides.
            if (sCallCenterTel1.equals(""))
            {
                sCallCenterTel1 = sCallCenterTel2;
                sCallCenterTel2 = "";
            }

            // Effectively final copies are needed to capture the numbers in the lambda.
            String sTel1Final = sCallCenterTel1;
            String sTel2Final = sCallCenterTel2;
            // Each phone row is shown only when its number is non-empty.
            runOnUiThread(() ->
            {
                try
                {
                    tvStoreAgencyTel1.setText(sTel1Final);
                    tvStoreAgencyTel2.setText(sTel2Final);
                    if (sTel1Final.equals(""))
                    {
                        llStoreAgencyTel1.setVisibility(View.GONE);
                    }
                    else
                    {
                        llStoreAgencyTel1.setVisibility(View.VISIBLE);
                    }
                    if (sTel2Final.equals(""))
                    {
                        llStoreAgencyTel2.setVisibility(View.GONE);
                    }
                    else
                    {
                        llStoreAgencyTel2.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e) { }
            });
        }
        catch (Exception ex){ }
    }

    private void _GetShowCallItem()
    {
        _oCallItem = GlobalClass.CallItemGetCurrentView(GlobalClass.iSelectedPosition);
        // Fetched before display because _ShowCallItemData prints this balance.
        GlobalClass.sStoreRemainPoint = DataClass.GetStoreRemainPoint();
        try {
            _ShowCallItemData(_oCallItem);
        } catch (Exception ex){
            ToolsClass.MessageBoxAutoClose(this,ex.getMessage());
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private void _EndAllJob()
    {
        // Any exception from cancelling the timer is swallowed, so finish() still runs.
        try {
            _timer.cancel();
            _timer = null;
        }catch(Exception ex){ }
        finish();
        // Zero animation ids close the screen without a transition.
        overridePendingTransition(0, 0);
    }

    private void _CancelEndAllJob()
    {
    	_CancelJob();
    	_EndAllJob();
    }

    private void _SetTimeLimitWhenNeeded()
    {
        // The remaining-seconds label is always cleared here.
        TextView tv = (TextView)findViewById(R.id.viewcancel_remainseconds);
        tv.setText("");
    }

    private CountDownTimer _timer = null;

    public void onClickAdminListStore(View v){

        v.setEnabled(false);
        // Passes the store's agency and a title as an XML fragment through the shared
        // GlobalClass.sXmlArgTemp before the next activity starts.
        GlobalClass.sXmlArgTemp = "<agencyname>"+GlobalClass.sUserGroup+"</agencyname><title>상점관리자</title>";
        Intent intent = new Intent(this, AdminListActivity.class);
        ToolsClass.StartActivityNoAnimation(this, intent);
        v.setEnabled(true);

    }

    public void onClickAdminListWorker(View v) {

        v.setEnabled(false);
        // Same as the store button, but with the worker's agency from the loaded call, so
        // _oCallItem must already be set.
        GlobalClass.sXmlArgTemp = "<agencyname>"+_oCallItem.getWorkerAgencyName()+"</agencyname><title>기사관리자</title>";
        Intent intent = new Intent(this, AdminListActivity.class);
        ToolsClass.StartActivityNoAnimation(this, intent);
        v.setEnabled(true);

    }

    /**
     * Must run before _GetShowCallItem, because the phone callback in _ShowCallItemData uses these
     * fields.
     */
    private void _InitId()
    {
        tvStoreAgencyTel1 = (TextView) findViewById(R.id.jobmain_orderview_storeagency_tel1);
        tvStoreAgencyTel2 = (TextView) findViewById(R.id.jobmain_orderview_storeagency_tel2);
        llStoreAgencyTel1 = (LinearLayout) findViewById(R.id.jobmain_orderview_storeagency_tel1_layout);
        llStoreAgencyTel2 = (LinearLayout) findViewById(R.id.jobmain_orderview_storeagency_tel2_layout);
    }

    private void _Init()
    {
        _InitId();
        _GetShowCallItem();
        _InitButton();
        ToolsClass.Sleep(0);
        _SetTimeLimitWhenNeeded();
    }
}
