/*
 * Tests AdstirInterstitial end to end. Covered are the /inter/ settings request and its listener,
 * the dialog's text, buttons and two embedded ads, the limit, rate and network checks in
 * showInterstitial, failed settings, and every way of closing the dialog. load answers /inter/
 * with settings naming media WV spot 2 for the web ad and ICON spot 3 for the icon, plus the given
 * limit and rate, then waits for a listener call. dialog takes the intent recorded by the last
 * show call, checks its target class and creates that activity from it.
 */
package com.jalreza.interstitial;

import static com.jalreza.stubs.StandInHost.await;
import static com.jalreza.stubs.StandInHost.find;
import static com.jalreza.stubs.StandInHost.html;
import static com.jalreza.stubs.StandInHost.shownActivity;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalreza.StandInTest;
import com.jalreza.icon.IconView;
import com.jalreza.webview.AdstirWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdstirInterstitialTest extends StandInTest {
	private final StringBuilder said = new StringBuilder();
	/**
	 * A new instance per test, so said and the interstitial's show count start fresh; setUp makes
	 * both listeners append one word per callback.
	 */
	private final AdstirInterstitial inter = new AdstirInterstitial("INTER", 8);

	@Before
	public void setUp() {
		inter.setListener(new AdstirInterstitial.AdstirInterstitialListener() {
			public void onReceiveSetting() { said.append("received "); }
			public void onFailedToReceiveSetting() { said.append("failed "); }
		});
		inter.setDialoglistener(new AdstirInterstitial.AdstirInterstitialDialogListener() {
			public void onPositiveButtonClick() { said.append("positive "); }
			public void onNegativeButtonClick() { said.append("negative "); }
			public void onCancel() { said.append("cancel "); }
		});
	}

	private void load(int limit, int rate) {
		server.answer("/inter/", "{\"webview\":{\"media\":\"WV\",\"spot\":2,\"width\":300,\"height\":250},"
				+ "\"icon\":{\"media\":\"ICON\",\"spot\":3},\"show\":{\"limit\":" + limit + ",\"rate\":" + rate + "}}");
		inter.load();
		await(() -> said.length() > 0);
	}

	/** The dialog screen that the last show call started. */
	private AdstirInterstitialActivity dialog() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdstirInterstitialActivity.class.getName(), intent.getComponent().getClassName());
		return shownActivity(AdstirInterstitialActivity.class, intent);
	}

	@Test
	public void loadsItsSettingsAndShowsTheDialogWithBothAds() {
		server.answer("/webview/", "web ad");
		server.answer("/adi2/", "icon ad");
		load(0, 100);
		assertEquals("received ", said.toString());
		// The settings request carries the media ID, the spot and the SDK version 1.9.0.
		assertTrue(server.requests("/inter/").get(0).getPath().equals("/inter/?app_id=INTER&ad_spot_no=8&ver=1.9.0"));
		inter.setDialogText("Hello");
		assertTrue(inter.showInterstitial(activity));
		View screen = dialog().findViewById(android.R.id.content);
		assertNotNull(find(screen, TextView.class, "Hello"));
		assertNotNull(find(screen, TextView.class, "Close"));
		assertTrue(await(() -> html(find(screen, AdstirWebView.class, null))).contains("<div>web ad"));
		assertTrue(await(() -> html(find(screen, IconView.class, null))).contains("<div>icon ad"));
		assertTrue(server.requests("/webview/").get(0).getPath().startsWith("/webview/?app_id=WV&ad_spot_no=2"));
		assertTrue(server.requests("/adi2/").get(0).getPath().startsWith("/adi2/?symbol=ICON&space_no=3&slot=4&origin="));
	}

	@Test
	public void showsNoMoreThanTheLimitAndNoneAtRateZero() {
		load(1, 100);
		// With limit 1 the first showInterstitial starts the dialog and returns true; the second
		// returns false and starts nothing.
		assertTrue(inter.showInterstitial(activity));
		dialog();
		assertFalse(inter.showInterstitial(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// showDialog still opens the dialog past the limit, but its intent then has no mediaWv
		// extra.
		inter.showDialog(activity);
		assertFalse(dialog().getIntent().hasExtra("mediaWv"));
		// Cleared so each later load waits for its own listener call instead of returning at once.
		said.setLength(0);
		load(0, 0);
		// Rate 0 blocks showing even with no limit.
		assertFalse(inter.showInterstitial(activity));
		load(0, 100);
		// Without an active network, showInterstitial returns false even though the settings allow
		// showing.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(inter.showInterstitial(activity));
	}

	@Test
	public void failedSettingsAreReported() {
		// /inter/ has no answer yet, so loading fails.
		inter.load();
		await(() -> said.length() > 0);
		assertEquals("failed ", said.toString());
		said.setLength(0);
		// A webview block without its fields is also reported as a failed load.
		server.answer("/inter/", "{\"webview\":{}}");
		inter.load();
		await(() -> said.length() > 0);
		assertEquals("failed ", said.toString());
	}

	@Test
	public void eachWayOutClosesTheDialogAndTellsTheListener() {
		load(0, 100);
		// Setting the negative text adds a "No" button beside Close.
		inter.setNegativeButtonText("No");
		String[] ways = {"Close", "No", "back", "outside"};
		for (String way : ways) {
			inter.showDialog(activity);
			AdstirInterstitialActivity dialog = dialog();
			ViewGroup screen = dialog.findViewById(android.R.id.content);
			((ViewGroup) screen.getChildAt(0)).getChildAt(0).performClick();
			// The tap just before this hit the first child inside the outer view and must leave
			// the dialog open, while a tap on the outer view itself is the outside way out.
			assertFalse(dialog.isFinishing());
			// The two buttons are drawn with different background objects.
			assertNotSame(find(screen, TextView.class, "Close").getBackground(), find(screen, TextView.class, "No").getBackground());
			if (way.equals("back")) dialog.onBackPressed();
			else if (way.equals("outside")) screen.getChildAt(0).performClick();
			else find(screen, TextView.class, way).performClick();
			assertTrue(way, dialog.isFinishing());
		}
		// After the initial received, Close reports positive, No reports negative, and back and
		// outside each report cancel.
		assertEquals("received positive negative cancel cancel ", said.toString());
	}
}
