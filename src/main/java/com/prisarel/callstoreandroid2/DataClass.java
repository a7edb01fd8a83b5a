/*
 * Static data layer for the whole app. A single DBClass instance serves every query. The helpers
 * _One, _Rows and _FirstRow turn results into strings, with NULL read as "", and _Xml and _XmlList
 * wrap those strings in numbered tags that the screens read back with ToolsClass.XmlGetValue. The
 * public static flags and counters are shared between the background service and the screens. Each
 * method stands alone and assumes DbConnectionSet has already connected.
 */
package com.prisarel.callstoreandroid2;

import android.content.Context;

import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * The app's data layer over DBClass (the agency's database). Given SQL strings run through
 * DBExecute / DBGetOneValue as they are; SQL written here takes its values as parameters.
 */
public class DataClass
{
	// 서비스와 화면이 같이 쓰는 플래그
	public static boolean bNeedPartRefreshFlag = false;
	public static boolean bNeedUpdateWaitCallRightFlag = true;	// 시작시 1회
	public static boolean bNeedUpdateChatMessageFlag = true;	// 시작시 1회
	public static boolean bNeedScreenRefreshFlag = false;
	public static boolean bStopScreenRefreshFlag = false;
	public static boolean bChatMessageDingDongFlag = false;
	public static boolean bWorkerMessageSendingAllowedFlag = true;
	/**
	 * Count of unread chat messages.
	 */
	public static int iChatMessageUnreadCount = 0;

	/**
	 * Every method in this class goes through this one connection object.
	 */
	private static final DBClass _oDB = new DBClass();

	// ---- 접속

	public static boolean DbConnectionSet(String sServerIpPort, String sDBName, String sUserId, String sUserPw)
	{
		return _oDB.Connect(sServerIpPort, sDBName, sUserId, sUserPw);
	}

	public static boolean GetLastConnectionStatus()
	{
		return _oDB.GetLastConnectionStatus();
	}

	public static boolean Ping()
	{
		// True only when "select 1" comes back as 1.
		return DbValidateConnection() == 1;
	}

	public static int DbValidateConnection()
	{
		return ToolsClass.ToInt(_oDB.GetOneValue("select 1"));
	}

	public static int DBExecute(String sSql)
	{
		return _oDB.Execute(sSql);
	}

	public static String DBGetOneValue(String sSql)
	{
		return _oDB.GetOneValue(sSql);
	}

	public static void DBLogSave(String sKind, String sSql, String sTag)
	{
		// The kind, SQL text and tag are bound as parameters, so the logged SQL is stored as plain
		// data.
		_oDB.Execute("insert into DBLogTable (sKind, sSql, sTag) values (?, ?, ?)", sKind, sSql, sTag);
	}

	private static String _One(String sSql, Object... oaParams)
	{
		return _oDB.GetOneValue(sSql, oaParams);
	}

	// 결과 행들 (null 은 "")
	private static ArrayList<String[]> _Rows(String sSql, Object... oaParams)
	{
		ArrayList<String[]> list = new ArrayList<String[]>();
		ResultSet rs = _oDB.GetResultSet(sSql, oaParams);
		try
		{
			int n = rs.getMetaData().getColumnCount();
			while (_oDB.RsNext(rs))
			{
				String[] sa = new String[n];
				for (int i = 0; i < n; i++)
				{
					sa[i] = rs.getString(i + 1);
					if (sa[i] == null) sa[i] = "";
				}
				list.add(sa);
			}
			rs.getStatement().close();
		}
		catch (Exception ignored)
		{
		}
		return list;
	}

