/*
 * Lists the DbVideo rows stored locally for one kc_type and opens the matching detail screen when
 * a row is tapped. loadData queries the database on a background thread and hands the result to
 * the handler built in initViews, so initViews must run first or the handler is still null. The
 * handler keeps the list, hides the ListView when there are no rows or otherwise attaches
 * ListReventAdapter, and ends the loading state in both cases. The adapter adds one blank row
 * after the data, which the click listener skips. kc_type picks the query filter, the row layout
 * and the activity that is opened.
 */
package com.bradador.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.ArticleItemActivity;
import com.bradador.DushuItemActivity;
import com.bradador.R;
import com.bradador.VideoPlayActivity;
import com.bradador.VoiceItemActivity;
import com.bradador.base.BasePage;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.DbVideo;
import com.bradador.utils.BitmapHelp;

import java.util.List;

public class RecentPage extends BasePage {
	private static final String TAG = "RecentPage";

	private Handler handler;

	@ViewInject(R.id.lv_pinglun)
	private ListView lv_pinglun;

	/**
	 * Created in the constructor from the page's context; loadData runs its query through it.
	 */
	private DbUtils dbUtils;
	
	/**
	 * Rows from the latest query. The handler replaces it, and the adapter and the click listener
	 * both index into it; the adapter is only attached once it holds at least one row.
	 */
	List<DbVideo> list;
	
	/**
	 * Values 0 to 3 each open a different activity. Any other value still gets the default row
	 * layout in getView, but tapping a row does nothing.
	 */
	private int kc_type;
	
	public RecentPage(Context context,int kc_type) {
		super(context, R.layout.my_notes_page);
		dbUtils = DbUtils.create(context);
		this.kc_type=kc_type;
	}

