/*
 * Shows the messages of the chat room named by ChatToolsClass.sSelectedChatRoomId and sends new
 * ones. Each refresh copies the room's message ids into a local list, and MyAdapter draws each id
 * either as a date separator line or as a left or right message bubble. Typed text is sent through
 * ChatToolsClass; with an empty input the send button starts speech input instead. The recognised
 * candidates are offered in a dialog and the chosen one is put in the input. While the screen is
 * resumed, a background task polls the shared unread count every 200 ms and redraws the list on
 * the UI thread when the room has unread messages.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends Activity {
	/**
	 * Local copy of the room's message ids, cleared and refilled on every refresh; MyAdapter reads
	 * it by position, so it must only change on the UI thread.
	 */
	private ArrayList<String> listChatMsgId = new ArrayList<String>();
	private MyAdapter _adapter = null;
	private EditText _etInput = null;
	private TextView _tvSendButton = null;
	
	private ListView myList;
	/**
	 * Speech candidates kept in a field so the dialog's click listener can index into them by the
	 * chosen row.
	 */
	private ArrayList<String> _arSTTResult;
	private String _sSTTUserSelectedResult;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}	
	@Override
	public void onStart(){
		super.onStart();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The wait box shown here is closed at the end of onResume, after the first list load and
		// the start of the polling loop.
		ToolsClass.WaitboxShow(this, "", "");
		GlobalClass.oThisChatActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		myList = (ListView)findViewById(R.id.chat_mainlist);
		_tvSendButton = (TextView)findViewById(R.id.chat_okbutton);
		_tvSendButton.setText("음성");
		_etInput = (EditText)findViewById(R.id.chat_input);
		

		_etInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// The scroll is posted 100 ms later instead of run at once, so it happens
					// after the current focus change has been handled.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollMyListViewToBottom();
						}}, 100);
				}
			}
		});
		
		
		
		// A tap on an input that already has focus fires no focus change, so the same delayed
		// scroll is repeated here.
		_etInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollMyListViewToBottom();
					}}, 100);
				
			}
		});

		_etInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The label follows _SendText: non-empty text is sent, while empty text starts
				// speech input, so the button shows the send text or the voice text accordingly.
				int iLength = _etInput.getText().length();
				if(iLength > 0){
					_tvSendButton.setText("전송");
				}else{
					_tvSendButton.setText("음성");
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
		});
		
		ToolsClass.TextViewSet(this, R.id.chat_title, ChatToolsClass.sSelectedChatRoomTitle);
	}
	
	/**
	 * With bDataReload true the room's messages are reloaded from ChatToolsClass first; with false
	 * the ids already loaded are used, as the polling loop does after reloading in the background.
	 * A new adapter is built every time and the list is disabled while it is swapped.
	 */
	private void _RefreshList(boolean bDataReload){
		myList.setEnabled(false);
		
		if(bDataReload == true){
			ChatToolsClass.ChatSetMessageList(ChatToolsClass.sSelectedChatRoomId);
		}

		listChatMsgId.clear();
		for(int i = 0; i < ChatToolsClass.listChatMessageId.size(); i++){
			listChatMsgId.add(ChatToolsClass.listChatMessageId.get(i));
		}

		_adapter = new MyAdapter(this, R.layout.chat_line, listChatMsgId);
		myList.setDivider(null);
		myList.setDividerHeight(0);
		myList.setEnabled(true);
		try{
			// The first visible row is kept across setAdapter so the swap does not jump to the top
			// before the scroll to the end runs; any exception here is ignored and the refresh
			// carries on.
			int curIndex = myList.getFirstVisiblePosition();
			myList.setAdapter(_adapter);
			myList.setSelection(curIndex);
		}catch(Exception e){
		}
		_adapter.notifyDataSetChanged();

		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
			}
		});
	
		
		// Hidden so the jump to the last row is not seen; the posted runnable in
		// scrollMyListViewToBottom makes it visible again.
		myList.setVisibility(View.INVISIBLE);
		scrollMyListViewToBottom();
	}
	

	private void scrollMyListViewToBottom() {
	    // Posting runs the selection after the pending layout of the new adapter; the index is
	    // count minus one, so with five rows it selects row 4 and with an empty list it passes -1.
	    myList.post(new Runnable() {
	        @Override
	        public void run() {
	        	myList.setVisibility(View.INVISIBLE);
	        	myList.setSelection(_adapter.getCount() - 1);
	        	myList.setVisibility(View.VISIBLE);
	        }
	    });
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		_RefreshList(true);
		
		_Init();
		_StartRefreshLoop();
		ToolsClass.WaitboxClose();
	} 
	
	/**
	 * Static, so one number is shared by every ChatActivity instance. A refresh task polls only
	 * while the number it was started with is still the current one, so a newly started task or
	 * a pause ends the loop before it and one polling loop runs at a time.
	 */
	private static volatile int _iLoopRunningId = 0;
	/**
	 * Each call gets a fresh number, so a task started by an earlier onResume stops at its next
	 * check; e.g. resume sets 1 and task A polls, pause sets 2 and A exits, and the next resume
	 * sets 3 for task B.
	 */
	private void _StartRefreshLoop(){
		final int iLoopRunningId = ++_iLoopRunningId;
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			// Per-task memory of the last totals, starting at 0, so the first poll with a non-zero
			// unread count always checks the room.
			private int _iLastUnreadMessageCountTotal = 0;
			private int _iLastUnreadMessageCountRoom = 0;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
			}

			@Override
			protected Void doInBackground(Void... params) {
				while(iLoopRunningId == _iLoopRunningId){
					// Only a change in the total unread count leads to a room query, and only a
					// room count above zero reloads; e.g. a total going from 0 to 3 with 2 in this
					// room reloads and publishes, while 3 staying 3 does nothing.
					if(DataClass.iChatMessageUnreadCount == _iLastUnreadMessageCountTotal){
						// 변화 없음
					}else{
						_iLastUnreadMessageCountTotal = DataClass.iChatMessageUnreadCount;
						_iLastUnreadMessageCountRoom = ChatToolsClass.ChatCheckMyUnreadMessageCount(ChatToolsClass.sSelectedChatRoomId);
						if(_iLastUnreadMessageCountRoom <= 0){
							// 변화 없음
						}else{
							// The reload runs here on the worker thread; publishProgress then
							// hands the redraw to onProgressUpdate on the UI thread.
							ChatToolsClass.ChatSetMessageList(ChatToolsClass.sSelectedChatRoomId);
							publishProgress();
						}
					}
					ToolsClass.Sleep(200);
				}
				return null;
			}
			
			@Override
			protected void onProgressUpdate(Void... params){
				// False because doInBackground has just reloaded the room, so the UI thread only
				// redraws.
				_RefreshList(false);
			}
			@Override
			protected void onPostExecute(Void result) {
				
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		
	}
	private void _EndRefreshLoop(){
		_iLoopRunningId++;
	}
	@Override
	protected void onPause(){
		// Changing the number lets the loop leave at its next check, within about one 200 ms sleep.
		_EndRefreshLoop();
		super.onPause();
	}

	/**
	 * The input is disabled while the text is handled and cleared before any check, so a refused
	 * message is not left in the box; every return path enables it again.
	 */
	private void _SendText(){
		_etInput.setEnabled(false);
		String sText = _etInput.getText().toString().trim();
		_etInput.setText("");
		
		if(sText.equals("")){
			// 음성 입력
			if(false == ToolsClass.STTInput(this, "내용을 말씀 해 주십시오")){
				ToolsClass.MessageBoxAutoClose(this, "음성 입력 기능을 지원하지 않습니다");
			}
			_etInput.setEnabled(true);
			return;
		}
		
		// When worker sending is not allowed, only the room whose title is the trimmed user group
		// in brackets followed by the fixed suffix may receive messages; e.g. group " A " must
		// match the title beginning with "[A]".
		if(DataClass.bWorkerMessageSendingAllowedFlag == false){
			if(("[" + GlobalClass.sUserGroup.trim() + "] 과의 대화").equals(ChatToolsClass.sSelectedChatRoomTitle) == false){
				ToolsClass.MessageBoxAutoClose(this, "관리자에게 문의해 주십시오");
				_etInput.setEnabled(true);
				return;
			}
		}
		
		ChatToolsClass.ChatAddMessage(ChatToolsClass.sSelectedChatRoomId, sText);
		_etInput.setEnabled(true);
		// Reloads with true so the message just added shows in the list.
		_RefreshList(true);
}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	 
	    final int STT_ACTION_CODE = 1000;
	    // Only request code 1000 with an OK result and data is handled; cancelled or other results
	    // are ignored.
	    if(requestCode==STT_ACTION_CODE){
	        if(resultCode==RESULT_OK&&data!=null){
	            // 음성 인식 결과 후보 목록을 받아 선택 대화상자로 보여준다.
	            _arSTTResult = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	 
	            String[] sarSTTResult = new String[_arSTTResult.size()];
	            _arSTTResult.toArray(sarSTTResult);
	 
	            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	                // -1 preselects no row; picking one fills the input, the text watcher then
	                // relabels the button, and a second press sends the text.
	                dialog.setTitle("선택하세요.").setSingleChoiceItems(sarSTTResult, -1
	                        , new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                               //이곳에서 which = 사용자가 선택한 라디오버튼..
	                            	_sSTTUserSelectedResult = _arSTTResult.get(which);
	                            	_etInput.setText(_sSTTUserSelectedResult);
	                            	dialog.dismiss();
	                            }
	                    });

	            dialog.create().show();
	        }
	    }
	}	
	
	public void onClickOk(View v){
		_SendText();
	}
	/**
	 * Runs on every resume, so the keypad starts hidden and the Enter listener is set again on the
	 * same input.
	 */
	private void _Init(){
		ToolsClass.KeypadHide(this, _etInput);
		_etInput.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
         		// Only the key-down of Enter sends and is consumed; every other event returns
         		// false so the input handles it normally.
         		if(event.getAction()!=KeyEvent.ACTION_DOWN){
           			return false;
         		}
         		if(keyCode!=KeyEvent.KEYCODE_ENTER){
           			return false;
         		}
				_SendText();
				return true;
			}
		});
	}

	/**
	 * Rows come from listChatMsgId by position, and message details are looked up from
	 * ChatToolsClass by id when each row is drawn.
	 */
	private class MyAdapter extends ArrayAdapter<String> {
		/* class Holder 에 뷰의 타입별로 자신이 필요한 뷰들을 정의한다 */
		class ViewHolder {
			public LinearLayout llLeftArea;
			public TextView tvLeftDate;
			public TextView tvLeftMessage;
			public TextView tvLeftWriter;
			public TextView tvRightTime;
			public TextView tvRightMessage;
			public LinearLayout llRightArea;
			public LinearLayout llLineArea;
			public TextView tvLineText;
			ViewHolder(){
				llLeftArea = null;
				tvLeftDate = null;
				tvLeftMessage = null;
				tvLeftWriter = null;
				tvRightTime = null;
				tvRightMessage = null;
				llRightArea = null;
				llLineArea = null;
				tvLineText = null;
			}
		};

		public MyAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
		}
		public MyAdapter(Context context, List<String> objects) {
			super(context, android.R.layout.simple_list_item_1, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			/*
			 * 새로운 뷰가 필요하다면 inflate 한다. 기존의 것이 있으면 그것을 재활용한다.
			 */
			ViewHolder holder = null;
			// Holder lookups are done once per inflated row and stored in the tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.chat_line, null);
				
				holder = new ViewHolder();
				holder.llLeftArea = (LinearLayout)convertView.findViewById(R.id.chat_line_left_area);
				holder.tvLeftDate = (TextView)convertView.findViewById(R.id.chat_line_left_time);
				holder.tvLeftMessage = (TextView)convertView.findViewById(R.id.chat_line_left_message);
				holder.tvLeftWriter = (TextView)convertView.findViewById(R.id.chat_line_left_writer);
				holder.tvRightTime = (TextView)convertView.findViewById(R.id.chat_line_right_time);
				holder.tvRightMessage = (TextView)convertView.findViewById(R.id.chat_line_right_message);
				holder.llRightArea = (LinearLayout)convertView.findViewById(R.id.chat_line_right_area);
				holder.llLineArea = (LinearLayout)convertView.findViewById(R.id.chat_line_line_area);
				holder.tvLineText = (TextView)convertView.findViewById(R.id.chat_line_line_text);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			String sMsgId = listChatMsgId.get(position);
			// 메시지 구분선
			if(ToolsClass.substring(sMsgId, 0, 1).equals("D")){
				String sDate = ToolsClass.substring(sMsgId, 1);
				holder.llRightArea.setVisibility(View.GONE);
				holder.llLeftArea.setVisibility(View.GONE);
				holder.llLineArea.setVisibility(View.VISIBLE);
				holder.tvLineText.setText("  " + sDate + "  ");
			}else{
				holder.llLineArea.setVisibility(View.GONE);
				
				ChatItemClass oChatItem = ChatToolsClass.ChatMessageGet(sMsgId);
				if(oChatItem == null){
					// An unknown id hides the whole row; the found branch sets VISIBLE again
					// because a recycled row may have been hidden before.
					convertView.setVisibility(View.GONE);
				}else{
					convertView.setVisibility(View.VISIBLE);
				
					String sDateTime = oChatItem.getDateTimeInserted(); // yyyy-MM-dd HH:mm:ss
					String sDateTimeNow = ToolsClass.GetDateTimeStringNow();
					// Characters 11 to 16 of the "yyyy-MM-dd HH:mm:ss" value give the hour and
					// minute; e.g. "yyyy-MM-dd 14:05:33" gives "14:05".
					String sTime = ToolsClass.substring(sDateTime, 11, 16);
					
					// Messages sent by this user go on the right without a writer name; all others
					// go on the left with the sender's name.
					if(oChatItem.getSenderUid().equals(ChatToolsClass.GetMyUid())){
						holder.llLeftArea.setVisibility(View.GONE);
						holder.llRightArea.setVisibility(View.VISIBLE);
						
						holder.tvRightMessage.setText(oChatItem.getMessage());
						holder.tvRightTime.setText(sTime);
					}else{
						holder.llRightArea.setVisibility(View.GONE);
						holder.llLeftArea.setVisibility(View.VISIBLE);

						holder.tvLeftMessage.setText(oChatItem.getMessage());
						holder.tvLeftDate.setText(sTime);
						holder.tvLeftWriter.setText(oChatItem.getSenderNameStore());
					}
				}
			}
			return convertView;
		}
	}
}
