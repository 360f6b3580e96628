/*
 * Serves offline pages to a WebView from the local cache folder. When caching is on, loadUrl
 * rewrites a known module's cache-page URL to its cache address. The inner client then intercepts
 * each request and maps it to a file under the cache folder. It answers with bytes a subclass
 * supplies through pageLoadUrl or with the file itself, and returns null to fall back to the
 * network. The caller's client is kept aside so interception stays in place, while page events and
 * navigation decisions are forwarded to it.
 */
package com.evsavo.zippackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsavo.zippackage.file.FileManager;
import com.evsavo.zippackage.protocol.ProtocolConfig;
import com.evsavo.zippackage.protocol.UrlProtocolBuilder;
import com.evsavo.zippackage.protocol.model.UrlProtocol;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 类名: CacheWebView 描述: 从本地缓存目录加载离线网页的WebView
 */
public class CacheWebView extends WebView {

    protected boolean resetFrame; // 是否需要重置页面
    private boolean loadComplete; // 是否载入完成
    private boolean navigationBarHidden; // 导航栏是否隐藏
    /**
     * Holds the caller's client. The client actually installed on the WebView is always the
     * private CacheWebViewClient, because the setWebViewClient override below never reaches super.
     */
    private WebViewClient mWebViewClient; // 使用者设置的WebViewClient

    public CacheWebView(Context context) {
        super(context);
        // Installed through super because this class's own setWebViewClient only stores the
        // caller's client and would leave request interception off.
        super.setWebViewClient(new CacheWebViewClient());
    }

    public CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setWebViewClient(new CacheWebViewClient());
    }

    public CacheWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setWebViewClient(new CacheWebViewClient());
    }

    /**
     * 功 能：缓存开启且为已知模块的缓存页面时加载缓存地址
     */
    @Override
    public void loadUrl(String url) {
        // With caching off, every URL loads unchanged.
        if (ProtocolConfig.CACHE_ON) {
            // Null unless the URL names a known module's cache page inside that module's folder on
            // a white-listed host. The rewritten address puts the module folder first, so
            // mod1/web/page/index.l2cache becomes web/mod1/page/index.l2cache.
            UrlProtocol urlProtocol = UrlProtocolBuilder.getUrlProtocol(url);
            if (urlProtocol != null) {
                super.loadUrl(UrlProtocolBuilder.getCacheUrl(urlProtocol));
                return;
            }
        }
        super.loadUrl(url);
    }

    /**
     * 保留缓存拦截，页面事件转交给client
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        // Not passed to super, so the cache client keeps intercepting requests. This client only
        // receives the events CacheWebViewClient forwards.
        mWebViewClient = client;
    }

    /**
     * Subclass hook that runs before the caller's client sees the event.
     */
    protected void pageStartLoad(WebView view, String url, Bitmap favicon) {
    }

    protected void pageLoadFinished(WebView view, String url) {
    }

    /**
     * 功 能：从本地文件加载资源时调用
     */
    protected void pageLoadFile(WebView view, File file) throws FileNotFoundException, IOException {
    }

    /**
     * 功 能：返回已持有的资源数据，没有则为null
     */
    protected byte[] pageLoadUrl(WebView view, String url) {
        // The default holds nothing, so every intercepted request falls through to the file on
        // disk.
        return null;
    }

    public boolean isLoadComplete() {
        return loadComplete;
    }

    public void setLoadComplete(boolean loadComplete) {
        this.loadComplete = loadComplete;
    }

    public boolean isNavigationBarHidden() {
        return navigationBarHidden;
    }

    public void setNavigationBarHidden(boolean navigationBarHidden) {
        this.navigationBarHidden = navigationBarHidden;
    }

    private class CacheWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Returning null lets the WebView fetch the URL itself.
            if (!ProtocolConfig.CACHE_ON || !UrlProtocolBuilder.urlCheck(url)) {
                return null;
            }
            String path;
            // URLs whose file part has an extension and that pass the cache-page check map
            // straight into the module folder. Others are turned into a file URL and its path is
            // taken. Either helper can give null, for example for paths that climb out of the
            // cache folder with '..'.
            if (UrlProtocolBuilder.parseFile(url).contains(".") && UrlProtocolBuilder.cacheUrlCheck(url)) {
                path = UrlProtocolBuilder.urlProtocol2Dir(url);
            } else {
                String fileUrl = UrlProtocolBuilder.http2File(url);
                path = fileUrl == null ? null : Uri.parse(fileUrl).getPath();
            }
            if (path == null) {
                return null;
            }
            File file = new File(path);
            String mimeType = FileManager.getMimeType(path);
            // Bytes held by a subclass win over the disk copy, looked up by the file's absolute
            // path.
            byte[] cacheData = pageLoadUrl(view, file.getAbsolutePath());
            if (cacheData != null) {
                return new WebResourceResponse(mimeType, "UTF-8", new ByteArrayInputStream(cacheData));
            }
            // A missing file or a folder gives null, so the request goes to the network.
            if (file.isFile()) {
                try {
                    // The hook runs before the stream opens. An IOException from either is printed
                    // and the request falls back to the network.
                    pageLoadFile(view, file);
                    return new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(file));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mWebViewClient != null) {
                // The caller's client decides navigation when one is set; otherwise the default
                // WebViewClient behaviour applies.
                return mWebViewClient.shouldOverrideUrlLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Subclass hook first, then the caller's client.
            pageStartLoad(view, url, favicon);
            if (mWebViewClient != null) {
                mWebViewClient.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoadFinished(view, url);
            if (mWebViewClient != null) {
                mWebViewClient.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (mWebViewClient != null) {
                mWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }
}
