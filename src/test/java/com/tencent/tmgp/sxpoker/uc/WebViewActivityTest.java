/*
 * Opens WebViewActivity with a URL extra and checks its WebView wiring through ShadowWebView.
 * Links load in the same view, and the back key walks the history before closing. Downloads go to
 * an ACTION_VIEW intent, and updateURL and onClosePage act on the view.
 */
package com.tencent.tmgp.sxpoker.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
	private WebViewActivity page;
	private WebView webView;
	private ShadowWebView shadow;

	@Before
	public void open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("URL", "http://pages.test/news.html");
		page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		ViewGroup content = page.findViewById(android.R.id.content);
		// The WebView is taken as the first child of the content view's first child, so the test
		// follows that layout.
		webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		shadow = shadowOf(webView);
	}

	private void pressBack() {
		// Both halves of the key press are sent, as a real press would send them.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void linksStayInTheViewAndBackWalksTheHistoryThenLeaves() {
		assertEquals("http://pages.test/news.html", shadow.getLastLoadedUrl());
		// Returning true means the activity loads the link itself into the same view.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://pages.test/rules.html"));
		assertEquals("http://pages.test/rules.html", shadow.getLastLoadedUrl());
		// the history that a real WebView keeps of the two loads
		shadow.pushEntryToHistory("http://pages.test/news.html");
		shadow.pushEntryToHistory("http://pages.test/rules.html");
		// The first press, with history behind it, calls goBack once and leaves the page open.
		pressBack();
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(page.isFinishing());
		// The second press closes the activity.
		pressBack();
		assertTrue(page.isFinishing());
	}

	@Test
	public void downloadOpensAViewIntent() {
		shadow.getDownloadListener().onDownloadStart("http://pages.test/app.apk", "agent", "", "application/octet-stream", 10);
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://pages.test/app.apk", view.getDataString());
	}

	@Test
	public void updateUrlLoadsANewPageAndClosePageClearsAndCloses() {
		page.updateURL("http://pages.test/shop.html");
		assertEquals("http://pages.test/shop.html", shadow.getLastLoadedUrl());
		page.onClosePage();
		// Closing clears form data, history and cache before finishing.
		assertTrue(shadow.wasClearFormDataCalled() && shadow.wasClearHistoryCalled() && shadow.wasClearCacheCalled());
		assertTrue(page.isFinishing());
	}
}
