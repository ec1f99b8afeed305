/*
 * Shows a web page inside the app. It reads "url" and "name" extras, wraps the URL as an encoded
 * parameter of a fixed webview endpoint, and loads it on the first resume. Link clicks load in the
 * same view, except URLs containing a filterList entry, which are dropped. Toolbar buttons step
 * back, step forward or reload, each only when the view exists.
 */
package com.welritro.main.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.net.URLEncoder;

import com.welritro.main.R;
import com.welritro.main.Util.Constance;

import loki.soft.android.widget.WebView.MyWebView;

public class WebActivity extends WeilverActivity implements View.OnClickListener {
	View back;
	View pageBack;
	View pageForward;
	View pageRefresh;
	TextView title;
	MyWebView webView;

	private String name;
	private String url;

	private boolean loaded = false;
	/**
	 * Matched as substrings anywhere in a clicked URL.
	 */
	String[] filterList = new String[]{"taobao://"};

	@Override
	@SuppressLint("JavascriptInterface")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// When the extras are missing, no views or listeners are set up; webView stays null, so
		// onResume loads nothing.
		if (getIntentParams()) {
			findView();
			setView();
			setListener();
		}
	}

	// 取出Param
	private boolean getIntentParams() {
		try {
			Intent intent = getIntent();
			// The extra is URL-encoded, so its own query and fragment stay in the url parameter; a
			// null value becomes the text "null". Missing extras throw here, and the method returns
			// false.
			url = "http://m.travelapp.example/webview.php?p=android&url=" + URLEncoder.encode(String.valueOf(intent.getExtras().getString("url")), "UTF-8");
			if(Constance.log) Log.d("Weilver", "open WebActivity with url:" + url);
			// May be null; the title shows whatever it holds when a page finishes.
			name = intent.getExtras().getString("name");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// 初始化View（加载控件）
	private void findView() {
		back = findViewById(R.id.WebActivityBack);
		pageBack = findViewById(R.id.WebActivityPageBack);
		pageForward = findViewById(R.id.WebActivityPageForward);
		pageRefresh = findViewById(R.id.WebActivityPageRefresh);
		title = (TextView) findViewById(R.id.WebActivityTitle);
		webView = (MyWebView) findViewById(R.id.WebActivityWeb);
	}

	// 初始化Activity,数据准备（调用API）-错误提示语句（错误页面）
	private void setView() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				title.setText(name);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap bitmap) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The title shows the loading text until onPageFinished puts the name back.
				title.setText(getResources().getString(R.string.LOADING));
                try{
                    // Blocks the calling thread for up to 200 ms on this client's own monitor
                    // before deciding.
                    synchronized (this){
                        wait(200);
                    }
                } catch (InterruptedException e){
                    e.printStackTrace();
                }
				// A filtered URL is not loaded, so onPageFinished will not restore the title; it
				// is restored here instead.
				if(filterList!=null) {
					for (String str : filterList) {
						if (url.indexOf(str) >= 0) {
							title.setText(name);
							return true;
						}
					}
				}
				// Returning true after loadUrl keeps navigation inside this view instead of
				// handing the URL to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}

	// 模块具体操作（监听器）
	private void setListener() {
		back.setOnClickListener(this);
		pageBack.setOnClickListener(this);
		pageForward.setOnClickListener(this);
		pageRefresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (clickable) {
			if (view == back) {
				finish();
			} else {
				if (view == pageForward) {
					pageForward();
				}
				if (view == pageBack) {
					pageBack();
				}
				if (view == pageRefresh) {
					pageRefresh();
				}
			}
		}
	}

	private void pageForward() {
		if (webView != null) {
			if (webView.canGoForward())
				webView.goForward();
		}
	}

	private void pageBack() {
		if (webView != null) {
			if (webView.canGoBack())
				webView.goBack();
		}
	}

	private void pageRefresh() {
		if (webView != null) {
			webView.reload();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag limits loading to the first resume, so coming back from the background keeps
		// the page the user navigated to.
		if(!loaded && webView != null) {
			webView.loadUrl(url);
			loaded = true;
		}
	}
}
