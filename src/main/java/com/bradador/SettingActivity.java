/*
 * Shows the settings screen: a back button, a cache wipe, two on/off switches stored in shared
 * preferences, a manual update check through the Umeng update agent, and storage figures.
 * setContentView inflates the layout, injects the views and wires every click handler. initData
 * draws each switch from its saved value and fills the two size lines. Each switch click reads the
 * stored flag, saves its opposite and swaps the image, so screen and preference stay in step as
 * long as initData uses the same image for each value.
 */
package com.bradador;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.bradador.base.BaseActivity;
import com.bradador.utils.FileSizeUtils;
import com.bradador.utils.FileUtils;
import com.bradador.utils.SharedPreferencesUtils;

import java.io.File;

public class SettingActivity extends BaseActivity {

	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.iv_unwifiremind)
	private ImageView iv_unwifiremind;
	@ViewInject(R.id.iv_unwifidownload)
	private ImageView iv_unwifidownload;
	@ViewInject(R.id.check_version_tv)
	private TextView check_version_tv;
	@ViewInject(R.id.clear_cache)
	private TextView clear_cache;
	@ViewInject(R.id.tv_rom_size)
	private TextView tv_rom_size;
	@ViewInject(R.id.tv_sdcard_size)
	private TextView tv_sdcard_size;
	private HttpHandler<String> sendGet;

	class VersionBean {
		public String addtime;
		public String info;
		public String url;
		public String version;
	}

	@Override
	public void initViews() {
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_setting_layout);
		ViewUtils.inject(this);

		back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		clear_cache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the directory from FileUtils.getRootpath() to RecursionDeleteFile, then
				// shows the success toast.
				FileUtils.RecursionDeleteFile(new File(FileUtils
						.getRootpath()));
				Toast.makeText(getApplicationContext(), "清除成功", 3000)
						.show();

			}
		});
		iv_unwifiremind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored flag. If it was true, the switch shows iv_nomal and false is
				// saved; otherwise it shows iv_press and true is saved. iv_press therefore means
				// on here and in initData alike.
				if (SharedPreferencesUtils.getBoolean(SettingActivity.this,"unWIFIRemind")) {
					iv_unwifiremind.setImageDrawable(getResources()
							.getDrawable(R.drawable.iv_nomal));
					SharedPreferencesUtils.saveBoolean(SettingActivity.this,
							"unWIFIRemind", false);
				} else {
					iv_unwifiremind.setImageDrawable(getResources()
							.getDrawable(R.drawable.iv_press));
					SharedPreferencesUtils.saveBoolean(SettingActivity.this,
							"unWIFIRemind", true);
				}

			}
		});

		iv_unwifidownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flip as the reminder switch, kept under its own key.
				if (SharedPreferencesUtils.getBoolean(SettingActivity.this,"unWIFIDownload")) {
					iv_unwifidownload.setImageDrawable(getResources()
							.getDrawable(R.drawable.iv_nomal));
					SharedPreferencesUtils.saveBoolean(SettingActivity.this,
							"unWIFIDownload", false);
				} else {
					iv_unwifidownload.setImageDrawable(getResources()
							.getDrawable(R.drawable.iv_press));
					SharedPreferencesUtils.saveBoolean(SettingActivity.this,
							"unWIFIDownload", true);
				}
			}
		});

		check_version_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkVersion();
			}
		});

	}

	protected void checkVersion() {
		// Asks the Umeng agent for an update check on this activity, then sets the listener that
		// reports the returned status.
		UmengUpdateAgent.forceUpdate(this);

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Only UpdateStatus.No (no update) gets a message here. Other statuses produce nothing from this
				// listener.
				switch (updateStatus) {
				case UpdateStatus.No:
					Toast.makeText(SettingActivity.this, "当前已是最新版本",
							Toast.LENGTH_SHORT).show();
					break;

				}
			}
		});
	}

	@Override
	public void initData() {
		// Draws each switch from its saved value, using the same image mapping as the click
		// handlers.
		if (SharedPreferencesUtils.getBoolean(SettingActivity.this,"unWIFIRemind")) {
			iv_unwifiremind.setImageDrawable(getResources().getDrawable(
					R.drawable.iv_press));
		} else {
			iv_unwifiremind.setImageDrawable(getResources().getDrawable(
					R.drawable.iv_nomal));
		}
		if (SharedPreferencesUtils.getBoolean(SettingActivity.this,"unWIFIDownload")) {
			iv_unwifidownload.setImageDrawable(getResources().getDrawable(
					R.drawable.iv_press));
		} else {
			iv_unwifidownload.setImageDrawable(getResources().getDrawable(
					R.drawable.iv_nomal));
		}

		// The first line adds internal and external storage together. With 16 GB internal and 32
		// GB external it reports a 48 GB total, while the second line counts external storage
		// alone. The available figures are summed the same way.
		String totalRomSize = FileSizeUtils.formatFileSize(FileSizeUtils
				.getTotalInternalMemorySize()
				+ FileSizeUtils.getTotalExternalMemorySize(), true);
		String avalilableRomSize = FileSizeUtils.formatAvailiableFileSize(
				FileSizeUtils.getAvailableInternalMemorySize()
						+ FileSizeUtils.getAvailableExternalMemorySize(), false);
		String totalSDSize = FileSizeUtils.formatFileSize(
				FileSizeUtils.getTotalExternalMemorySize(), false);
		String avalilableSDSize = FileSizeUtils
				.formatAvailiableFileSize(
						FileSizeUtils.getAvailableExternalMemorySize(), false);
		tv_rom_size.setText("总量" + totalRomSize + "/剩余" + avalilableRomSize);
		tv_sdcard_size.setText("总量" + totalSDSize + "/剩余" + avalilableSDSize);

	}

	

}