	// 행마다 <태그N>값</태그N>
	private static String _XmlList(ArrayList<String[]> rows, String... saTags)
	{
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < rows.size(); r++)
			for (int i = 0; i < saTags.length; i++)
				sb.append("<").append(saTags[i]).append(r + 1).append(">").append(rows.get(r)[i])
					.append("</").append(saTags[i]).append(r + 1).append(">");
		return sb.toString();
	}

	/**
	 * A null row still writes every tag, left empty, so callers get the same tag set whether or
	 * not a row was found.
	 */
	private static String _Xml(String[] saValues, String... saTags)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < saTags.length; i++)
			sb.append("<").append(saTags[i]).append(">").append(saValues == null ? "" : saValues[i]).append("</").append(saTags[i]).append(">");
		return sb.toString();
	}

	private static String[] _FirstRow(String sSql, Object... oaParams)
	{
		ArrayList<String[]> rows = _Rows(sSql, oaParams);
		// Returns null when no row came back, and callers check for that.
		return rows.size() > 0 ? rows.get(0) : null;
	}

	// 상점테이블의 한 칸
	private static String _StoreValue(String sColumn, String sStoreName, String sGroup)
	{
		// The column name is joined into the SQL text, so sColumn must come from the literals in
		// this class. The store and group names are bound as parameters.
		return _One("select " + sColumn + " from 상점테이블 with (nolock) where 상점명 = ? and 대리점명 = ?", sStoreName, sGroup);
	}

	// ---- 상점 기본 설정

	public static void ReadBasicEnvVal()
	{
		String[] sa = _FirstRow("select 기사메시지허용, 기본요금, 요금결제방식, 잔여포인트 from 상점테이블 with (nolock) where 상점명 = ? and 대리점명 = ?",
				GlobalClass.sUserName2.trim(), GlobalClass.sUserGroup.trim());
		// When no store row is found, the GlobalClass values and the message flag keep their
		// earlier values.
		if (sa == null) return;
		// Anything other than "0", including "" from a NULL column, allows worker messages.
		bWorkerMessageSendingAllowedFlag = !sa[0].equals("0");
		GlobalClass.sCallFee = sa[1];
		GlobalClass.sFeePayType = sa[2];
		GlobalClass.sStoreRemainPoint = sa[3];
	}

	public static String GetStoreRemainPoint()
	{
		return _StoreValue("잔여포인트", GlobalClass.sUserName2.trim(), GlobalClass.sUserGroup.trim());
	}

	public static String GetStoreFeePayType(String sStoreName, String sGroup)
	{
		return _StoreValue("요금결제방식", sStoreName, sGroup);
	}

	public static boolean GetShowGaNaFlag(String sStoreName, String sGroup)
	{
		// Only "1" turns it on; "" and any other value mean off.
		return _StoreValue("가나표시", sStoreName, sGroup).equals("1");
	}

	public static String GetAgencyTelXml(String sGroup)
	{
		return _Xml(_FirstRow("select 전화1, 전화2 from 대리점테이블 with (nolock) where 대리점명 = ?", sGroup), "tel1", "tel2");
	}

	public static String GetAgencyInfoTableListXmlSync(String sAgencyName)
	{
		return _XmlList(_Rows("select 이름, 전화 from 대리점관리자테이블 with (nolock) where 대리점명 = ? order by 관리자REC", sAgencyName), "name", "tel");
	}

	public static String NaverMapRestKeysGet(String sGroup)
	{
		return _XmlList(_Rows("select sKeyId from NaverMapRestKeyTable with (nolock) where sGroup = ? order by nId", sGroup), "id");
	}

	public static String TempMoneyInReqSend(String sGroup, String sStoreName, String sSenderName, String sMoney, String sTel, String sManager)
	{
		// Only the digits of the money are kept, so "10,000원" is stored as 10000. It returns "" on
		// success and a message otherwise.
		int iRet = _oDB.Execute("insert into TempMoneyInReqTable (sAgencyName, sStoreName, sSenderName, nMoney, sTel, sManager) values (?, ?, ?, ?, ?, ?)",
				sGroup, sStoreName, sSenderName, ToolsClass.ToLong(ToolsClass.GetDigitOnly(sMoney)), sTel, sManager);
		return iRet > 0 ? "" : "요청을 보내지 못했습니다. 인터넷 연결을 확인해 주십시오";
	}

	public static String TempMoneyInReqChkDup(String sGroup, String sStoreName)
	{
		// Looks only at requests made since midnight today and takes the newest one.
		String[] sa = _FirstRow("select top 1 CONVERT(nvarchar(20), datetimeInserted, 120), sSenderName, nMoney from TempMoneyInReqTable with (nolock) "
				+ "where sAgencyName = ? and sStoreName = ? and datetimeInserted >= CAST(GETDATE() AS DATE) order by nId desc", sGroup, sStoreName);
		if (sa == null) return "";
		// Characters 11 to 16 of the "yyyy-mm-dd hh:mi:ss" text give hh:mi.
		return "오늘 " + ToolsClass.substring(sa[0], 11, 16) + " 에 " + sa[1] + " 님 " + ToolsClass.NumString2CommaString(sa[2]) + "원 입금 요청을 이미 보냈습니다";
	}

	// ---- 콜

	private static final String _CALL_COLS = "전표번호, 목적지, 콜업체명, 접수대리점, 확인요청, 대리점명, 배정담당, 담당전화, 전표상점지연시간, "
			+ "CONVERT(nvarchar(20), 배정일시, 120), CONVERT(nvarchar(20), 픽업일시, 120), 결과, 결제금액, 카드결제요청금액, 최종변경시간, "
			+ "결제결과, 결제방식, 요금, CONVERT(nvarchar(20), 발생일시, 120), 메모, 접수그룹, CONVERT(nvarchar(20), 완료일시, 120), 목적지위도, 목적지경도";

	public static CallItemClass GetCallItemFromCallId(String sCallId)
	{
		// The call id is bound as a number, so the id must be all digits to match.
		String[] sa = _FirstRow("select " + _CALL_COLS + " from 콜테이블 with (nolock) where 전표번호 = ?", ToolsClass.ToLong(sCallId));
		if (sa == null) return null;
		CallItemClass item = new CallItemClass();
		item.setCallIdNo(sa[0]);
		item.setDestinationName(sa[1]);
		item.setStoreName(sa[2]);
		item.setStoreAgencyName(sa[3]);
		item.setRequestConfirm(sa[4]);
		item.setWorkerAgencyName(sa[5]);
		item.setWorkerName(sa[6]);
		item.setWorkerTel(sa[7]);
		item.setDelayTimeStore(sa[8]);
		item.setCallAcceptTime(sa[9]);
		item.setCallPickupTime(sa[10]);
		item.setJobStatus(sa[11]);
		item.setCardCashOrderMoney(sa[12]);
		item.setCardCashGetMoney(sa[13]);
		item.setLastChangedDateTime(sa[14]);
		item.setCardPayResult(sa[15]);
		item.setPayType2(sa[16]);
		item.setCallFee(sa[17]);
		item.setCallRegTime(sa[18]);
		item.setMemo(sa[19]);
		item.setGroupId_CenterView(sa[20]);
		item.setCallDoneTime(sa[21]);
		item.setDestLat(sa[22]);
		item.setDestLng(sa[23]);
		return item;
	}

	public static String GetCallLastChangedTime(String sCallId)
	{
		return _One("select 최종변경시간 from 콜테이블 with (nolock) where 전표번호 = ?", ToolsClass.ToLong(sCallId));
	}

	// 상점의 콜과 카카오주문 중 가장 늦은 변경시간 (+ 건수). 조회 실패면 ""
	public static String GetLastChangedTime(String sGroup, String sStoreName)
	{
		// The aggregates always return a row, so sa is null only when the query fails. The result
		// looks like "maxtime/count", and a change to either the latest time or the row count
		// changes the string. Kakao orders count only for the past day.
		String[] sa = _FirstRow("select MAX(t), COUNT(*) from (select 최종변경시간 t from 콜테이블 with (nolock) where 콜업체명 = ? and 접수대리점 = ? "
				+ "union all select datetimeLastChanged from KakaoOrderTable with (nolock) where sStoreName = ? and sAgencyName = ? "
				+ "and datetimeOrder >= DATEADD(day, -1, GETDATE())) x", sStoreName, sGroup, sStoreName, sGroup);
		return sa == null ? "" : sa[0] + "/" + sa[1];
	}

	// 카카오주문은 "카카오주문" + 주문번호, "/" 로 이어 붙임
	public static String GetStoreCallOrderIdAndKakaoOrderIdAndPosRecNoForSplit(String sStoreName, String sGroup)
	{
		StringBuilder sb = new StringBuilder();
		// Kakao ids come first, newest first, followed by call numbers in descending order, for
		// example "카카오주문B/카카오주문A/1002/1001".
		for (String[] sa : _Rows("select sKakaoOrderId from KakaoOrderTable with (nolock) where sStoreName = ? and sAgencyName = ? "
				+ "and datetimeOrder >= DATEADD(day, -1, GETDATE()) order by nKakaoOrderRec desc", sStoreName, sGroup))
			sb.append(sb.length() > 0 ? "/" : "").append("카카오주문").append(sa[0]);
		for (String[] sa : _Rows("select 전표번호 from 콜테이블 with (nolock) where 콜업체명 = ? and 접수대리점 = ? order by 전표번호 desc", sStoreName, sGroup))
			sb.append(sb.length() > 0 ? "/" : "").append(sa[0]);
		return sb.toString();
	}

	public static boolean CallCheckBaeminExists(String sOrderNo)
	{
		// Counts only calls of the logged-in store that are not in result '5', so a cancelled call
		// does not block registering the same order number again.
		return ToolsClass.ToInt(_One("select count(*) from 콜테이블 with (nolock) where 주문전표번호 = ? and 콜업체명 = ? and 접수대리점 = ? and 결과 <> '5'",
				sOrderNo, GlobalClass.sUserName2, GlobalClass.sUserGroup)) > 0;
	}

	public static void SavePosLogTableBaemin(BmMainActivity.BaeMinOrderClass o)
	{
		_oDB.Execute("insert into PosLogTableBaemin (sStoreName, sAgencyName, sOrderNo, sOrderDateTime, sPrice, sAddrJibun, sAddrStreet, sAddrEtc, "
				+ "sMenu, sPrepayFlag, sCardFlag, sMemo, sJson) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				GlobalClass.sUserName2, GlobalClass.sUserGroup, o.getOrderNo(), o.getDateTime(), o.getPrice(), o.getAddrJibun(), o.getAddrStreet(),
				o.getAddrEtc(), o.getMenu0(), o.getPrepayFlag(), o.getCardFlag(), o.getMemo(), o.getJson());
	}

	// 고객이 낼 금액 (카드결제요청금액)
	public static String CallGetCustPayMoneyRequestLeadcallDubaki(Context oContext, String sCallId)
	{
		return _One("select 카드결제요청금액 from 콜테이블 with (nolock) where 전표번호 = ?", ToolsClass.ToLong(sCallId));
	}

	// 저장된 금액이 아직 iOldMoney 일 때만 바꾼다
	public static boolean ChangeCustMoneyRequestMoney(String sCallId, int iOldMoney, int iNewMoney)
	{
		// Changes the money only if the stored value still equals iOldMoney, with non-numeric text
		// read as 0. For example, stored "15000" with old 15000 and new 18000 updates and returns
		// true; if someone already stored 16000, no row matches and the result is false. The new
		// money is written as text.
		return _oDB.Execute("update 콜테이블 set 카드결제요청금액 = ?, 최종변경시간 = getdate(), 최종변경비고 = 'SMART(고객결제요금변경)' where 전표번호 = ? "
				+ "and (case when isnumeric(카드결제요청금액) = 1 then CAST(카드결제요청금액 AS INT) else 0 end) = ?",
				String.valueOf(iNewMoney), ToolsClass.ToLong(sCallId), iOldMoney) > 0;
	}

	public static boolean ChangeCallDestination(String sCallId, String sDestination)
	{
		return _oDB.Execute("update 콜테이블 set 목적지 = ?, 최종변경시간 = getdate() where 전표번호 = ?", sDestination, ToolsClass.ToLong(sCallId)) > 0;
	}

	// ---- 카카오주문

	public static CallItemKakaoClass GetCallItemKakaoFromCacheOrDb(String sKakaoOrderId, String sStoreName)
	{
		// Returns the cached object itself on a case-insensitive id match, so changes to it affect
		// the cache.
		for (int i = 0; i < GlobalClass.alCallItemKakaoCache.size(); i++)
		{
			CallItemKakaoClass c = GlobalClass.alCallItemKakaoCache.get(i);
			if (c != null && c.get_sKakaoOrderId().equalsIgnoreCase(sKakaoOrderId)) return c;
		}
		CallItemKakaoClass item = new CallItemKakaoClass();
		item.set_sKakaoOrderId(sKakaoOrderId);
		String[] sa = _FirstRow("select sOrderStatus, CONVERT(nvarchar(20), datetimeOrder, 120), CONVERT(nvarchar(20), datetimeAccept, 120), "
				+ "CONVERT(nvarchar(20), datetimeDone, 120), sStoreName, sAgencyName, sCustAddress, nOrderMoney, nCallFee, sWorkerName, "
				+ "sWorkerTel, sMenuXml, datetimeLastChanged from KakaoOrderTable with (nolock) where sKakaoOrderId = ? and (? = '' or sStoreName = ?)",
				sKakaoOrderId, sStoreName, sStoreName);
		if (sa == null) return item;
		item.set_sOrderStatus(sa[0]);
		item.set_sOrderDateTime(sa[1]);
		item.set_sAcceptDateTime(sa[2]);
		item.set_sDoneDateTime(sa[3]);
		item.set_sStoreName(sa[4]);
		item.set_sAgencyName(sa[5]);
		item.set_sCustAddress(sa[6]);
		item.set_sOrderMoney(sa[7]);
		item.set_sCallFee(sa[8]);
		item.set_sWorkerName(sa[9]);
		item.set_sWorkerTel(sa[10]);
		item.set_sMenuXml(sa[11]);
		item.set_sLastChangedDateTime(sa[12]);
		return item;
	}

	public static String GetKakaoCallStatus(String sKakaoOrderId)
	{
		return _One("select sOrderStatus from KakaoOrderTable with (nolock) where sKakaoOrderId = ?", sKakaoOrderId);
	}

	// 콜 목록에 보일 수 있게 콜 항목으로 바꾼다 (상태 4:배달완료 5:취소 2:배달중 1:그 외)
	public static CallItemClass ConvertKakaoCallItemToCallItem(CallItemKakaoClass k)
	{
		if (k == null) return null;
		CallItemClass item = new CallItemClass();
		String s = k.get_sOrderStatus();
		// This prefix matches the form of the ids built by
		// GetStoreCallOrderIdAndKakaoOrderIdAndPosRecNoForSplit.
		item.setCallIdNo("카카오주문" + k.get_sKakaoOrderId());
		item.setKakaoCallStatus(s);
		// Matches the status by exact text. For example, 매장접수 or 카카오접수 both become "1".
		item.setJobStatus(s.equals("배달완료") ? "4" : s.equals("취소") ? "5" : s.equals("배달중") ? "2" : "1");
		item.setDestinationName(k.get_sCustAddress());
		item.setStoreName(k.get_sStoreName());
		item.setStoreAgencyName(k.get_sAgencyName());
		item.setWorkerName(k.get_sWorkerName());
		item.setWorkerTel(k.get_sWorkerTel());
		item.setCallRegTime(k.get_sOrderDateTime());
		item.setCallAcceptTime(k.get_sAcceptDateTime());
		item.setCallDoneTime(k.get_sDoneDateTime());
		item.setCardCashGetMoney(k.get_sOrderMoney());
		item.setCallFee(k.get_sCallFee());
		item.setKakaoMenuXml(k.get_sMenuXml());
		item.setLastChangedDateTime(k.get_sLastChangedDateTime());
		return item;
	}

	private static boolean _KakaoStatusSet(String sOrderNo, String sSet, Object... oaParams)
	{
		// The order number is appended last because its ? comes after every placeholder in sSet.
		// True when at least one row changed.
		Object[] oa = new Object[oaParams.length + 1];
		System.arraycopy(oaParams, 0, oa, 0, oaParams.length);
		oa[oaParams.length] = sOrderNo;
		return _oDB.Execute("update KakaoOrderTable set " + sSet + ", datetimeLastChanged = getdate() where sKakaoOrderId = ?", oa) > 0;
	}

	public static boolean KakaoOrderAcceptOrder(String sOrderNo, String sMinutes)
	{
		// The minutes go through ToolsClass.ToInt before being bound.
		return _KakaoStatusSet(sOrderNo, "sOrderStatus = '매장접수', nDeliveryMinutes = ?, datetimeAccept = getdate()", ToolsClass.ToInt(sMinutes));
	}

	public static boolean KakaoOrderReject(String sOrderNo, String sReason)
	{
		return _KakaoStatusSet(sOrderNo, "sOrderStatus = '취소', sRejectReason = ?, datetimeDone = getdate()", sReason);
	}

	public static boolean KakaoOrderDelegateDeliveryStart(String sOrderNo)
	{
		return _KakaoStatusSet(sOrderNo, "sOrderStatus = '배달중', sWorkerName = '대행배달'");
	}

	public static boolean KakaoOrderOwnDeliveryStart(String sOrderNo)
	{
		return _KakaoStatusSet(sOrderNo, "sOrderStatus = '배달중', sWorkerName = '자체배달'");
	}

	public static boolean KakaoOrderDeliveryCompleted(String sOrderNo)
	{
		return _KakaoStatusSet(sOrderNo, "sOrderStatus = '배달완료', datetimeDone = getdate()");
	}

	// ---- 대화

	public static ChatItemClass ChatMsgGetFromDb(long lMsgId)
	{
		String[] sa = _FirstRow("select nMsgId, nStatus, CONVERT(nvarchar(20), datetimeInserted, 120), CONVERT(nvarchar(20), datetimeRead, 120), "
				+ "nMsgRoomIdLink, sSenderUid, sSenderNameStore, sReceiverUid, sReceiverNameStore, sMessage from MessageTable with (nolock) where nMsgId = ?", lMsgId);
		if (sa == null) return null;
		ChatItemClass item = new ChatItemClass();
		item.setMsgId(sa[0]);
		// nStatus "0" means unread; any other value means read.
		item.setStatus(sa[1].equals("0") ? ChatItemClass.STATUS_UNREAD : ChatItemClass.STATUS_READ);
		item.setDateTimeInserted(sa[2]);
		item.setDateTimeRead(sa[3]);
		item.setMsgRoomIdLink(sa[4]);
		item.setSenderUid(sa[5]);
		item.setSenderNameStore(sa[6]);
		item.setReceiverUid(sa[7]);
		item.setReceiverNameStore(sa[8]);
		item.setMessage(sa[9]);
		return item;
	}

	// 대화방에서 내가 받은 메시지 아이디 목록 (날짜가 바뀔 때마다 "D" + 날짜), 읽음 처리 후 안 읽은 수 다시 세기
	public static void ChatSetMessageList(String sRoomId, String sMyUid)
	{
		ArrayList<String> list = new ArrayList<String>();
		// Only the digits of the room id are kept, so a prefixed id still finds its room.
		long lRoomId = ToolsClass.ToLong(ToolsClass.GetDigitOnly(sRoomId));
		String sLastDate = "";
		for (String[] sa : _Rows("select nMsgId, CONVERT(nvarchar(10), datetimeInserted, 120) from MessageTable with (nolock) "
				+ "where nMsgRoomIdLink = ? and sReceiverUid = ? order by nMsgId", lRoomId, sMyUid))
		{
			// A marker is inserted wherever the date changes. For example, messages 5 and 6 on one
			// day and 7 on the next give D+day1, 5, 6, D+day2, 7.
			if (!sa[1].equals(sLastDate)) list.add("D" + sa[1]);
			sLastDate = sa[1];
			list.add(sa[0]);
		}
		// Marked as read only after the list was read, so this call's list still includes messages
		// that were unread until now.
		_oDB.Execute("update MessageTable set nStatus = 1, datetimeRead = getdate() where nMsgRoomIdLink = ? and sReceiverUid = ? and nStatus = 0", lRoomId, sMyUid);
		bNeedUpdateChatMessageFlag = true;	// DEService 가 바로 다시 세어 줄어든 수를 조용히 저장
		GlobalClass.RequestRefreshData();
		// Other threads read this list, so it is cleared and refilled under its lock and they
		// never see a half-built list.
		synchronized (ChatToolsClass.listChatMessageId)
		{
			ChatToolsClass.listChatMessageId.clear();
			ChatToolsClass.listChatMessageId.addAll(list);
		}
	}

	// 대화 가능한 사람: 내 대리점과 그 기사들 (나는 빼고)
	public static String ChatMakeMemberListToOpenXml(String sMyUid)
	{
		ArrayList<String[]> rows = new ArrayList<String[]>();
		// Agency uids get "A" and worker uids get "W" in front of "[id]". sMyUid must be in the
		// same form to be removed.
		for (String[] sa : _Rows("select 대리점명, '[' + 대리점아이디 + ']', 전화1 from 대리점테이블 with (nolock) where 대리점명 = ?", GlobalClass.sUserGroup))
			rows.add(new String[] { sa[0], "A" + sa[1], sa[2] });
		for (String[] sa : _Rows("select 기사명, '[' + 기사아이디 + ']', 전화 from 기사테이블 with (nolock) where 대리점명 = ? order by 기사명", GlobalClass.sUserGroup))
			rows.add(new String[] { sa[0], "W" + sa[1], sa[2] });
		// Walking backwards keeps removals from skipping the next row.
		for (int i = rows.size() - 1; i >= 0; i--)
			if (rows.get(i)[1].equals(sMyUid)) rows.remove(i);
		return _XmlList(rows, "name", "uid", "tel");
	}

	public static String ChatGetRoomMemberList(String sRoomId)
	{
		// Keeps only the digits of the room id, as ChatSetMessageList does.
		return _XmlList(_Rows("select sMemberUid from MessageRoomMemberTable with (nolock) where nMsgRoomIdLink = ? order by nMsgRoomMemberId",
				ToolsClass.ToLong(ToolsClass.GetDigitOnly(sRoomId))), "memberuid");
	}

	public static String GetWorkerNameFromId(String sId)
	{
		return _One("select 기사명 from 기사테이블 with (nolock) where 기사아이디 = ?", sId);
	}

	public static String GetAgencyNameFromId(String sId)
	{
		return _One("select 대리점명 from 대리점테이블 with (nolock) where 대리점아이디 = ?", sId);
	}

	public static String GetStoreNameFromId(String sId)
	{
		return _One("select 상점명 from 상점테이블 with (nolock) where 아이디 = ?", sId);
	}

	// ---- 카드결제

	private static String _CardList(String sTable, String sCatIdCol, String sStoreUserId, String sBusinessNo)
	{
		// Dashes are removed from the business number. An empty business number or an empty
		// sPayViewCallId drops that filter, so CardHistoryActivity gets every call.
		String sBiz = sBusinessNo.replace("-", "").trim();
		String sCallId = GlobalClass.sPayViewCallId.trim();
		// The call number is cast to text to join with sCallIdNoLink. A payment with no matching
		// call gets an empty destination.
		return _XmlList(_Rows("select top 999 h.sResultCode, h.sAuthNo, h.sAuthDate, h.sCardName, h.sCardNo, h.nTotalMoney, h.nJobStatus, h.sCancelDate, "
				+ "h.sStoreBusinessNo, h.sStoreNameReturned, ISNULL(c.목적지, ''), h.sCallIdNoLink, h." + sCatIdCol + " from " + sTable + " h with (nolock) "
				+ "left join 콜테이블 c with (nolock) on CAST(c.전표번호 AS NVARCHAR(20)) = h.sCallIdNoLink "
				+ "where h.sUserStoreId = ? and (? = '' or h.sStoreBusinessNo = ?) and (? = '' or h.sCallIdNoLink = ?) order by h.nId desc",
				sStoreUserId, sBiz, sBiz, sCallId, sCallId),
				"result", "authno", "authdate", "cardname", "cardno", "totalmoney", "jobstatus", "canceldate", "businessno", "storename",
				"destination", "callidnolink", "catid");
	}

	public static String KICCGetListStore(String sStoreUserId, String sBusinessNo)
	{
		// KICC and KIS read the terminal id from sTID, while JTNet reads it from sStoreCatId; each
		// list puts it in the catid tag.
		return _CardList("KiccCardHistory", "sTID", sStoreUserId, sBusinessNo);
	}

	public static String JTNetGetListStore(String sStoreUserId, String sBusinessNo)
	{
		return _CardList("JTNetCardHistory", "sStoreCatId", sStoreUserId, sBusinessNo);
	}

	public static String KISGetListStore(String sStoreUserId, String sBusinessNo)
	{
		return _CardList("KisCardHistory", "sTID", sStoreUserId, sBusinessNo);
	}

	// 콜의 마지막 승인 (취소 안 된) KIS 결제
	public static String KISGetApprovedForCall(String sCallId, String sBusinessNo)
	{
		// Picks the newest row with nJobStatus 1. With none, the three tags come back empty.
		return _Xml(_FirstRow("select top 1 sAuthNo, sAuthDate, nTotalMoney from KisCardHistory with (nolock) where sCallIdNoLink = ? and sStoreBusinessNo = ? "
				+ "and nJobStatus = 1 order by nId desc", sCallId, sBusinessNo), "authno", "authdate", "totalmoney");
	}

	public static int KICCGetListCount(String sCallId)
	{
		// Counts every KICC row linked to the call, whatever its job status.
		return ToolsClass.ToInt(_One("select count(*) from KiccCardHistory with (nolock) where sCallIdNoLink = ?", sCallId));
	}

	public static String KICCStoreGetVsno(String sStoreName, String sGroup)
	{
		return _StoreValue("카드VSNO", sStoreName, sGroup);
	}

	public static String KiccGetStoreInfoXml(String sStoreName, String sGroup)
	{
		return _Xml(_FirstRow("select 카드CATID, 사업자번호, 공개상호, 대표자명, 주소, 전화 from 상점테이블 with (nolock) where 상점명 = ? and 대리점명 = ?", sStoreName, sGroup),
				"catid", "businessno", "storenamepublic", "storeownername", "storeaddress", "storetel");
	}

	public static String StoreGetCardCatId(String sStoreName, String sGroup)
	{
		return _StoreValue("카드CATID", sStoreName, sGroup);
	}

	public static String GetJtnetStoreInfo(String sBusinessNo)
	{
		// Dashes are removed so the input matches 사업자번호, mirroring the normalisation in _CardList.
		return _Xml(_FirstRow("select 주소, 대표자명, 전화 from 상점테이블 with (nolock) where 사업자번호 = ?", sBusinessNo.replace("-", "").trim()),
				"storeaddress", "storebossname", "storetel");
	}
}
