/*
 * Sets up a WebView with JavaScript, zoom, file and storage access, a tagged user agent, and
 * default chrome and page clients, all applied once from each constructor through init(). Storage
 * and display options that may not exist on every platform level are set by reflection and skipped
 * when missing. On newer systems it exposes a JavaScript bridge whose call makes the page run two
 * of its own functions. zoomIn and zoomOut scale the whole view rather than the page content,
 * sharing one scale value.
 */
package loki.soft.android.widget.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	public MyWebView(Context context) {
		super(context);
		init();
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		WebSettings websetting = this.getSettings();
		 // 支持HTML中的js
	     websetting.setJavaScriptEnabled(true);
	     // Bound to the thread that constructs the view; bridge calls arrive on a different
	     // thread, so loadUrl is posted back here.
	     final Handler mHandler=new Handler();
		/**
		 * 支持javascript，内部调用Android方法（仅在支持@JavascriptInterface的系统上注册）
		 */
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		 // Page scripts reach this object as window.demo; calling demo.clickOnAndroid() triggers
		 // the two page functions below.
		 addJavascriptInterface(new Object() {
	            @JavascriptInterface
	            public void clickOnAndroid() {
	            	mHandler.post(new Runnable() {
	            		public void run() {
	            			// 调用页面中的wave()
	            			MyWebView.this.loadUrl("javascript:wave()");
	            			// 调用页面中的initialize()
	                        MyWebView.this.loadUrl("javascript:initialize()");
	            		}
	            	});
	            }
	        }, "demo");
		 }
		
		
		this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.requestFocusFromTouch();
		this.getSettings().setJavaScriptEnabled(true);// 支持js
		this.getSettings().setSupportZoom(true); // 支持缩放
		this.getSettings().setAllowFileAccess(true);// 允许访问文件
		this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);// 普通布局
		this.getSettings().setUseWideViewPort(true);// 自适应屏幕

		/**
		 * 在默认ua后追加自定义标识
		 */
		final String userAgent = getSettings().getUserAgentString();
		// Appends a fixed suffix to the device's default user agent, so servers still see the
		// normal browser string followed by the app tag.
		final String customAgent = userAgent + " Weibo (" + "teststr2" + ")";
		getSettings().setUserAgentString(customAgent);
		// Each reflected setter is looked up by exact name with one boolean parameter; if it is
		// absent on the running platform, the setting is skipped silently.
		invokeBooleanSetting(getSettings(), "setLoadWithOverviewMode", true);
		invokeBooleanSetting(getSettings(), "setDisplayZoomControls", false);

		getContext().getFilesDir().getAbsolutePath();
		invokeBooleanSetting(getSettings(), "setDatabaseEnabled", true);
		invokeBooleanSetting(getSettings(), "setDomStorageEnabled", true);
		invokeBooleanSetting(getSettings(), "setGeolocationEnabled", true);
		invokeBooleanSetting(getSettings(), "setAppCacheEnabled", true);
		// LOAD_DEFAULT lets normal HTTP cache rules decide whether cached pages are used.
		this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		/**
		 * 使支持process事件
		 */
		this.setWebChromeClient(new WebChromeClient());
		/**
		 * 在当前页面进行跳转
		 */
		this.setWebViewClient(new WebViewClient());

		/**
		 * 忽略下载请求
		 */
		this.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
			}
		});

		/**
		 * 设置初始缩放比例
		 */
		this.setInitialScale(100);

	}

	/**
	 * 封装 反射限定boolean值函数
	 * 
	 * @param object
	 * @param methodName
	 * @param value
	 */
	private void invokeBooleanSetting(Object object, String methodName,
			boolean value) {
		// Looks the method up on the runtime settings class, so public methods declared on
		// subclasses are found too; missing methods and failed calls are caught and ignored,
		// leaving the setting at its default.
		Class<? extends Object> settingsClass = object.getClass();
		try {
			Method setLayoutAlgorithm = settingsClass.getMethod(methodName,
					new Class[] { boolean.class });
			if (setLayoutAlgorithm != null) {
				try {
					setLayoutAlgorithm.invoke(object, new Object[] { value });
				} catch (IllegalArgumentException e) {

				} catch (IllegalAccessException e) {

				} catch (InvocationTargetException e) {

				}
			}
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Shared by zoomIn and zoomOut, starting at 1.0; it tracks only the view scale these two
	 * methods apply, not the page zoom.
	 */
	float scale = 1.0f;

	@SuppressLint("NewApi")
	@Override
	public boolean zoomIn() {
		// Each call steps up by 0.01 and clamps at 2.5; from 2.495 the sum 2.505 is cut to 2.5,
		// and further calls keep it there.
		scale = scale + 0.01f;
		scale = scale >= 2.5f ? 2.5f : scale;
		this.setScaleX(scale);
		this.setScaleY(scale);
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean zoomOut() {
		// Steps down by 0.01 with a floor of 0.5; both methods report success even when the scale
		// is already at its limit.
		scale = scale - 0.01f;
		scale = scale <= 0.5f ? 0.5f : scale;
		this.setScaleX(scale);
		this.setScaleY(scale);
		return true;
	}

}
