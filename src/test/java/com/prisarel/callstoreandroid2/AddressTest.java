/*
 * Drives the call registration screen end to end: each test types a destination, presses next and
 * checks both GlobalClass.sTargetAddress and the [REGORDER] request the screen leaves in
 * GlobalClass._sRegOrderSendDataStore. The second test swaps in a recording ProxySelector to
 * observe the portal lookups, then restores the previous one so later tests are unaffected. Both
 * rely on AppTestBase having started the local servers before setUp logs in.
 */
package com.prisarel.callstoreandroid2;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** NewAddrTrans as the call registration screen uses it (call server search, then portals). */
public class AddressTest extends AppTestBase {
	/**
	 * These static fields outlive a single test, so they are reset here so a value left by an
	 * earlier test cannot reach the registration screen.
	 */
	@Before
	public void setUp() {
		login("shop1", "1234");
		GlobalClass._oBmOrderClassArg = null;
		GlobalClass.bBaeminConnectionCallFlag = false;
	}

	/** Types the destination, presses 다음; returns the request kept for the order money screen. */
	private static String regOrderFor(String sTyped) {
		CallRegActivity reg = start(CallRegActivity.class, new Intent(RuntimeEnvironment.getApplication(), CallRegActivity.class));
		((EditText) reg.findViewById(R.id.callreg_destination)).setText(sTyped);
		reg.findViewById(R.id.callreg_next).performClick();
		// Drains the main looper so work the click posted has run before the started screens are
		// read.
		idle();
		// Fails unless the last in-app screen started is the order money screen; nextAppScreen
		// also consumes the recorded starts.
		assertEquals(RegOrderGetOrderMoneyActivity.class.getName(), nextAppScreen(reg).getComponent().getClassName());
		// Read from a static that the registration flow fills, so it reflects only the most recent
		// registration.
		return GlobalClass._sRegOrderSendDataStore;
	}

	@Test
	public void callServerSearchGivesRoadAddressWithTheRestKept() {
		// The leading lot address is replaced while the floor and memo line follow it, the newline
		// turned into one space.
		String s = regOrderFor("서울특별시 중구 태평로1가 31 2층\n벨 누르지 마세요");
		assertEquals("세종대로 110 2층 벨 누르지 마세요", GlobalClass.sTargetAddress);
		// Only the prefix up to the time field is pinned: shop name from the login, the converted
		// destination, two bars, then the immediate marker.
		assertTrue(s, s.startsWith("[REGORDER]테스트상점/세종대로 110 2층 벨 누르지 마세요||즉시/"));
	}

	@Test
	public void missGoesToNaverThenDaumRetriesWithoutTheLastNumberAndKeepsTheTypedAddress() throws Exception {
		// Portal requests are recorded and sent to a closed local port, so nothing leaves the host.
		List<String> asked = Collections.synchronizedList(new ArrayList<>());
		// Kept so the finally block can put the previous selector back.
		ProxySelector def = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI u) {
				// Loopback traffic, such as the call server, connects directly so the app still
				// reaches the local servers.
				if (u.getHost().equals("127.0.0.1")) return Collections.singletonList(Proxy.NO_PROXY);
				try {
					// Records the host plus the first query parameter after URL-decoding, which is
					// where the search text sits.
					asked.add(u.getHost() + "?" + URLDecoder.decode(u.getRawQuery(), "UTF-8").split("&")[0]);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				// Every other host goes through a proxy that refuses connections, so each portal
				// lookup fails.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
			}

			@Override
			public void connectFailed(URI u, SocketAddress sa, IOException e) {
			}
		});
		String s;
		try {
			// Expected to miss the call server search, which sends the app on to the portals.
			s = regOrderFor("행복시 없는로 12 305\n문앞");
		} finally {
			// Restored even if registration throws, since the default selector is process-wide.
			ProxySelector.setDefault(def);
		}
		// Order matters: both portals get the full text, then both again with the last number
		// dropped (12 305 becomes 12); the memo line never enters a query.
		assertEquals(Arrays.asList("m.map.naver.com?query=행복시 없는로 12 305", "m.map.daum.net?q=행복시 없는로 12 305",
				"m.map.naver.com?query=행복시 없는로 12", "m.map.daum.net?q=행복시 없는로 12"), asked);
		// With every lookup failing, the typed address is kept and the memo line appended after a
		// space.
		assertEquals("행복시 없는로 12 305 문앞", GlobalClass.sTargetAddress);
		assertTrue(s, s.startsWith("[REGORDER]테스트상점/행복시 없는로 12 305 문앞||즉시/"));
	}
}
