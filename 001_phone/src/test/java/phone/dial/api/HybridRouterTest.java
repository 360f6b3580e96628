package phone.dial.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

import com.evsavo.eshw.test.MainActivity;
import com.evsavo.eshw.test.TestEshwController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import phone.dial.HybridPage;
import phone.dial.api.annotation.DIALHybridControllerTag;
import phone.dial.api.annotation.DIALHybridControllerType;
import phone.dial.api.annotation.DIALRouterMethodTag;
import phone.dial.api.exception.DIALHybridProtocolException;
import stubs.ContactsProvider;

/**
 * The bridge and the router actions, as the page asks for them through prompt().
 */
@RunWith(RobolectricTestRunner.class)
public class HybridRouterTest {

    private HybridPage page;

    @Before
    public void openPage() {
        page = HybridPage.openMain();
    }

    @After
    public void closePage() {
        page.close();
    }

    /**
     * The callback id sits where a port would, so a non-numeric id makes the request malformed.
     */
    private static String request(String router, int callbackId, String json) {
        return "dialhybrid://" + router + ":" + callbackId + "/Action?" + json;
    }

    @Test
    public void bridgeRequestReachesTheRouterAndRepliesWithItsCallbackId() {
        // prompt returns true once the bridge claims the request; the reply loads only after the
        // positive button is tapped and the looper runs.
        assertTrue(page.prompt(request("ComponentRouter", 7, "{\"routerAction\":\"alertAction\",\"title\":\"T\",\"confirm\":\"OK\"}")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HybridPage.idle();
        assertEquals("javascript:nativeCallback(\"7\",'{\"clickBtn\":0}')", page.lastUrl());
    }

    @Test
    public void otherPromptsAndUnknownKeywordsAreLeftAlone() {
        String before = page.lastUrl();
        // A prompt that is not a bridge URL is not claimed, while bridge URLs are claimed even
        // when nothing answers them.
        assertFalse(page.prompt("what is your name?"));
        assertTrue(page.prompt(request("ComponentRouter", 1, "{\"routerAction\":\"noSuchAction\"}")));
        assertTrue(page.prompt(request("NoSuchRouter", 2, "{\"routerAction\":\"appInfoAction\"}")));
        // a keyword of another router's chain is not answered either
        assertTrue(page.prompt(request("NetWorkRouter", 3, "{\"routerAction\":\"appInfoAction\"}")));
        assertEquals(before, page.lastUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test(expected = DIALHybridProtocolException.class)
    public void malformedBridgeRequestIsAProtocolError() {
        // The non-numeric port surfaces from prompt as DIALHybridProtocolException.
        page.prompt("dialhybrid://ComponentRouter:x7/Action?{}");
    }

    @Test
    public void callbackIdTravelsAsThePortAndTheQueryIsTheRequest() {
        // The JSON may itself hold a slash and a question mark and is still read whole; the reply
        // carries id 42.
        page.prompt("dialhybrid://LocalRouter:42/Action?{\"routerAction\":\"appInfoAction\",\"url\":\"a/b?c=d\"}");
        assertTrue(page.lastUrl().startsWith("javascript:nativeCallback(\"42\",'{\"appName\""));
    }

    @Test
    public void alertShowsTitleMessageAndButtonsAndRepliesTheButton() {
        page.prompt(request("ComponentRouter", 3,
                "{\"routerAction\":\"alertAction\",\"title\":\"Title\",\"message\":\"Sure?\",\"confirm\":\"Yes\",\"cancel\":\"No\"}"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Sure?", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button replies clickBtn 1.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        HybridPage.idle();
        assertEquals("javascript:nativeCallback(\"3\",'{\"clickBtn\":1}')", page.lastUrl());
    }

    @Test
    public void appInfoRepliesLabelVersionAndPackage() {
        page.prompt(request("LocalRouter", 4, "{\"routerAction\":\"appInfoAction\"}"));
        // The reply lists the app label, version code and package name, in that key order.
        assertEquals("javascript:nativeCallback(\"4\",'{\"appName\":\"ESHW\",\"versionCode\":1,\"packageName\":\"com.evsavo.eshw\"}')",
                page.lastUrl());
    }

    @Test
    public void contactsReplyNamesPhonesAndEmails() {
        // The provider is filled and then registered under the contacts authority, so the query
        // sees exactly these two contacts; a contact with no phones or emails still gets empty
        // arrays.
        ContactsProvider.clear();
        ContactsProvider.addContact("Ann", Arrays.asList("111", "222"), Collections.singletonList("ann@example.com"));
        ContactsProvider.addContact("Bob", Collections.<String>emptyList(), Collections.<String>emptyList());
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);

        page.prompt(request("LocalRouter", 5, "{\"routerAction\":\"contactAction\"}"));
        // The reply is not loaded by the time prompt returns, so the test polls until a
        // nativeCallback with id 5 appears.
        HybridPage.waitFor(() -> page.lastUrl().startsWith("javascript:nativeCallback(\"5\""));
        assertEquals("javascript:nativeCallback(\"5\",'{\"contact\":[{\"name\":\"Ann\",\"phone\":[\"111\",\"222\"],"
                + "\"email\":[\"ann@example.com\"]},{\"name\":\"Bob\",\"phone\":[],\"email\":[]}]}')", page.lastUrl());
    }

    @Test
    public void browserOpensAWellFormedUrlOnly() {
        page.prompt(request("NetWorkRouter", 6, "{\"routerAction\":\"browserAction\",\"url\":\"https://www.example.com/x\"}"));
        Intent view = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/x", view.getDataString());

        // A string that is not a URL starts no activity.
        page.prompt(request("NetWorkRouter", 7, "{\"routerAction\":\"browserAction\",\"url\":\"no url\"}"));
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    @Test
    public void hybridUrlOpensTheBaseControllerWithItsJsFunction() {
        // A hybrid: URL with no hybridClass resolves to the base controller action, and params are
        // formatted into the call to jsFunc.
        page.prompt(request("ComponentRouter", 8,
                "{\"routerAction\":\"hybridControllerAction\",\"url\":\"hybrid:test/test.html\",\"jsFunc\":\"f\",\"params\":[\"a\",\"b\"]}"));
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("phone.dial.activity.BASE_HYBRID_CONTROLLER", intent.getAction());
        assertEquals("javascript:f(\"a\",\"b\")", intent.getStringExtra(DIALIntent.JS_FUNC_EXTRA));

        // Opening the started intent shows the asset page, with the nav bar visible by default.
        HybridPage next = HybridPage.open(intent);
        assertEquals(DIALHybridController.class, next.activity.getClass());
        assertEquals("file:///android_asset/test/test.html", next.lastUrl());
        assertEquals(android.view.View.VISIBLE, next.fragment.mNavBarView.getVisibility());
        next.close();
    }

    @Test
    public void hybridClassOpensThatControllerWithItsNavBarHidden() {
        // hybridClass names the controller class with slashes, and navHidden 1 hides its nav bar.
        page.prompt(request("ComponentRouter", 9, "{\"routerAction\":\"hybridControllerAction\",\"url\":\"http://example.com/p.html\","
                + "\"hybridClass\":\"com/evsavo/eshw/test/TestEshwController\",\"navHidden\":1}"));
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(TestEshwController.class.getName(), intent.getComponent().getClassName());

        HybridPage next = HybridPage.open(intent);
        assertEquals("http://example.com/p.html", next.lastUrl());
        assertEquals(android.view.View.GONE, next.fragment.mNavBarView.getVisibility());
        assertTrue(next.webView.isNavigationBarHidden());
        next.close();
    }

    @Test
    public void popClosesThePageAndTellsIt() {
        // pop finishes the activity and loads the view-disappear callback into the page.
        page.prompt(request("ComponentRouter", 10, "{\"routerAction\":\"hybridControllerAction\",\"pop\":1}"));
        assertTrue(page.activity.isFinishing());
        assertEquals("javascript:nativeViewDisAppearCallback()", page.lastUrl());
    }

    @Test
    public void nativeUrlOpensThatActivityWithTheParamsAsExtras() {
        // A native: URL names an activity class with slashes, and each object in params becomes
        // string extras on its intent.
        page.prompt(request("ComponentRouter", 11, "{\"routerAction\":\"hybridControllerAction\","
                + "\"url\":\"native:com/evsavo/eshw/test/MainActivity\",\"params\":[{\"user\":\"ann\"},{\"id\":\"3\"}]}"));
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ann", intent.getStringExtra("user"));
        assertEquals("3", intent.getStringExtra("id"));
    }

    @Test
    public void controllerWithoutUrlOpensNothing() {
        // Without a URL nothing starts, even when jsFunc is given.
        page.prompt(request("ComponentRouter", 12, "{\"routerAction\":\"hybridControllerAction\",\"jsFunc\":\"f\"}"));
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    /**
     * A custom fragment whose private method is tagged with a router and method name; a request
     * naming both reaches that method, which echoes the request JSON back.
     */
    @DIALHybridControllerTag(type = DIALHybridControllerType.CUSTOM)
    public static class PrivateRouterFragment extends DIALHybridFragment {
        @DIALRouterMethodTag(routerName = "EchoRouter", methodName = "Echo")
        private void echo(String requestJson, DIALBridgeCallback bridgeCallback) {
            bridgeCallback.callback(requestJson);
        }
    }

    @Test
    public void aPrivateRouterMethodIsCalledAsTheUsageNotesRecommend() {
        PrivateRouterFragment fragment = new PrivateRouterFragment();
        page.activity.setCustomFragment(fragment);
        HybridPage.idle();
        android.webkit.WebView webView = fragment.mWebView.getWebView();
        // /Action is replaced by /Echo so that the path names the tagged method.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", request("EchoRouter", 13, "{\"a\":1}").replace("/Action", "/Echo"), "",
                new android.webkit.JsPromptResult(r -> { }));
        assertEquals("javascript:nativeCallback(\"13\",'{\"a\":1}')", shadowOf(webView).getLastLoadedUrl());
    }
}
