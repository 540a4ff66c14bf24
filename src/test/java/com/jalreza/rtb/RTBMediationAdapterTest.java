/*
 * Tests RTBMediationAdapter as the AdMob host drives it. The server parameter "media,spot" selects
 * the /rtb/ request, and a received ad arrives as a view. A malformed parameter fails at once,
 * while a valid one with no /rtb/ answer fails later. request records each callback in said and
 * the received view in received.
 */
package com.jalreza.rtb;

import static com.jalreza.stubs.StandInHost.await;
import static com.jalreza.stubs.StandInHost.html;
import static org.junit.Assert.*;

import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.jalreza.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RTBMediationAdapterTest extends StandInTest {
	private final StringBuilder said = new StringBuilder();
	private View received;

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
		// One part, three parts and a non-numeric spot each fail synchronously, since no wait
		// comes before this check.
		assertEquals("failed failed failed ", said.toString());
		said.setLength(0);
		// A well-formed parameter with no /rtb/ answer fails only after the request, so it needs
		// the wait.
		request("MED,1");
		await(() -> said.length() > 0);
		assertEquals("failed ", said.toString());
	}
}
