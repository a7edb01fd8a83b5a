package com.prisarel.callstoreandroid2;

public class KISToolsClass {

	public static final String KISCHECKUPID = "kischeckupxmlstore";		// KIS 연동 오류시 복구를 위한 임시 데이터저장 키값

	public static void KISCheckUpClear()	{//기존 데이터정보들을 모두 클리어한다.
		ToolsClass.SharedPreferencesSet(GlobalClass.oApplicationContextStore, KISCHECKUPID, "");
		ToolsClass.SharedPreferencesSet(GlobalClass.oApplicationContextStore, KISCHECKUPID + "appcalltranno", "");
	}
}
