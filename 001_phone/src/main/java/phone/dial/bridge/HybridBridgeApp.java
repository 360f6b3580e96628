/*
 * Process-wide hub that routes JavaScript prompt calls from a page to annotated Java methods on
 * the hybrid fragment on top of its stack. pushHybridFragment records each WebViewFragment,
 * grouping tab pages under one entry per tab id. Through installRouterComponent it uses reflection
 * to create or find the fragment's DIALWebView, inject it into the tagged field, register it and
 * cache the class's router methods. Registration installs HybridJsBridge as chrome client, whose
 * onJsPrompt parses dialhybrid messages and invokes matching cached methods. popHybridFragment
 * unwinds the stack and, once it is empty, drops the registered view and the method cache.
 */
package phone.dial.bridge;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evsavo.zippackage.L2CacheWebView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import phone.dial.activity.WebViewFragment;
import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALWebView;
import phone.dial.api.annotation.DIALHybridControllerTag;
import phone.dial.api.annotation.DIALHybridControllerType;
import phone.dial.api.annotation.DIALHybridWebViewTag;
import phone.dial.api.annotation.DIALRouterMethodTag;
import phone.dial.api.exception.DIALHybridProtocolException;
import phone.dial.api.exception.DIALRouterComponentInstallException;
import phone.dial.api.exception.ExceptionMessage;
import phone.dial.constance.AnnotationDef;
import phone.dial.model.HybridControllerModel;
import phone.dial.model.HybridTabControllerModel;
import phone.dial.model.JsBridgeModel;
import phone.dial.model.RouterMethodModel;
import phone.dial.util.RegularUtil;

/**
 * OneShellForAllHappiness框架的Js框架的中枢处理类<br><br>
 * 
 * 封装：<br>
 * 1.采用单例设计模式设计，负责管理当前打开HybridController的上下文，销毁HybridController时的相关资源回收工作
 * 2.当一个框架打开时，会将相关Web组建和映射关系加载进来<br><br>
 * 
 * 使用说明：<br>
 * 使用该类中的静态方法getSingletonInstance()获取到成员实例<br><br>
 * 
 * 注意：<br>
 * 1.不需要手动调用unInstallRouterComponent()函数进行资源释放，框架会在销毁框架时进行自动调用相关资源释放函数<br><br>
 *
 */
public class HybridBridgeApp {
	/** 当前打开的HybridController上下文栈 **/
	private Stack<HybridControllerModel> mHybridFragmentStack = new Stack<HybridControllerModel>();
	/** 当前打开页面的WebBridge组件 **/
	private DIALWebView mRegistWebView;
	/** 当前打开页面的路由方法表 **/
	private Map<String, List<RouterMethodModel>> mRouterMethodMap = new HashMap<String, List<RouterMethodModel>>();
	
	/** 私有的构造器 **/
	private HybridBridgeApp() {}
	
	/**
	 * 获取HybridBridgeApp唯一对象
	 * @return HybridBridgeApp唯一对象
	 */
	public static HybridBridgeApp getSingletonInstance() {
		// Holder idiom: the instance is built when SingletonFactory is first initialized, which
		// the JVM does once, on the first call here.
		return SingletonFactory.instance;
	}
	
