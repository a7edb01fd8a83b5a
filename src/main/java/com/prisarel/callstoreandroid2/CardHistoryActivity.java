/*
 * Lists one day's card payments for the store. onResume merges the KICC, JTNet and KIS histories
 * from DataClass into strings that begin with a 14-digit timestamp key. It sorts them in reverse,
 * keeps the rows whose key starts with the chosen day, and strips the key before display. Choosing
 * a date only updates _sDay; the list is rebuilt in onResume, which runs after onActivityResult.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * The shop's card payments (KICC, JTNet and KIS records) of one day, newest first: today at first,
 * then the day picked in DatePickerActivity.
 */
public class CardHistoryActivity extends Activity {
	/**
	 * yyyyMMdd, the same width as the first eight digits of each row key, so startsWith works as a
	 * day match.
	 */
	private String _sDay = new SimpleDateFormat("yyyyMMdd").format(new Date());	// 보여 주는 날

	@Override
	public void onBackPressed() {
		ToolsClass.StartActivityAndFinish(this, new Intent(this, JobStatusActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardhistory);
	}

	@Override
	public void onResume() {
		super.onResume();
		ToolsClass.SharedPreferencesSet(this, "logingopage", "");
		// Clearing it makes DataClass._CardList drop its filter on a single call id.
		GlobalClass.sPayViewCallId = ""; // 전체 내역 (한 콜의 결제 목록이 남긴 콜아이디 삭제)

		// 정렬용 "yyyyMMddHHmmss" + 줄 내용
		ArrayList<String> al = new ArrayList<String>();
		_AddRows(al, DataClass.KICCGetListStore(GlobalClass.sUserId, GlobalClass.sPayViewBusinessNo));
		_AddRows(al, DataClass.JTNetGetListStore(GlobalClass.sUserId, GlobalClass.sPayViewBusinessNo));
		_AddRows(al, DataClass.KISGetListStore(GlobalClass.sUserId, GlobalClass.sPayViewBusinessNo));
		Collections.sort(al, Collections.reverseOrder());
		ArrayList<String> alRow = new ArrayList<String>();
		// substring(14) removes the sort key and leaves the display text.
		for (String s : al) if (s.startsWith(_sDay)) alRow.add(s.substring(14));
		// Shows _sDay split into year, month and day.
		ToolsClass.TextViewSet(this, R.id.cardhistory_date, _sDay.substring(0, 4) + "-" + _sDay.substring(4, 6) + "-" + _sDay.substring(6, 8));

		ToolsClass.TextViewSet(this, R.id.cardhistory_title, "카드 결제 내역 " + GlobalClass.sUserName2 + " (" + alRow.size() + "건)");
		((ListView) findViewById(R.id.cardhistory_listview)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, alRow));
	}

	public void onClickDate(View v) {
		// Request code 1 is the only one onActivityResult accepts.
		startActivityForResult(new Intent(this, DatePickerActivity.class).putExtra("year", _sDay.substring(0, 4))
				.putExtra("month", _sDay.substring(4, 6)).putExtra("day", _sDay.substring(6, 8)), 1);
	}

	@Override
	protected void onActivityResult(int iRequestCode, int iResultCode, Intent data) {
		super.onActivityResult(iRequestCode, iResultCode, data);
		// Only a result of OK from request 1 changes the day. A cancelled picker keeps the day
		// shown before.
		if (iRequestCode == 1 && iResultCode == RESULT_OK && data != null)
			_sDay = data.getStringExtra("year") + data.getStringExtra("month") + data.getStringExtra("day");
	}

	// <resultN><authnoN><authdateN>... 를 읽는다. 날짜는 12자리(yyMMddHHmmss) 혹은 14자리
	private static void _AddRows(ArrayList<String> al, String sXml) {
		// Reads rows 1 to 999, which matches the top 999 limit in DataClass. It stops at the first
		// index whose result tag is empty or absent.
		for (int i = 1; i < 1000; i++) {
			if (ToolsClass.XmlGetValue(sXml, "result" + i).equals("")) break;
			// Non-digits are removed, so separators such as "-" or ":" in the stored date do not
			// matter.
			String sDate = ToolsClass.GetDigitOnly(ToolsClass.XmlGetValue(sXml, "authdate" + i));
			// A 12-digit date gets "20" in front to make 14 digits. A shorter value is padded with
			// zeros, so an 8-digit date shows 00:00:00.
			if (sDate.length() == 12) sDate = "20" + sDate;
			sDate = (sDate + "00000000000000").substring(0, 14);
			String sShow = sDate.substring(0, 4) + "-" + sDate.substring(4, 6) + "-" + sDate.substring(6, 8) + " "
					+ sDate.substring(8, 10) + ":" + sDate.substring(10, 12) + ":" + sDate.substring(12, 14);
			// jobstatus "1" shows 승인; any other value, including an empty one, shows 취소.
			boolean bOk = ToolsClass.XmlGetValue(sXml, "jobstatus" + i).equals("1");
			al.add(sDate + sShow + (bOk ? " 승인" : " 취소")
					+ "\n" + ToolsClass.XmlGetValue(sXml, "cardname" + i) + " " + ToolsClass.XmlGetValue(sXml, "cardno" + i)
					+ " 승인번호 " + ToolsClass.XmlGetValue(sXml, "authno" + i)
					+ "\n" + ToolsClass.NumString2CommaString(ToolsClass.XmlGetValue(sXml, "totalmoney" + i)) + "원 "
					+ ToolsClass.XmlGetValue(sXml, "destination" + i));
		}
	}
}
