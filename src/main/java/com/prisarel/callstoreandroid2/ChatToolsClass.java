/*
 * Static helpers for a chat feature that keeps rooms, room members and messages in SQL tables
 * through DataClass. Users are identified by uid strings made of a type letter and an id in
 * brackets, such as "W[17]", "A[3]" or "S[5]". Opening a room goes through CheckOpenChatRoom: find
 * the room by title, create it if it is missing, reconcile its member rows, store the chosen id
 * and title in the static fields, then start ChatActivity. Sending a message writes one
 * MessageTable row per member and then requests push notifications on a serial background
 * executor. The caches and the selected room are process-wide static state.
 */
package com.prisarel.callstoreandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class ChatToolsClass {
    private static final String TAG = "ChatToolsClass";

    /**
     * Message cache keyed by numeric message id, filled lazily by ChatMessageGet; no method here
     * removes entries.
     */
    public static Map<Long, ChatItemClass> oaChatMessageBuffer = Collections.synchronizedMap(new TreeMap<Long, ChatItemClass>());
    public static ArrayList<String> listChatMessageId = new ArrayList<>();

    /**
     * Cached uid built by GetMyUid; an empty value means it still has to be computed.
     */
    private static String _sMyUid = "";
    /**
     * Set by CheckOpenChatRoomNoFinish just before ChatActivity is started.
     */
    public static String sSelectedChatRoomId = "";
    public static String sSelectedChatRoomTitle = "";
    /**
     * Caches display names by uid, including the fallback value when no lookup matched, so each
     * uid reaches the database at most once.
     */
    private static Map<String,String> _treeUserNameCache = Collections.synchronizedMap(new TreeMap<String,String>());

    /**
     * Parses the id to a long and reads the cache first, then the database. Only a non-null result
     * is cached, so a message that is missing is looked up again on the next call.
     */
    public static ChatItemClass ChatMessageGet(String sId)
    {
        long lId = ToolsClass.ToLong(sId);
        ChatItemClass item = oaChatMessageBuffer.get(lId);
        if (item == null)
        {
            item = DataClass.ChatMsgGetFromDb(lId);
            if (item != null) {
                oaChatMessageBuffer.put(lId, item);
            }
        }
        return item;
    }

    public static String ChatMakeMemberListToOpenXml()
    {
        return DataClass.ChatMakeMemberListToOpenXml(GetMyUid());
    }

    public static String GetDefaultRoomName()
    {
        // Prefix plus the first eight characters of the current date-time string after its dashes
        // are removed.
        return "대화방" + ToolsClass.substring(ToolsClass.GetDateTimeStringNow().replace("-", ""), 0, 8);
    }

    public static void ChatSetMessageList(String sRoomId)
    {
        DataClass.ChatSetMessageList(sRoomId, GetMyUid());
    }

    /**
     * Writes the sender's own copy right away on the calling thread; the other members' copies and
     * the pushes follow in the background.
     */
    public static void ChatAddMessage(final String sChatRoomId, final String sMessage)
    {
        // 내 대화방에 쓴다
        ChatAddMessage(sChatRoomId, sMessage, GetMyUid());
        DataClass.iChatMessageUnreadCount++;

        // 비동기 처리: 보낸 순서대로 하나씩
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected Void doInBackground(Void... params) {
                // 멤버리스트를 대상으로 메시지를 추가한다
                String sMemberXml = DataClass.ChatGetRoomMemberList(sChatRoomId);
                boolean bIsOpen = false;
                try
                {
                    // True when the second '[' is not also the last one. Two uids ("A[3]W[17]")
                    // give two brackets, so false. Three or more uids give true. A single '[' also
                    // gives true, because the second index is -1. A null list throws, and the
                    // exception is swallowed, leaving false.
                    if (sMemberXml.indexOf("[", sMemberXml.indexOf("[") + 1) != sMemberXml.lastIndexOf("["))
                        bIsOpen = true;
                }
                catch (Exception ex)
                {

                }

                // Walks memberuid1, memberuid2, … until the first empty value. The sender is
                // skipped because its copy was already written.
                for (int i = 1; ; i++)
                {
                    String sUser = ToolsClass.XmlGetValue(sMemberXml, "memberuid" + i);
                    if (sUser.equals(""))
                        break;
                    if (sUser.equals(GetMyUid()))
                        continue;
                    ChatAddMessage(sChatRoomId, sMessage, sUser);

                    // 푸시 날린다
                    if (!bIsOpen)
                    {
                        // Private rooms get a push per recipient type. "A[..]" targets the agency.
                        // "W[17]" has its brackets stripped to "17" and is passed as the worker
                        // argument. "S[..]" is passed the same way in the store position.
                        if (sUser.indexOf("A[") >= 0)
                        {
                            GlobalClass.RequestServerPushGoogle("*", GlobalClass.sUserAgencyId, "", "", "대화 메시지가 도착했습니다.");
                        }
                        else if (sUser.indexOf("W[") >= 0)
                        {
                            GlobalClass.RequestServerPushGoogle("*", GlobalClass.sUserAgencyId, sUser.replace("W[", "").replace("]", ""), "", "대화 메시지가 도착했습니다.");
                        }
                        else if (sUser.indexOf("S[") >= 0)
                        {
                            GlobalClass.RequestServerPushGoogle("*", GlobalClass.sUserAgencyId, "", sUser.replace("S[", "").replace("]", ""), "대화 메시지가 도착했습니다.");
                        }
                    }
                }
                // 사용로그를 남긴다
                DataClass.DBExecute("update MessageRoomTable set datetimeLastUsed = getdate() where nMsgRoomId = " + ToolsClass.GetDigitOnly(sChatRoomId).trim());

                // 인원이 2명 이하일때 (대리점 중심으로 봐서 2명 이하면 만나는 모든 대화는 일대일 상황)
                String sPushKey = "032";
                // The key starts as "032". For a private room the first two member uids are
                // appended, e.g. "032*A[3]W[17]". An open room sends only "032".
                if (!bIsOpen)
                {
                    sPushKey += ("*" + ToolsClass.XmlGetValue(sMemberXml, "memberuid" + 1).trim());
                    sPushKey += ToolsClass.XmlGetValue(sMemberXml, "memberuid" + 2).trim();
                }
                GlobalClass.RequestServerPush(sPushKey);

                // 공개 대화방은 대리점과 모든 기사에게 푸시한다
                if (bIsOpen)
                {
                    // An open room notifies the agency, and then, with "*" as the worker argument,
                    // every worker.
                    GlobalClass.RequestServerPushGoogle("*", GlobalClass.sUserAgencyId, "", "", "대화 메시지가 도착했습니다.");
                    GlobalClass.RequestServerPushGoogle("*", GlobalClass.sUserAgencyId, "*", "", "대화 메시지가 도착했습니다.");
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

	}

    /**
     * For a cache miss, the first character picks the lookup and the characters between the
     * brackets form the id: "W[17]" gives type "W" and id "17". Any other type letter leaves the
     * uid itself as the name.
     */
    public static String _GetUserName(String sUid)
    {
        String sNetName = sUid;

        if (_treeUserNameCache.containsKey(sUid))
            sNetName = _treeUserNameCache.get(sUid);
        else
        {
            String sType = ToolsClass.substring(sUid, 0, 1);
            String sId = ToolsClass.substring(sUid, 2, sUid.length() - 1);
            if (sType.equals("W"))
                sNetName = DataClass.GetWorkerNameFromId(sId);
            else if (sType.equals("A"))
                sNetName = DataClass.GetAgencyNameFromId(sId);
            else if (sType.equals("S"))
                sNetName = DataClass.GetStoreNameFromId(sId);
            _treeUserNameCache.put(sUid, sNetName);
        }

        return sNetName;
    }

    // view에는 대화 정보를 쓰지 않는다
    public static void ChatAddMessage(String sChatRoomId, String sMessage, String sTargetUid)
    {
        // Only the digits of the room id are used. If none remain, nothing is inserted.
        sChatRoomId = ToolsClass.GetDigitOnly(sChatRoomId).trim();
        if (sChatRoomId.equals(""))
            return;
        String sQuery = "insert into MessageTable (nMsgRoomIdLink, sSenderUid, sSenderNameStore, sReceiverUid, sReceiverNameStore, sMessage) values (";
        sQuery += (sChatRoomId + ",");
        // The sender name comes from GlobalClass.sUserName2. The receiver's current display name
        // is stored in the row next to the uid.
        sQuery += ("'" + GetMyUid() + "', '" + ToolsClass._Sql(GlobalClass.sUserName2) + "',");
        sQuery += ("'" + ToolsClass._Sql(sTargetUid) + "', '" + ToolsClass._Sql(_GetUserName(sTargetUid)) + "',");
        sQuery += ("'" + ToolsClass._Sql(sMessage) + "'");
        sQuery += ")";
        DataClass.DBExecute(sQuery);
    }

    /**
     * Recomputed while empty or while it contains "[]", meaning the user id was blank. A package
     * name containing "agency" gives "A", one containing "store" gives "S", and any other gives
     * "W".
     */
    public static String GetMyUid()
    {
        if (_sMyUid.equals("") || _sMyUid.indexOf("[]") >= 0)
        {
            String sCode = "W";
            String sPackageName = ToolsClass.InfoGetPackageName(GlobalClass.oApplicationContextStore);
            if (sPackageName.indexOf("agency") >= 0)
                sCode = "A";
            else if (sPackageName.indexOf("store") >= 0)
                sCode = "S";
            _sMyUid = sCode + "[" + GlobalClass.sUserId.trim() + "]";
        }
        // A uid with an empty id is returned as "" and not kept, so a later call builds it again
        // once GlobalClass.sUserId is set.
        if (_sMyUid.indexOf("[]") >= 0)
            _sMyUid = "";
        return _sMyUid;
    }

    public static int ChatCheckMyUnreadMessageCount(String sChatRoomId)
    {
        return ChatCheckMyUnreadMessageCount(sChatRoomId, "");
    }

    /**
     * Counts rows addressed to this user with nStatus 0 from the last seven days. Each filter is
     * applied only when its argument is non-empty. A room id with no digits drops the room filter.
     */
    public static int ChatCheckMyUnreadMessageCount(String sChatRoomId, String sMemberUid)
    {
        String sQuery = "select COUNT(*) from MessageTable with (nolock) where sReceiverUid = '" + GetMyUid() + "' ";
        sQuery += "and nStatus = 0 ";
        sQuery += "and datetimeInserted >= DATEADD(day, -7, GETDATE())";		// 일주일 이내

        // 방 (대화방)
        if (!sChatRoomId.equals(""))
        {
            sChatRoomId = ToolsClass.GetDigitOnly(sChatRoomId).trim();
            if (!sChatRoomId.equals(""))
                sQuery += " and nMsgRoomIdLink = " + sChatRoomId;
        }

        // 보낸이
        if (!sMemberUid.equals(""))
            sQuery += " AND sSenderUid LIKE '%" + ToolsClass._Sql(sMemberUid.replace("[", "[[]")) + "%'";

        String sResult = DataClass.DBGetOneValue(sQuery);
        return ToolsClass.ToInt(sResult);
    }

    /**
     * Same unread conditions as the count. With no ORDER BY, the room of any matching row may be
     * returned.
     */
    public static String ChatGetMyUnreadMessageRoomId()
    {
        String sQuery = "select top 1 nMsgRoomIdLink from MessageTable with (nolock) where sReceiverUid = '" + GetMyUid() + "' ";
        sQuery += "and nStatus = 0 ";
        sQuery += "and datetimeInserted >= DATEADD(day, -7, GETDATE())";		// 일주일 이내
        String sResult = DataClass.DBGetOneValue(sQuery);
        return sResult;
    }

    /**
     * Only titles starting with '*' are rewritten. If the rest contains "W[", this user's uid is
     * removed and the remaining uid is named: for user A[3], "*A[3]W[17]" becomes the worker's
     * name. Otherwise the whole rest is named as an agency-plus-workers room.
     */
    public static String ChatMakeRoomNickName(String sTitle)
    {
        if (!ToolsClass.substring(sTitle, 0, 1).equals("*"))
            return sTitle;
        sTitle = ToolsClass.substring(sTitle, 1);
        if (sTitle.indexOf("W[") >= 0)
        {
            sTitle = sTitle.replace(GetMyUid(), "");
            return "[" + _GetUserName(sTitle) + "] 과의 대화";
        }
        return "[" + _GetUserName(sTitle) + "] 대리점 + 기사";
    }

    public static String ChatGetRoomNameFromRoomId(String sRoomId)
    {
        // Looks the title up by the numeric room id and gives titles starting with '*' a display
        // name.
        String sTitle = DataClass.DBGetOneValue("select top 1 sMsgRoomTitle from MessageRoomTable with (nolock) where nMsgRoomId = " + ToolsClass.GetDigitOnly(sRoomId).trim());
        if (ToolsClass.substring(sTitle, 0, 1).equals("*"))
            sTitle = ChatMakeRoomNickName(sTitle);
        return sTitle;
    }

    /**
     * Returns the newest room id with this exact title. When the last connection failed it returns
     * "neterr", which the callers check for.
     */
    public static String GetChatRoomId(String sTitle)
    {
        String sRet = DataClass.DBGetOneValue("select nMsgRoomId from MessageRoomTable where sMsgRoomTitle = '" + ToolsClass._Sql(sTitle) + "' order by nMsgRoomId desc");
        if (!DataClass.GetLastConnectionStatus())
            sRet = "neterr";
        return sRet;
    }

    /**
     * Reconciles a room with the uid1, uid2, … list in sMemberXml. Room ids with no digits are
     * ignored.
     */
    public static void ChatCleanRoomWithChatRoomId(String sChatRoomId, String sMemberXml)
    {
        if (sChatRoomId.equals(""))
            return;
        sChatRoomId = ToolsClass.GetDigitOnly(sChatRoomId).trim();
        if (sChatRoomId.equals(""))
            return;

        // Removes other rooms that share this room's title, but only when the title starts with
        // '*'. The room passed in is kept.
        String sQuery = "delete from MessageRoomTable where sMsgRoomTitle = (";
        sQuery += "select top 1 sMsgRoomTitle ";
        sQuery += "from MessageRoomTable ";
        sQuery += "where nMsgRoomId = " + sChatRoomId;
        sQuery += ") ";
        sQuery += "and nMsgRoomId <> " + sChatRoomId + " ";
        sQuery += "and sMsgRoomTitle like '*%'";
        DataClass.DBExecute(sQuery);

        String sUidList = "";
        String sUid;
        for (int i=1; ;i++)
        {
            sUid = ToolsClass.XmlGetValue(sMemberXml, "uid" + i).trim();
            if (sUid.equals(""))
                break;
            sUid = ToolsClass._Sql(sUid);
            sUidList += ("," + "'" + sUid + "'");
            String sResult = DataClass.DBGetOneValue("select count(*) from MessageRoomMemberTable with (nolock) where nMsgRoomIdLink = " + sChatRoomId + " and sMemberUid = '" + sUid + "'");
            // Each listed uid ends up with exactly one member row: inserted when the count is 0,
            // left alone when it is 1, and otherwise every row except the one with the highest
            // nMsgRoomMemberId is deleted.
            if (sResult.equals("0"))
                DataClass.DBExecute("insert into MessageRoomMemberTable (nMsgRoomIdLink, sMemberUid) values (" + sChatRoomId + ", '" + sUid + "')");
            else if (sResult.equals("1"))
                ;
            else
            {	// 중복되는 사람들은 정리한다
                sQuery = "delete from MessageRoomMemberTable where nMsgRoomIdLink = " + sChatRoomId + " ";
                sQuery += "and sMemberUid = '" + sUid + "' ";
                sQuery += "and nMsgRoomMemberId <> ";
                sQuery += "(";
                sQuery += "select MAX(nMsgRoomMemberId) ";
                sQuery += "from MessageRoomMemberTable ";
                sQuery += "where nMsgRoomIdLink = " + sChatRoomId + " ";
                sQuery += "and sMemberUid = '" + sUid + "'";
                sQuery += ")";
                DataClass.DBExecute(sQuery);
            }
        }
        // An empty member list returns here, leaving the existing members as they are instead of
        // deleting every row.
        if (sUidList.equals(""))
            return;
        sQuery = "delete from MessageRoomMemberTable where nMsgRoomIdLink = " + sChatRoomId + " ";
        sQuery += "and sMemberUid not in (";
        // Drops the leading comma: ",'W[17]','A[3]'" becomes "'W[17]','A[3]'". Members not in the
        // list are removed.
        sQuery += (ToolsClass.substring(sUidList, 1) + ")");
        DataClass.DBExecute(sQuery);
        return;
    }

    /**
     * An empty title is replaced by the default name. The new id is read back by title, which
     * returns the newest match. A non-positive parsed id shows a message and returns "".
     */
    public static String ChatMakeRoom(String sTitle, String sMemberXml)
    {
        sTitle = sTitle.equals("") ? GetDefaultRoomName() : sTitle;
        DataClass.DBExecute("insert into MessageRoomTable (sMsgRoomTitle) values ('" + ToolsClass._Sql(sTitle) + "')");
        String sChatRoomId = GetChatRoomId(sTitle);
        if (ToolsClass.ToLong(sChatRoomId) <= 0)
        {
            GlobalClass.MessageBoxAutoClose("대화방을 만들 수 없습니다");
            return "";
        }
        // 회원 리스트 만들기
        for (int i = 1; ; i++)
        {
            String sUid = ToolsClass.XmlGetValue(sMemberXml, "uid" + i).trim();
            if (sUid.equals(""))
                break;
            sUid = ToolsClass._Sql(sUid);
            // Member rows are inserted without a duplicate check. ChatCleanRoomWithChatRoomId
            // later removes any duplicates.
            DataClass.DBExecute("insert into MessageRoomMemberTable (nMsgRoomIdLink, sMemberUid) values (" + sChatRoomId + ", '" + sUid + "')");
        }
        return sChatRoomId;
    }

    public static void CheckOpenChatRoomNoFinish(Activity act, String sTitle, String sNewTitle, String sMemberXml)
    {
        // A title containing "[]" is rejected with a prompt to log in again.
        if (sTitle.indexOf("[]") >= 0)
        {
            ToolsClass.MessageBoxAutoClose(act, "로그인을 다시 해 주십시오");
            return;
        }
        ToolsClass.WaitboxShow(act, "", "");

        String sChatRoomId = GetChatRoomId(sTitle);
        // An empty id means no room has this title yet, so the room is created and its id read
        // again. A "neterr" result skips creation and falls to the failure branch.
        if (sChatRoomId.equals(""))
        {
            ChatToolsClass.ChatMakeRoom(sTitle, sMemberXml);
            sChatRoomId = GetChatRoomId(sTitle);
        }
        if (!sChatRoomId.equals("") && !sChatRoomId.equals("neterr"))
        {
            ChatToolsClass.ChatCleanRoomWithChatRoomId(sChatRoomId, sMemberXml);
            ChatToolsClass.sSelectedChatRoomId = sChatRoomId;
            ChatToolsClass.sSelectedChatRoomTitle = (sNewTitle);
            ToolsClass.StartActivityNoAnimation(act, new Intent(act, ChatActivity.class));
        }
        else
        {
            // The wait box is closed here only on failure. On success it is left open while
            // ChatActivity starts.
            GlobalClass.MessageBoxAutoClose("대화방을 생성할 수 없습니다");
            ToolsClass.WaitboxClose();
        }
    }

    /**
     * Finishes the calling activity after opening the room. Any exception is swallowed, and if one
     * is thrown before finish, the activity stays open.
     */
    public static void CheckOpenChatRoom(Activity act, String sTitle, String sNewTitle, String sMemberXml)
    {
        try {
            CheckOpenChatRoomNoFinish(act, sTitle, sNewTitle, sMemberXml);
            act.finish();
        } catch (Exception ex) {

        }
    }
}