	/**
	 * 单例生产工厂类<br>
	 * 定义HybridBridgeApp的单例产生器
	 */
	private static class SingletonFactory {
		private static HybridBridgeApp instance = new HybridBridgeApp();
	}
	
	
	/**
	 * True after a registWebView call that passed its checks, until unInstallRouterComponent
	 * clears the field.
	 */
	public boolean isRegistWebView() {
		return (mRegistWebView != null);
	}
	
	
	/**
	 * 注册JsBridge组件
	 * @param registWebView 要注册的DIALWebView组件
	 * @param context 当前应用的Context
	 */
	public void registWebView(DIALWebView registWebView, Fragment context) {
    	// Decides whether this view becomes the one prompts are routed through. With an empty
    	// stack any caller qualifies. Otherwise the caller must be a WebViewFragment that has no
    	// tab id, or whose tab id and tab fragment key both match some tab entry on the stack. Any
    	// other caller, including null, is ignored and the earlier registration stays.
    	boolean webViewCanBeRegist = false;
    	
    	//如果Fragment栈中没有数据，则直接注册当前WebView
    	if(mHybridFragmentStack.isEmpty()){
    		webViewCanBeRegist = true;
    	} else {
    		//判断当前Fragment是否是WebViewFragment的实例
	    	if(context != null && context instanceof WebViewFragment) {
	    		WebViewFragment base = (WebViewFragment) context;
	        	// A null or empty tab id marks a page outside a tab host.
	        	if (base.getTabId() == null || base.getTabId().length() == 0) {
	        		//如果当前页面不是TabHost里面的页面
	        		webViewCanBeRegist = true;
	        	} else {
	        		//如果当前页面是TabHost里面的页面
	        		HybridControllerModel hybridFragmentModel = null;
	        		// Scans from the top (i = 1 is the last element) down to the bottom; the loop
	        		// does not stop early, but a single match is enough.
	        		for (int i = 1; i <= mHybridFragmentStack.size(); i++) {
	        			hybridFragmentModel = mHybridFragmentStack.get(mHybridFragmentStack.size() - i);
	        			if (hybridFragmentModel == null 
	        					|| !(hybridFragmentModel instanceof HybridTabControllerModel)) {
	        				continue;
	        			}
	        			HybridTabControllerModel hybridTabControllerModel = (HybridTabControllerModel) hybridFragmentModel;
	        			//条件1：栈里面存储的CurrentFragmentKey是否和当前页面匹配
	        			boolean fragmentKeyMatches = (hybridTabControllerModel.getCurrentFragmentKey()
	        					.equals(HybridTabControllerModel.getTabFragmentKey(context)));
	        			//条件2：栈里面存储的TabId是否和当前页面匹配
	        			boolean tabIdMatches = (base.getTabId().equals(hybridTabControllerModel.getHybridFragmentName()));
	        			if(fragmentKeyMatches && tabIdMatches){
	        				webViewCanBeRegist = true;
	        			}
	        		}
	        	}
	    	}
    	}
    	//如果条件判断不通过，则不注册当前WebView
    	if(webViewCanBeRegist){
    		// Replaces any earlier view. The chrome client is set on the inner L2CacheWebView, so
    		// its prompts are the ones that reach HybridJsBridge.
    		mRegistWebView = registWebView;
    		//重写WebBridge组件中onJsPrompt方法，使得框架生效
    		mRegistWebView.getWebView().setWebChromeClient(new HybridJsBridge());
    	}
    }
	
	/**
	 * 获取已注册的JsBridge组件
	 * @return 已注册的WebBridge组件，如果为空则未注册
	 */
	public DIALWebView getRegistWebView() {
		// Null before any registration and again after the stack empties in popHybridFragment.
		return mRegistWebView;
	}
	

