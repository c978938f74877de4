/*
 * Shows a list of notes fetched from the note-list endpoint, either for one course (when a kc_id
 * extra arrives) or for the user overall. initData reads the launching extras, then loadKcNotes or
 * loadMyNotes builds a fresh list and adapter and fills them from the HTTP callback. loadAgain
 * refetches into that same list whenever a started screen returns. Each row can open the note's
 * source in a book reader, a voice player or a video player, chosen by kc_type. Rows can also open
 * the editor or a delete confirmation.
 */
package com.bradador;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.bean.BijiBean;
import com.bradador.bean.UserBean;
import com.bradador.dialog.ConfirmDialog;
import com.bradador.dialog.LoadingViewDialog;
import com.bradador.listener.MyOnCancelListener;
import com.bradador.manager.DialogManager;
import com.bradador.manager.FileDownLoadManager;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.view.MoreTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyNotesActivity extends BaseActivity {
	@ViewInject(R.id.list)
	private ListView listView;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar;
	/**
	 * Backing list shared by the adapter and all three loaders; the loaders replace its contents
	 * in place so the adapter sees each refresh.
	 */
	private List<BijiBean.BjiiItem> bjiiItems;
	private LoadKcNotesAdapter loadKcNotesAdapter;
	@ViewInject(R.id.back_title)
	private TextView back_title;
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.add_biji_iv)
	private ImageView add_biji_iv;
	/**
	 * The kc_id, time, aid, kc_type and is_show extras are copied from the launching intent in
	 * initData and read later by the click handlers and URL builders.
	 */
	private String kc_id;
	private String time;
	private String aid;
	/**
	 * Selects what tapping a row opens: 2 opens the book reader, 1 the voice player, 0 the video
	 * player, and the default -1 does nothing.
	 */
	private int kc_type;
	private String isShow;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_my_notes_layout);
		ViewUtils.inject(this);
		back_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add_biji_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new note needs all three of kc_id, time and aid; time is forwarded as the
				// note's page_i.
				if(!TextUtils.isEmpty(kc_id)&&!TextUtils.isEmpty(time)&&!TextUtils.isEmpty(aid)){
					Intent intent = new Intent(MyNotesActivity.this,AddNotesActivity.class);
					intent.putExtra("kc_id", kc_id);
					intent.putExtra("page_i", time);
					intent.putExtra("aid", aid);
					// Request code 1 is shared with the edit button, and onActivityResult ignores
					// it, so either screen returning triggers a reload.
					startActivityForResult(intent, 1); 
				}else{
					Toast.makeText(MyNotesActivity.this, "当前不能添加笔记", 3000).show();
				}
			}
		});
	}

	@Override
	public void initViews() {
		listView.setDividerHeight(0);
	}
	private UserBean userBean;
	@Override
	public void initData() {
		userBean = UserInfoUtil.getUser();
		Intent intent = getIntent();
		kc_id = intent.getStringExtra("kc_id");
		time = intent.getStringExtra("time");
		aid = intent.getStringExtra("aid");
		isShow = intent.getStringExtra("is_show");
		// -1 is stored when the extra is absent, which matches no branch in the row click handler.
		kc_type  = intent.getIntExtra("kc_type", -1);
		// The title test treats an empty kc_id as absent, but the load choice below only checks
		// for null, so an empty string shows "我的笔记" yet still takes the course path.
		if(!TextUtils.isEmpty(kc_id)){
			back_title.setText("查看笔记");
		}else{
			back_title.setText("我的笔记");
		}
		if(kc_id!=null){
			loadKcNotes();
		}else{
			loadMyNotes();
		}
	}
	private void loadMyNotes() {
		bjiiItems = new ArrayList<BijiBean.BjiiItem>();
		loadKcNotesAdapter = new LoadKcNotesAdapter();
		listView.setAdapter(loadKcNotesAdapter);
		HttpUtils httpUtils = new HttpUtils();
		String url = getKcNotes();
		// getKcNotes reads userBean.username, so initData must have set userBean before any loader
		// runs.
		httpUtils.sendGet(this, url,BijiBean.class, httpUtils.new HttpCallBack() {
			
			@Override
			public void LoadSuccess(Object object) {
				progressBar.setVisibility(View.INVISIBLE);
				BijiBean bijiBean = (BijiBean) object;
				if(bijiBean!=null){
					List<BijiBean.BjiiItem> items = bijiBean.noteslist;
					// An empty or missing noteslist leaves the list as it was and only shows a
					// toast.
					if(items!=null&&items.size()>0){
						listView.setVisibility(View.VISIBLE);
						bjiiItems.clear();
						bjiiItems.addAll(items);
						loadKcNotesAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(MyNotesActivity.this, "当前没有笔记", 3000).show();
					}
				}else{
					Toast.makeText(MyNotesActivity.this, "加载失败", 3000).show();
				}
			}
			@Override
			public void LoadError() {
				super.LoadError();
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}
	private void loadVoice(String voice_id,String page_i) {
		Intent intent = new Intent(this, VoiceItemActivity.class);
		// kc_id must parse as an int here, or parseInt throws NumberFormatException before the
		// player starts.
		intent.putExtra("tid", Integer.parseInt(kc_id));
		intent.putExtra("file_id", voice_id);
		intent.putExtra("time", page_i);
		startActivity(intent);
	}
	private void loadVideo(String video_id,String page_i){
		Intent intent = new Intent(this, VideoPlayActivity.class);
		intent.putExtra("kc_id", kc_id);
		intent.putExtra("file_id", video_id);
		intent.putExtra("time", page_i);
		startActivity(intent);
	}
	protected boolean checkFromLocal(String b_id) {
		// Book downloads are keyed as kc_id, underscore, b_id; for example, course "12" and item
		// "5" give "12_5". sendDushu below uses the same key.
		boolean hasDownLoad = FileDownLoadManager.hasDownLoadDushu(kc_id+"_"+b_id);
		if(hasDownLoad){
			return true;
		}
		return false;
	}
	private DushuItemActivity.BookContent bookContent;
	HttpHandler<String> send;
	/**
	 * The loading dialog appears only when the book is not yet stored locally and no other dialog
	 * is showing, but the request below is issued in every case.
	 */
	private void loadDushu(final String b_id,final String pageNum){
		if(!checkFromLocal(b_id)){
			if(DialogManager.isNull()){
				LoadingViewDialog viewDialog = new  LoadingViewDialog(this, "打开中...", new MyOnCancelListener() {
					
					@Override
					public void cancel() {
						// Cancelling the dialog aborts the in-flight request, and clearing send
						// marks that nothing is pending.
						if(send!=null){
							send.cancel();
							send = null;
						}
					}
				});
				DialogManager.show(viewDialog);
			}
		}
			send = FileDownLoadManager.sendDushu(kc_id + "_" + b_id, getBook(b_id), 
			        new RequestCallBack<String>() {

			    @Override
			    public void onFailure(HttpException error, String msg) {
			    	Toast.makeText(MyNotesActivity.this, "打开失败", 3000).show();
			    	send = null;
			    	DialogManager.dismiss();
			    }

			    @Override
			    public void onSuccess(ResponseInfo<String> responseInfo) {
			        String result = responseInfo.result;
			        // A reply that is not a book is routed through onFailure, so it gets the same
			        // toast and dialog dismissal as a network error.
			        if (!DushuItemActivity.isBook(result)) {// 出错、未购买的回答：同失败
			        	onFailure(null, result);
			        	return;
			        }
			        Gson gson = new Gson();
			        bookContent = gson.fromJson(result, DushuItemActivity.BookContent.class);
			        // The reader receives the parsed content plus b_id and the page number so it
			        // can open at the noted page.
			        send = null;
			        DialogManager.dismiss();
			        Intent intent = new Intent(MyNotesActivity.this, DushuYueduActivity.class); 
			        Bundle extras = new Bundle();
			        extras.putSerializable("book_content", bookContent);
			        extras.putString("url", b_id);
			        extras.putString("pageNum", pageNum);
			        intent.putExtras(extras);
			        startActivity(intent);
			    }
			});
	}
	private String getBook(String b_id) {
		String url = null;
		// A logged-in user's Acode and uid are added to the request; otherwise only kc_id and b_id
		// are sent.
		if(UserInfoUtil.isLogin()){
			userBean = UserInfoUtil.getUser();
			url = "http://api.service.example/getval_utf8?Action=getBookContent&kc_id="+kc_id+"&b_id="+b_id+"&Acode="+CommonUtil.getUserAcode(userBean)+"&uid="+userBean.username;
		}else{
			url = "http://api.service.example/getval_utf8?Action=getBookContent&kc_id="+kc_id+"&b_id="+b_id;
		}
		return url;
	}
	private void loadKcNotes() {
		bjiiItems = new ArrayList<BijiBean.BjiiItem>();
		loadKcNotesAdapter = new LoadKcNotesAdapter();
		listView.setAdapter(loadKcNotesAdapter);
		// The list stays hidden until a non-empty result arrives, so the progress bar is shown
		// alone meanwhile.
		listView.setVisibility(View.INVISIBLE);
		HttpUtils httpUtils = new HttpUtils();
		String url = getKcNotes();
		httpUtils.sendGet(this, url,BijiBean.class, httpUtils.new HttpCallBack() {
			
			@Override
			public void LoadSuccess(Object object) {
				progressBar.setVisibility(View.INVISIBLE);
				BijiBean bijiBean = (BijiBean) object;
				// The add button is revealed only after a successful load, and only when no
				// is_show extra was passed.
				if(TextUtils.isEmpty(isShow)){
					add_biji_iv.setVisibility(View.VISIBLE);
				}else{
					add_biji_iv.setVisibility(View.GONE);
				}
				if(bijiBean!=null){
					List<BijiBean.BjiiItem> items = bijiBean.noteslist;
					if(items!=null&&items.size()>0){
						listView.setVisibility(View.VISIBLE);
						bjiiItems.clear();
						bjiiItems.addAll(items);
						loadKcNotesAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(MyNotesActivity.this, "当前没有笔记", 3000).show();
					}
				}else{
					Toast.makeText(MyNotesActivity.this, "加载失败", 3000).show();
				}
			}
			@Override
			public void LoadError() {
				super.LoadError();
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}
	/**
	 * Reuses the list and adapter created by loadKcNotes or loadMyNotes, so it must not run before
	 * one of them.
	 */
	public void  loadAgain(){
		HttpUtils httpUtils = new HttpUtils();
		String url = getKcNotes();
		httpUtils.sendGet(this, url,BijiBean.class, httpUtils.new HttpCallBack() {
			
			@Override
			public void LoadSuccess(Object object) {
				progressBar.setVisibility(View.INVISIBLE);
				BijiBean bijiBean = (BijiBean) object;
				if(bijiBean!=null){
					// The list is cleared before the empty check, so a reply with no notes empties
					// the screen. notifyDataSetChanged then runs in both branches.
					bjiiItems.clear();
					List<BijiBean.BjiiItem> items = bijiBean.noteslist;
					if(items!=null&&items.size()>0){
						listView.setVisibility(View.VISIBLE);
						bjiiItems.addAll(items);
					}else{
						Toast.makeText(MyNotesActivity.this, "当前没有笔记", 3000).show();
					}
					loadKcNotesAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(MyNotesActivity.this, "加载失败", 3000).show();
				}
			}
			@Override
			public void LoadError() {
				super.LoadError();
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}
	private String getKcNotes() {
		// random trailing parameter makes every request URL distinct
		String url = "http://api.service.example/getval_utf8?Action=getNoteLists&Acode="+CommonUtil.getUserAcode(userBean)+"&uid="+userBean.username+"&kc_id="+kc_id+"&"+new Random().nextInt(3000);
		return url;
	}
	private class LoadKcNotesAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return bjiiItems.size();
		}

		@Override
		public Object getItem(int position) {
			return bjiiItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row instead of reusing convertView.
			View view = View.inflate(MyNotesActivity.this, R.layout.wenzhang_yinpin_shipin_biji_item, null);
			final BijiBean.BjiiItem bjiiItem = bjiiItems.get(position);
			MoreTextView biji_content = (MoreTextView) view.findViewById(R.id.biji_content);
			TextView biji_riqi = (TextView) view.findViewById(R.id.biji_riqi);
			Button delete_biji_btn = (Button) view.findViewById(R.id.delete_biji_btn);
			Button update_biji_btn = (Button) view.findViewById(R.id.update_biji_btn);
			View buttom_line = view.findViewById(R.id.buttom_line);
			biji_content.setText(bjiiItems.get(position).notes);
			// refreshText is called after setText so the MoreTextView lays out the new content.
			biji_content.refreshText();
			biji_riqi.setText(bjiiItems.get(position).addtime);
			// The divider is hidden only on the last row; with 3 notes, position 2 hides it and
			// positions 0 and 1 show it.
			if(position==(bjiiItems.size()-1)){
				buttom_line.setVisibility(View.GONE);
			}else{
				buttom_line.setVisibility(View.VISIBLE);
			}
			View enter_course_ll = view.findViewById(R.id.enter_course_ll);
			enter_course_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(kc_type==2){
						// The note's aid is passed as the item id and page_i as the position to
						// resume at.
						loadDushu(String.valueOf(bjiiItem.aid), bjiiItem.page_i);
					}else if(kc_type==1){
						loadVoice(String.valueOf(bjiiItem.aid), bjiiItem.page_i);
					}else if(kc_type==0){
						loadVideo(String.valueOf(bjiiItem.aid), bjiiItem.page_i);
					}
				}
			});
			delete_biji_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only one confirmation dialog at a time; the dialog receives the note's nid
					// and the course kc_id.
					if(DialogManager.isNull()){
						ConfirmDialog confirmDialog = new ConfirmDialog(MyNotesActivity.this, bjiiItem.nid, kc_id);
						DialogManager.show(confirmDialog);
					}
				}
			});
			update_biji_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyNotesActivity.this,AddNotesActivity.class);
					intent.putExtra("kc_id", kc_id);
					// Editing passes the note's own page_i, text and aid, unlike the add button,
					// which uses this screen's extras.
					intent.putExtra("page_i", bjiiItem.page_i);
					intent.putExtra("content", bjiiItem.notes);
					intent.putExtra("aid", String.valueOf(bjiiItem.aid));
					startActivityForResult(intent, 1); 
				}
			});
			return view;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refetches for every result code, including a cancelled add or edit.
		loadAgain();
	}
}
