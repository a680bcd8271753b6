/*
 * Hosts one WebView in a full-screen linear layout, loads the URL from the launching intent's
 * "URL" extra, and keeps link navigation inside that view. onCreate builds webLayout before
 * calling createWebView, because createWebView adds the view to that layout and then reads back
 * the layout params the layout gave it. The back key walks the page history before the default
 * handling runs. Downloads go to another activity through an ACTION_VIEW intent. updateURL lets
 * any thread change the page by posting the load to the UI thread.
 */
package com.tencent.tmgp.sxpoker.uc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class WebViewActivity extends Activity {
	private Activity context = null;
	private WebView webView = null;
	private LinearLayout webLayout = null;
	
	/**
	 * Clears form data, history and the cache before finishing; passing true also removes the disk
	 * cache files.
	 */
	public void onClosePage(){
		webView.clearFormData();
		webView.clearHistory();
		webView.clearCache(true);
		finish();
		
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		webLayout = new LinearLayout(this);
		addContentView(webLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		// Places the view at left margin 46 and top margin 172 with a fixed size of 400 by 600
		// pixels; this must run after webLayout is created.
		createWebView(46,172,400,600);
		
        Bundle extras = getIntent().getExtras();
        // Expects the launching intent to carry a string extra named URL.
        webView.loadUrl(extras.getString("URL"));
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean ret;  
        // Back goes to the previous page while there is one; only when the history is empty does
        // the default handling run and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())   
        {  
            webView.goBack();  
            ret = true;  
        } 
        else   
        {  
            ret = super.onKeyDown(keyCode, event);  
        }  
        return ret;
    }
	
	public void createWebView(int x,int y,int width,int height){
		//创建一个WebView
		webView = new WebView(context);
		webLayout.addView(webView);
		// The cast holds because the view was just added to a LinearLayout, which gives its
		// children LinearLayout.LayoutParams.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
		linearParams.leftMargin=x; //距离左边距
		linearParams.topMargin=y;
		linearParams.width=width;//webview的宽度
		linearParams.height=height;//webView 的高度
		webView.setLayoutParams(linearParams);
		webView.setBackgroundColor(Color.TRANSPARENT);
		//获取webview 的设置器
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAppCacheEnabled(false);
		//设置能够支持js
		webView.getSettings().setJavaScriptEnabled(true);
		//监听
		webView.setWebViewClient(new WebViewClient(){
			//用户打开一个网页，在用户操作的过程中，内部的链接点击，默认会调用系统的浏览器，为了让这个网页继续在这个webview里显示，我们需要重写内部的一个方法
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps clicked links in this view.
				webView.loadUrl(url);
				return true;
			}
		});
		//设置下载
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				Uri uri = Uri.parse(url);
				//借助系统浏览器下载
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				 //为intent设置Flag属性。
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
			}
		});
	}
	
	public void updateURL(final String new_url) {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
            	// WebView methods must run on the UI thread, so the load is posted there from
            	// whichever thread calls updateURL.
            	webView.loadUrl(new_url);
            }
        });
	}
}
