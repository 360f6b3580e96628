/*
 * Keeps LRUWebViewModel entries keyed by URL in memory, evicting the least recently used once
 * their summed cache sizes pass an eighth of the maximum heap.
 */
package com.evsavo.zippackage.file.cache;

import android.util.LruCache;

/**
 * 二级缓存的WebView，按缓存数据的字节数做最近最少使用淘汰
 */
public class LRUWebCache {

    /**
     * 缓存上限：可用内存的八分之一
     */
    private static final int MAX_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 8);

    private LruCache<String, LRUWebViewModel> mWebViewCache = new LruCache<String, LRUWebViewModel>(MAX_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, LRUWebViewModel value) {
            // Each entry's weight is its cache size cast to int, measured in the same unit as the
            // byte limit above.
            return (int) value.getCacheSize();
        }
    };

    public LRUWebViewModel get(String url) {
        return mWebViewCache.get(url);
    }

    public void put(String url, LRUWebViewModel webViewModel) {
        mWebViewCache.put(url, webViewModel);
    }
}
