/*
 * Shows a list of contact names, each with a call icon that opens the dialer. On the first resume
 * where the list view exists, it reads an agency name and a title from GlobalClass.sXmlArgTemp,
 * fetches that agency's XML, and parses numbered name/tel pairs into _alAdminListData. It then
 * builds the adapter over that list and sets the title. The click handlers read phone numbers back
 * from the same list by position. onResume and onPause set and clear
 * DataClass.bStopScreenRefreshFlag while this screen is visible.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdminListActivity extends Activity 
{
	
	private ListView _lvAdminList=null;
	
	/**
	 * The loader replaces this list with a new one, so the adapter must be built after loading to
	 * wrap the list that actually holds the data.
	 */
	private ArrayList<_dataAdminDataOne> _alAdminListData = new ArrayList<_dataAdminDataOne>();  

	private String _sTitle = "";
	
	/********************************************************************
	* 리스트 data class
	********************************************************************/
	private class _dataAdminDataOne
	{
		private String sName;
		private String sTel;
		
		public _dataAdminDataOne(String name, String tel)
		{
			sName = name;
			sTel = tel;
		}
		
		public String getName()
		{
			return sName;
		}
		
		public String getTel()
		{
			return sTel;
		}
		
		public void setName(String name)
		{
			sName = name;
		}
		
		public void setTel(String tel)
		{
			sTel = tel;
		}
	}
	
	
	
	/*****************************************************************
	* 리스트 어댑터 정의 함수
	*****************************************************************/
	private class AdminListAdapter extends ArrayAdapter<_dataAdminDataOne> 
	{
	 
	    public AdminListAdapter(ArrayList<_dataAdminDataOne> alAdminListData)
	    {
	        super(AdminListActivity.this, 0, alAdminListData);
	    }

	 
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) 
	    {
	        // Check if an existing view is being reused, otherwise inflate the view
	        if (convertView == null)
	        {
	            // Inflates a row only when the ListView has no recycled row to reuse.
	            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adminlist_line, parent, false);
	        }

	 
	        // 해당 포지션의 One Line의 View의 값(Feed Data)을 가져옴
	        TextView tvName = (TextView) convertView.findViewById(R.id.adminlist_line_name);
	        ImageView ivCall = (ImageView) convertView.findViewById(R.id.adminlist_line_phone);

	        // UI에 현재 Feed Data(위에서 구한 data)를 바인딩(Binding)
	        _dataAdminDataOne oCurrent = getItem(position);
	        tvName.setText(oCurrent.getName());
	        ivCall.setTag(oCurrent.getTel());
	        ivCall.setOnClickListener(new View.OnClickListener()
	        { 
				public void onClick(View v) 
				{
					// 전화 걸기
					String sTelNumber = _alAdminListData.get(position).getTel();
					ToolsClass.CallDialShowDialScreenOnly(AdminListActivity.this, sTelNumber); 
				} 
	        });
	 
	        return convertView;
	    }
	}	
	
	
	
	/*****************************************************************
	* OnBackPressed
	*****************************************************************/
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	
	/*****************************************************************
	* 객체 화면 출력시 이벤트 XML 연결등 저장시
	*****************************************************************/
	public void onResume()
	{
		// Set before super.onResume and cleared in onPause, so the flag is true only while this
		// screen is in the foreground.
		DataClass.bStopScreenRefreshFlag = true;
		super.onResume();
		
		//초기화
		_Init();
	}

	
	
	/*****************************************************************
	* 객체 화면 감출때
	*****************************************************************/
	public void onPause()
	{
		super.onPause();
		DataClass.bStopScreenRefreshFlag = false;
	}
	
	
	
	/*****************************************************************
	* 객체 최초 생성시 이다.
	*****************************************************************/
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adminlist);
	}

	

	/*****************************************************************
	* 초기화
	*****************************************************************/
	private void _Init()
	{
		// Makes _Init load only once per instance; later resumes skip the reload. If the view
		// lookup below fails, the field stays null and the next resume tries again.
		if (_lvAdminList != null) return;
		
		_lvAdminList = (ListView)findViewById(R.id.adminlist_listview);
		if (_lvAdminList == null) return;
		
		
		//데이터를 로딩한다 (동기로 처리한다.)
		_LoadAdminListDataSync();
		
		//UI 에 데이터를 넣는다
		runOnUiThread(()-> 
		{
			AdminListAdapter adapter = new AdminListAdapter(_alAdminListData);

	        // Attach the adapter to a ListView
	        _lvAdminList.setAdapter(adapter);
	        adapter.notifyDataSetChanged(); 

	        //여기서 타이틀을 세팅한다.
	        ToolsClass.TextViewSet(this, R.id.adminlist_title, _sTitle);
		});
	}
	

	
	/*****************************************************************
	* OnClick
	*****************************************************************/
	public void onClickClose(View v)
	{
		// The close button behaves exactly like the back key.
		onBackPressed();
	}
	
	
	
	/*****************************************************************
	* 관리자 전화번호 리스트 데이터를 동기로 가져온다.
	*****************************************************************/
	private void _LoadAdminListDataSync()
	{
		_alAdminListData = new ArrayList<_dataAdminDataOne>();
		
		//기관명을 가져온다
		String sAgencyName = ToolsClass.XmlGetValue(GlobalClass.sXmlArgTemp, "agencyname", GlobalClass.sUserGroup);
		
		//타이틀을 가져온다
		_sTitle = ToolsClass.XmlGetValue(GlobalClass.sXmlArgTemp, "title", "관리자 연락처");
		
		//리스트 데이터를 가져온다
		String sAdminListXml = "";
		try
		{
			// If the fetch throws, the XML stays an empty string, the loop below finds no first
			// name, and the screen shows an empty list.
			sAdminListXml = DataClass.GetAgencyInfoTableListXmlSync(sAgencyName);
		}
		catch (Exception err) 
		{
		}
		
		
		//xml 에서 관리자 리스트를 가져온다
		int iIndex=1;
		// Reads name1/tel1, then name2/tel2, and so on, stopping at the first empty name. For
		// example, if name1 and name2 exist but name3 does not, two rows are added. A row is still
		// added when its tel is empty.
		while (true)
		{
			String sName = ToolsClass.XmlGetValue(sAdminListXml, "name" + String.valueOf(iIndex));
			String sTel = ToolsClass.XmlGetValue(sAdminListXml, "tel" + String.valueOf(iIndex));
			if (sName.equals("")) break;
			
			_alAdminListData.add(new _dataAdminDataOne(sName, sTel));
			
			iIndex++; 
		}
	}
}
