package phone.dial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.evsavo.eshw.test.MainActivity;
import com.evsavo.zippackage.L2CacheWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.util.List;
import java.util.concurrent.Callable;

import phone.dial.api.DIALHybridController;
import phone.dial.api.DIALHybridFragment;

/**
 * A hybrid page as the app opens it, driven as its user and the web engine would.
 */
public class HybridPage {

    public final ActivityController<? extends Activity> controller;
    public final DIALHybridController activity;
    public final DIALHybridFragment fragment;
    public final L2CacheWebView webView;

    private HybridPage(ActivityController<? extends Activity> controller) {
        this.controller = controller;
        this.activity = (DIALHybridController) controller.get();
        this.fragment = activity.getRootFragment();
        this.webView = fragment.mWebView.getWebView();
    }

    /** Starts the launcher, MainActivity, and opens the page it starts. */
    public static HybridPage openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the activity that the intent resolves to, as Android would. */
    @SuppressWarnings("unchecked")
    public static HybridPage open(Intent intent) {
        try {
            String className = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(className);
            return new HybridPage(Robolectric.buildActivity(activityClass, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page calls prompt(message); returns whether the bridge took it. */
    public boolean prompt(String message) {
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        boolean handled = shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, "", result);
        idle();
        return handled;
    }

    public List<String> loadedUrls() {
        return ((RecordingShadowWebView) Shadow.extract(webView)).loadedUrls;
    }

    public String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    public void close() {
        controller.pause().stop().destroy();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work may feed it), at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        waitFor(condition, HybridPage::idle);
    }

    /** Takes the step between checks until the condition holds, at most 10 s. */
    public static void waitFor(Callable<Boolean> condition, Runnable step) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(10);
                step.run();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
