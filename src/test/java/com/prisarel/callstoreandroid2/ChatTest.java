/*
 * Robolectric tests of shop-rider chat: the member pager under settings, opening a rider's room,
 * sending and receiving messages, read status and unread counts, and the pushes a sent message
 * causes. Rows for rooms, members and rider messages are written straight into the message tables
 * with CallTableRows, and results are checked both on the screens and in those tables. Each test
 * logs in as shop1 with rider messaging allowed; screens opened through controllers are paused,
 * stopped and destroyed in finally blocks so no room stays open into the next test. One test
 * starts DEService and waits for it to end before finishing.
 */
package com.prisarel.callstoreandroid2;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestBase {
	/**
	 * Push text counted with sent() to learn when a shop message has gone out to the rider.
	 */
	private static final String PUSHG = "[PUSHG]*/agency1/rider1//대화 메시지가 도착했습니다.";

	@Before
	public void session() {
		login("shop1", "1234");
		// Allows the shop to message riders; one test turns this off after opening a room.
		DataClass.bWorkerMessageSendingAllowedFlag = true;
	}

	/** Settings → messages: the member pager. */
	private static ChatRoomMainPagerActivity pager() {
		SetupActivity s = start(SetupActivity.class, null);
		tap(s, "메시지");
		ChatRoomMainPagerActivity p = start(ChatRoomMainPagerActivity.class, nextAppScreen(s));
		// Runs main looper work due within 100 ms so the tabs and member list are filled before
		// they are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return p;
	}

	private static String tab(ChatRoomMainPagerActivity p) {
		// The sliding layout's first child is the tab strip; its first tab is the rider message
		// tab with its unread count.
		ViewGroup strip = (ViewGroup) ((ViewGroup) p.findViewById(R.id.chatroommainpager_slidinglayout)).getChildAt(0);
		return ((TextView) strip.getChildAt(0)).getText().toString();
	}

	/** Taps the rider in the member list; returns the chat screen it opened (pause it when done). */
	private static ActivityController<ChatActivity> openRider(ChatRoomMainPagerActivity p) {
		ListView lv = p.findViewById(R.id.chatroomopen2_mainlist);
		int pos = -1;
		// Keeps the last matching position; if none matches, pos stays -1 and the screen asserts
		// below fail.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) if ("김기사".equals(lv.getAdapter().getItem(i))) pos = i;
		lv.performItemClick(null, pos, 0);
		idle();
		Intent i = nextAppScreen(p);
		assertEquals(ChatActivity.class.getName(), screen(i));
		// A controller is returned so the caller can pause, stop and destroy the room when done.
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, i).setup();
		idle();
		assertEquals("[김기사] 과의 대화", text(c.get(), R.id.chat_title));
		return c;
	}

	/** The chat line showing this message, drawn by the screen's adapter. */
	private static View line(ChatActivity a, String sMsg) {
		ListView lv = a.findViewById(R.id.chat_mainlist);
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			// Each row is inflated with a null convertView and both the left (received) and right
			// (sent) message views are checked.
			View v = ad.getView(i, null, lv);
			for (int id : new int[] {R.id.chat_line_left_message, R.id.chat_line_right_message})
				if (((TextView) v.findViewById(id)).getText().toString().equals(sMsg)) return v;
		}
		return null;
	}

	/** The rider's room with the shop, as the rider's app makes it; returns its id. */
	private static String riderRoom() throws Exception {
		CallTableRows.exec("insert into MessageRoomTable (sMsgRoomTitle) values ('*S[shop1]W[rider1]')");
		// Takes the highest id with that title, so an older room of the same title from an earlier
		// run is not picked.
		String room = CallTableRows.one("select max(nMsgRoomId) from MessageRoomTable where sMsgRoomTitle = '*S[shop1]W[rider1]'");
		CallTableRows.exec("insert into MessageRoomMemberTable (nMsgRoomIdLink, sMemberUid) values (?, 'W[rider1]'), (?, 'S[shop1]')", room, room);
		return room;
	}

	private static String riderWrites(String room) throws Exception {
		String sMsg = "기사 메시지 " + System.nanoTime();
		CallTableRows.exec("insert into MessageTable (nMsgRoomIdLink, sSenderUid, sSenderNameStore, sReceiverUid, sReceiverNameStore, sMessage) "
				+ "values (?, 'W[rider1]', '김기사', 'S[shop1]', '테스트상점', ?)", room, sMsg);
		return sMsg;
	}

	private static int unread(String sFrom) throws Exception {
		// Counts messages to the shop still at status 0 from senders whose id starts with the
		// prefix, within the last seven days.
		return ToolsClass.ToInt(CallTableRows.one("select count(*) from MessageTable where sReceiverUid = 'S[shop1]' and nStatus = 0 "
				+ "and sSenderUid like ? and datetimeInserted >= DATEADD(day, -7, GETDATE())", sFrom + "%"));
	}

	@Test
	public void shopOpensRiderRoomAndSendsMessage() throws Exception {
		ChatRoomMainPagerActivity p = pager();
		assertTrue(tab(p).startsWith("기사 메시지"));
		ListAdapter members = ((ListView) p.findViewById(R.id.chatroomopen2_mainlist)).getAdapter();
		assertEquals("테스트대리점", members.getItem(0));
		ActivityController<ChatActivity> c = openRider(p);
		try {
			ChatActivity a = c.get();
			// The room id chosen when the rider was opened.
			String room = ChatToolsClass.sSelectedChatRoomId;
			String sMembers = DataClass.ChatGetRoomMemberList(room);
			assertTrue(sMembers, sMembers.contains(">S[shop1]<") && sMembers.contains(">W[rider1]<"));
			// Push count before sending, so a later count above it proves this message went out.
			int iPush = sent(PUSHG);
			String sMsg = "안녕하세요 " + System.nanoTime();
			((EditText) a.findViewById(R.id.chat_input)).setText(sMsg);
			assertEquals("전송", text(a, R.id.chat_okbutton));
			a.findViewById(R.id.chat_okbutton).performClick();
			idle();
			View v = line(a, sMsg);
			// A message sent by the shop is drawn on the right side only.
			assertEquals(View.VISIBLE, v.findViewById(R.id.chat_line_right_area).getVisibility());
			assertEquals(View.GONE, v.findViewById(R.id.chat_line_left_area).getVisibility());
			waitUntil(() -> sent(PUSHG) > iPush);
			assertEquals("1", CallTableRows.one("select count(*) from MessageTable where nMsgRoomIdLink = ? and sSenderUid = 'S[shop1]' "
					+ "and sReceiverUid = 'W[rider1]' and sReceiverNameStore = '김기사' and sMessage = ?", room, sMsg));
			// two more in a row, the second sent before the first has gone out to the rider
			String sMsg2 = "둘째 " + System.nanoTime(), sMsg3 = "셋째 " + System.nanoTime();
			ChatToolsClass.ChatAddMessage(room, sMsg2);
			ChatToolsClass.ChatAddMessage(room, sMsg3);
			// Two messages added back to back must each produce a push and exactly one stored row.
			waitUntil(() -> sent(PUSHG) > iPush + 2);
			for (String s : new String[] {sMsg2, sMsg3})
				assertEquals(s, "1", CallTableRows.one("select count(*) from MessageTable where nMsgRoomIdLink = ? and sReceiverUid = 'W[rider1]' and sMessage = ?", room, s));
		} finally {
			c.pause().stop().destroy();
		}
	}

	/** The server stores a message but its answer is lost on the way back: the message is not stored twice. */
	@Test
	public void messageWhoseAnswerIsLostIsStoredOnce() throws Exception {
		ActivityController<ChatActivity> c = openRider(pager());
		try {
			int iPush = sent(PUSHG);
			String sMsg = "답이 끊긴 메시지 " + System.nanoTime();
			// Makes the database drop its answer to the insert of this exact message; it is reset
			// in finally so later tests are unaffected.
			stubs.SqlServerStandIn.loseAnswerTo = sMsg;
			((EditText) c.get().findViewById(R.id.chat_input)).setText(sMsg);
			c.get().findViewById(R.id.chat_okbutton).performClick();
			idle();
			waitUntil(() -> sent(PUSHG) > iPush);
			// Exactly one row for each receiver, the shop and the rider, despite the lost answer.
			for (String sTo : new String[] { "S[shop1]", "W[rider1]" })
				assertEquals(sTo, "1", CallTableRows.one("select count(*) from MessageTable where sReceiverUid = ? and sMessage = ?", sTo, sMsg));
		} finally {
			stubs.SqlServerStandIn.loseAnswerTo = null;
			c.pause().stop().destroy();
		}
	}

	@Test
	public void riderMessageIsCountedOnTabAndReadInRoom() throws Exception {
		String room = riderRoom();
		String sMsg = riderWrites(room);
		int n = unread("W[");
		assertEquals("기사 메시지(" + n + ")", tab(pager()));
		ActivityController<ChatActivity> c = openRider(pager());
		try {
			assertEquals(room, ChatToolsClass.sSelectedChatRoomId);
			View v = line(c.get(), sMsg);
			assertEquals(View.VISIBLE, v.findViewById(R.id.chat_line_left_area).getVisibility());
			assertEquals("김기사", ((TextView) v.findViewById(R.id.chat_line_left_writer)).getText().toString());
			// Opening the room marks the rider's message read (status 1).
			assertEquals("1", CallTableRows.one("select nStatus from MessageTable where sMessage = ?", sMsg));
		} finally {
			c.pause().stop().destroy();
		}
		// The tab shows a count only while other rider messages stay unread.
		assertEquals(unread("W[") == 0 ? "기사 메시지" : "기사 메시지(" + unread("W[") + ")", tab(pager()));
	}

	@Test
	public void workerMessagesNotAllowedKeepRiderRoomSilent() throws Exception {
		ActivityController<ChatActivity> c = openRider(pager());
		try {
			// Turned off after the room is open, so the room exists but sending must be refused.
			DataClass.bWorkerMessageSendingAllowedFlag = false;
			String sMsg = "보내지 않음 " + System.nanoTime();
			((EditText) c.get().findViewById(R.id.chat_input)).setText(sMsg);
			c.get().findViewById(R.id.chat_okbutton).performClick();
			idle();
			assertEquals("관리자에게 문의해 주십시오", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			assertEquals("0", CallTableRows.one("select count(*) from MessageTable where sMessage = ?", sMsg));
		} finally {
			c.pause().stop().destroy();
		}
	}

	/** The rider answers with the chat push; waits (the service counts on its next pass, 5 to 6 s) until the open room shows it and the count after reading is back. */
	private static void replyShownReadAndDinged(ChatActivity a, String room) throws Exception {
		Thread.sleep(400);	// the room's 200 ms poll has seen the last count
		// Cleared so the ding checked below can only come from this reply.
		DataClass.bChatMessageDingDongFlag = false;
		String sMsg = riderWrites(room);
		// Delivers the chat push as if from the rider's app.
		gcm(message("대화 메시지가 도착했습니다."));
		// Waits up to 800 × 50 ms = 40 s for the line to appear and the unread count to return to
		// 0, running posted work each round.
		for (int i = 0; i < 800 && (line(a, sMsg) == null || DataClass.iChatMessageUnreadCount != 0); i++) {
			Thread.sleep(50);
			idle();
		}
		assertNotNull("shown in the open room", line(a, sMsg));
		assertTrue("dinged", DataClass.bChatMessageDingDongFlag);
		assertEquals(0, DataClass.iChatMessageUnreadCount);
		assertEquals("0", CallTableRows.one("select count(*) from MessageTable where nMsgRoomIdLink = ? and sReceiverUid = 'S[shop1]' and nStatus = 0", room));
	}

	@Test
	public void riderRepliesInTheOpenRoomShowAndDingEachTimeAlsoAfterASend() throws Exception {
		// The intent is kept in GlobalClass; the finally block takes its return to null as the
		// sign the service ended.
		GlobalClass.intentDEService = new Intent(RuntimeEnvironment.getApplication(), DEService.class);
		// Forces a first chat update pass; the flag clearing shows the service has run it.
		DataClass.bNeedUpdateChatMessageFlag = true;
		Robolectric.buildService(DEService.class, GlobalClass.intentDEService).create().startCommand(0, 1);
		ActivityController<ChatActivity> c = null;
		try {
			waitUntil(() -> !DataClass.bNeedUpdateChatMessageFlag);
			String room = riderRoom();
			c = openRider(pager());
			// Drains the recorded app starts so the later check sees only starts caused by the
			// push.
			startedByApp();
			replyShownReadAndDinged(c.get(), room);
			assertNull(startedByApp());	// a chat push while logged in only flags the service
			// No notification with id 0 is posted while the room is open.
			assertNull(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(0));
			replyShownReadAndDinged(c.get(), room);
			((EditText) c.get().findViewById(R.id.chat_input)).setText("네 " + System.nanoTime());
			c.get().findViewById(R.id.chat_okbutton).performClick();
			idle();
			// A reply after the shop's own send must still be shown, read and dinged.
			replyShownReadAndDinged(c.get(), room);
		} finally {
			if (c != null) c.pause().stop().destroy();
			// Asks the service loop to end, then resets the flag once it has.
			GlobalClass.bEndAsyncJob_Sync = true;
			waitUntil(() -> GlobalClass.intentDEService == null);
			GlobalClass.bEndAsyncJob_Sync = false;
		}
	}

	@Test
	public void withNoMemberTheNoticeRowOpensNoRoom() throws Exception {
		// Inserted only when missing, so repeated runs keep a single shop9 row.
		CallTableRows.exec("insert into 상점테이블 (아이디, 암호, 상점명, 대리점명) select 'shop9', '1234', '새상점', '새대리점' "
				+ "where not exists (select 1 from 상점테이블 where 아이디 = 'shop9')");
		assertNotNull(login("shop9", "1234"));
		ChatRoomMainPagerActivity p = pager();
		ListView lv = p.findViewById(R.id.chatroomopen2_mainlist);
		assertEquals(1, lv.getAdapter().getCount());
		// With no member, the list holds only a notice row.
		assertEquals("현재 대화 참여 가능한 사람이 없습니다", lv.getAdapter().getItem(0));
		String sRooms = CallTableRows.one("select count(*) from MessageRoomTable");
		lv.performItemClick(null, 0, 0);
		idle();
		assertNull(nextAppScreen(p));
		// Tapping the notice row starts no screen and creates no room.
		assertEquals(sRooms, CallTableRows.one("select count(*) from MessageRoomTable"));
	}
}
