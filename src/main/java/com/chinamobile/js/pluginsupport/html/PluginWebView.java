/*
 * WebView base for plugin pages that enables JavaScript, installs its own WebViewClient and
 * exposes a bridge object named plugin whose methods forward to the subclass's token methods. The
 * client tracks whether the current page has finished loading, and runScript requires that before
 * injecting script.
 */
package com.chinamobile.js.pluginsupport.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * PluginWebView 是开发插件时所使用的webview组件。<br>
 * 该类对WebView类的setWebViewClient方法进行覆盖，不允许开发者设置webViewClient。<br/>
 *
 */
public abstract class PluginWebView extends WebView{

	private boolean pageFinished = false;
	
	public PluginWebView(Context context){
		super(context);
		init();
	}
	public PluginWebView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	public PluginWebView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		this.getSettings().setJavaScriptEnabled(true);
		// Installed through super because the public setWebViewClient override throws; every
		// constructor reaches this through init.
		super.setWebViewClient(new WebViewClient(){

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				// Form resubmission is always accepted without prompting.
				resend.sendToTarget();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Cleared at each navigation start, so a new page is not ready until its own
				// onPageFinished.
				pageFinished = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pageFinished = true;
			}
			
		});
		this.setWebChromeClient(new WebChromeClient());
		this.addJavascriptInterface(new JsBridge(), "plugin");
	}
	
	public void setWebViewClient(WebViewClient client){
		throw new UnsupportedOperationException("Unsupported in PluginWebView.");
	}
	
	private static final String TAG = PluginWebView.class.getSimpleName();
	
	protected abstract String onGetUserToken(final String appId, final String appKey);
	protected abstract String onGetUserSSOToken(final String appId, final String appKey);

	
	private void runScript(String script) throws PageNotReadyException{
		if(!pageFinished){
			throw new PageNotReadyException();
		}
		// The script runs by loading a javascript: URL into the current page.
		this.loadUrl("javascript:"+script);
	}
	
	class JsBridge{
		
		private JsBridge(){
			
		}
		
		/**
		 * Page script reaches these as plugin.getUserToken and plugin.getUserSSOToken and gets the
		 * subclass's token string back.
		 */
		public String getUserToken(final String appId, final String appKey){
			return onGetUserToken(appId, appKey);
		}
		public String getUserSSOToken(final String appId, final String appKey){
			return onGetUserSSOToken(appId, appKey);
		}
	}
	
}
