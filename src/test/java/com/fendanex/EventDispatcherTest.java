/*
 * Checks that the command and theme dispatchers call their listeners, and that a command listener
 * which throws is removed from the list.
 */
package com.fendanex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.Launcher;

class EventDispatcherTest {

	@BeforeAll
	static void host() {
		Launcher.load();
	}

	@AfterEach
	void clear() {
		// Listeners are static, so they are cleared after each test to keep tests apart.
		StCommandEventDispatcher.unregisterAll();
		StThemeChangeEventDispatcher.unregisterAll();
	}

	@Test
	void commandEventsReachListenersAndBrokenOnesAreDropped() {
		List<String> got = new ArrayList<String>();
		StCommandListener a = () -> got.add("a");
		StCommandEventDispatcher.addListener(a);
		// This listener throws on its first dispatch, which must neither stop listener a nor
		// escape to the caller.
		StCommandEventDispatcher.addListener(() -> { throw new NullPointerException(); });
		StCommandEventDispatcher.dispatchCommandEvent();
		StCommandEventDispatcher.removeListener(a);
		StCommandEventDispatcher.dispatchCommandEvent();
		assertEquals(List.of("a"), got);
		// After a is removed and the broken one is dropped, the list is empty. The second dispatch
		// therefore adds nothing to got.
		assertEquals(0, StCommandEventDispatcher.actions.size(), "the broken listener is removed");
	}

	@Test
	void themeEventsReachListeners() {
		List<String> got = new ArrayList<String>();
		StThemeChangeEventDispatcher.addListener(() -> got.add("theme"));
		StThemeChangeEventDispatcher.dispatchThemeEvent();
		StThemeChangeEventDispatcher.dispatchThemeEvent();
		assertEquals(List.of("theme", "theme"), got);
	}
}
