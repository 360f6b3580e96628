/*
 * Marks the fragment field that HybridBridgeApp fills with a DIALWebView through reflection.
 */
package phone.dial.api.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 框架WebView注解描述器
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DIALHybridWebViewTag {
	int id() default -1;
	int[] pullToRefreshIconId() default {-1, -1};
	/**
	 * Each entry other than AnnotationDef.NO_ID is resolved as a string resource.
	 */
	int[] pullToRefreshTitleId() default {-1, -1, -1, -1};
}
