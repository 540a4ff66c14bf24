/*
 * Tests ViewCounter's impression counting and its report. accsess counts one view per media, spot
 * and network, and AdstirTerminate or postReport posts the counts to /report/. The tests also
 * check that posted counts are cleared, that spot 0 omits ad_spot_no, and that test mode moves
 * every request under /sdk/. Each test gets a /report/ answer first, and test mode is switched off
 * afterwards so it cannot carry into later tests.
 */
package com.jalreza.logic;

import static com.jalreza.stubs.StandInHost.await;
import static org.junit.Assert.*;

import com.jalreza.AdstirTerminate;
import com.jalreza.StandInTest;
import com.jalreza.interstitial.AdstirInterstitial;
import com.jalreza.util.AdstirUtil;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewCounterTest extends StandInTest {

	@Before
	public void answerReports() {
		server.answer("/report/", "OK");
	}

	@After
	public void leaveTestMode() {
		AdstirUtil.setTestMode(false);
	}

	@Test
	public void terminatePostsTheCountsOfEachNetworkForTheDay() throws Exception {
		// Two views of network 7 and one of network 27 for media TERM, spot 5, give two report
		// entries with counts 2 and 1.
		ViewCounter.accsess("TERM", 5, 7);
		ViewCounter.accsess("TERM", 5, 7);
		ViewCounter.accsess("TERM", 5, 27);
		new AdstirTerminate(activity);
		Map<String, String> form = await(() -> server.form("/report/", "TERM"));
		JSONObject data = new JSONObject(form.get("data"));
		assertEquals(2, data.getJSONArray("data").length());
		assertTrue(form.get("data"), form.get("data").contains("{\"sdk_id\":\"7\",\"impression\":\"2\"}"));
		assertTrue(form.get("data"), form.get("data").contains("{\"sdk_id\":\"27\",\"impression\":\"1\"}"));
		assertEquals("5", form.get("ad_spot_no"));
		assertEquals("1.9.0", form.get("ver"));
		// date is in Unix seconds at a day boundary: a multiple of 86400, at most one day in the
		// past.
		assertEquals(0, Long.parseLong(form.get("date")) % 86400);
		assertTrue(System.currentTimeMillis() / 1000 - Long.parseLong(form.get("date")) < 86400);
	}

	@Test
	public void clearsTheCountsOncePostedAndSendsNoSpotZero() {
		ViewCounter.accsess("ZERO", 0, 7);
		ViewCounter.postReport();
		assertFalse(server.form("/report/", "ZERO").containsKey("ad_spot_no"));
		// Nothing is left to post for ZERO, so this call must not send it again; the count of 1
		// below checks that.
		ViewCounter.postReport();
		ViewCounter.accsess("OTHER", 1, 7);
		ViewCounter.postReport();
		// Each body is cloned before it is read, so reading does not consume the recorded request.
		assertEquals(1, server.requests("/report/").stream().filter(r -> r.getBody().clone().readUtf8().contains("app_id=ZERO")).count());
		assertNotNull(server.form("/report/", "OTHER"));
	}

	@Test
	public void testModeSendsEveryRequestToTheTestHost() {
		// In test mode the config, report and interstitial requests go to the /sdk/ paths, and the
		// plain paths stay unused.
		AdstirUtil.setTestMode(true);
		server.answer("/sdk/sc/", "{\"data\":[{\"id\":\"7\",\"priority\":\"1\",\"param\":{}}]}");
		SdkDataSetting setting = new SdkDataSetting();
		setting.configGet(activity, "TEST", 1);
		assertEquals(7, setting.chooseSdk());
		ViewCounter.accsess("TEST", 1, 7);
		ViewCounter.postReport();
		assertNotNull(server.form("/sdk/report/", "TEST"));
		new AdstirInterstitial("TEST", 1).load();
		await(() -> server.requests("/sdk/inter/").size() == 1);
		assertTrue(server.requests("/sc/").isEmpty());
		assertTrue(server.requests("/report/").isEmpty());
	}
}
