/*
 * Web screen that loads the URL passed in the "url" extra, with JavaScript enabled. The page's
 * title replaces the header text, the progress bar hides when a page finishes loading, and back
 * simply finishes.
 */
package com.bradador;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;

/**
 * 网页（首页广告、我的考试、积分商城、积分抽奖），地址由"url"传入
 */
public class WebActivity extends BaseActivity {
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	@ViewInject(R.id.webView)
	private WebView webView;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar1;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_web);
		ViewUtils.inject(this);
	}

	@Override
	public void initViews() {
		back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页打开，加载完隐藏进度条
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Once hidden, the bar is never shown again, so links loaded later show no
				// progress.
				progressBar1.setVisibility(View.GONE);
			}
		});
		// 标题取网页的标题
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				title_tv.setText(title);
			}
		});
	}

	@Override
	public void initData() {
		// The address comes only from the intent; callers must put it under "url".
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
