/*
 * Runs the SDK's main entry points under Robolectric against a local test ad server and prints
 * what each one shows. The four outputs are a banner declared as in a layout, the interstitial
 * dialog with its two embedded ads, a banner requested through the AdMob mediation plug-in, and
 * the impression report posted when the app ends. Each step registers the server's answers for the
 * request paths it will hit before the code that requests them runs. It then polls with await
 * until the asynchronous result appears. All steps share the one server and the one shown
 * activity.
 */
package com.jalreza.example;

import static com.jalreza.stubs.StandInHost.await;
import static com.jalreza.stubs.StandInHost.find;
import static com.jalreza.stubs.StandInHost.html;
import static com.jalreza.stubs.StandInHost.shownActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.jalreza.AdstirTerminate;
import com.jalreza.AdstirView;
import com.jalreza.icon.IconView;
import com.jalreza.interstitial.AdstirInterstitial;
import com.jalreza.interstitial.AdstirInterstitialActivity;
import com.jalreza.rtb.RTBMediationAdapter;
import com.jalreza.stubs.StandInAdServer;
import com.jalreza.webview.AdstirWebView;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/**
 * The README's example: the part of an app that embeds the SDK, with Robolectric as its Android
 * host and the stand-in ad server as its ad hosts. It prints what a user would see.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

	@Test
	public void run() throws Exception {
		// Try-with-resources closes the server even when a step throws, so one run's server cannot
		// outlive it.
		try (StandInAdServer server = new StandInAdServer()) {
			// What the ad hosts answer.
			server.answer("/sc/", "{\"width\":320,\"height\":50,\"data\":["
					+ "{\"id\":\"27\",\"priority\":\"1\",\"param\":{}},{\"id\":\"7\",\"priority\":\"2\",\"param\":{}}]}");
			// The network 7 ad server's /ad answer; AdServerView passes this JSON as the argument
			// of createAd in its script page.
			server.answer("/ad", "{\"image\":\"summer-sale.png\",\"link\":\"http://shop.example/\"}");
			// The interstitial settings: the webview and icon blocks name the media and spot that
			// the dialog's two ads request, and show holds the limit and rate that
			// showInterstitial checks.
			server.answer("/inter/", "{\"webview\":{\"media\":\"MEDIA-ID\",\"spot\":2,\"width\":300,\"height\":250},"
					+ "\"icon\":{\"media\":\"MEDIA-ID\",\"spot\":3},\"show\":{\"limit\":0,\"rate\":100}}");
			// The HTML that an AdstirWebView request receives; html() later shows it wrapped in a
			// div.
			server.answer("/webview/", "<a href=\"http://game.example/\">Play the new puzzle game</a>");
			// The icon strip that the dialog's IconView loads.
			server.answer("/adi2/", "<img src=\"app1.png\"><img src=\"app2.png\">");
			// Any plain answer lets the report post in step 4 complete.
			server.answer("/report/", "OK");

			// The host activity that the banner, the interstitial and the RTB request all use.
			Activity activity = shownActivity(Activity.class, null);

			// 1. A banner from a layout: <com.jalreza.AdstirView media="MEDIA-ID" spot="1"/>.
			// The RTB network (priority 1) has no ad yet, so the next network's ad is shown.
			XmlPullParser parser = Xml.newPullParser();
			// Attributes are read from the parser's current event, so next() must first move it
			// from the document start onto the element's start tag.
			parser.setInput(new StringReader("<com.jalreza.AdstirView media=\"MEDIA-ID\" spot=\"1\"/>"));
			parser.next();
			// The attribute-set constructor reads media and spot the same way layout inflation
			// would.
			final AdstirView banner = new AdstirView(activity, Xml.asAttributeSet(parser));
			// The banner starts fetching its network config and ad only once it is part of the
			// shown activity.
			activity.setContentView(banner);
			System.out.println("== AdstirView shows:\n" + await(() -> html(banner)));
			// Registered only after the banner has shown its fallback ad, so step 3's RTB request
			// does find an ad.
			server.answer("/rtb/", "<a href=\"http://travel.example/\">Cheap flights</a>");

			// 2. The interstitial: load its settings, then show its dialog.
			final StringBuilder said = new StringBuilder();
			// Media ID and spot number select the /inter/ settings that load() fetches.
			AdstirInterstitial interstitial = new AdstirInterstitial("MEDIA-ID", 1);
			interstitial.setDialogText("Thanks for playing!");
			interstitial.setNegativeButtonText("More games");
			// Each callback appends its own name to said, so the printout shows which callbacks
			// fired and in what order.
			interstitial.setListener(new AdstirInterstitial.AdstirInterstitialListener() {
				public void onReceiveSetting() { said.append("onReceiveSetting\n"); }
				public void onFailedToReceiveSetting() { said.append("onFailedToReceiveSetting\n"); }
			});
			interstitial.setDialoglistener(new AdstirInterstitial.AdstirInterstitialDialogListener() {
				public void onPositiveButtonClick() { said.append("onPositiveButtonClick\n"); }
				public void onNegativeButtonClick() { said.append("onNegativeButtonClick\n"); }
				public void onCancel() { said.append("onCancel\n"); }
			});
			// load() returns before the settings arrive; the listener fires later, which is why
			// the next line waits for said to be non-empty.
			interstitial.load();
			await(() -> said.length() > 0);
			System.out.print("== AdstirInterstitial listener: " + said);
			// Under Robolectric, starting an activity only records its intent, so the next
			// statement takes that intent from the shadow and creates the dialog activity from it.
			interstitial.showDialog(activity);
			final AdstirInterstitialActivity dialog = shownActivity(AdstirInterstitialActivity.class,
					shadowOf(activity).getNextStartedActivity());
			final ViewGroup content = dialog.findViewById(android.R.id.content);
			// Bracketed TextView texts in layout order, e.g. the dialog text and the button
			// labels.
			System.out.println("== The dialog's texts: " + texts(content));
			System.out.println("== The dialog's web ad:\n" + await(() -> html(find(content, AdstirWebView.class, null))));
			System.out.println("== The dialog's icon ad:\n" + await(() -> html(find(content, IconView.class, null))));
			// Cleared so the next print holds only the callbacks caused by the Close tap.
			said.setLength(0);
			// Close reports onPositiveButtonClick and finishes the dialog, as
			// AdstirInterstitialTest's ways-out test checks.
			find(content, TextView.class, "Close").performClick();
			System.out.print("== After a tap on Close: finishing=" + dialog.isFinishing() + ", dialog listener: " + said);

			// 3. The AdMob host asks the RTB plug-in for a banner.
			final AtomicReference<String> admob = new AtomicReference<String>();
			// Atomic holders carry the callback name and view out of the listener to the await
			// lambda, since the lambda can only capture effectively final variables.
			final AtomicReference<View> admobView = new AtomicReference<View>();
			// The server parameter "MEDIA-ID,3" is split into media ID and spot for the /rtb/
			// request; a malformed one fails at once.
			new RTBMediationAdapter().requestBannerAd(new CustomEventBannerListener() {
				public void onReceivedAd(View view) { admobView.set(view); admob.set("onReceivedAd"); }
				public void onFailedToReceiveAd() { admob.set("onFailedToReceiveAd"); }
			}, activity, "RTB", "MEDIA-ID,3", new AdSize(), new MediationAdRequest(), null);
			// Waits until one of the two callbacks has stored its name.
			System.out.println("== AdMob listener: " + await(admob::get));
			System.out.println("== The RTB banner:\n" + html(admobView.get()));

			// 4. The app ends: the counted impressions are reported.
			new AdstirTerminate(activity);
			// Yields null until the first /report/ request is recorded, so await keeps polling;
			// after that it returns that request's body as UTF-8 text.
			String report = await(() -> server.requests("/report/").isEmpty() ? null : server.requests("/report/").get(0).getBody().readUtf8());
			// The body is form-encoded, so decoding makes the JSON data field readable.
			System.out.println("== Report posted: " + URLDecoder.decode(report, "UTF-8"));
		}
	}

	/**
	 * Depth-first walk: a TextView yields its text in brackets, a ViewGroup concatenates its
	 * children's results in child order, and any other view yields an empty string.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return "[" + ((TextView) view).getText() + "]";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