	/**
	 * 将要打开的Hybrid Fragment的信息放入Fragment栈中
	 * @param context 要打开的Hybrid Fragment的上下文
	 * @param hybridFragmentName 要打开的Hybrid Fragment的名称
	 */
	public void pushHybridFragment(Fragment context, String hybridFragmentName) {
		// Stays true unless this tab fragment is already stored under the top tab entry. In that
		// case the reflection setup, including registWebView, is not repeated.
		boolean needInstallRouterComponent = true;
		//判断当前Fragment是否是WebViewFragment的实例
	    if(context instanceof WebViewFragment) {
	        WebViewFragment base = (WebViewFragment) context;
	        String tabId = base.getTabId();
	        
	        //当前页面不是TabHost里面的页面
	        if (tabId == null || tabId.length() == 0) {
	            // A plain page always gets a new entry, even if the same fragment is already on
	            // the stack.
	            mHybridFragmentStack.push(new HybridControllerModel(hybridFragmentName, context));
	        //当前页面是TabHost里面的页面
	        } else {
	            String currentFragmentKey = HybridTabControllerModel.getTabFragmentKey(context);
	            HybridTabControllerModel hybridTabControllerModel;
	            HybridControllerModel modelTemp = null;
	            //如果Fragment栈不为空，获得栈顶元素
	            if (!mHybridFragmentStack.isEmpty()) {
	                modelTemp = mHybridFragmentStack.lastElement();
	            }
	            //栈顶元素为TabHost里面的页面
	            if (modelTemp != null && modelTemp instanceof HybridTabControllerModel) {
	                hybridTabControllerModel = (HybridTabControllerModel) modelTemp;
	                HashMap<String, HybridControllerModel> hybridTabFragmentContexts;
	                // Same tab as the top entry, so the fragment becomes current. Example: tab t
	                // on top holding key k1; pushing key k2 in tab t adds k2 and makes it current,
	                // while pushing k1 again only makes k1 current.
	                if(tabId.equals(hybridTabControllerModel.getHybridFragmentName())) {
	                    hybridTabFragmentContexts = hybridTabControllerModel.getHybridTabFragmentContexts();
	                    //更新栈数据，设置CurrentFragmentKey
	                    hybridTabControllerModel.setCurrentFragmentKey(currentFragmentKey);
	                    if(hybridTabFragmentContexts.containsKey(currentFragmentKey))
	                        needInstallRouterComponent = false;
	                    else
	                        hybridTabFragmentContexts.put(currentFragmentKey, new HybridControllerModel(hybridFragmentName, context));
	                //将本页面放入栈中，之前页面还呆在栈中
	                } else {
	                    // A different tab opens above the previous tab entry, which stays below
	                    // it.
	                    hybridTabControllerModel = new HybridTabControllerModel(tabId, currentFragmentKey);
	                    hybridTabFragmentContexts = hybridTabControllerModel.getHybridTabFragmentContexts();
	                    hybridTabFragmentContexts.put(currentFragmentKey, new HybridControllerModel(hybridFragmentName, context));
	                    mHybridFragmentStack.push(hybridTabControllerModel);
	                }
	            //栈顶元素不为TabHost里面的页面
	            } else {
	                // The top is empty or a plain page: a new tab entry is pushed with this
	                // fragment as its only and current member.
	                hybridTabControllerModel = new HybridTabControllerModel(tabId, currentFragmentKey);
	                hybridTabControllerModel.getHybridTabFragmentContexts().put(currentFragmentKey, new HybridControllerModel(hybridFragmentName, context));
	                mHybridFragmentStack.push(hybridTabControllerModel);
	            }
	        }
	        
	        //装配环境
	        if(needInstallRouterComponent) {
	            // A false result is turned into the same exception that a missing tagged field
	            // already throws inside installRouterComponent.
	            if(!installRouterComponent(context, hybridFragmentName)) {
	                throw new DIALRouterComponentInstallException(ExceptionMessage.ROUTER_ASSENBLY_FAIL);
	            }
	        }
	    } else {
	        // Only WebViewFragment instances can be pushed; anything else, including null, is
	        // rejected.
	        throw new DIALRouterComponentInstallException(ExceptionMessage.ROUTER_ASSENBLY_FAIL);
	    }
	}
	
