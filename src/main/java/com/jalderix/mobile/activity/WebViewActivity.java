/*
 * Loads the page named by the "url" extra in a WebView with JavaScript on, and keeps the title bar
 * in step with it.
 */
package com.jalderix.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalderix.mobile.R;

/**
 * Shows the page at "url". "titleType" 101 (a red packet's page) has its own title; any other
 * type shows the page's title.
 */
public class WebViewActivity extends BaseActivity {
	private static final int TITLE_RED_PACKET = 101;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		setTitle(R.string.act_web_title, R.drawable.ic_back, 0, this);
		final TextView tvTitle = findViewById(R.id.tv_title);
		// An intent without "titleType" reads as 0, so it falls through to the page's own title.
		final boolean fixedTitle = getIntent().getIntExtra("titleType", 0) == TITLE_RED_PACKET;
		if (fixedTitle) {
			tvTitle.setText(R.string.act_web_red_packet);
		}
		webView = findViewById(R.id.wv_web);
		webView.getSettings().setJavaScriptEnabled(true);
		// A WebViewClient keeps followed links loading inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// fixedTitle is fixed when onCreate runs, so the page's title never overwrites the
				// red-packet title.
				if (!fixedTitle) {
					tvTitle.setText(title);
				}
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and leaves the screen only when there is none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click delivered to this listener finishes the activity, whatever view sent it.
		finish();
	}
}
