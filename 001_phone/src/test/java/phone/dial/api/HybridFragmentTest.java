/*
 * Drives a hybrid page's fragment the way its controller and user would, and reads each outcome
 * from the javascript: URLs the web view loads, since every reply to the page is a nativeCallback
 * or a lifecycle call loaded into it. Most pages come from HybridPage.openMain, which opens the
 * asset test page, and are closed after each test. Touch input is synthesised for pull refresh.
 * Where no API exposes them, private fields of the pull view and the bridge app are read or set
 * through reflection.
 */
package phone.dial.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsavo.eshw.api.web.ESHWFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import phone.dial.HybridPage;
import phone.dial.api.inter.DIALHybridControllerResult;
import phone.dial.api.inter.DIALWebViewClientObserver;
import phone.dial.bridge.HybridBridgeApp;
import phone.dial.router.action.AlertRouterAction;
import phone.dial.view.pullrefresh.PullRefreshBase;

/**
 * The fragment API a page's controller uses: nav bar, pull refresh, page life, results, release and tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridFragmentTest {

    /**
     * Pages opened through openMain, closed after each test so no activity outlives it.
     */
    private final List<HybridPage> pages = new ArrayList<HybridPage>();

    @After
    public void closePages() {
        for (HybridPage page : pages) {
            page.close();
        }
    }

    private HybridPage openMain() {
        HybridPage page = HybridPage.openMain();
        pages.add(page);
        return page;
    }

    /**
     * Replies through this callback load as nativeCallback carrying the given id.
     */
    private static DIALBridgeCallback callback(HybridPage page, String id) {
        return new DIALBridgeCallback(page.webView, id);
    }

    @Test
    public void navBarShowsItsTextsAndRepliesTheTappedButton() {
        HybridPage page = openMain();
        DIALHybridFragment fragment = page.fragment;
        fragment.hiddenNavBar();
        assertEquals(View.GONE, fragment.mNavBarView.getVisibility());
        assertTrue(page.webView.isNavigationBarHidden());

        // setNavBar shows the bar again and clears the web view's hidden flag; id 9 comes back in
        // each tap reply.
        fragment.setNavBar("Title", "Back", "More", callback(page, "9"));
        assertEquals(View.VISIBLE, fragment.mNavBarView.getVisibility());
        assertFalse(page.webView.isNavigationBarHidden());
        assertEquals("Title", fragment.mNavBarTitle.getText().toString());
        assertEquals("Back", fragment.mNavBarLeftBtn.getText().toString());
        assertEquals("More", fragment.mNavBarRightBtn.getText().toString());

        // The left button replies clickBtn 0 and the right button clickBtn 1.
        fragment.mNavBarLeftBtn.performClick();
        assertEquals("javascript:nativeCallback(\"9\",'{\"clickBtn\":0}')", page.lastUrl());
        fragment.mNavBarRightBtn.performClick();
        assertEquals("javascript:nativeCallback(\"9\",'{\"clickBtn\":1}')", page.lastUrl());
    }

    /**
     * Sends a down, four equal moves and an up at x 10. For a pull from 20 to 300, the moves land
     * at 90, 160, 230 and 300.
     */
    private static void pull(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * step / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 5, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void pullDownPastTheThresholdRepliesOnceUntilComplete() {
        HybridPage page = openMain();
        DIALWebView pullView = page.fragment.mWebView;
        pull(pullView, 20, 300);
        assertEquals("pull refresh is off until the page asks for it", "file:///android_asset/test/test.html", page.lastUrl());

        page.fragment.setPullRefresh(PullRefreshBase.MODE_PULL_DOWN_TO_REFRESH, callback(page, "5"));
        // A 20-point drag falls short of refreshing, while the 280-point drag below replies.
        pull(pullView, 20, 40);
        assertEquals("a short pull does not refresh", "file:///android_asset/test/test.html", page.lastUrl());
        pull(pullView, 20, 300);
        assertEquals("javascript:nativeCallback(\"5\",'{\"dirction\":1}')", page.lastUrl());

        // Counting loads, rather than reading the last URL, shows that nothing at all is loaded
        // while a refresh is running; setRefreshComplete lets the next pull reply again.
        int loads = page.loadedUrls().size();
        pull(pullView, 20, 300);
        assertEquals("no second refresh while refreshing", loads, page.loadedUrls().size());
        page.fragment.setRefreshComplete();
        pull(pullView, 20, 300);
        assertEquals(loads + 1, page.loadedUrls().size());
    }

    @Test
    public void pullUpRefreshesAtTheBottomUnlessThereIsNoMoreData() {
        HybridPage page = openMain();
        DIALWebView pullView = page.fragment.mWebView;
        // MODE_BOTH allows both directions, but pull-up replies only when the view is at its
        // bottom.
        page.fragment.setPullRefresh(PullRefreshBase.MODE_BOTH, callback(page, "6"));
        pull(pullView, 300, 20);
        assertEquals("the page is not scrolled to its end", "file:///android_asset/test/test.html", page.lastUrl());

        // isTop and isBottom are set through reflection to stand for a page scrolled to its end.
        ReflectionHelpers.setField(pullView, "isTop", false);
        ReflectionHelpers.setField(pullView, "isBottom", true);
        // No-more-data turns pull-up off, and pull-down is off as well because isTop is now false.
        page.fragment.setPullRefreshNoData(true);
        pull(pullView, 300, 20);
        pull(pullView, 20, 300);
        assertEquals("no data: no pull-up refresh; not at the top: no pull-down", "file:///android_asset/test/test.html", page.lastUrl());

        // Clearing no-more-data lets the same pull-up reply with direction 2.
        page.fragment.setPullRefreshNoData(false);
        pull(pullView, 300, 20);
        assertEquals("javascript:nativeCallback(\"6\",'{\"dirction\":2}')", page.lastUrl());
    }

    @Test
    public void finishedPageCallsAppearThenItsJsFunctionAndResumeCallsViewAppear() {
        // The intent carries function f with two arguments, which should run only after the page
        // finishes.
        HybridPage page = HybridPage.open(new DIALIntent("hybrid:test/test.html", "f", "a", "b"));
        pages.add(page);
        assertFalse(page.webView.isLoadComplete());
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // Page events are fed to the client by hand, as the engine would send them.
        client.onPageStarted(page.webView, page.lastUrl(), null);
        client.onPageFinished(page.webView, page.lastUrl());
        List<String> urls = page.loadedUrls();
        // On finish the fragment loads the appear callback first and the intent's function last,
        // and only then is the load marked complete.
        assertEquals("javascript:nativeWebViewAppearCallback()", urls.get(urls.size() - 2));
        assertEquals("javascript:f(\"a\",\"b\")", urls.get(urls.size() - 1));
        assertTrue(page.webView.isLoadComplete());

        // Pausing and resuming loads the view-appear callback.
        page.controller.pause().resume();
        assertEquals("javascript:nativeViewAppearCallback()", page.lastUrl());
    }

    @Test
    public void linksLoadInThePageAndTelLinksOpenTheDialer() {
        HybridPage page = openMain();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        String before = page.lastUrl();
        // A tel link is claimed and starts a dial activity without loading anything, while an http
        // link is claimed and loaded into the same web view.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "tel:10086"));
        Intent dial = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertEquals(before, page.lastUrl());
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "http://example.com/next.html"));
        assertEquals("http://example.com/next.html", page.lastUrl());
    }

    @Test
    public void webViewClientObserverHearsStartFinishAndError() {
        HybridPage page = openMain();
        final List<String> heard = new ArrayList<String>();
        // The observer hears start, finish and error in the order the client receives them;
        // load-complete is false between start and finish.
        page.fragment.setWebViewClientObserver(new DIALWebViewClientObserver() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                heard.add("start " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                heard.add("finish " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                heard.add("error " + errorCode + " " + failingUrl);
            }
        });
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        client.onPageStarted(page.webView, "file:///a.html", null);
        assertFalse(page.webView.isLoadComplete());
        client.onPageFinished(page.webView, "file:///a.html");
        client.onReceivedError(page.webView, -2, "lookup", "http://x.example/");
        assertEquals("[start file:///a.html, finish file:///a.html, error -2 http://x.example/]", heard.toString());
    }

    @Test
    public void activityResultReachesTheControllerResult() {
        HybridPage page = openMain();
        final List<String> results = new ArrayList<String>();
        page.fragment.setHybridControllerResult(new DIALHybridControllerResult() {
            @Override
            public void onHybridControllerResult(int requestCode, int resultCode, Intent data) {
                results.add(requestCode + " " + resultCode + " " + data.getStringExtra("answer"));
            }
        });
        Intent request = new DIALIntent("hybrid:test/test.html");
        // The request goes out through the fragment and the result comes back through the
        // activity; request code 5 and RESULT_OK, which is -1, reach the controller result along
        // with the data intent.
        page.fragment.startActivityForResult(request, 5);
        shadowOf(page.activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("answer", "yes"));
        assertEquals("[5 -1 yes]", results.toString());
    }

    @Test
    public void routerActionsAreReleasedWhenTheFragmentIsDestroyed() {
        // Not added to pages, because this test closes the page itself.
        HybridPage page = HybridPage.openMain();
        // An alert left unanswered keeps one entry in AlertRouterAction's static map; destroying
        // the fragment must empty it.
        page.prompt("dialhybrid://ComponentRouter:1/Action?{\"routerAction\":\"alertAction\",\"title\":\"T\",\"confirm\":\"OK\"}");
        Map<String, ?> pending = ReflectionHelpers.getStaticField(AlertRouterAction.class, "actionMap");
        assertEquals(1, pending.size());
        page.close();
        assertTrue(pending.isEmpty());
    }

    @Test
    public void tabFragmentsShareOneStackEntryAndTheCurrentTabGetsRequests() {
        HybridPage page = openMain();
        // The bridge app's fragment stack is read through reflection; two fragments built with the
        // same second argument are expected to add only one entry between them.
        Stack<?> stack = ReflectionHelpers.getField(HybridBridgeApp.getSingletonInstance(), "mHybridFragmentStack");
        int before = stack.size();

        ESHWFragment first = new ESHWFragment("hybrid:test/test.html", "tabs");
        ESHWFragment second = new ESHWFragment("hybrid:test/test.html", "tabs");
        // Both go into the container id that holds the controller's root fragment.
        page.activity.getSupportFragmentManager().beginTransaction().add(88888888, first).add(88888888, second).commit();
        HybridPage.idle();
        assertEquals(before + 1, stack.size());

        // Hiding second, then hiding and showing first, leaves first as the web view the bridge
        // registers for requests.
        page.activity.getSupportFragmentManager().beginTransaction().hide(second).commit();
        HybridPage.idle();
        page.activity.getSupportFragmentManager().beginTransaction().hide(first).commit();
        page.activity.getSupportFragmentManager().beginTransaction().show(first).commit();
        HybridPage.idle();
        assertSame(first.mWebView, HybridBridgeApp.getSingletonInstance().getRegistWebView());
        assertEquals(before + 1, stack.size());

        WebView firstWebView = first.mWebView.getWebView();
        String secondUrl = shadowOf(second.mWebView.getWebView()).getLastLoadedUrl();
        // A request from first's web view is answered there with id 2, while second's web view
        // loads nothing new.
        shadowOf(firstWebView).getWebChromeClient().onJsPrompt(firstWebView, "", "dialhybrid://LocalRouter:2/Action?{\"routerAction\":\"appInfoAction\"}", "",
                new android.webkit.JsPromptResult(r -> { }));
        assertTrue(shadowOf(firstWebView).getLastLoadedUrl().startsWith("javascript:nativeCallback(\"2\""));
        assertEquals(secondUrl, shadowOf(second.mWebView.getWebView()).getLastLoadedUrl());

        // Removing both tabs drops their shared entry.
        page.activity.getSupportFragmentManager().beginTransaction().remove(first).remove(second).commit();
        HybridPage.idle();
        assertEquals(before, stack.size());
    }

    @Test
    public void recreatedControllerKeepsItsOneRestoredFragment() {
        HybridPage page = openMain();
        // recreate destroys and rebuilds the activity; the restored fragment must be reused as the
        // root rather than joined by a second copy, so the container holds exactly one child.
        page.controller.recreate();
        DIALHybridController recreated = (DIALHybridController) page.controller.get();
        assertEquals(1, ((android.view.ViewGroup) recreated.findViewById(88888888)).getChildCount());
        assertSame(recreated.getSupportFragmentManager().findFragmentById(88888888), recreated.getRootFragment());
        assertTrue(recreated.getRootFragment().isAdded());
    }
}