	/**
	 * 将要关闭的Hybrid Controller的信息从Controller栈中移除
	 * @param context 要打开的Hybrid Fragment的上下文
	 */
	public void popHybridFragment(Fragment context) {
		// Callers that are not a WebViewFragment throw; on an empty stack the call changes
		// nothing.
		if(context instanceof WebViewFragment) {
	        if (!mHybridFragmentStack.isEmpty()) {
	            WebViewFragment base = (WebViewFragment) context;
	            String tabId = base.getTabId();
	            
	            HybridControllerModel hybridFragmentModel;
	            //当前页面不是TabHost里面的页面
	            if (tabId == null || tabId.length() == 0) {
	                // Removes the top entry, whichever fragment it was pushed for.
	                mHybridFragmentStack.pop();
	            //当前页面是TabHost里面的页面
	            } else {
	                hybridFragmentModel = mHybridFragmentStack.lastElement();
	                //判断栈顶元素是否是TabHost里面的页面
	                if (hybridFragmentModel != null && hybridFragmentModel instanceof HybridTabControllerModel) {
	                    HybridTabControllerModel hybridTabControllerModel = (HybridTabControllerModel) hybridFragmentModel;
	                    // A tab entry is popped only when its last fragment key is removed. If the
	                    // top tab id differs from this one, nothing is popped.
	                    if(tabId.equals(hybridTabControllerModel.getHybridFragmentName())) {
	                        HashMap<String, HybridControllerModel> hybridTabFragmentContexts = hybridTabControllerModel.getHybridTabFragmentContexts();
	                        hybridTabFragmentContexts.remove(HybridTabControllerModel.getTabFragmentKey(context));
	                        if(hybridTabFragmentContexts.size() == 0)
	                            mHybridFragmentStack.pop();
	                    }
	                } else {
	                    // The top is not a tab entry, so it is popped even though the caller has a
	                    // tab id.
	                    mHybridFragmentStack.pop();
	                }
	            }
	            //如果栈里面已经没有数据，则释放组件
	            if (mHybridFragmentStack.isEmpty()) {
	                // Clearing only on an empty stack keeps the registered view and the method
	                // cache for the pages still open below.
	                unInstallRouterComponent();
	            }
	        }
	    } else {
	        throw new DIALRouterComponentInstallException(ExceptionMessage.ROUTER_ASSENBLY_FAIL);
	    }
	}

	/**
	 *  释放框架组件资源<br>
	 *  框架协议与组件解耦，当同一页面打开多个页面时，便会出现无法诊断而出现严重bug<br>
	 *  所以在打开新页面时，需要保存当前HybridAppController的环境，打开完成后，销毁页面时，
	 *  需要重新装配打开页面的HybridAppController的环境<br>
	 *  注意：由外部使用人员操作
	 */
    public void unInstallRouterComponent() {
    	//释放WebBridge组件资源
    	mRegistWebView = null;
    	//清空路由组件方法映射表
    	mRouterMethodMap.clear();
    }
	
