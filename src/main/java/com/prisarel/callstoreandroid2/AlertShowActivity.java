package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertShowActivity extends Activity   
{ 
	
	private String _sAlertTextHtml1;
	private String _sAlertTextHtml2;
	
	
	private CallItemClass _oCallItem;
	

	
	
	//================================ 프로그램 변수 =============================//
	private boolean _bButtonClickEnabledFlag = true; //클릭 가능상태
    private CountDownTimer _timer = null;
    
	
    
	/*****************************************************************
	* 변수접근 동기화 - 버튼 클릭 동기화용
	*****************************************************************/
	private boolean _ButtonFlagGetRight()
	{  
		// Test and clear happen under one lock, so of several clicks or back presses only the
		// first gets true. Each holder must release the right through _ButtonFlagFreeRight, or
		// every later click and back press is ignored.
		ToolsClass.SyncLock_();
		
		//false 면 권한이 없는 것이다.
		if (_bButtonClickEnabledFlag == false)
		{
			ToolsClass.SyncUnlock_();
			return false;
		}
		
		//권한을 가져간다(빼앗는다)
		_bButtonClickEnabledFlag = false;
		ToolsClass.SyncUnlock_();
		return true;
	}
	
	
	
	/*****************************************************************
	* 변수접근 동기화 - 버튼 클릭 동기화용
	*****************************************************************/
	private void _ButtonFlagFreeRight()
	{
		ToolsClass.SyncLock_();
		
		//빼았겼던 권한을 다시 돌려받는다
		_bButtonClickEnabledFlag = true;
		
		ToolsClass.SyncUnlock_();
	}
	
	
	
	
	/*****************************************************************
	* 뒤로 가기를 누르면 이 객체를 종료한다.
	*****************************************************************/
	public void onBackPressed()
	{
		//아직 버튼 클릭을 할수 없는 상태 (이전 명령이 처리중)
		if (_ButtonFlagGetRight() == false) return;
		
		//리프레쉬
		ToolsClass.SyncLock_();
		// All four globals change under one lock, so the refresh request and the cleared suspend
		// state are seen together.
		GlobalClass.bRefreshData_Sync = true;
		GlobalClass.bRefreshScreen_Sync = true;
		GlobalClass.iSuspendJobNow_Sync = 0;
		GlobalClass.bSuspendJob_Sync = false;
		ToolsClass.SyncUnlock_();
		
		
		//매인 메뉴로 이동
		Intent intent = new Intent(this, JobStatusActivity.class);
		ToolsClass.StartActivityAndFinish(this, intent);
	}

	 
	 

	/*****************************************************************
	* 객체 화면 출력시 이벤트 XML 연결등 저장시
	*****************************************************************/
	public void onResume()
	{
		// The right is released on every resume, so one still held when the screen was left does
		// not block clicks on return.
		super.onResume();
		
		//전역변수 초기화
		GlobalClass.oThisStore = this;
		
		//버튼 클릭 권한을 돌려준다
		_ButtonFlagFreeRight();
		
		
		//logingo 값을 비운다
		ToolsClass.SharedPreferencesSet(this, "logingo", "");
	}


	
	/*****************************************************************
	* 뒤로 가기나 오류로 닫힌 화면의 자동 종료 타이머를 멈춘다.
	*****************************************************************/
	public void onDestroy()
	{
		if (_timer != null) _timer.cancel();
		super.onDestroy();
	}


	
	/*****************************************************************
	* 객체 최초 생성시 이다.
	*****************************************************************/
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		GlobalClass._oThisAlertShowActivity = this;
		GlobalClass.oThisStore = this;

		setContentView(R.layout.alertshow);
		
		//초기화
		_Init();
	}
	
	
	
	/*****************************************************************
	* 확인 클릭 처리 - 서버에 알람 확인에 대한 메시지를 보낸다.
	*****************************************************************/

	public void onClickAlertCanceled(View v)
	{
        // The right taken here is released in _EndAllJob just before onBackPressed, which takes it
        // again; without that release the back path would return at once.
        if (_ButtonFlagGetRight()==false) return;

		ToolsClass.MessageBoxAutoCloseShort(this, "공지사항 확인 완료 처리 중");

        //이놈이 호출되었다는 것을 CallMan 서버에 전송한다.
        String sSendIntentCallManServerTel = "[SWAS]" + GlobalClass.sUserName2 + "/" + GlobalClass.sUserGroup + "/" + GlobalClass.sAlertNoSave + "/1"; 
        // With name "u1", group "g1" and alert number "7" the message is "[SWAS]u1/g1/7/1".
        GlobalClass.TcpSendRecvCallMan(sSendIntentCallManServerTel);// TCP로 전송
        
     	//타이머를 멈추면서 onBackPressed를 호출한다.
		_EndAllJob();
    }
	
	

	
	
	
	/*****************************************************************
	* 알람 확인 소리를 재생한다.
	*****************************************************************/
	private void _PlayDingDongConfirm()
	{
		//CallMan 알람 소리 - 진동은 울리지 않는다.
		ToolsClass.PlaySound(this, R.raw.alertexist);
	}
	

	
	/****************************************************************
	* Alert 데이터를 앞/뒤로 쪼갠다. "->" 로 쪼갠다.
	*****************************************************************/
	private void _SplitAlertText(String sData)
	{
		//처리
		_sAlertTextHtml1 = sData;
		_sAlertTextHtml2 = "";
		
		//오류처리
		try
		{
			// "A->B" shows "A" on the first line and "B" under a red header on the second. Text
			// without "->" is shown whole, its newlines not turned into line breaks, and the
			// second line is hidden.
			int iFindPos = sData.indexOf("->");
			if (iFindPos >= 0)
			{
				String sAlertTextHtml1 = ToolsClass.substring(sData, 0, iFindPos).trim();
				//HTML 변경
				sAlertTextHtml1 = sAlertTextHtml1.replace("\n", "<br />");

				iFindPos += 2; //"->" 글자길이 만큼 이동한다

				String sAlertTextHtml2 = ToolsClass.substring(sData, iFindPos).trim(); 
				//HTML 변경
				sAlertTextHtml2 = sAlertTextHtml2.replace("\n", "<br />");
				
				//2번째 문자열 앞에 빨강색 머리말을 붙인다.
				String sTemp = "";
				//도착시간이 있으면 도착시간 변경, 아니면 목적지 변경으로 표시한다.
				if (sData.indexOf("도착시간") >= 0) sTemp = "<font color='#ff0000'>[도착시간 변경]</font><br /><br />";
				else sTemp = "<font color='#ff0000'>[목적지 변경]</font><br /><br />";
				
				// The header is added even when nothing follows "->", so the second line is still
				// shown then. It reads 도착시간 변경 if "도착시간" appears anywhere, including before the
				// arrow.
				sAlertTextHtml2 = sTemp + sAlertTextHtml2;
				
				// Both fields change together only after every step succeeded; on an exception
				// they keep the whole text and "".
				_sAlertTextHtml1 = sAlertTextHtml1;
				_sAlertTextHtml2 = sAlertTextHtml2;
			}
		}
		catch (Exception err) 
		{
		}
	}
	
	
	
	/*****************************************************************
	* _ShowCallItemData() 
	*****************************************************************/
	private void _ShowCallItemData(CallItemClass oCallItem)
	{
		//Alert 데이터를 앞/뒤 로 쪼갠다. "->" 로 쪼갠다.
		_SplitAlertText(GlobalClass.sAlertMessageSave);
		
		TextView tvAlertText1 = (TextView) findViewById(R.id.alertshow_alerttext1);
		TextView tvAlertText2 = (TextView) findViewById(R.id.alertshow_alerttext2);
		TextView tvArrowLine = (TextView) findViewById(R.id.alertshow_arrowline);
		LinearLayout alearttext2line = (LinearLayout) findViewById(R.id.alertshow_alearttext2line);
		
		//"->" 뒤의 문자열이 없으면 두번째 줄을 감춘다
		if (_sAlertTextHtml2.equals(""))
		{
			tvArrowLine.setVisibility(View.GONE);
			alearttext2line.setVisibility(View.GONE);
		}
		else
		{
			tvArrowLine.setVisibility(View.VISIBLE);
			alearttext2line.setVisibility(View.VISIBLE);
			tvAlertText2.setText(Html.fromHtml(_sAlertTextHtml2));
		}
		
		tvAlertText1.setText(Html.fromHtml(_sAlertTextHtml1));
		
		//딩동소리를 처리한다
		_PlayDingDongConfirm();
	}
	
	
	
	/*****************************************************************
	* 서버에서 넘어온 Alert 을 그냥 보여 주기만 한다.
	*****************************************************************/
	private void _GetShowCallItem()
	{
		//예외처리
		try
		{
			//Alert 데이터를 출력한다.
			_ShowCallItemData(_oCallItem);
		}
		catch (Exception err1) 
		{
			 // On any error the alert closes with no transition animation.
			 ToolsClass.MessageBoxAutoClose(this, err1.getMessage());
			 finish();
			 overridePendingTransition(0, 0);
		}
	}
	
	
	
	/*****************************************************************
	* 타이머 기동
	*****************************************************************/
	private void _TimerRun()
	{
		// Runs 12 seconds (12 * 1000 ms) with 1 s ticks that do nothing; on finish the screen
		// closes through _CancelEndAllJob, without the confirm message to the server.
		_timer = new CountDownTimer(1000*12, 1000)
		{ 
			 public void onTick(long millisUntilFinished)
			 {
				 //아무것도 없음
			 } 
			 
			 public void onFinish()
			 {
				 _CancelEndAllJob(); 
			 }
		}.start(); 
	}
	
	
	
	/*******************************************************************
	* 작업 종료
	*******************************************************************/
	private void _EndAllJob()
	{
		//타이머를 끄고
		try
		{
			// Stopping the timer first keeps onFinish from closing the screen a second time. On a
			// second call _timer is already null and the exception is caught.
			_timer.cancel();
			_timer = null;
		}
		catch (Exception err1) 
		{ 
		}
		
		
		//권한을 돌려 주고
		_ButtonFlagFreeRight();
		
		//바로 뒤로 가기로 처리한다 - 뒤로 가기 함수가 변수를 초기화 하고 매인으로 이동시킨다.
		onBackPressed();
	}
	

	
	/*******************************************************************
	* Job 을 취소하고 종료하는 루틴
	*******************************************************************/
	private void _CancelEndAllJob()
	{
		//작업 취소 처리한다
		_CancelJob();
		
		//이 함수를 종료한다.
		_EndAllJob();
	}
	

	
	/*******************************************************************
	* 자동 종료 타이머를 설정한다.
	*******************************************************************/
	private void _SetTimeLimitWhenNeeded()
	{
		//타이머를 돌린다.
		_TimerRun();
	}

 
	
	/*****************************************************************
	* _Init()
	*****************************************************************/
	private void _Init()
	{
 		//Alert 데이터를 가져와 디스플레이 한다.
 		_GetShowCallItem();

 		ToolsClass.Sleep(0);
 		
 		//자동 종료 기능을 사용한다.
 		_SetTimeLimitWhenNeeded();
	}
	
	

	/*******************************************************************
	* Job 을 취소하는 루틴
	*******************************************************************/
	private void _CancelJob()
	{
	}
}
