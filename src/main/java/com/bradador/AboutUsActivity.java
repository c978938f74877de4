/*
 * Shows an about-us page by fetching a bean over HTTP GET and rendering its content field as HTML
 * in a WebView. While the request runs, the scroll view is hidden and the spinner is shown.
 * initData wires the back button and starts the first load, so the views must already be injected
 * by setContentView. On a failed request, an inline error panel becomes a tap target that hides
 * itself and calls loadAgain, so every retry follows the same path as the first load.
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

public class AboutUsActivity extends BaseActivity {
    @ViewInject(R.id.back_ll)
    private LinearLayout back_ll;
    @ViewInject(R.id.web)
    private WebView webView;
    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar1;
    @ViewInject(R.id.scroll_view)
    private ScrollView scroll_view;
    @ViewInject(R.id.error_data_ll)
    private LinearLayout error_data_ll;

    /**
     * Target type handed to sendGet; the success callback casts its result to this class and reads
     * only content.
     */
    class AboutUsBean{
        public String logo;
        public String content;
    }
    @Override
    public void initViews() {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_about_us);
        ViewUtils.inject(this);

    }

    @Override
    public void initData() {
        back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadAgain();

    }

    /**
     * Runs on the first load and on every retry tap. It resets visibility so only the spinner
     * shows until a callback arrives.
     */
    private void loadAgain() {
        scroll_view.setVisibility(View.INVISIBLE);
        progressBar1.setVisibility(View.VISIBLE);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.sendGet(this, "http://api.platform.example/getval_utf8?action=AboutUs", AboutUsBean.class, httpUtils.new HttpCallBack() {
            @Override
            public void LoadSuccess(Object t) {
                AboutUsBean aboutUsBean = (AboutUsBean) t;
                progressBar1.setVisibility(View.INVISIBLE);
                // A null result counts as failure: the spinner is already hidden, the page stays
                // invisible and only a toast appears, with no retry panel.
                if (aboutUsBean!=null){
                    scroll_view.setVisibility(View.VISIBLE);
                    // The request URL doubles as the base URL, so relative links inside the
                    // returned HTML resolve against that host.
                    webView.loadDataWithBaseURL("http://api.platform.example/getval_utf8?action=AboutUs",aboutUsBean.content,"text/html","UTF-8",null);
                }else {
                    Toast.makeText(AboutUsActivity.this,"加载失败",3000).show();
                }
            }

            @Override
            public boolean isLoadErrorDialog() {
                // Returns false here; failure is surfaced through the inline error panel set up in
                // LoadError instead.
                return false;
            }

            @Override
            public void LoadError() {
                super.LoadError();
                progressBar1.setVisibility(View.INVISIBLE);
                error_data_ll.setVisibility(View.VISIBLE);
                scroll_view.setVisibility(View.INVISIBLE);
                // A new listener is attached on each failure, replacing the earlier one. Hiding
                // the panel before loadAgain leaves only the spinner visible during the retry.
                error_data_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        error_data_ll.setVisibility(View.INVISIBLE);
                        loadAgain();
                    }
                });
            }
        });
    }
}