	/**
	 * 重新注册框架组件和路由方法映射关系<br>
	 * 框架协议与组件解耦，当同一页面打开多个页面时，便会出现无法诊断而出现严重bug<br>
	 * 所以在打开新页面时，需要保存当前HybridAppController的环境，打开完成后，销毁
	 * 页面时，需要重新装配打开页面的HybridAppController的环境<br>
	 * @param context 当前应用的Context
	 * @param hybridFragmentName 当前组件包名
	 */
	public boolean installRouterComponent(Fragment context, String hybridFragmentName) {
		 /**
		  * 配置数据
		  * 1.利用反射机制，将DIALWebViewTag注解描述器描述的字段值注入布局文件中
		  * 2.将HybridAppController的注解描述器描述的注册方法进行映射
		  */
		 Class<?> hybridFragmentClass;
		 Field webViewField;
		 DIALHybridWebViewTag hybridWebViewAn;
		 DIALWebView webView;
		 L2CacheWebView cacheWebView;
		 
		 try {
			 // hybridFragmentName must be a fully qualified class name; an unknown name ends in
			 // the ClassNotFoundException handler with a false result.
			 hybridFragmentClass = Class.forName(hybridFragmentName);
			 //获取DIALWebView注解字段
        	 webViewField = getWebViewField(hybridFragmentClass);
			 // This exception is not among the types caught below, so it leaves the method instead
			 // of producing false.
			 if(webViewField == null)
				 throw new DIALRouterComponentInstallException(ExceptionMessage.ROUTER_ASSENBLY_FAIL);
			 hybridWebViewAn = webViewField.getAnnotation(DIALHybridWebViewTag.class);
			 int webId = hybridWebViewAn.id();
			 // With NO_ID a new DIALWebView is built on the activity. Otherwise the id is looked
			 // up in the activity's views and must name a DIALWebView, or the cast throws
			 // ClassCastException.
			 if(webId == AnnotationDef.NO_ID) {
				 webView = new DIALWebView(context.getActivity());
			 } else {
				 webView = (DIALWebView)context.getActivity().findViewById(webId);
			 }
			 
			 //设置加载内容
			 if(context instanceof WebViewFragment) {
				 WebViewFragment base = (WebViewFragment) context;
				 // The inner view comes from getCacheWebView for the fragment's HTML URL; the
				 // DIALWebView only stores it, and bindPullRefreshWebView is not called here.
				 cacheWebView = new L2CacheWebView(context.getActivity()).getCacheWebView(base.getHtmlUrl());
				 webView.setWebView(cacheWebView);
			 } else {
				// Reached only for contexts that are not a WebViewFragment, which
				// pushHybridFragment already rejects before calling.
				return false;
			 }
			 
			 webView.setPullToRefreshIconId(hybridWebViewAn.pullToRefreshIconId());
			 
			 //将int[] pullToRefreshTitleId做处理传入String[] pullToRefreshTitle中
			 int[] pullToRefreshTitleId = hybridWebViewAn.pullToRefreshTitleId();
			 // Ids equal to NO_ID leave a null title. Example: ids {r1, NO_ID} give
			 // {getString(r1), null}.
			 String[] pullToRefreshTitle = new String[pullToRefreshTitleId.length];
			 for(int i = 0; i < pullToRefreshTitleId.length; i++){
				 if(pullToRefreshTitleId[i] != AnnotationDef.NO_ID){
					 pullToRefreshTitle[i] = context.getString(pullToRefreshTitleId[i]);
				 }
			 }
			 webView.setPullToRefreshTitle(pullToRefreshTitle);
			 //侵入式配置webView
			 webViewField.set(context, webView);
			 //注册webBridge
			 registWebView((DIALWebView) webViewField.get(context), context);
			 // Router methods are collected once per class name and reused until
			 // unInstallRouterComponent clears the map; a later push of the same class keeps the
			 // first list.
			 if(!mRouterMethodMap.containsKey(hybridFragmentName)) {
				 List<RouterMethodModel> routerMethodModelList = new ArrayList<RouterMethodModel>();
				 getRouterMethod(hybridFragmentClass, routerMethodModelList);
				 mRouterMethodMap.put(hybridFragmentName, routerMethodModelList);
			 }
			 return true;
			 
		 } catch (IllegalArgumentException e) {
			 e.printStackTrace();
		 } catch (ClassNotFoundException e) {
			 e.printStackTrace();
		 } catch (IllegalAccessException e) {
			 e.printStackTrace();
		 }
		 // Each caught reflection failure is printed and reported only through this false value.
		 return false;
	 }

	/**
	 * 递归获取注有DIALWebViewTag注解的透明字段，该字段代表WebView的句柄
	 * @param hybridFragmentClass 透明类
	 * @return 注有DIALWebViewTag注解的透明字段，没有则返回null值
	 */
	private Field getWebViewField(Class<?> hybridFragmentClass) {
		// Walks up the class chain. A class without DIALHybridControllerTag is skipped. A tagged
		// class returns its first declared field carrying DIALHybridWebViewTag, in
		// getDeclaredFields order, which is not fixed. A tagged BASE class with no such field ends
		// the search with null, and so does passing Object.
		DIALHybridControllerTag hybridFragmentAn = hybridFragmentClass.getAnnotation(DIALHybridControllerTag.class);
		//如果当前类是一个注释类
		if (hybridFragmentClass.isAnnotationPresent(DIALHybridControllerTag.class)) {			
			//遍历所有的字段判断是否含有注解DIALWebViewTag
			for (Field field : hybridFragmentClass.getDeclaredFields()) {
				if (field.isAnnotationPresent(DIALHybridWebViewTag.class)) {
					return field;
				}	
			}
			//如果当前类不是基类，则往上一层父类查询
			if (hybridFragmentClass.getSuperclass() != null && hybridFragmentAn.type() != DIALHybridControllerType.BASE) {
				return getWebViewField(hybridFragmentClass.getSuperclass());
			} else {
				return null;
			}
		} else if (hybridFragmentClass.getSuperclass() != null) {
			return getWebViewField(hybridFragmentClass.getSuperclass());
		}
		return null;
	}
	
