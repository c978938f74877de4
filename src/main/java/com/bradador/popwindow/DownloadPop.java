/*
 * Full-screen popup that lets the user pick course lessons and queue them for download. Selection
 * state lives on each CourseFile (isSelected, isDownload). Item taps, the select-all toggle and
 * the adapter all read and write those flags, and getSelectedCourse rebuilds selectedList from
 * them. The download button queues selectedList through DownloadManager and marks those files as
 * downloaded. courseType decides whether mContext is cast to VideoPlayActivity or
 * VoiceItemActivity for purchase refresh, login and download data, so the popup must be built from
 * the matching activity.
 */
package com.bradador.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.bradador.LoginUserActivity;
import com.bradador.R;
import com.bradador.VideoPlayActivity;
import com.bradador.VoiceItemActivity;
import com.bradador.bean.CourseInfoBean;
import com.bradador.bean.CourseInfoBean.CourseFile;
import com.bradador.dialog.BuyDialog;
import com.bradador.listener.OnBuySuccessListener;
import com.bradador.manager.DialogManager;
import com.bradador.utils.UserInfoUtil;
import com.bradador.video.download.DownloadManager;
import com.bradador.video.download.DownloadManager.OnDownloadCallback;
import com.bradador.video.download.TableDownload;
import com.bradador.video.player.OnVideoDataInterface;

import java.util.ArrayList;
import java.util.List;

public class DownloadPop implements OnDownloadCallback{
	public static final int VIDEO = 0, VOICE = 1;
	/**
	 * Replaced wholesale by setListData; the adapter and every listener read whatever list this
	 * field holds at the time.
	 */
	private List<CourseFile> courseFiles ;
	private PopupWindow mPopup;
	private Context mContext;
	private ListMuluAdapter adapter;
	private View parent;
	private ListView list;
	private TextView close;
	private RelativeLayout container;
	private TextView xiazai_quan_xuan,xiazai_size_tv;
	/**
	 * Rebuilt by getSelectedCourse and read by the download button, so it holds only what was
	 * selected at the last toggle or select-all.
	 */
	private List<CourseFile> selectedList;
	private String courseId;
	private int courseType;

	public DownloadPop(Context mContext, View parent,String courseId,int courseType) {
		this.mContext = mContext;
		this.parent = parent;
		this.courseId=courseId;
		this.courseType=courseType;
		// initView must come first because initPopup wraps the container it sets.
		initView();
		initPopup();
	}

