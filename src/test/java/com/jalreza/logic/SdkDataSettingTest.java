/*
 * Tests how SdkDataSetting reads the /sc/ config and picks a network. Cases cover weighted draws
 * over priorities, lowest priority first with stockOver and stockOK moving the choice, entries
 * that are never chosen, the size fallback, bad entries and the spot parameter. config answers
 * /sc/ with the JSON and loads it for media MEDIA; entry builds one network whose param holds key
 * 7.
 */
package com.jalreza.logic;

import static org.junit.Assert.*;

import com.jalreza.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkDataSettingTest extends StandInTest {
	private final SdkDataSetting setting = new SdkDataSetting();

	private void config(String json, int spot) {
		server.answer("/sc/", json);
		setting.configGet(activity, "MEDIA", spot);
	}

	private static String entry(int id, String rule) {
		return "{\"id\":\"" + id + "\"," + rule + ",\"param\":{\"key\":7}}";
	}

	@Test
	public void weightWinsOverPriorityAndDrawsByWeight() {
		// Weights win over priority, so 99 is never drawn; with weights 1 and 3, about 100 of the
		// 400 draws should be 27 and about 300 should be 7.
		config("{\"data\":[" + entry(27, "\"weight\":\"1\"") + "," + entry(7, "\"weight\":\"3\"") + ","
				+ entry(99, "\"priority\":\"1\"") + "]}", 2);
		int rtb = 0, adServer = 0;
		for (int i = 0; i < 400; i++) {
			int chosen = setting.chooseSdk();
			if (chosen == 27) rtb++;
			else if (chosen == 7) adServer++;
			else fail("chose " + chosen);
		}
		assertTrue(rtb > 0 && adServer > rtb * 2);
	}

	@Test
	public void priorityChoosesTheLowestAndStockOverPassesToTheNext() {
		// Priorities 5, 2, 101 and 0: network 7 at 2 comes first and 27 at 5 next, and once both
		// are stocked over no network is left, so 99 and 42 are never chosen here.
		config("{\"data\":[" + entry(27, "\"priority\":\"5\"") + "," + entry(7, "\"priority\":\"2\"") + ","
				+ entry(99, "\"priority\":\"101\"") + "," + entry(42, "\"priority\":\"0\"") + "]}", 2);
		assertEquals(7, setting.chooseSdk());
		setting.stockOver(7);
		assertEquals(27, setting.chooseSdk());
		setting.stockOver(27);
		assertEquals(0, setting.chooseSdk());
		setting.stockOK(7);
		assertEquals(7, setting.chooseSdk());
		// The numeric param 7 comes back as the string "7".
		assertEquals("7", setting.getOption(7).get("key"));
	}

	@Test
	public void networksWithoutTheirSdkOrARuleAreNotChosen() {
		// Network 2 has a rule and 27 has none; one entry counts as active, yet chooseSdk still
		// returns 0.
		config("{\"data\":[" + entry(2, "\"priority\":\"1\"") + ",{\"id\":\"27\",\"param\":{}}]}", 2);
		assertEquals(1, setting.activeNetwork());
		assertEquals(0, setting.chooseSdk());
	}

	@Test
	public void readsTheSizeOrFallsBackTo320x50() {
		config("{\"width\":300,\"height\":250,\"data\":[]}", 2);
		assertEquals(300, setting.getWidth());
		assertEquals(250, setting.getHeight());
		// A missing height makes both dimensions fall back to 320x50.
		config("{\"width\":300,\"data\":[]}", 2);
		assertEquals(320, setting.getWidth());
		assertEquals(50, setting.getHeight());
	}

	@Test
	public void skipsANonNumericIdAndDropsTheMapOnAJsonError() {
		// The entry with id "x" is skipped and network 7 is still loaded.
		config("{\"data\":[" + entry(7, "\"priority\":\"1\"") + ",{\"id\":\"x\"}]}", 2);
		assertEquals(1, setting.activeNetwork());
		assertEquals(7, setting.chooseSdk());
		// An entry without an id ends parsing with an error that drops the whole network map,
		// including what the previous config loaded.
		config("{\"data\":[{\"priority\":\"1\"}]}", 2);
		assertEquals(0, setting.activeNetwork());
		assertNull(setting.get(7));
	}

	@Test
	public void spotZeroLeavesOutTheSpot() {
		// Spot 0 sends no ad_spot_no; spot 3 adds it before ver.
		config("{\"data\":[]}", 0);
		config("{\"data\":[]}", 3);
		assertTrue(server.requests("/sc/").get(0).getPath().startsWith("/sc/?app_id=MEDIA&ver=1.9.0&locale="));
		assertTrue(server.requests("/sc/").get(1).getPath().startsWith("/sc/?app_id=MEDIA&ad_spot_no=3&ver=1.9.0&locale="));
	}
}
