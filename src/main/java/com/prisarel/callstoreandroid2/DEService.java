/*
 * Keeps a background worker thread polling the call database and a TCP server while the app runs.
 * onStartCommand puts the service in the foreground with a persistent notification, then starts a
 * thread that runs handleStart under the class lock. Each pass of the loop sets up the database
 * connection again when needed and waits out network loss. It also refreshes wait-call rights and
 * the unread chat count. When the refresh flag is set, it compares the server's last-changed time
 * with the previous one, updates the per-call caches and refills the hidden one of two display
 * lists before switching the displayed-set index. State is shared through static GlobalClass and
 * DataClass fields, partly guarded by ToolsClass.SyncLock_/SyncUnlock_, and the loop ends when
 * bEndAsyncJob_Sync is set or the running flag is cleared.
 */
package com.prisarel.callstoreandroid2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

public class DEService extends Service 
{
	/**
	 * Notification id used by the pre-O path in _ShowNotifyIcon; startMyOwnForeground passes the
	 * literal 2 instead.
	 */
	private static final int ONGOING_NOTIFICATION = 1;
	/**
	 * Static, so it is shared by every instance: the worker sets it at the top of handleStart, and
	 * onDestroy and the end of handleStart clear it; the loop condition and the network-wait loop
	 * both read it.
	 */
	private static boolean _bServiceRunningFlag = false;
	
	
	public DEService() 
	{
	}
	
