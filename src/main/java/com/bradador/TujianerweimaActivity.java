/*
 * Draws the "url" extra from the launching intent as a QR code, sized from 200 dp converted to
 * pixels, and shows a toast if encoding fails.
 */
package com.bradador;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.QRUtils;

public class TujianerweimaActivity extends BaseActivity{
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.show_erweima_iv)
	private ImageView show_erweima_iv;
	@Override
	public void initViews() {
		back_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_tuijianerweima_layout);
		ViewUtils.inject(this);
	}
	@Override
	public void initData() {
		String url = getIntent().getStringExtra("url");
		try {
			// The size is given in dp and converted for this screen, so the code keeps the same
			// physical size on different displays.
			int widthPix = CommonUtil.dip2px(TujianerweimaActivity.this, 200.0F);
			Bitmap bitmap = QRUtils.encodeToQRWidth(url, widthPix);
			show_erweima_iv.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(TujianerweimaActivity.this, "生成二维码失败", 3000).show();
		}
		
	}
}
