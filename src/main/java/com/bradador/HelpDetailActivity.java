/*
 * Shows one help article. It reads the "id" extra and requests getHelpContent for that id. The
 * returned HTML content is shown in a WebView, and a progress bar is visible while the request
 * runs.
 */
package com.bradador;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.utils.HttpUtils;

/**
 * 帮助详情
 */
public class HelpDetailActivity extends BaseActivity {
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.web)
	private WebView webView;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar1;
	@ViewInject(R.id.scroll_view)
	private ScrollView scroll_view;
	@Override
	public void initViews() {
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_help_detal);
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		back_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HelpDetailActivity.this.finish();
			}
		});
		String id = getIntent().getStringExtra("id");
		// The scroll view stays hidden until content arrives; on a null result or an error it is
		// never shown.
		scroll_view.setVisibility(View.INVISIBLE);
		progressBar1.setVisibility(View.VISIBLE);
		HttpUtils utils = new HttpUtils();
		String url = "http://api.coursesite.example/getval_utf8?Action=getHelpContent&id="+id;
		utils.sendGet(this, url, HelpBean.class,utils.new HttpCallBack() {
			@Override
			public void LoadSuccess(Object obj) {
				HelpBean helpBean = (HelpBean)obj;
				 // Hidden on every success callback, including when the parsed bean is null.
				 progressBar1.setVisibility(View.INVISIBLE);
				if (helpBean!=null) {
					scroll_view.setVisibility(View.VISIBLE);
					// The fixed base URL is what relative links inside the content resolve
					// against, and the content is loaded as UTF-8 HTML.
					webView.loadDataWithBaseURL("http://api.coursesite.example/getval_utf8?action=AboutUs",
		                        helpBean.content, "text/html", "UTF-8", null);
				}else{
					Toast.makeText(HelpDetailActivity.this, "加载失败",3000).show();
				}
			}
			@Override
			public void LoadError() {
				super.LoadError();
				
				progressBar1.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Target class handed to sendGet for parsing; only content is read here.
	 */
	class HelpBean{
		public String title;
		public String content;
	}
}