	/**
	 * 递归构建当前类的jsBridge方法映射表
	 * @param hybridFragmentClass 包含DIALRouterMethodTag描述器的当前类
	 * @param routerMethodList jsBridge方法映射表
	 */
    private void getRouterMethod(Class<?> hybridFragmentClass, List<RouterMethodModel> routerMethodList) {
    	// Same walk as getWebViewField, but it collects instead of stopping at a match. Every
    	// tagged method of each tagged class is appended, subclass methods before superclass ones,
    	// and the walk ends after a BASE class.
    	DIALHybridControllerTag hybridFragmentAn = hybridFragmentClass.getAnnotation(DIALHybridControllerTag.class);
		//如果当前类是一个注释类
		if (hybridFragmentClass.isAnnotationPresent(DIALHybridControllerTag.class)) {
			//遍历所有的方法判断是否含有DIALRouterMethodTag描述器
			for (Method method : hybridFragmentClass.getDeclaredMethods()) {
				if (method.isAnnotationPresent(DIALRouterMethodTag.class)) {
					DIALRouterMethodTag routerMethodAn = method.getAnnotation(DIALRouterMethodTag.class);
					// setAccessible lets dispatchRouterMethod invoke private router methods.
					method.setAccessible(true);
					routerMethodList.add(new RouterMethodModel(routerMethodAn.routerName(), routerMethodAn.methodName(), method));
				}
			}
			//如果当前类不是基类，则往上一层父类查询
			if (hybridFragmentClass.getSuperclass() != null && hybridFragmentAn.type() != DIALHybridControllerType.BASE) {
				getRouterMethod(hybridFragmentClass.getSuperclass(), routerMethodList);
			}
		} else if (hybridFragmentClass.getSuperclass() != null) {
			getRouterMethod(hybridFragmentClass.getSuperclass(), routerMethodList);
		}
    }
    
    /**
     * 内部类，已有的Web Url协议处理工具类<br>
     * 作用：重写初次拦截WebView发送URL请求的代理，创建需要拦截的协议
     *
     */
    private class HybridJsBridge extends WebChromeClient {

