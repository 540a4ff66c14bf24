package com.jalreza.rtb;

import static com.jalreza.stubs.StandInHost.await;
import static com.jalreza.stubs.StandInHost.html;
import static com.jalreza.stubs.StandInHost.shownActivity;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.jalreza.stubs.StandInAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RTBMediationAdapterTest {
	private StandInAdServer server;
	private Activity activity;
	private final StringBuilder said = new StringBuilder();
	private View received;

	@Before
	public void setUp() throws Exception {
		server = new StandInAdServer();
		activity = shownActivity(Activity.class, null);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/** Asks for a banner as the AdMob host does. */
	private void request(String serverParameter) {
		new RTBMediationAdapter().requestBannerAd(new CustomEventBannerListener() {
			public void onReceivedAd(View view) { received = view; said.append("received "); }
			public void onFailedToReceiveAd() { said.append("failed "); }
		}, activity, "label", serverParameter, new AdSize(), new MediationAdRequest(), null);
	}

	@Test
	public void showsAnRtbBannerForTheHostsMediaAndSpot() {
		server.answer("/rtb/", "<u>bid</u>");
		request("MED,12");
		await(() -> said.length() > 0);
		assertEquals("received ", said.toString());
		assertTrue(html(received).contains("<div><u>bid</u>"));
		assertTrue(server.requests("/rtb/").get(0).getPath().startsWith("/rtb/?app_id=MED&ad_space_no=12&"));
	}

	@Test
	public void failsAtOnceOnABadParameterAndLaterWithNoAd() {
		request("MED");
		request("MED,1,2");
		request("MED,x");
		assertEquals("failed failed failed ", said.toString());
		said.setLength(0);
		request("MED,1");
		await(() -> said.length() > 0);
		assertEquals("failed ", said.toString());
	}
}
