package phone.dial;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Records every URL a web view loads; getUrl answers the page's URL as a device does (a javascript: call
 * runs in the page and leaves it).
 */
@Implements(WebView.class)
public class RecordingShadowWebView extends ShadowWebView {

    public final List<String> loadedUrls = new ArrayList<String>();
    private String pageUrl;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadedUrls.add(url);
        if (url != null && !url.startsWith("javascript:")) {
            pageUrl = url;
        }
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected String getUrl() {
        return pageUrl;
    }
}
