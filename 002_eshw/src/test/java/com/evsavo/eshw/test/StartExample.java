/*
 * Builds TestEshwController from the very intent MainActivity started, so the controller receives
 * whatever MainActivity put in it. The page is then checked through Robolectric shadows of the
 * root fragment's WebView. Three things are asserted: the test asset URL was loaded, the
 * navigation bar is visible, and the bridge singleton holds this fragment's web view. The
 * chrome-client line is printed but not asserted.
 */
package com.evsavo.eshw.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.evsavo.eshw.api.web.ESHWFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.dial.bridge.HybridBridgeApp;

/**
 * The start example: launches MainActivity as Android would, follows the intent it starts into
 * TestEshwController and prints what the page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void mainActivityOpensTheTestPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records the start rather than performing it, so the intent is taken off the
        // shadow's queue of started activities.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TestEshwController.class.getName(), started.getComponent().getClassName());

        // setup() drives the activity through create, start and resume, so the fragment has loaded
        // its page before the WebView is read below.
        TestEshwController controller = Robolectric.buildActivity(TestEshwController.class, started).setup().get();
        ESHWFragment fragment = (ESHWFragment) controller.getRootFragment();
        WebView webView = fragment.mWebView.getWebView();

        System.out.println("started:      " + started.getComponent().getClassName());
        System.out.println("page loaded:  " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("nav bar:      " + (fragment.mWebView.getWebView().isNavigationBarHidden() ? "hidden" : "shown"));
        System.out.println("JS bridge:    " + (shadowOf(webView).getWebChromeClient() != null ? "registered" : "missing"));

        assertEquals("file:///android_asset/test/test.html", shadowOf(webView).getLastLoadedUrl());
        assertFalse(fragment.mWebView.getWebView().isNavigationBarHidden());
        // This is an identity check: it passes only when the singleton registered this exact
        // fragment's web view, not an equal one.
        assertTrue(HybridBridgeApp.getSingletonInstance().getRegistWebView() == fragment.mWebView);
    }
}
