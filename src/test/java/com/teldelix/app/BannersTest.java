/*
 * Checks under Robolectric that the portal's banners reach the screens. It covers the footer
 * banner URL on the home form, the results list and the details page, and the interstitial
 * activity started at launch with the server's HTML and its two ways of closing. It also checks
 * that nothing shows when PortalServer has no banner. Each test drives the activity through the
 * AppTestCase helpers, then reads back what the shadowed WebViews were last asked to load.
 */
package com.teldelix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.teldelix.stubs.PortalServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BannersTest extends AppTestCase {

	/**
	 * Reads the URL the shadow WebView last received through loadUrl; it is null when none was
	 * loaded, which the no-banner test relies on.
	 */
	private String loaded(int webView) {
		return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void footerBannerShowsOnTheHomeFormTheResultsAndTheDetails() {
		startHome();
		// The expected URL is built from the helper's footer tag, so the same string is checked on
		// all three screens.
		String banner = "http://www.newhomes-portal.example/iphone/ad.gen.php?t="
				+ activity.mTulnHelpers.banner_footer_md5_tag + "&mod=app";
		waitFor(() -> visible(R.id.form_banner_wv));
		assertEquals(banner, loaded(R.id.form_banner_wv));

		click(R.id.bt_investir);
		((Spinner) activity.findViewById(R.id.spinnerTypeInvest)).setSelection(2);
		// Running pending main-looper work lets the spinner's selection reach its listener before
		// the search starts.
		shadowOf(Looper.getMainLooper()).idle();
		click(R.id.form_button_rechercher);
		waitFor(() -> visible(R.id.list_resultats) && visible(R.id.form_banner_wv));
		assertEquals(banner, loaded(R.id.form_banner_wv));

		// the first result's details
		ListView list = (ListView) activity.findViewById(R.id.list_resultats);
		list.getChildAt(0).performClick();
		waitFor(() -> visible(R.id.detail_banner_wv));
		assertEquals(banner, loaded(R.id.detail_banner_wv));
	}

	@Test
	public void interstitialOpensAtStartWithTheServerBannerAndClosesOnItsButton() {
		startHome();
		// The interstitial is started only once the server answers, so the test waits for the
		// intent rather than reading it at once.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(interstitielActivity.class.getName(), shown.getComponent().getClassName());
		String html = shown.getStringExtra("datas");
		assertTrue(html.contains("<h2>Salon du logement neuf</h2>"));
		// setup() runs create, start and resume, so the WebView has loaded the extra's HTML before
		// it is read.
		interstitielActivity ad = Robolectric.buildActivity(interstitielActivity.class, shown).setup().get();
		assertEquals(html, shadowOf((WebView) ad.findViewById(R.id.interstitiel)).getLastLoadData().data);
		ad.findViewById(R.id.interstitiel_closer_bt).performClick();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void interstitialClosesByItselfAfterSixSeconds() {
		Intent shown = new Intent(RuntimeEnvironment.getApplication(), interstitielActivity.class).putExtra("datas", "<p>Salon</p>");
		interstitielActivity ad = Robolectric.buildActivity(interstitielActivity.class, shown).create().get();
		// 5999 ms leaves the activity open and one more millisecond finishes it, which pins the
		// timeout to exactly 6000 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5999));
		assertFalse(ad.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void noBannerShowsWhenTheServerHasNone() {
		// A helper built on the application context gives the tags the activity uses, so both
		// banners can be removed before the app starts.
		TulnHelpers tags = new TulnHelpers(RuntimeEnvironment.getApplication(), null);
		PortalServer.removeBanner(tags.banner_footer_md5_tag);
		PortalServer.removeBanner(tags.banner_interstitiel_md5_tag);
		startHome();
		// the home tracker is asked for after both banners, and answered after them
		waitFor(() -> visible(R.id.tracker_nouveaux_p_layout));
		// Two hits on the ad endpoint show that both banners were still asked for and that only
		// their display is skipped.
		assertEquals(2, PortalServer.hits("/iphone/ad.gen.php"));
		assertFalse(visible(R.id.form_banner_container));
		assertNull(loaded(R.id.form_banner_wv));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