	@Override
	public IBinder onBind(Intent arg0) 
	{
		// Returning null means clients cannot bind; the service is used only through start
		// commands.
		return null;
	}

	
	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) 
	{		
		// Only the worker thread sets the flag, so two start commands arriving before it runs both
		// pass here; the recheck in handleStart under the class lock lets just one of them loop.
		if(_bServiceRunningFlag)
	    	return START_STICKY;		
		
	    Runnable r = new Runnable() 
	    {
	        public void run() 
	        {
	            synchronized (DEService.class)
	            {
	                handleStart(intent, startId);
	            }
	        }
	    };

	    // Foreground promotion happens on the calling thread before the worker starts; on O and
	    // above _ShowNotifyIcon would itself forward to startMyOwnForeground, so both branches
	    // reach the same call there.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
        	startMyOwnForeground();
    	else
    	    _ShowNotifyIcon();
	    
	    Thread th = new Thread(r, "DEService");
	    th.start();
	    
	    // START_STICKY asks the system to recreate the service after it is killed, and the same
	    // value is returned when a loop is already running.
	    return START_STICKY;
	}	
	
	@Override
	public void onDestroy() 
	{
	    super.onDestroy();
	    // With the flag cleared, the main loop stops at its next condition check, and the
	    // network-wait loop stops within one 500 ms sleep.
	    _bServiceRunningFlag = false;
	}
	
	
	@Override
	public void onTaskRemoved(Intent rootIntent) 
	{
	    // The end flag is set before stopSelf so the worker loop breaks at its next flag read
	    // instead of continuing after the service is gone.
	    GlobalClass.bEndAsyncJob_Sync = true;
	    stopSelf();
	    
	    GlobalClass.EndProgramClean(this);
	}
	
	
	/**
	 * Runs under the class lock (see onStartCommand), so one worker runs the loop at a time, also
	 * across service instances: a worker of a service started again after onDestroy waits until
	 * the loop of the destroyed one has seen the cleared flag and ended, then starts its own.
	 */
	void handleStart(final Intent intent, final int startId)
	{
		if(_bServiceRunningFlag)
			return;
		_bServiceRunningFlag = true;
		
		int iServerCheckDelayBase = 59000+ToolsClass.RandomGetInt(5000); //서버 체크 주기 (랜덤)
		
		GlobalClass.LoginStatusLoad(this);
		
		//1. Db Sever Check
		DataClass.DbConnectionSet(GlobalClass.GetCallDbIp()+":"+GlobalClass.GetCallDbPort(),
				GlobalClass.GetCallDbName(), GlobalClass.GetCallUserName(), GlobalClass.GetCallUserPw());
		DataClass.ReadBasicEnvVal();
		GlobalClass.GetServerName();

		
		//2. Update2CheckNeeded Check & Need Set
		GlobalClass.bUpdate2CheckNeededFlag_ = true; //프로그램 실행 시 무조건 1회 체크
		

		//3. Set WaitCallRight
		if(DataClass.bNeedUpdateWaitCallRightFlag)
		{
			// The flag is cleared before the attempt and restored in the catch, so a failed update
			// is retried by the same block inside the loop.
			DataClass.bNeedUpdateWaitCallRightFlag = false;

			try 
			{
				GlobalClass.GetSetWaitCallRightSync();
				DataClass.bNeedPartRefreshFlag = true;
			}
			catch (Exception e) 
			{
				DataClass.bNeedUpdateWaitCallRightFlag = true;
			}
		}
		
		//4. Loop
		int iBackGroundTimeWaited = 0; 
		// Sum of nominal delay-loop lengths since the last refresh; once it reaches
		// iRefreshDelay_, a refresh is forced and the sum goes back to 0.
		int iRefreshDelay_Service = 0;
		// Starts at the random base interval, drops to 1000 after a network outage and returns to
		// the base when the network check passes.
		long iRefreshDelay_ = iServerCheckDelayBase;
		
		boolean bNetworkReady_ = true;
		// True means the connection must be set up again; it starts true, so the first pass with a
		// user id repeats the set-up done above.
		boolean bDbCon_ = true;
		
		// Stays empty until a change time is processed, which keeps the empty-reply retry branch
		// from running before the first good read.
		String sLastChangedTime_ = "";
				
		// Refresh Initial Start Value	        		        
        GlobalClass.bRefreshData_Sync = true; //Refresh를 위해 후미에서 체크하면 실행되는 프로그램이므로 시작단계는 강제로 Refresh 조건을 만들어주는것
        int iSleepTime = 0;
		while( 
	       		!GlobalClass.bEndAsyncJob_Sync   	
	       		&& _bServiceRunningFlag 
	        )
	    {		
            // Idle poll while no user is logged in: 100 ms when GetDateHour returns 17 through 21,
            // 20 ms otherwise.
            int iTime = ToolsClass.GetDateHour();
            if(17<=iTime && iTime<=21)
            	iSleepTime = 100;
            else
            	iSleepTime = 20;
            
	        // Both flags are read in one locked section, so a close request wins before any work
	        // in this pass.
	        ToolsClass.SyncLock_();
	        boolean bClose = GlobalClass.bEndAsyncJob_Sync;
	        boolean bRefresh = GlobalClass.bRefreshData_Sync;
			ToolsClass.SyncUnlock_();
	        if(bClose) break;
	        
	        // The application context is stored once if the global is empty, and a fresh
	        // connection set-up is forced with it.
	        if(GlobalClass.oApplicationContextStore==null)
	        {
	        	GlobalClass.oApplicationContextStore = this.getApplicationContext();
				bDbCon_ = true;
	        }
	        	        
			// With no user id, nothing else runs; bDbCon_ stays true so the connection is set up
			// as soon as a user appears.
			if(GlobalClass.sUserId.equals(""))
			{
				ToolsClass.Sleep(iSleepTime);
				bDbCon_ = true;
				continue;
			}

			if(bDbCon_)
			{
				try {
					DataClass.DbConnectionSet(GlobalClass.GetCallDbIp()+":"+GlobalClass.GetCallDbPort(),
							GlobalClass.GetCallDbName(), GlobalClass.GetCallUserName(), GlobalClass.GetCallUserPw());
					DataClass.ReadBasicEnvVal();
					GlobalClass.GetServerName();
					GlobalClass.bUpdate2CheckNeededFlag_ = true; //프로그램 실행 시 무조건 1회 체크
					bDbCon_ = false;
				}
				catch(Exception ex){
					// On failure bDbCon_ stays true, so the set-up and this message are tried
					// again on every pass until it succeeds.
					GlobalClass.MessageBoxAutoClose("네트워크 연결 안됨. 종료후 다시 시작해 주십시오");
					bDbCon_ = true;
				}
			}

			
			// The network counts as ready only if the device reports a connection and
			// DbValidateConnection returns more than 0.
			bNetworkReady_ = GlobalClass.InfoGetNetworkConnectedExt();
			
			if(bNetworkReady_ == true)
			{
				if(DataClass.DbValidateConnection() <= 0)
					bNetworkReady_ = false;
			}
			
			// Blocking wait: each turn sleeps 500 ms, checks the end and running flags, then asks
			// the device for connectivity and sleeps another 500 ms if it is still down; database
			// validation is not repeated here.
			if(bNetworkReady_ == false)
			{
				// 네트워크가 다시 연결될 때까지 대기
				while(true)
				{
					ToolsClass.Sleep(500);
					if(GlobalClass.bEndAsyncJob_Sync != false || !_bServiceRunningFlag) break;
					bNetworkReady_ = ToolsClass.InfoGetNetworkConncted(getApplicationContext());
					if(bNetworkReady_ == true)
					{
						bNetworkReady_ = true;
						DataClass.bNeedPartRefreshFlag = true;
						iRefreshDelay_ = 1000;
						break;
					}
					else
						ToolsClass.Sleep(500);
				}
				// A 1000 ms refresh delay means the next pass's counter, which grows by at least
				// about 5000, passes it at once and forces a refresh.
				iRefreshDelay_ = 1000;
			}
			else
				iRefreshDelay_ = iServerCheckDelayBase;
			
			// Connectivity is checked again, and if it is lost the whole body, including the delay
			// loop, is skipped for this pass.
			if(GlobalClass.InfoGetNetworkConnectedExt())
			{
				if(DataClass.bNeedUpdateWaitCallRightFlag)
				{
					DataClass.bNeedUpdateWaitCallRightFlag = false;
					try 
					{
						GlobalClass.GetSetWaitCallRightSync();
						DataClass.bNeedPartRefreshFlag = true;
					}
					catch (Exception e) 
					{
						DataClass.bNeedUpdateWaitCallRightFlag = true;
					}
				}
				
				if(GlobalClass.InfoGetNetworkConnectedExt())
				{
					// The alert plays only when the count changed and is above 0, for example 2 to
					// 3, but not 3 to 0; the new count is stored either way.
					if(DataClass.bNeedUpdateChatMessageFlag)
					{
						int iCheck = ChatToolsClass.ChatCheckMyUnreadMessageCount("");
						if(DataClass.iChatMessageUnreadCount != iCheck && iCheck > 0)
						{
							DataClass.bChatMessageDingDongFlag = true;
							GlobalClass.PlayDingDongWithVibration(GlobalClass.oThisStore, R.raw.dingdong5);
						}
						
						DataClass.iChatMessageUnreadCount = iCheck;
						DataClass.bNeedUpdateChatMessageFlag = false;
						
						DataClass.bNeedScreenRefreshFlag = true;
					}

					if(GlobalClass.bRefreshData_Sync)
					{
						// The flag is cleared before the work, so a refresh request set while this
						// pass runs causes another refresh on the next one.
						GlobalClass.bRefreshData_Sync = false;
						
						String sChangedTime = _GetCallChangedTime();
					
						// 변경시간을 받지 못하면 잠시 대기 후 다시 Refresh 요청
						if(sLastChangedTime_.equals("") == false && sChangedTime.equalsIgnoreCase(""))
						{
							for(int x=0; x<=GlobalClass.iServerCheckDelay; x+=100) //지연 로직
							{
								ToolsClass.SyncLock_();
								if(GlobalClass.bRefreshData_Sync == true)
								{
									ToolsClass.SyncUnlock_();
									break;
								}
								ToolsClass.SyncUnlock_();
			
								ToolsClass.Sleep(100);
								if(GlobalClass.bEndAsyncJob_Sync) break;
							}
							
							
							ToolsClass.SyncLock_();
							GlobalClass.bRefreshData_Sync = true;
							ToolsClass.SyncUnlock_(); 
						}
						else if(
								sChangedTime.equalsIgnoreCase(sLastChangedTime_) == false
								|| 
								GlobalClass._bRereadKakaoDataFlag == true
								)
						{
							// A time containing "FAIL" is neither processed nor stored, unless a
							// reread was requested, so later times are still compared against the
							// last good value.
							if(
									sChangedTime.indexOf("FAIL") < 0
									||
									GlobalClass._bRereadKakaoDataFlag == true  
									)
							{
								GlobalClass._bRereadKakaoDataFlag = false;
								
								// _CheckRealJobAdded returns 2 when any cache entry changed and 1
								// otherwise; iDEChangedFlag carries that value, and both cases
								// request a screen refresh and restart the service delay count.
								int iRealJobAddedResult = _CheckRealJobAdded(); 
								if(iRealJobAddedResult == 1)
								{
									GlobalClass.iDEChangedFlag = 1;
									
									GlobalClass.RequestRefreshScreen();
									iRefreshDelay_Service = 0;
								}
								else if(iRealJobAddedResult == 2)
								{
									GlobalClass.iDEChangedFlag = 2;
									
									GlobalClass.RequestRefreshScreen();
									iRefreshDelay_Service = 0;
								}

								
								sLastChangedTime_ = sChangedTime;
							}
						}
					}
					
					// bDEFlagConfirm is only ever set here, never cleared, whenever the confirm
					// request returns a non-empty first field.
					String sCallRequestConfirm = _CheckConfirmRequest();
					if(sCallRequestConfirm.equals("") == false)
					{
						GlobalClass.bDEFlagConfirm = true;
					}
					
	                // Paces the loop by about iServerCheckDelay ms in 100 ms sleeps, ending early
	                // when a refresh is requested or the program is ending.
	                for(int x=0; x<=GlobalClass.iServerCheckDelay; x+=100) //지연 로직
	                {
	                    ToolsClass.SyncLock_();
	                    if(GlobalClass.bRefreshData_Sync == true)
	                    {
	                        ToolsClass.SyncUnlock_();
	                        break;
	                    }
	                    ToolsClass.SyncUnlock_();

	                    ToolsClass.Sleep(100);
	                    if(GlobalClass.bEndAsyncJob_Sync) break;
	                }
					
					// The nominal delay is added even if the wait ended early; with 5500 per pass
					// and a 61000 base, the twelfth pass reaches 66000 and forces a refresh.
					iRefreshDelay_Service += GlobalClass.iServerCheckDelay;
					if(iRefreshDelay_Service >= iRefreshDelay_)
					{
						iBackGroundTimeWaited += iRefreshDelay_Service;
						GlobalClass.bRefreshData_Sync = true;
						iRefreshDelay_Service = 0;
						// The background total goes back to 0 once it passes 300000, so it never
						// grows without bound.
						if(iBackGroundTimeWaited > 300000)
						{
							iBackGroundTimeWaited = 0;
						}
					}
					
					// Next pass waits 5000 plus ToolsClass.RandomGetInt(1000).
					GlobalClass.iServerCheckDelay = ToolsClass.RandomGetInt(1000) + 5000;
				}
			}
		}

        // stopSelf and stopForeground each sit in their own try, so a failure in one still lets
        // the other and the flag reset run.
        try
        {
            stopSelf();   
        }
        catch(Exception ex)
        {
        }

        try
        {
        	// 포그라운드 중지
            stopForeground(true);
        }
        catch(Exception ex)
        {
        }

		GlobalClass.intentDEService = null;
		_bServiceRunningFlag = false;
	}
	
	
	private String _GetCallChangedTime()
	{
		return DataClass.GetLastChangedTime(GlobalClass.sUserGroup, GlobalClass.sUserName2);
	}

	
	private int _CheckRealJobAdded()
    {
        return _CheckRealJobAddedSub("1");
    }

    
    private int _CheckRealJobAddedSub(String sDisplay)
    {
        String sInitalSetCallIdKakaoOrderIdAndPosRecNo = "";
        String[] sInitalSetCallIdKakaoOrderIdAndPosRecNoSplit = null;
        	    	
		// The server answer is a slash-separated id list; entries carrying the order marker prefix
		// are of the second kind, and an empty answer splits to a single empty entry.
		sInitalSetCallIdKakaoOrderIdAndPosRecNo = DataClass.GetStoreCallOrderIdAndKakaoOrderIdAndPosRecNoForSplit(GlobalClass.sUserName2, GlobalClass.sUserGroup);
    	sInitalSetCallIdKakaoOrderIdAndPosRecNoSplit = sInitalSetCallIdKakaoOrderIdAndPosRecNo.split("/");

		boolean bChanged = false;

        ToolsClass.SyncLock_();
		int _iCurDisplayDataSet_Sync = GlobalClass.iCurDisplayDataSet_Sync;
		ToolsClass.SyncUnlock_();

		// Caches are updated before the screen buffer is rebuilt, because the buffer copies its
		// items out of the caches.
		bChanged = _CacheUpdate(sInitalSetCallIdKakaoOrderIdAndPosRecNoSplit);
        _ScreenBufferUpdate_(sInitalSetCallIdKakaoOrderIdAndPosRecNoSplit);

		return bChanged?2:1;
    }
    
    
    /**
     * Double buffering: the list not being shown is filled and counted, and only then does the
     * displayed index switch; with set 1 showing, set 2 is filled and the index becomes 2, and any
     * other index value fills set 1.
     */
    private void _ScreenBufferUpdate_(String[] sInitalSetCallIdKakaoOrderIdAndPosRecNo)
    {
        ToolsClass.SyncLock_();
        int _iCurDisplayDataSet_Sync = GlobalClass.iCurDisplayDataSet_Sync;
        ToolsClass.SyncUnlock_();

        // 현재 표시중이 아닌 세트에 채운 뒤 교체
        ArrayList<CallItemClass> alTemp;
        int iSetTemp;
        if(_iCurDisplayDataSet_Sync == 1)
        {
            alTemp = GlobalClass.alCallItemSet2;
            iSetTemp = 2;
        }
        else
        {
            alTemp = GlobalClass.alCallItemSet1;
            iSetTemp = 1;
        }

        alTemp.clear();
        for (int z = 0; z < sInitalSetCallIdKakaoOrderIdAndPosRecNo.length; z++)
        {
            _ScreenBufAddOne_(alTemp, sInitalSetCallIdKakaoOrderIdAndPosRecNo[z]);
        }

        ToolsClass.SyncLock_();
        // The completed count is rebuilt from zero on every refill, counting items with job status
        // "4".
        GlobalClass.iJobCompletedCount = 0;
        for(int z=0; z<alTemp.size(); z++)
        {
            if(alTemp.get(z).getJobStatus().equals("4"))
                GlobalClass.iJobCompletedCount++;
        }
        ToolsClass.SyncUnlock_();

        ToolsClass.SyncLock_();
        GlobalClass.iCurDisplayDataSet_Sync = iSetTemp;
        ToolsClass.SyncUnlock_();
    }
	
	
	private CallItemClass _CallItemCacheGet_(String sCallIdNo)
	{
		// Ids with the marker prefix are loaded through DataClass with the prefix removed and then
		// converted; all other ids are looked up in the normal cache.
		if(sCallIdNo.indexOf("카카오주문") >= 0)
		{
			CallItemKakaoClass item2 = DataClass.GetCallItemKakaoFromCacheOrDb(sCallIdNo.replace("카카오주문", ""), "");
			return DataClass.ConvertKakaoCallItemToCallItem(item2);
		}
		else
		{
			return _CallItemCacheGet_Normal(sCallIdNo);
		}
	}
	
	
	/**
	 * Returns a new item with the listed fields set from the first cache entry whose id matches
	 * ignoring case, or null when none matches.
	 */
	private CallItemClass _CallItemCacheGet_Normal(String sCallIdNo)
	{
		CallItemClass item = new CallItemClass();
		for(int x=0; x<GlobalClass.alCallItemCache_.size(); x++)
		{
			if(GlobalClass.alCallItemCache_.get(x).getCallIdNo().equalsIgnoreCase(sCallIdNo))
			{
				item.setCallIdNo(GlobalClass.alCallItemCache_.get(x).getCallIdNo());
				item.setDestinationName(GlobalClass.alCallItemCache_.get(x).getDestinationName());
				item.setStoreName(GlobalClass.alCallItemCache_.get(x).getStoreName());
				item.setStoreAgencyName(GlobalClass.alCallItemCache_.get(x).getStoreAgencyName());
				item.setRequestConfirm(GlobalClass.alCallItemCache_.get(x).getRequestConfirm());
				item.setWorkerAgencyName(GlobalClass.alCallItemCache_.get(x).getWorkerAgencyName());
				item.setWorkerName(GlobalClass.alCallItemCache_.get(x).getWorkerName());
				item.setWorkerTel(GlobalClass.alCallItemCache_.get(x).getWorkerTel());
				item.setDelayTimeStore(GlobalClass.alCallItemCache_.get(x).getDelayTimeStore());
				item.setCallAcceptTime(GlobalClass.alCallItemCache_.get(x).getCallAcceptTime());
				item.setCallPickupTime(GlobalClass.alCallItemCache_.get(x).getCallPickupTime());
				item.setJobStatus(GlobalClass.alCallItemCache_.get(x).getJobStatus());
				item.setCardCashOrderMoney(GlobalClass.alCallItemCache_.get(x).getCardCashOrderMoney());
				item.setCardCashGetMoney(GlobalClass.alCallItemCache_.get(x).getCardCashGetMoney());
				item.setLastChangedDateTime(GlobalClass.alCallItemCache_.get(x).getLastChangedDateTime());
				item.setCardPayResult(GlobalClass.alCallItemCache_.get(x).getCardPayResult());
				item.setPayType2(GlobalClass.alCallItemCache_.get(x).getPayType2());
				item.setCallFee(GlobalClass.alCallItemCache_.get(x).getCallFee());
				item.setCallRegTime(GlobalClass.alCallItemCache_.get(x).getCallRegTime());
				item.setMemo(GlobalClass.alCallItemCache_.get(x).getMemo());
				item.setStoreRec_CallDelay(GlobalClass.alCallItemCache_.get(x).getStoreRec_CallDelay());
				item.setGroupId_CenterView(GlobalClass.alCallItemCache_.get(x).getGroupId_CenterView());
				item.setCallDoneTime(GlobalClass.alCallItemCache_.get(x).getCallDoneTime());
				item.setDestLat(GlobalClass.alCallItemCache_.get(x).getDestLat());
				item.setDestLng(GlobalClass.alCallItemCache_.get(x).getDestLng());
				
				return item;
			}
		}				

		return null;
	}
	
	
	private void _ScreenBufAddOne_(ArrayList<CallItemClass> alListCall, String sCallIdNo)
	{
		CallItemClass item = _CallItemCacheGet_(sCallIdNo);
		// Ids not found are dropped, so the screen list can be shorter than the id list.
		if(item == null) return;

		alListCall.add(item);
	}
	
	
	private boolean _CacheUpdateOne_(String sCallIdNo)
	{
		if(sCallIdNo.indexOf("카카오주문") >= 0)
		{
			return _CacheUpdateOne_Kakao(sCallIdNo.replace("카카오주문", ""));
		}
		else
		{
			return _CacheUpdateOne_Normal(sCallIdNo);
		}
	}
	
	
	/**
	 * Returns false when the cached status equals the current one from DataClass; otherwise the
	 * stale entry is removed and re-added, and an id not in the cache is simply added.
	 */
	private boolean _CacheUpdateOne_Kakao(String sKakaoOrderId)
    {
		for(int y=0; y<GlobalClass.alCallItemKakaoCache.size(); y++)
		{			
			if(GlobalClass.alCallItemKakaoCache.get(y).get_sKakaoOrderId().equalsIgnoreCase(sKakaoOrderId))
			{
				String sCallStatus = DataClass.GetKakaoCallStatus(sKakaoOrderId);
				
				// The size is checked again after the status lookup, so a list that shrank in the
				// meantime leads to false instead of a bad index.
				if(GlobalClass.alCallItemKakaoCache != null && GlobalClass.alCallItemKakaoCache.size() > y)
				{
					if(GlobalClass.alCallItemKakaoCache.get(y).get_sOrderStatus().equals(sCallStatus))
					{
						return false;
					}
				}
				else
					return false;
				
				GlobalClass.alCallItemKakaoCache.remove(y);
				
				break;
			}
		}
		
		
		// Passes false for the worker flag, so the two in-progress statuses never set an alarm
		// from this path.
		return _CacheUpdateOneAddNewKakao(sKakaoOrderId, false);
    }
	
	
	/**
	 * Compares the cached last-changed time with the database's; if they are equal nothing
	 * changes, otherwise the old entry is removed and fetched again.
	 */
	private boolean _CacheUpdateOne_Normal(String sCallIdNo)
    {
    	CallItemClass item = new CallItemClass();
		boolean bWorkerNameEmpty = false;
		for(int y=0; y<GlobalClass.alCallItemCache_.size(); y++)
		{
			if(y>=GlobalClass.alCallItemCache_.size()) break;
			item = GlobalClass.alCallItemCache_.get(y);
			if(item == null) continue;
			
			if(item.getCallIdNo().equalsIgnoreCase(sCallIdNo))
			{
				// Remembers whether the old entry had no worker, so the re-added item can raise
				// alarm 2 when status "2" arrives with a worker newly assigned.
				bWorkerNameEmpty = item.getWorkerName().equals("");
				
				String sLastChangedDateTime = DataClass.GetCallLastChangedTime(sCallIdNo);
				if(item.getLastChangedDateTime().equals(sLastChangedDateTime))
				{
					return false;
				}

				// The entry is removed only if the slot still holds the same id, since the list
				// may have changed during the database call.
				if(y<GlobalClass.alCallItemCache_.size() && item.getCallIdNo().equals(GlobalClass.alCallItemCache_.get(y).getCallIdNo()))
					GlobalClass.alCallItemCache_.remove(y);
				
				break;
			}				
		}		
		
		
		return _CacheUpdateOneAddNew(sCallIdNo, bWorkerNameEmpty);
    }
	

	/**
	 * Appends without a duplicate check and always reports a change; of the four status strings,
	 * the first two set iAlarmType to 4 and 5, and the others set 2 only when bWorkerNameEmpty is
	 * true.
	 */
	private boolean _CacheUpdateOneAddNewKakao(String sKakaoOrderId, boolean bWorkerNameEmpty)
	{
		CallItemKakaoClass item = DataClass.GetCallItemKakaoFromCacheOrDb(sKakaoOrderId, "");
		GlobalClass.alCallItemKakaoCache.add(item);
		
		String sJobStatus = item.get_sOrderStatus().trim();
		if(sJobStatus.equals("배달완료"))
		{
			GlobalClass.iAlarmType = 4;
		}
		else if(sJobStatus.equals("취소"))
		{
			GlobalClass.iAlarmType = 5;
		}
		else if(sJobStatus.equals("배달중"))
		{
			if(bWorkerNameEmpty)
				GlobalClass.iAlarmType = 2;
		}
		else if(sJobStatus.equals("카카오접수"))
		{
			if(bWorkerNameEmpty)
				GlobalClass.iAlarmType = 2;
		}
		
		return true;
	}
	
	
	/**
	 * 작업상태에 따라 Global 변수 iAlarmType 값을 지정함.
	 * @param sCallIdNo
	 */
	private boolean _CacheUpdateOneAddNew(String sCallIdNo, boolean bWorkerNameEmpty)
    {
        // A null fetch adds nothing and reports no change; for other statuses the result is true
        // only if a worker name is present, so status "1" with no worker gives false.
        CallItemClass item = DataClass.GetCallItemFromCallId(sCallIdNo);
        if(item == null) return false;
		GlobalClass.alCallItemCache_.add(item);
		
		String sJobStatus = item.getJobStatus().trim();
		if(sJobStatus.equals("4")) // 4:배달완료
		{
			GlobalClass.iAlarmType = 4;
		}
		else if(sJobStatus.equals("5")) // 5:콜취소
		{
			GlobalClass.iAlarmType = 5;
		}
		else if(sJobStatus.equals("2") && bWorkerNameEmpty) //배달중
		{			
			GlobalClass.iAlarmType = 2;
		}
		else
		{
			if(item.getWorkerName().equals(""))
				return false;
			else
				return true;
		}

		return true;
	}


	/**
	 * The |= operator does not short-circuit, so every id is updated; results false, true, false
	 * give true.
	 */
	private boolean _CacheUpdate(String[] sInitalSetCallIdKakaoOrderIdAndPosRecNo)
	{
		boolean bRet = false;
		
		for(int x=0; x<sInitalSetCallIdKakaoOrderIdAndPosRecNo.length; x++)
		{
			bRet |= _CacheUpdateOne_(sInitalSetCallIdKakaoOrderIdAndPosRecNo[x].trim());
		}
		
		return bRet;
	}


	private boolean _CompareEqualStringarrayToScreenbuffer(String[] sCallIdKakaoOrderIdAndPosRecNo, ArrayList<CallItemClass> alListCall)
    {
        if(sCallIdKakaoOrderIdAndPosRecNo.length == 1 && sCallIdKakaoOrderIdAndPosRecNo[0].equals(""))
	    {
            if(alListCall.size() == 0)
            	return true;
	    }
	                        		              
	    if(sCallIdKakaoOrderIdAndPosRecNo.length != alListCall.size())  return false;
	    
	    for(int y=0; y<sCallIdKakaoOrderIdAndPosRecNo.length; y++)
	    {
	    	if(sCallIdKakaoOrderIdAndPosRecNo[y].trim() != alListCall.get(y).getCallIdNo())
	    		return false;    		

	    	if(alListCall.get(y).getJobStatus().compareTo("2") <= 0) //2:배달중
	    		return false;
	    }

	    return true;
    }
	

	//DE를 통한 기사님 콜승인요청 체크
	private String _CheckConfirmRequest()
	{
		// Sends "[CREQ]" followed by the second user name and group joined by a slash, and returns
		// the trimmed first field after "[OK]"; "[OK]abc/xyz" gives "abc", and "[OK]/" splits to
		// an empty array, so the catch returns "".
		String sRequest = "[CREQ]"+GlobalClass.sUserName2+"/"+GlobalClass.sUserGroup;
		String sRetVal 	= GlobalClass.TcpSendRecvCallMan(sRequest);
		
		if(sRetVal.trim().equalsIgnoreCase(""))
			return "";
		else if(sRetVal.indexOf("[OK]") < 0)
			return "";
		
		sRetVal = sRetVal.replace("[OK]", "");
		String[] sRetArr = sRetVal.split("/");
		try
		{
			if(sRetArr[0].equals(""))
				return "";

			return sRetArr[0].trim();
		}
		catch(Exception ex)
		{
			return "";
		}
	}
    
    
    /**
     * O and later: the channel id is the package name, its importance is none and it shows no
     * badge; tapping the notification opens the launcher activity. FLAG_IMMUTABLE is added from S
     * on, where a mutability flag is required.
     */
    private void startMyOwnForeground()
    {
    	String NOTIFICATION_CHANNEL_ID = GlobalClass.GetAppPackageName(this);
        String channelName = "Persistent Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);

        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        chan.setShowBadge(false);
        
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Without a notification manager, it returns before creating the channel or calling
		// startForeground.
		if(manager == null)
			return;
        manager.createNotificationChannel(chan);
        Intent intent = getPackageManager()
		        .getLaunchIntentForPackage(getPackageName())
		        .setPackage(null)
		        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) 
        {
        	pendingIntent =
        	         PendingIntent.getActivity(this, 0, intent,
        	                 PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else
        	pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(GCMGlobalClass.GetNotificationIconResource())
                .setContentTitle("상점 실행중")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        
        // Uses id 2, separate from ONGOING_NOTIFICATION, for the channel-based notification.
        startForeground(2, notification);
    }
    
    
	/**
	 * The channel-less Builder(Context) is deprecated; it is used only below O, and calls on O and
	 * above go to startMyOwnForeground.
	 */
	@SuppressWarnings("deprecation")
	private void _ShowNotifyIcon()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
	    {
	    	startMyOwnForeground();
	    	return;
	    }

    	Intent intent = getPackageManager()
                .getLaunchIntentForPackage(getPackageName())
                .setPackage(null)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    	PendingIntent pendingIntent;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) 
    		pendingIntent =
    	         PendingIntent.getActivity(this, 0, intent,
    	                 PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    	else
    		pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
    	
		Notification notification = new NotificationCompat.Builder(this)
    			.setOngoing(true)
    			.setContentIntent(pendingIntent)
    			.setSmallIcon(GCMGlobalClass.GetNotificationIconResource())
    			.setContentTitle("상점 실행중")
    			.build();
    	
    	startForeground(ONGOING_NOTIFICATION, notification);
	}
}
