package com.evsavo.zippackage.file.cache;

import com.evsavo.zippackage.L2CacheWebView;

import java.util.Map;

/**
 * Holds a cached web resource together with the webView reading it.
 * 
 */
public class LRUWebViewModel{

	 /**
     * The url of web resource be cached.
     */
    private String cacheUrl;
    /**
     * The webView which reads data from cache.
     */
    private L2CacheWebView webView;
    /**
     * The resource data be cached.
     */
    private Map<String, byte[]> cacheData;
    

	/**
     * The size of resource data.
     */
    private long cacheSize; 
    
    /**
     * Leaves every reference field null and cacheSize at 0 until the setters are called.
     */
    public LRUWebViewModel() {
		super();
	}


	/**
	 * The map and webView are stored as given, not copied, so later changes made through the
	 * caller's map show here. cacheSize is not computed from cacheData, so the caller keeps the
	 * two consistent.
	 */
	public LRUWebViewModel(String cacheUrl, L2CacheWebView webView, Map<String, byte[]> cacheData, long cacheSize) {
		super();
		this.cacheUrl = cacheUrl;
		this.webView = webView;
		this.cacheData = cacheData;
		this.cacheSize = cacheSize;
	}


	/**
	 * getter
	 * @return the cacheUrl
	 */
	public String getCacheUrl() {
		return cacheUrl;
	}


	/**
	 * setter
	 * @param cacheUrl the cacheUrl to set
	 */
	public void setCacheUrl(String cacheUrl) {
		this.cacheUrl = cacheUrl;
	}


	/**
	 * getter
	 * @return the webView
	 */
	public L2CacheWebView getWebView() {
		return webView;
	}


	/**
	 * setter
	 * @param webView the webView to set
	 */
	public void setWebView(L2CacheWebView webView) {
		this.webView = webView;
	}


	/**
	 * getter
	 * @return the cacheData
	 */
	public Map<String, byte[]> getCacheData() {
		return cacheData;
	}


	/**
	 * setter
	 * @param cacheData the cacheData to set
	 */
	public void setCacheData(Map<String, byte[]> cacheData) {
		this.cacheData = cacheData;
	}


	/**
	 * getter
	 * @return the cacheSize
	 */
	public long getCacheSize() {
		return cacheSize;
	}


	/**
	 * setter
	 * @param cacheSize the cacheSize to set
	 */
	public void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}


	@Override
	public String toString() {
		// Includes the whole map. Its byte[] values print as array identities, not contents.
		return "LRUWebViewModel [cacheUrl=" + cacheUrl + ", webView=" + webView + ", cacheData=" + cacheData + ", cacheSize=" + cacheSize + "]";
	}
    
}
