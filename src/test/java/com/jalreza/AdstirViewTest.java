/*
 * Tests AdstirView against the local ad server. Together they cover network choice from the /sc/
 * config and fallback when the first network has no ad. They also cover stop and start, the
 * impression report, the WebView network's request, the state after every network fails, and
 * layout inflation. show answers /sc/ with the given network list and attaches a new view for that
 * media on spot 4.
 */
package com.jalreza;

import static com.jalreza.stubs.StandInHost.await;
import static com.jalreza.stubs.StandInHost.html;
import static com.jalreza.stubs.StandInHost.idle;
import static org.junit.Assert.*;

import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdstirViewTest extends StandInTest {

	private AdstirView show(String media, String config) {
		server.answer("/sc/", "{\"data\":[" + config + "]}");
		AdstirView view = new AdstirView(activity, media, 4);
		activity.setContentView(view);
		return view;
	}

	@Test
	public void showsTheChosenNetworkFallsBackCountsAndReports() {
		server.answer("/ad", "{\"banner\":1}");
		// RTB has priority 1 but no /rtb/ answer, so the network 7 ad at priority 2 is what
		// appears.
		final AdstirView view = show("BANNER", "{\"id\":\"27\",\"priority\":\"1\",\"param\":{}},{\"id\":\"7\",\"priority\":\"2\",\"param\":{}}");
		assertTrue(await(() -> html(view)).contains("createAd({\"banner\":1})"));
		assertTrue(server.requests("/rtb/").get(0).getPath().contains("app_id=BANNER&ad_space_no=4"));
		assertTrue(server.requests("/ad").get(0).getPath().contains("app_id=BANNER&ad_spot_no=4"));
		// Waits for network 7's status flag to become true; RTB's flag stays false because it
		// never got an ad.
		await(() -> view.sdkData.get(7).getStatus());
		assertFalse(view.sdkData.get(27).getStatus());

		// stop removes the ad view and start loads again, so the following await sees new content.
		view.stop();
		assertEquals(0, view.getChildCount());
		view.start();
		assertNotNull(await(() -> html(view)));

		new AdstirTerminate(activity);
		// Only network 7 is reported, with 2 impressions matching its two displays, before stop
		// and after start.
		assertEquals("{\"data\":[{\"sdk_id\":\"7\",\"impression\":\"2\"}]}",
				await(() -> server.form("/report/", "BANNER")).get("data"));
	}

	@Test
	public void showsTheWebViewNetworkForItsMediaAndSpot() {
		server.answer("/webview/", "<b>web ad</b>");
		final AdstirView view = show("WEB", "{\"id\":\"99\",\"weight\":\"10\",\"param\":{}}");
		assertTrue(await(() -> html(view)).contains("<div><b>web ad</b>"));
		assertTrue(server.requests("/webview/").get(0).getPath().startsWith("/webview/?app_id=WEB&ad_spot_no=4"));
	}

	@Test
	public void stopsWhenEveryNetworkFails() {
		AdstirView view = show("NONE", "{\"id\":\"27\",\"priority\":\"1\",\"param\":{}},{\"id\":\"7\",\"priority\":\"2\",\"param\":{}}");
		// Neither ad host has an answer, so once /ad has been tried chooseSdk has no network left
		// and returns 0.
		await(() -> server.requests("/ad").size() == 1 && view.sdkData.chooseSdk() == 0);
		idle();
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void aLayoutWithoutASpotStillInflates() {
		int layout = activity.getResources().getIdentifier("adstir_view", "layout", "com.jalreza");
		// The adstir_view layout gives media "M" and no spot, yet inflation still succeeds.
		assertEquals("M", ((AdstirView) LayoutInflater.from(activity).inflate(layout, null)).getAdstirAppId());
	}
}
