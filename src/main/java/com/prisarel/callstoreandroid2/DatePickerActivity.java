/*
 * Shows a month grid of day cells beside a DatePicker and hands the chosen date back to the caller
 * as "year", "month" and "day" string extras. onResume reads the starting date from the launching
 * intent and seeds the picker. It then calls _DrawCalendar, which walks a Calendar across a
 * week-aligned grid and calls _CellSetOne for each cell; that method colours the cell and stores
 * its date in the cell's tag. Either a tapped cell or the OK button ends in _ReturnValue, which
 * sets the result and finishes.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class DatePickerActivity extends Activity {

	/**
	 * The three fields are shared by onResume, the picker listener and _DrawCalendar; the month is
	 * kept 1-based, so each Calendar or DatePicker call subtracts 1.
	 */
	int _iCurYear = 0;
	int _iCurMonth = 0;
	int _iCurDay = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datepicker);
	}

	@Override
	public void onResume() {
		super.onResume();

		// 인텐트로 받은 날짜, 없으면 오늘 날짜
		Intent yourIntent = getIntent();
		// The string extra is tried first; when it yields 0, the int extra under the same key is
		// used instead.
		_iCurYear = ToolsClass.ToInt(yourIntent.getStringExtra("year"));
		if (_iCurYear == 0) {
			_iCurYear = yourIntent.getIntExtra("year", 0);
		}
		_iCurMonth = ToolsClass.ToInt(yourIntent.getStringExtra("month"));
		if (_iCurMonth == 0) {
			_iCurMonth = yourIntent.getIntExtra("month", 0);
		}
		_iCurDay = ToolsClass.ToInt(yourIntent.getStringExtra("day"));
		if (_iCurDay == 0) {
			_iCurDay = yourIntent.getIntExtra("day", 0);
		}
		// If any part is still 0, all three are replaced by today, so a partial date from the
		// intent is dropped.
		if ((0 == _iCurYear) || (0 == _iCurMonth) || (0 == _iCurDay)) {
			Calendar toDayCal = Calendar.getInstance();
			_iCurYear = toDayCal.get(Calendar.YEAR);
			_iCurMonth = toDayCal.get(Calendar.MONTH) + 1;
			_iCurDay = toDayCal.get(Calendar.DATE);
		}

		DatePicker oDatePicker = (DatePicker) findViewById(R.id.datepicker_datepicker);
		oDatePicker.init(_iCurYear, _iCurMonth - 1, _iCurDay, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// A change of day alone leaves the grid as it is, since the grid already shows the
				// whole month; only a year or month change redraws it.
				boolean bNeedDrawCalendar = true;

				// 새로 그릴 필요 없느면..
				if ((_iCurYear == year) &&
					(_iCurMonth == monthOfYear + 1)) {
					bNeedDrawCalendar = false;
				}

				// 새로운 날짜 값..
				_iCurYear = year;
				_iCurMonth = monthOfYear + 1;
				_iCurDay = dayOfMonth;

				// 달력을 다시 그린다.
				if (bNeedDrawCalendar == true) {
					_DrawCalendar();
				}
			}
		});

		// 달력 일단 처음 그려준다.
		_DrawCalendar();
	}

	private void _CellSetOne(int iCol, int iRow, Calendar oCal, int iCurYear, int iCurMonth, int iCurDay) {
		int iTextViewId;
		int iColor;
		String sDate10;
		String sDateNum;
		TextView oTextView;

		// 대상뷰...
		iTextViewId = _CellSetOneGetCellTextViewId(iCol, iRow);
		oTextView = (TextView) findViewById(iTextViewId);

		// 이번달이면 요일별 색, 아니면 회색
		if ((oCal.get(Calendar.MONTH) + 1) == iCurMonth) {
			switch (oCal.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				iColor = Color.RED;
				break;
			case Calendar.SATURDAY:
				iColor = Color.BLUE;
				break;
			default:
				iColor = Color.BLACK;
				break;
			}
		}
		else {
			iColor = 0xFFAAAAAA;
		}

		// 숫자..
		sDateNum = String.valueOf(oCal.get(Calendar.DATE));

		// 날짜...
		sDate10 = ToolsClass.MakeDate10String(oCal.get(Calendar.YEAR), oCal.get(Calendar.MONTH) + 1, oCal.get(Calendar.DATE));

		oTextView.setTextColor(iColor);
		oTextView.setText(sDateNum);
		oTextView.setTag(sDate10);
	}

	// 달력 그려준다.
	private void _DrawCalendar() {
		Calendar oCal;
		int iCol = 0, iRow = 0;

		// The wait box opened here is closed at the end of the method after all cells are painted.
		ToolsClass.WaitboxShow(DatePickerActivity.this, "", "달력 표시중");

		// 이번달 1일에 대상 달력을 셋팅..
		oCal = Calendar.getInstance();
		oCal.set(_iCurYear, _iCurMonth - 1, 1);

		// The weekday of the 1st gives its column, with Sunday at 0; a month starting on Wednesday
		// gives iCol = 3.
		switch (oCal.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			iCol = 0;
			break;
		case Calendar.MONDAY:
			iCol = 1;
			break;
		case Calendar.TUESDAY:
			iCol = 2;
			break;
		case Calendar.WEDNESDAY:
			iCol = 3;
			break;
		case Calendar.THURSDAY:
			iCol = 4;
			break;
		case Calendar.FRIDAY:
			iCol = 5;
			break;
		case Calendar.SATURDAY:
			iCol = 6;
			break;
		}

		// 저번주 요일들부터 채운다
		if (0 != iCol) {
			for (int i = iCol -1 ; 0 <= i; i--) {
				oCal.add(Calendar.DATE, -1);
				_CellSetOne(i, 0, oCal, _iCurYear, _iCurMonth, _iCurDay);
			}

			oCal.set(_iCurYear, _iCurMonth - 1, 1);
		}

		// 하나씩 채운다.
		for (iRow = 0; ; ) {
			_CellSetOne(iCol, iRow, oCal, _iCurYear, _iCurMonth, _iCurDay);
			oCal.add(Calendar.DATE, 1);

			// 줄바뀜
			if (oCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				iRow++;
				iCol = 0;

				// 다음달이면..
				if (oCal.get(Calendar.MONTH) + 1 != _iCurMonth) {
					break;
				}
			}
			else {
				iCol++;
			}
		}

		// 달력 줄들 조절한다.
		{
			// 5 번째줄 조절
			LinearLayout oLinLayRow5 = (LinearLayout)findViewById(R.id.datepicker_line5);
			// With four rows used the fifth row is hidden; the sixth row is shown only when all
			// six are used.
			if (iRow == 4) {
				oLinLayRow5.setVisibility(View.GONE);
			}
			else {
				oLinLayRow5.setVisibility(View.VISIBLE);
			}

			// 6 번째줄 조절
			LinearLayout oLinLayRow6 = (LinearLayout)findViewById(R.id.datepicker_line6);
			if (iRow <= 5) {
				oLinLayRow6.setVisibility(View.GONE);
			}
			else {
				oLinLayRow6.setVisibility(View.VISIBLE);
			}
		}

		ToolsClass.WaitboxClose();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 결과 값을 돌려준다.
	private void _ReturnValue(String sDateValue) {
		// 결과 값 일단 체크..
		if (sDateValue.length() != 8) {
			ToolsClass.MessageBoxAutoClose(this, "결과 값이 8자 날짜 형식이 아닙니다");
			return;
		}

		// 생성한다.
		Intent intent = new Intent();

		// 각 값을 셋팅한다.
		intent.putExtra("year", sDateValue.substring(0, 4));
		intent.putExtra("month", sDateValue.substring(4, 6));
		intent.putExtra("day", sDateValue.substring(6, 8));

		// 결과 값
		setResult(Activity.RESULT_OK, intent);

		// 종료
		finish();
	}

	// 확인 클릭
	public void onClickDatePickerOk(View oView) {
		DatePicker oDatePicker = (DatePicker) findViewById(R.id.datepicker_datepicker);

		// date picker 클릭 인때...
		_ReturnValue(ToolsClass.MakeDate10String(oDatePicker.getYear(), oDatePicker.getMonth() + 1, oDatePicker.getDayOfMonth()).replace("-", ""));
	}

	// 셀 클릭...
	public void onClickCell(View oView) {
		// 선택 셀 하이라잇..
		((TextView)oView).setBackgroundColor(Color.GREEN);

		try {
			// 날짜값..
			String sDate8 = ("" + ((TextView)oView).getTag()).replace("-", "");
			if (sDate8.length() != 8) {
				return;
			}

			// 값 돌려준다.
			_ReturnValue(sDate8);
		}
		catch (Exception ex) {
			ToolsClass.MessageBoxAutoClose(this, ex.getMessage());
		}
	}

	// 해당 레이아웃의 셀 텍스트뷰 오브젝트 아이디 얻기..
	private int _CellSetOneGetCellTextViewId(int iCol, int iRow) {
		// 해당 텍스트뷰
		switch (((iRow + 1) * 10) + (iCol + 1)) {
		// The key is (row+1)*10 + (col+1), so row 2, column 3 gives 34; any key without a case,
		// including 67, falls to the default.
		case 11:
			return R.id.datepicker_cell11;
		case 12:
			return R.id.datepicker_cell12;
		case 13:
			return R.id.datepicker_cell13;
		case 14:
			return R.id.datepicker_cell14;
		case 15:
			return R.id.datepicker_cell15;
		case 16:
			return R.id.datepicker_cell16;
		case 17:
			return R.id.datepicker_cell17;
		case 21:
			return R.id.datepicker_cell21;
		case 22:
			return R.id.datepicker_cell22;
		case 23:
			return R.id.datepicker_cell23;
		case 24:
			return R.id.datepicker_cell24;
		case 25:
			return R.id.datepicker_cell25;
		case 26:
			return R.id.datepicker_cell26;
		case 27:
			return R.id.datepicker_cell27;
		case 31:
			return R.id.datepicker_cell31;
		case 32:
			return R.id.datepicker_cell32;
		case 33:
			return R.id.datepicker_cell33;
		case 34:
			return R.id.datepicker_cell34;
		case 35:
			return R.id.datepicker_cell35;
		case 36:
			return R.id.datepicker_cell36;
		case 37:
			return R.id.datepicker_cell37;
		case 41:
			return R.id.datepicker_cell41;
		case 42:
			return R.id.datepicker_cell42;
		case 43:
			return R.id.datepicker_cell43;
		case 44:
			return R.id.datepicker_cell44;
		case 45:
			return R.id.datepicker_cell45;
		case 46:
			return R.id.datepicker_cell46;
		case 47:
			return R.id.datepicker_cell47;
		case 51:
			return R.id.datepicker_cell51;
		case 52:
			return R.id.datepicker_cell52;
		case 53:
			return R.id.datepicker_cell53;
		case 54:
			return R.id.datepicker_cell54;
		case 55:
			return R.id.datepicker_cell55;
		case 56:
			return R.id.datepicker_cell56;
		case 57:
			return R.id.datepicker_cell57;
		case 61:
			return R.id.datepicker_cell61;
		case 62:
			return R.id.datepicker_cell62;
		case 63:
			return R.id.datepicker_cell63;
		case 64:
			return R.id.datepicker_cell64;
		case 65:
			return R.id.datepicker_cell65;
		case 66:
			return R.id.datepicker_cell66;
		default:
			return R.id.datepicker_cell67;
		}
	}
}