		/**
		 * Only messages accepted by RegularUtil.regularDIALHybridProtocol are handled here; any
		 * other prompt gets WebChromeClient's default handling.
		 */
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			/**
			 * 帅想法：将优化过的H5拦截协议通过规范Js方式做多次调用
			 * 使用说明：<br>
			 * 1. 通过URL规范调用H5模块，调用路径为dialhybrid://包名（由于DIAL框架原因遗留），<br>
			 * &nbsp;&nbsp;&nbsp;&nbsp;通过URL规范调用H5模块方法，调用路径dialhybrid://包名/方法名,<br>
			 * &nbsp;&nbsp;&nbsp;&nbsp;每次JS调用至多同时执行一次RouterMethod,如果没有此方法，则抛出<br>
			 * &nbsp;&nbsp;&nbsp;&nbsp;异常。<br>
			 * &nbsp;&nbsp;&nbsp;&nbsp;作用：此举是为了让JS发送更多更复杂的请求，并能够将<br>
			 * &nbsp;&nbsp;&nbsp;&nbsp;该协议固定进该框架。<br>
			 * 2. 本地java代码写法要求：<br>
			 * &nbsp;&nbsp;&nbsp;&nbsp;a.需要在控制器中写一个方法（public）,包括2个参数:<br>
			 * &nbsp;&nbsp;&nbsp;&nbsp;1).方法名；2).参数为 <code>(JSONObject paramJson , DIALBridgeCallback bridgeCallback)</code><br>
			 * &nbsp;&nbsp;&nbsp;&nbsp;b.使用注解标识该方法为该协议调用的方法，DIALRouterMethodTag注解：<br>
			 * &nbsp;&nbsp;&nbsp;&nbsp;1).属性：包名routerName接受协议中的包名；<br>
			 * &nbsp;&nbsp;&nbsp;&nbsp;2).方法名methodName接受协议中的方法名；<br>
			 * &nbsp;&nbsp;&nbsp;&nbsp;c.建议这么写：使用private声明方法，防止误首外部调用。<br>
			 * 3. JS传送固定格式对象（每次JS传送参数必须是JSON格式,其中JSON的最外层JSONObject）<br>
			 * &nbsp;&nbsp;&nbsp;&nbsp;a.param属性：用来传递参数的名字，名字任意，JS统一传递一个JSON格式参数<br>
			 * &nbsp;&nbsp;&nbsp;&nbsp;b.callbackId，固定属性，用于JS回调<br>
			 * &nbsp;&nbsp;&nbsp;&nbsp;c.回调JS使用：CallJS.callBack()<br>
			 * 4. 调用方法：<br>
			 *  &nbsp;&nbsp;&nbsp;&nbsp;a.webview.execute("dialhybrid://包名/方法名?参数=空&callbackId=")<br>
			 *  &nbsp;&nbsp;&nbsp;&nbsp;b.HTML5调用写法:prompt('{"param":'+JSON格式参数+',"callbackId":'+回调Id+'}')
			 *  <br><br>
			 */
			/**
			 * 当协议为OneShellForAllHappiness框架协议时，进行相应的处理
			 */
			if(RegularUtil.regularDIALHybridProtocol(message)){
				//解析协议分析到的数据
				JsBridgeModel jsBridgeModel = analyzeJsBridge(message);
				//如果协议出现空指针异常，则抛出异常，由使用人员进行调整
				if(jsBridgeModel == null) {
					// analyzeJsBridge returns null only when the message, after the dialhybrid
					// replacement, is not a valid java.net.URL; this exception then propagates out
					// of onJsPrompt.
					throw new DIALHybridProtocolException(ExceptionMessage.PROTOCOL_ERR);
				}
				//根据解析的信息寻找映射方法表中的方法
				dispatchRouterMethod(jsBridgeModel);
				//最后结束执行onJsPrompt函数
				result.cancel();
				// Cancelling the result and returning true tells the WebView the prompt was
				// handled, so no dialog is shown and the page's prompt call returns null.
				return true;
				
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		
		
		/**
		 * 执行方法映射表中对应的方法
		 * @param jsBridgeModel 当前解析的JS协议，包含所需要执行方法的相关信息
		 */
		private void dispatchRouterMethod(JsBridgeModel jsBridgeModel) {
			//获取当前包名和调用方法名
			String routerName = jsBridgeModel.getRouterName();
			String methodName = jsBridgeModel.getMethodName();
			//判断是否是HybridTabControllerModel
			HybridControllerModel hybridFragmentModel = mHybridFragmentStack.lastElement();
			// For a tab entry, the call goes to the fragment under the tab's current key, the one
			// last pushed or re-pushed in that tab.
			if(hybridFragmentModel != null && hybridFragmentModel instanceof HybridTabControllerModel){
				HybridTabControllerModel hybridTabControllerModel = (HybridTabControllerModel) hybridFragmentModel;
				HashMap<String, HybridControllerModel> hybridTabFragmentContexts = hybridTabControllerModel.getHybridTabFragmentContexts();
				hybridFragmentModel = hybridTabFragmentContexts.get(hybridTabControllerModel.getCurrentFragmentKey());
			}
			//构建一个WebView的JS回调函数封装类
			DIALBridgeCallback bridgeCallback = new DIALBridgeCallback(mRegistWebView.getWebView(), jsBridgeModel.getCallBackId());
			//开始方法匹配
			List<RouterMethodModel> routerMethodList = mRouterMethodMap.get(hybridFragmentModel.getHybridFragmentName());
			// The list is keyed by the fragment class name recorded at push time. Every entry
			// matching both names is invoked, so a pair declared in both a subclass and its
			// superclass runs twice, subclass first.
			Iterator<RouterMethodModel> iterator = routerMethodList.iterator();
			while(iterator.hasNext()){
				RouterMethodModel routerMethodModel = iterator.next();
				//判断包名和方法名是否能找到映射关系
				if(routerMethodModel.getRouterName().equals(routerName) && routerMethodModel.getMethodName().equals(methodName)){
					//调用方法：执行当前的映射方法并传递当前JSBridge选择的参数到目标HybridController中
					try {
						// The target method receives the fragment, the model's parameter value and
						// the callback. Reflection failures and exceptions thrown by the method
						// itself are printed and otherwise swallowed.
						routerMethodModel.getRouterMethod().invoke(hybridFragmentModel.getHybridFragmentContext(), jsBridgeModel.getParamJson(), bridgeCallback);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only forwards to the default implementation.
			super.onShowCustomView(view, callback);
		}
		

		/**
         * OneShellForAllHappiness Js协议处理
         * 
         * 使用说明：
         * 1. 通过URL规范调用H5模块，调用路径为dialhybrid://包名（由于DIAL框架原因遗留），
         * 通过URL规范调用H5模块方法，调用路径dialhybrid://包名/方法名,
         * 每次JS调用至多同时执行一次RouterMethod,如果没有此方法，则抛出异常。
         * 作用：此举是为了让JS发送更多更复杂的请求，并能够将该协议固定进该框架。
         * 2. 本地java代码写法要求：
         * a.需要在控制器中写一个方法（public）,包括2个参数，1).方法名；2).参数为 
         * <code>(JSONObject paramJson , DIALBridgeCallback bridgeCallback)</code>，
         * b.使用注解标识该方法为该协议调用的方法，
         * DIALRouterMethodTag注解，1).属性：包名routerName接受协议中的包名，
         * 2).方法methodName接受协议中的方法名；
         * c.建议这么写：使用private声明方法，防止误首外部调用。
         * 3. JS传送固定格式对象（每次JS传送参数必须是JSON格式,其中JSON的最外层JSONObject）
         * a.param属性：用来传递参数的名字，名字任意，JS统一传递一个JSON格式参数；
         * b.callbackId，固定属性，用于JS回调
         * c.回调JS使用：CallJS.callBack()
         * 4. 调用方法：
         *  a.webview.execute("dialhybrid://包名/方法名?param1=" + folderName);
         *  b.HTML5调用写法：var para="H5 JS Para"; 
                var d={"param":para,"callbackId":'+addCallback(callback)+'};
                var url=‘dialhybrid://包名/方法名?d='+JSON.stringify(d);
                执行url请求
                
         * @param message 设定了调用方法等方法及参数的URL
         */
        private JsBridgeModel analyzeJsBridge(String message) {
			try {
				//将框架协议替换为http协议，以便用URL解析
				URL url = new URL(message.replace("dialhybrid", "http"));

                //将包名和方法名进行装配，开始进行初级JS解析
				String routerName = url.getHost();
				// substring(1) drops only the leading slash, so a path /a/b gives the method name
				// a/b.
				String methodName = url.getPath().substring(1);

                //保存并返回解析得的数据
                JsBridgeModel jsBridgeModel = new JsBridgeModel(routerName, methodName,
                        String.valueOf(url.getPort()), url.toString().indexOf('?') != -1 ? url.toString().substring(url.toString().indexOf('?') + 1) : "");
                return jsBridgeModel;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
     		// A malformed URL is printed and reported as null, which onJsPrompt turns into
     		// DIALHybridProtocolException.
     		return null;
        }

    }
}
