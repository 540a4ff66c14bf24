/*
 * Tests BaseAdView subclasses for the URLs they request, the HTML they render, their listener
 * outcomes and their reload interval rules. inflated inflates the ad_views test layout and takes
 * one child by index, so attribute parsing runs as it does in an app. show attaches a view, waits
 * for the first listener call and returns what was said.
 */
package com.jalreza.ad;

import static com.jalreza.stubs.StandInHost.await;
import static com.jalreza.stubs.StandInHost.html;
import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalreza.StandInTest;
import com.jalreza.adserver.AdServerView;
import com.jalreza.rtb.RtbView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest extends StandInTest {
	private final StringBuilder said = new StringBuilder();

	/** The views of the test layout, inflated as an app inflates its layouts. */
	private BaseAdView inflated(int index) {
		int layout = activity.getResources().getIdentifier("ad_views", "layout", "com.jalreza");
		ViewGroup views = (ViewGroup) LayoutInflater.from(activity).inflate(layout, null);
		BaseAdView view = (BaseAdView) views.getChildAt(index);
		// Detaching matters because a view that still has a parent cannot be set as the activity's
		// content.
		views.removeView(view);
		return view;
	}

	/** Shows the view in the activity and returns what its listener said. */
	private String show(BaseAdView view) {
		view.setListener(new AdListener() {
			public void onReceived(BaseAdView adView) { said.append("received"); }
			public void onFailed(BaseAdView adView) { said.append("failed"); }
			public void onError(BaseAdView adView, AdErrorCode errorCode) { said.append("error"); }
		});
		activity.setContentView(view);
		await(() -> said.length() > 0);
		return said.toString();
	}

	@Test
	public void adServerViewRendersItsAnswerThroughTheScriptPage() {
		server.answer("/ad", "{\"a\":1}");
		BaseAdView view = inflated(0);
		assertEquals("received", show(view));
		// The /ad answer is inserted verbatim as createAd's argument in a page that first loads
		// the ad server script.
		assertTrue(html(view).contains("<script src=\"https://js.ad-stir.com/js/adstir_adserver.js\"></script>\n<script>\nAdstirAdserver.createAd({\"a\":1});"));
		assertTrue(server.requests("/ad").get(0).getPath().startsWith("/ad?enc=utf8&app_id=SERVE&ad_spot_no=6&"));
		// Interval 45 and centring come from that layout child's attributes.
		assertEquals(45, view.getInterval());
		assertTrue(view.isCenter());
	}

	@Test
	public void reloadsEveryInterval() {
		server.answer("/ad", "{}");
		BaseAdView view = new AdServerView(activity, "RELOAD", 1);
		// 30 s is the shortest reload interval, so a second /ad request should follow about 30 s
		// later; the check only requires more than 25 s.
		view.setInterval(30);
		show(view);
		long first = System.currentTimeMillis();
		await(() -> server.requests("/ad").size() == 2);
		assertTrue(System.currentTimeMillis() - first > 25000);
	}

	@Test
	public void rtbViewShowsItsHtmlAnswer() {
		server.answer("/rtb/", "<i>rtb</i>");
		BaseAdView view = inflated(1);
		assertEquals("received", show(view));
		assertTrue(html(view).contains("<div><i>rtb</i>"));
		assertEquals(40, view.getInterval());
		assertTrue(server.requests("/rtb/").get(0).getPath().startsWith("/rtb/?app_id=BID&ad_space_no=2&platform=app&origin=com.jalreza&h="));
	}

	@Test
	public void iconViewFetchesItsStripOverHttps() {
		server.answer("/adi2/", "<img>");
		BaseAdView view = inflated(2);
		assertEquals("received", show(view));
		assertTrue(html(view).contains("<div><img>"));
		assertTrue(server.requests("/adi2/").get(0).getPath().startsWith("/adi2/?symbol=ICONS&space_no=3&slot=5&origin=com.jalreza&t="));
	}

	@Test
	public void aViewWithNoAdSaysItFailed() {
		// With no /rtb/ answer the view reports onFailed and nothing is rendered in the content.
		assertEquals("failed", show(new RtbView(activity, "NONE", 1)));
		assertNull(html(activity.findViewById(android.R.id.content)));
	}

	@Test
	public void theScriptPageTakesAnObjectAStringOrNull() {
		BaseAdView view = new AdServerView(activity, "M", 1);
		// A JSON array, string or number is passed through as written, and text that does not
		// parse becomes the literal null.
		assertTrue(view.makeHTML("[1,2]").contains("createAd([1,2]);"));
		assertTrue(view.makeHTML("\"a\\\"b\"").contains("createAd(\"a\\\"b\");"));
		assertTrue(view.makeHTML("12").contains("createAd(12);"));
		assertTrue(view.makeHTML("{bad").contains("createAd(null);"));
	}

	@Test
	public void aMissingOrBadRequiredAttributeLeavesTheViewUnsetButABadIntervalDoesNot() {
		// Layout children 3 to 8 each lack a required attribute or have a bad one, so the view
		// stays unset and getUrl throws NullPointerException.
		for (int i = 3; i <= 8; i++) {
			BaseAdView view = inflated(i);
			try {
				view.getUrl(null);
				fail(view.getClass().getSimpleName() + " was set");
			} catch (NullPointerException expected) {
			}
		}
		// Child 9 has only a bad interval, so it still builds URLs and its interval falls back to
		// 60; the ID "g id" is encoded as g%20id.
		BaseAdView view = inflated(9);
		assertTrue(view.getUrl("g id").contains("symbol=M&space_no=1&slot=2&origin=com.jalreza&id=google&uid=g%20id&t="));
		assertEquals(60, view.getInterval());
	}

	@Test
	public void theIntervalIsZeroOrAtLeast30Seconds() {
		BaseAdView view = new AdServerView(activity, "M", 1);
		// Pairs of set and expected intervals: 0 stays 0, 10 is raised to 30, and 30 and 31 are
		// kept.
		long[][] cases = {{0, 0}, {10, 30}, {30, 30}, {31, 31}};
		for (long[] c : cases) {
			view.setInterval(c[0]);
			assertEquals(c[1], view.getInterval());
		}
	}
}
