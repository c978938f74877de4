/*
 * Shows a right-aligned popup that lists videos in a RecyclerView and switches between a plain
 * list mode and a download-selection mode. The constructor inflates the layout and creates the
 * window and the adapter once, so the setters work before or after show. setVideoList and
 * setDownloadMap each push their data into the shared adapter and refresh it. show picks the
 * title, the bottom bar and the adapter state for the chosen mode.
 */
package com.bradador.video.player;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradador.R;
import com.bradador.video.download.TableDownload;

import java.util.HashMap;
import java.util.List;

public class VideoListPopupWindow {
	
	/**
	 * Created in onCreateView; show rebuilds it if it is null.
	 */
	private PopupWindow window;
	private View parent;
	protected TextView tvNumber;
	protected TextView tvTitle;
	protected RecyclerView recyclerView;
	protected VideoListAdapter<OnVideoDataInterface> chaptersAdapter;
	private RelativeLayout bottomLayout;
	private TextView tvSelectAll;
	private TextView tvConfirmDownload;
	private boolean isDownload = false;
	/**
	 * Passed to the adapter when it is created.
	 */
	private int parentID;
	private Activity activity;

	public VideoListPopupWindow(Activity act, View parent, int parentFitID) {
		activity = act;
		this.parent = parent;
		parentID = parentFitID;
		onCreateView();
	}
	
	protected void onCreateView() {
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(activity)
				.inflate(R.layout.layout_videolist, null);

		tvTitle = (TextView) contentView.findViewById(R.id.title);
		tvNumber = (TextView) contentView.findViewById(R.id.videonum);
		recyclerView = (RecyclerView) contentView
				.findViewById(R.id.videolist);
		bottomLayout = (RelativeLayout) contentView.findViewById(R.id.layout_bottom);
		tvSelectAll = (TextView) contentView.findViewById(R.id.select_all);
		tvConfirmDownload = (TextView) contentView.findViewById(R.id.confirm_download);

		recyclerView.setLayoutManager(new LinearLayoutManager(activity,
				LinearLayoutManager.VERTICAL, false));
		// The window takes the full height but only as much width as its content needs, so the
		// right gravity in show makes it appear as a side panel.
		window = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		
		chaptersAdapter = new VideoListAdapter<OnVideoDataInterface>(
				activity, parentID);
		recyclerView.setAdapter(chaptersAdapter);
		window.update();
		// Outside touches, focus and the background set below together let a tap outside the popup
		// or the back key dismiss it.
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setBackgroundDrawable(new BitmapDrawable());
		contentView.setFocusableInTouchMode(true);
	}
	
	protected void setVideoList(List<OnVideoDataInterface> entity,
			int selectPos) {
		// entity must not be null, because its size fills the count text; selectPos is handed to
		// the adapter as the selected row.
		chaptersAdapter.setListData(entity, selectPos);
		chaptersAdapter.notifyDataSetChanged();
		tvNumber.setText(String.format(
				activity.getString(R.string.all_number),
				entity.size()));

	}
	protected void setDownloadMap(HashMap<Integer, TableDownload> downloadMap){
		chaptersAdapter.setDownloadMap(downloadMap);
		chaptersAdapter.notifyDataSetChanged();
	}
	protected void setOnVideoItemClickListener(
			VideoListAdapter.OnVideoItemClickListener mListener) {
		if (chaptersAdapter != null) {
			chaptersAdapter.setOnItemClickListener(mListener);
		}
	}

	public void show(boolean isDownload) {
		if(window == null){
			onCreateView();
		}
		// The window is shown first and the mode is applied afterward; the adapter state set last
		// decides how rows render in that mode.
		window.showAtLocation(parent, Gravity.RIGHT, 0, 0);
		this.isDownload = isDownload;
		if(isDownload){
			tvTitle.setText(R.string.title_download);
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setText(R.string.title_list);
			bottomLayout.setVisibility(View.GONE);
		}
		chaptersAdapter.setAdapterState(isDownload ? VideoListAdapter.STATE_DOWNLOAD : VideoListAdapter.STATE_LIST);
	}

	public void dismiss() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
	}

	public boolean isShow() {
		return window != null && window.isShowing();
	}
}