	public View initView() {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.down_pop, null);
		close = (TextView) view.findViewById(R.id.close);
		list = (ListView) view.findViewById(R.id.list);
		list.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CourseFile courseFile=courseFiles.get(position);
				// A lesson without files_url has not been bought: a logged-in user gets a buy
				// dialog, shown only when DialogManager.isNull() holds, and a logged-out user is
				// sent to login with request code 1.
				if(TextUtils.isEmpty(courseFile.files_url)){
					if(UserInfoUtil.isLogin()){
					if(DialogManager.isNull()){
					     BuyDialog buyDialog=new BuyDialog(mContext, courseId, new OnBuySuccessListener() {
							@Override
							public void success() {
								// After purchase the owning activity reloads its list; fresh data
								// reaches this popup only through setListData.
								if(courseType==VIDEO){
									((VideoPlayActivity)mContext).loadCourseList(false);
								}
								if(courseType==VOICE){
									((VoiceItemActivity)mContext).getVoiceItemMuluPage().loadCourseFiles();
								}
								
							}});
					     DialogManager.show(buyDialog);
					   }
					}else{
						  if(courseType==VIDEO){
							  ((VideoPlayActivity)mContext).startActivityForResult(new Intent(mContext,LoginUserActivity.class), 1);
						  }
						  if(courseType==VOICE){
							  ((VoiceItemActivity)mContext).startActivityForResult(new Intent(mContext,LoginUserActivity.class), 1);
						  }
					}
				}else{
					// Files already queued or found in the download table only show a toast and
					// can't be selected again.
					if(courseFile.isDownload){
						Toast.makeText(mContext, "已在缓存下载", Toast.LENGTH_SHORT).show();
					}else{
					   courseFile.isSelected=!courseFile.isSelected?true:false;
					   adapter.notifyDataSetChanged();
					   // The count covers selected files that are not yet downloaded, so three
					   // selected with one already downloaded shows 下载(2).
					   xiazai_size_tv.setText("下载("+getSelectedCourse().size()+")");
					}
				 }}
		   });
		xiazai_quan_xuan=(TextView)view.findViewById(R.id.xiazai_quan_xuan);
		xiazai_quan_xuan.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				 // The button's own label holds the toggle state: 全选 means "select all", and any
				 // other text means "clear".
				 if("全选".equals(xiazai_quan_xuan.getText().toString())){
						for(CourseFile courseFile:courseFiles){
							// 未购买的课时没有 files_url，不能下载
							courseFile.isSelected=!TextUtils.isEmpty(courseFile.files_url);
						}
						xiazai_size_tv.setText("下载("+getSelectedCourse().size()+")");
						xiazai_quan_xuan.setText("取消全选");
					}else{
						for(CourseFile courseFile:courseFiles){
							courseFile.isSelected=false;
						}
						// Rebuilds selectedList, which is now empty, so a later tap on the
						// download button queues nothing.
						getSelectedCourse();// 清空已选，下载按钮不再下载它们
						xiazai_size_tv.setText("下载");
						xiazai_quan_xuan.setText("全选");
					}
				adapter.notifyDataSetChanged();
			}});
		xiazai_size_tv=(TextView)view.findViewById(R.id.xiazai_size_tv);
		xiazai_size_tv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Nothing happens until something is selected, and when
				// DownloadManager.unWifiRefused() returns true the selection is kept and nothing
				// is queued.
				if(selectedList!=null&&selectedList.size()!=0){
						if(DownloadManager.unWifiRefused())
							return;
						for(CourseFile courseFile:selectedList){
							if(courseType==VIDEO){
								VideoPlayActivity.VideoData videoData=((VideoPlayActivity)mContext).new VideoData(courseFile);
								DownloadManager.getInstance(DownloadPop.this).addDownload(videoData,VIDEO);
							}
							if(courseType==VOICE){
								VoiceItemActivity.VideoData videoData=((VoiceItemActivity)mContext).new VideoData(courseFile);
								DownloadManager.getInstance(DownloadPop.this).addDownload(videoData,VOICE);
							}
							// Marking isDownload makes the row show the downloaded icon and blocks
							// re-selection.
							courseFile.isDownload=true;
						}
						adapter.notifyDataSetChanged();
						Toast.makeText(mContext, "正在下载..", Toast.LENGTH_SHORT).show();
						selectedList.clear();
						xiazai_size_tv.setText("下载");
						xiazai_quan_xuan.setText("全选");
			 }}});
		courseFiles = new ArrayList<CourseFile>();
		adapter = new ListMuluAdapter();
		list.setAdapter(adapter);
		close = (TextView) view.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopup != null) {
					mPopup.dismiss();
				}
			}
		});
		container = view;
		return view;
	}
	/**
	 * Keeps only files that are both selected and not downloaded; it also stores the result in
	 * selectedList for the download button.
	 */
	private List getSelectedCourse(){
        selectedList=new ArrayList<CourseInfoBean.CourseFile>();
		 for(CourseFile courseFile:courseFiles){
				if(courseFile.isSelected){
					if(!courseFile.isDownload){
						selectedList.add(courseFile);
					}
				}
			}
		return selectedList;
	}

	/**
	 * 实例化popupWindow
	 */
	private void initPopup() {
		// Fills the screen and is focusable; a background drawable is set so the popup can be
		// dismissed by touches outside it and by the back key.
		mPopup = new PopupWindow(container, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mPopup.setContentView(container);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopup.update();
	}

	/**
	 * 显示popupWindow
	 */
	public void show() {
		if (mPopup == null) {
			initPopup();
		}
		// Anchored below the parent view passed to the constructor.
		mPopup.showAsDropDown(parent);
	}

	/**
	 * 判断popupWindow是否正在显示
	 * 
	 * @return 是否显示中
	 */
	public boolean isShow() {
		return mPopup != null ? mPopup.isShowing() : false;
	}

	/**
	 * 设置列表数据
	 * 
	 * @param medias
	 *            课程文件列表
	 */
	public void setListData(List<CourseFile> medias) {
		// Selections ride on the CourseFile objects, so a new list starts with whatever flags its
		// items already carry.
		this.courseFiles = medias;
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
	class ListMuluAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return courseFiles.size();
		}
		@Override
		public Object getItem(int position) {
			return courseFiles.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("ViewHolder") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CourseFile courseFile=courseFiles.get(position);
			View view = View.inflate(mContext, R.layout.item_down, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			ImageView state = (ImageView) view.findViewById(R.id.state);
			TextView size=(TextView)view.findViewById(R.id.size);
			title.setText(courseFile.files_title);
			size.setText(courseFile.size);
			DbUtils db = DbUtils.create(mContext);
			TableDownload td = null;
			try {
				// Looks up a TableDownload row whose id is files_url.hashCode(); a DbException is
				// printed and the file is treated as not downloaded.
				if(!TextUtils.isEmpty(courseFile.files_url))// 未购买的课时没有 files_url
					td = db.findFirst(Selector.from(TableDownload.class).where("id","=",courseFile.files_url.hashCode()));
			} catch (DbException e) {
				e.printStackTrace();
			}
			if(td!=null||courseFile.isDownload){
				// A match in the table sets isDownload on the item, so files downloaded in earlier
				// sessions show as done and can't be re-queued.
				courseFile.isDownload=true;
			  state.setImageResource(R.drawable.fix_selected);
			}else{
				if(courseFile.isSelected){
					state.setImageResource(R.drawable.ic_item_select);
				}else{
					state.setImageResource(R.drawable.ic_item_unselect);
				}
			}
			return view;
		}
	}

	@Override
	public void onDownload(TableDownload td, OnVideoDataInterface videoData) {
		
	}
}