	@Override
	public void initViews() {
		ViewUtils.inject(this, mView);
		lv_pinglun.setDividerHeight(0);
		lv_pinglun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The last position is the blank row. For example, with 3 rows, positions 0 to 2
				// open an item and position 3 is ignored.
				if(position<=list.size()-1){
					if(kc_type==0){
						Intent video_intent = new Intent(ct, VideoPlayActivity.class);
						Bundle bundle = new Bundle();
						// This branch passes kc_id as the stored String. The other branches parse
						// it to an int, and the voice branch uses the key "tid" instead.
						video_intent.putExtra("type", 0);
						video_intent.putExtra("kc_id", list.get(position).kc_id);
						video_intent.putExtra("image", list.get(position).img);
						video_intent.putExtra("title", list.get(position).title);
						// kc_id is stored as text and parsed here, so a non-numeric value throws
						// NumberFormatException. Every branch sends the same CourseItem under
						// "video_item".
						CourseListBean.CourseItem course_item=new CourseListBean.CourseItem(Integer.parseInt(list.get(position).kc_id),
								list.get(position).title, list.get(position).img, list.get(position).info, list.get(position).jifen);
						
						bundle.putSerializable("video_item", course_item);
						video_intent.putExtras(bundle);
						ct.startActivity(video_intent);
					}else if(kc_type==1){
						Intent video_intent = new Intent(ct, VoiceItemActivity.class);
						video_intent.putExtra("tid", Integer.parseInt(list.get(position).kc_id));
						Bundle bundle = new Bundle();
						CourseListBean.CourseItem course_item=new CourseListBean.CourseItem(Integer.parseInt(list.get(position).kc_id),
								list.get(position).title, list.get(position).img, list.get(position).info, list.get(position).jifen);
						bundle.putSerializable("video_item", course_item);
						video_intent.putExtras(bundle);
						ct.startActivity(video_intent);
					}else if(kc_type==2){
						Intent video_intent = new Intent(ct, DushuItemActivity.class);
						video_intent.putExtra("kc_id", Integer.parseInt(list.get(position).kc_id));
						Bundle bundle = new Bundle();
						CourseListBean.CourseItem course_item=new CourseListBean.CourseItem(Integer.parseInt(list.get(position).kc_id),
								list.get(position).title, list.get(position).img, list.get(position).info, list.get(position).jifen);
						bundle.putSerializable("video_item", course_item);
						video_intent.putExtras(bundle);
						ct.startActivity(video_intent);
					}else if(kc_type==3){
						Intent video_intent = new Intent(ct, ArticleItemActivity.class);
						video_intent.putExtra("kc_id", Integer.parseInt(list.get(position).kc_id));
						Bundle bundle = new Bundle();
						CourseListBean.CourseItem course_item=new CourseListBean.CourseItem(Integer.parseInt(list.get(position).kc_id),
								list.get(position).title, list.get(position).img, list.get(position).info, list.get(position).jifen);
						bundle.putSerializable("video_item", course_item);
						video_intent.putExtras(bundle);
						ct.startActivity(video_intent);
					}
				}
				
			}
		});
		
		// A Handler created with no Looper argument binds to the thread that calls initViews, so
		// handleMessage runs there even though loadData posts from a worker thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					list=(List<DbVideo>) msg.obj;
					// With no rows, a toast is shown and the list is made INVISIBLE, which hides
					// it but keeps its space in the layout.
					if(list==null||list.size()==0){
						Toast.makeText(ct, "最近你没有记录", 3000).show();
						lv_pinglun.setVisibility(View.INVISIBLE);
					}else{
						lv_pinglun.setVisibility(View.VISIBLE);
						lv_pinglun.setAdapter(new ListReventAdapter());
					}
					// Loading ends whether or not there are rows.
					loadEnd();
				} else if (msg.what == 2) {
					loadEnd();
				}
			};
		};
		
		
	}

	@Override
	public void loadData() {
		new Thread(){
			public void run() {
				try {
					// The flag is set before the query runs, so it stays true even when the query
					// throws.
					loadSucess=true;
					// Only rows whose kc_type column equals this page's kc_type are returned.
					list = dbUtils.findAll(Selector.from(DbVideo.class).where("kc_type","=",kc_type));
					Message message = handler.obtainMessage();
					message.what = 1;
					message.obj=list;
					handler.sendMessage(message);
					
				} catch (DbException e) {
					e.printStackTrace();
					// Message 2 only ends loading. The list and any attached adapter are left as
					// they were.
					handler.sendEmptyMessage(2);
				}
			};
		}.start();
	}
	
	
	/**
	 * Inflates a new row view on every getView call and never reuses convertView.
	 */
	class ListReventAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// one extra row for the blank footer
			return list.size()+1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position number itself, not the DbVideo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if(position<=list.size()-1){
				DbVideo dbVideo = list.get(position);
				// kc_type 2 uses the dushu layout and kc_type 3 uses the article layout; all other
				// values fall through to recent_item_layout, which also shows jifen, riqi and
				// time.
				if(kc_type==2){
					view = View.inflate(ct, R.layout.item_dushu_detail, null);
					
					ImageView voice_image = (ImageView) view
							.findViewById(R.id.voice_image);
					TextView tv_item_title = (TextView) view
							.findViewById(R.id.tv_item_title);
					TextView tv_jifen = (TextView) view
							.findViewById(R.id.tv_jifen);
					TextView tv_dianjiliang = (TextView) view
							.findViewById(R.id.tv_dianjiliang);
					TextView article_item_info_tv = (TextView) view
							.findViewById(R.id.article_item_info_tv);
					
					BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
					
					bitmapUtils.display(voice_image, dbVideo.img);
					tv_item_title.setText(dbVideo.title);
					tv_jifen.setText(dbVideo.jifen);
					article_item_info_tv.setText(dbVideo.info);
					tv_dianjiliang.setText(dbVideo.dianji);
				}else if(kc_type==3){
					view = View.inflate(ct, R.layout.recent_article_item_layout, null);
					
					ImageView recent_img_iv = (ImageView) view
							.findViewById(R.id.recent_img_iv);
					TextView recent_title_iv = (TextView) view
							.findViewById(R.id.recent_title_iv);
					TextView recent_info_iv  = (TextView) view
							.findViewById(R.id.recent_info_iv);
					TextView recent_teacher_tv  = (TextView) view
							.findViewById(R.id.recent_teacher_tv);
					TextView recent_dianji_iv  = (TextView) view
							.findViewById(R.id.recent_dianji_iv);
					
					recent_title_iv.setText(dbVideo.title);
					recent_info_iv.setText(dbVideo.info);
					recent_teacher_tv.setText(dbVideo.teacher);
					recent_dianji_iv.setText(dbVideo.dianji);
					
					
					// When an article has no image, its ImageView is removed from the layout
					// instead of left empty.
					if(TextUtils.isEmpty(dbVideo.img)){
						 recent_img_iv.setVisibility(View.GONE);
					}else{
						BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
						bitmapUtils.display(recent_img_iv, dbVideo.img);
					}
					
				}else{
					view = View.inflate(ct, R.layout.recent_item_layout, null);
	
					ImageView recent_img_iv = (ImageView) view
							.findViewById(R.id.recent_img_iv);
					TextView recent_title_iv = (TextView) view
							.findViewById(R.id.recent_title_iv);
					TextView recent_info_iv  = (TextView) view
							.findViewById(R.id.recent_info_iv);
					TextView recent_jifen_iv  = (TextView) view
							.findViewById(R.id.recent_jifen_iv);
					TextView recent_dianji_iv  = (TextView) view
							.findViewById(R.id.recent_dianji_iv);
					TextView recent_riqi_iv = (TextView) view
							.findViewById(R.id.recent_riqi_iv);
					TextView time_tv = (TextView) view
							.findViewById(R.id.time_tv);
					
					
					BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
					
					bitmapUtils.display(recent_img_iv, dbVideo.img);
					recent_title_iv.setText(dbVideo.title);
					recent_info_iv.setText(dbVideo.info);
					recent_jifen_iv.setText(dbVideo.jifen);
					recent_dianji_iv.setText(dbVideo.dianji);
					recent_riqi_iv.setText(dbVideo.riqi);
					time_tv.setText(dbVideo.time);
				}
			}else{
				// The blank row at position list.size(), counted by getCount.
				view=View.inflate(ct, R.layout.kong_back, null);
			}
			
			return view;
		} 
	}


	
	
}
