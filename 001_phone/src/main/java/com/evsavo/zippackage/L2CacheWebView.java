/*
 * WebView subclass that keeps a second-level cache in memory. A static LRUWebCache shared by every
 * instance maps URLs to LRUWebViewModel entries, each holding a WebView plus the bytes of the
 * files it loaded. getCacheWebView returns the cached view on a hit, or else a fresh view that
 * gets an empty model when the URL is eligible. While pages load, pageLoadFile stores each local
 * file's bytes and adds its size to the model, and pageLoadUrl serves them back by key.
 * onFlushCache puts the model into the shared cache under the current URL.
 */
package com.evsavo.zippackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evsavo.zippackage.file.cache.LRUWebCache;
import com.evsavo.zippackage.file.cache.LRUWebViewModel;
import com.evsavo.zippackage.protocol.ProtocolConfig;
import com.evsavo.zippackage.protocol.UrlProtocolBuilder;
import com.evsavo.zippackage.protocol.model.UrlProtocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class L2CacheWebView extends CacheWebView {

    /**
     * Static, so every instance in the process shares one cache.
     */
    private static LRUWebCache webViewLRUCache = new LRUWebCache();
    /**
     * Null unless this view was set up for second-level caching by getCacheWebView.
     */
    private LRUWebViewModel webViewCache;
    private ViewGroup parentView;
    /**
     * True only when getCacheWebView accepted the URL; every caching path below checks it first.
     */
    private boolean isL2Cache;
    private Context mContext;

    public L2CacheWebView(Context context) {
        super(context);
        mContext = context;
    }

    public L2CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public L2CacheWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * 功 能：获取缓存
     */
    public L2CacheWebView getCacheWebView(String url) {
        // A fresh view is the default result and is replaced only on a cache hit.
        L2CacheWebView webView = new L2CacheWebView(mContext);
        boolean isL2Cache = false;
        if (ProtocolConfig.CACHE_ON) {
            UrlProtocol urlProtocol = UrlProtocolBuilder.getUrlProtocol(url);
            // The URL must both parse into a protocol and pass l2CacheUrlCheck to be eligible.
            if (urlProtocol != null && UrlProtocolBuilder.l2CacheUrlCheck(url)) {
                if (url != null) {
                    isL2Cache = true;
                    // The lookup key is getCacheUrl(urlProtocol), while onFlushCache stores under
                    // getUrl(); a hit requires the two strings to be equal.
                    webViewCache = webViewLRUCache
                            .get(UrlProtocolBuilder.getCacheUrl(urlProtocol));
                    if (webViewCache != null) {
                        // On a hit the cached WebView object itself is returned, together with its
                        // model.
                        webView = webViewCache.getWebView();
                        webView.webViewCache = this.webViewCache;
                        webView.isL2Cache = isL2Cache;
                        return webView;
                    }
                }
            }
            webView.isL2Cache = isL2Cache;
            if (isL2Cache) {
                // New model with no cache URL, this view, an empty data map and a size of 0.
                webView.webViewCache = new LRUWebViewModel(null, webView,
                        new HashMap<String, byte[]>(), 0L);
            }
        }
        return webView;
    }

    /**
     * 功 能：把webview加入缓存
     */
    public void onFlushCache() {
        if (isL2Cache) {
            resetFrame = true;
            // Scrolled to the top so that a reused view starts at the top of the page.
            webViewCache.getWebView().scrollTo(0, 0);
            webViewCache.setCacheUrl(getUrl());
            // Stored under the URL currently shown, which is also recorded in the model as its
            // cache URL.
            webViewLRUCache.put(this.getUrl(), webViewCache);
        }
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    protected void pageStartLoad(WebView view, String url,
                                 Bitmap favicon) {
        super.pageStartLoad(view, url, favicon);
    }

    @Override
    protected void pageLoadFinished(WebView view, String url) {
        super.pageLoadFinished(view, url);
    }

    @Override
    protected void pageLoadFile(WebView view, File file)
            throws FileNotFoundException, IOException {
        super.pageLoadFile(view, file);
        // The whole file is held in memory, keyed by its absolute path, and the size is a running
        // sum. For example, files of 10240 and 5120 bytes give a cache size of 15360.
        if (isL2Cache) {
            InputStream localWebCacheIns = new FileInputStream(file);
            byte[] cacheFileByte = new byte[localWebCacheIns.available()];
            localWebCacheIns.read(cacheFileByte);
            webViewCache.setCacheSize(webViewCache.getCacheSize()
                    + cacheFileByte.length);
            webViewCache.getCacheData().put(file.getAbsolutePath(),
                    cacheFileByte);
            localWebCacheIns.close();
        }
    }

    @Override
    protected byte[] pageLoadUrl(WebView view, String url) {
        // Linear scan for a key equal to url. Because keys are absolute file paths, a match needs
        // url to equal such a path string. The result is null when the view is not cached, the map
        // is empty, or nothing matches.
        if (isL2Cache) {
            Map<String, byte[]> dataMap = webViewCache.getCacheData();
            if (dataMap != null && dataMap.size() > 0) {
                Iterator<Map.Entry<String, byte[]>> dataMapIterator = dataMap
                        .entrySet().iterator();
                while (dataMapIterator.hasNext()) {
                    Map.Entry<String, byte[]> entry = dataMapIterator.next();
                    if (entry.getKey().equals(url)) {
                        return entry.getValue();
                    }
                }
            }
        }
        return null;
    }
}
