/*
 * Checks DIALIntent's two jobs. It formats a JS function name and its arguments into a javascript:
 * URL, and it turns a hybrid: or an http URL into an intent that carries the page URL and the
 * formatted function as extras.
 */
package phone.dial.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evsavo.eshw.test.TestEshwController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.dial.api.exception.DIALNullUrlException;

@RunWith(RobolectricTestRunner.class)
public class DIALIntentTest {

    @Test
    public void jsFunctionIsWrittenAsAJavascriptCall() {
        assertEquals("javascript:f()", DIALIntent.formatJsFunc("f"));
        assertEquals("javascript:f(\"a\")", DIALIntent.formatJsFunc("f", "a"));
        assertEquals("javascript:f(\"a\",\"b\",\"c\")", DIALIntent.formatJsFunc("f", "a", "b", "c"));
        // Arguments are escaped as JSON strings: a quote gains a backslash, a backslash is
        // doubled, and a newline becomes backslash-n.
        assertEquals("javascript:f(\"say \\\"hi\\\"\",\"C:\\\\x\\nend\")", DIALIntent.formatJsFunc("f", "say \"hi\"", "C:\\x\nend"));
    }

    @Test
    public void localUrlsPointIntoTheAssetsAndHttpUrlsStay() {
        // A hybrid: prefix maps into the asset folder and the base controller action; with no
        // function given, the JS extra stays null.
        DIALIntent local = new DIALIntent("hybrid:test/test.html");
        assertEquals("phone.dial.activity.BASE_HYBRID_CONTROLLER", local.getAction());
        assertEquals("file:///android_asset/test/test.html", local.getStringExtra(DIALIntent.HTML_URL_EXTRA));
        assertNull(local.getStringExtra(DIALIntent.JS_FUNC_EXTRA));

        DIALIntent remote = new DIALIntent(RuntimeEnvironment.getApplication(), TestEshwController.class, "https://example.com/p", "f", "x");
        assertEquals(TestEshwController.class.getName(), remote.getComponent().getClassName());
        assertEquals("https://example.com/p", remote.getStringExtra(DIALIntent.HTML_URL_EXTRA));
        assertEquals("javascript:f(\"x\")", remote.getStringExtra(DIALIntent.JS_FUNC_EXTRA));
    }

    @Test(expected = DIALNullUrlException.class)
    public void aNullUrlIsRefused() {
        new DIALIntent(null);
    }
}
