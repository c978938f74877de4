/*
 * Fetches the current user's notes summary for one course kind and lists one row per course, each
 * with a button that opens that course's notes screen. The kc_type given to the constructor is
 * sent as the kc_types query value, picks the row layout and is forwarded to MyNotesActivity.
 * initViews must run before loadData, because it injects the list and error views that the
 * callbacks touch. loadData reads the user before building the URL, since getUrl depends on
 * userBean.
 */
package com.bradador.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.MyNotesActivity;
import com.bradador.R;
import com.bradador.base.BasePage;
import com.bradador.bean.MyNotes;
import com.bradador.bean.UserBean;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;

import java.util.List;

public class MyShipinNotesPage extends BasePage {
	private UserBean userBean;

	@ViewInject(R.id.lv_pinglun)
	private ListView lv_pinglun;
	@ViewInject(R.id.error_data_ll)
	private LinearLayout error_data_ll;

	MyNotes notesBean;
	List<MyNotes.NotesItem> course;
	private TuijianAdapter tuijianAdapter;
	/**
	 * Fixed at construction; the value 2 selects the alternate row layout in getView, and any
	 * other value uses the default one.
	 */
	private int kc_type;

	public MyShipinNotesPage(Context context,int kc_type) {
		super(context, R.layout.my_notes_page);
		this.kc_type = kc_type;
	}

	@Override
	public void initViews() {
		ViewUtils.inject(this, mView);
		lv_pinglun.setDividerHeight(0);

	}

	@Override
	public void loadData() {
		// Must be set before getUrl runs, because getUrl reads the acode and username from it.
		userBean = UserInfoUtil.getUser();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(ct, getUrl(), MyNotes.class, httpUtils.new HttpCallBack() {

			@Override
			public void LoadSuccess(Object result) {
				// Success is flagged even when the list turns out empty; only the row display
				// differs below.
				loadSucess = true;
				loadEnd();
				notesBean = (MyNotes) result;
				course = notesBean.courselist;
				// An empty course list hides the list with INVISIBLE, which keeps its space, shows
				// a toast and attaches no adapter.
				if (course.size() == 0) {
					Toast.makeText(ct, "你还没有笔记喔", 3000).show();
					lv_pinglun.setVisibility(View.INVISIBLE);
					return;
				} else {
					tuijianAdapter = new TuijianAdapter(ct, course);
					lv_pinglun.setAdapter(tuijianAdapter);
				}

			}

			@Override
			public void LoadError() {
				super.LoadError();
				loadEnd();
				// The error layout is the only failure feedback here, because isLoadErrorDialog
				// returns false.
				error_data_ll.setVisibility(View.VISIBLE);
				error_data_ll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}

			@Override
			public boolean isLoadErrorDialog() {
				return false;
			}
		});

		
	}

	private String getUrl() {
		// The query carries the user's acode, username and kc_type, so kc_type 1 ends it with
		// kc_types=1.
		return "http://api.learning-site.example/getval_utf8?Action=getNotesCourse" + "&acode="
				+ CommonUtil.getUserAcode(userBean) + "&uid="
				+ userBean.username+"&kc_types="+kc_type;
	}

	/**
	 * Serves the fetched course list and inflates a fresh row on every getView call, so
	 * convertView is never reused.
	 */
	class TuijianAdapter extends BaseAdapter {
		private Context context;
		private List<MyNotes.NotesItem> notesItems;

		public TuijianAdapter(Context context,
				List<MyNotes.NotesItem> notesItems) {
			this.context = context;
			this.notesItems = notesItems;
		}

		@Override
		public int getCount() {
			return notesItems.size();
		}

		@Override
		public Object getItem(int position) {
			return notesItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if(kc_type==2){
				view = View.inflate(context, R.layout.my_dushu_notes_item_layout, null);
			}else{
				view = View.inflate(context, R.layout.my_notes_item_layout, null);
			}
			
			final MyNotes.NotesItem notesItem = notesItems
					.get(position);

			TextView tv_item_title = (TextView) view
					.findViewById(R.id.tv_item_title);
			Button chakan_biji = (Button) view.findViewById(R.id.chakan_biji);
			TextView biji_num_tv = (TextView) view
					.findViewById(R.id.biji_num_tv);
			ImageView course_image = (ImageView) view
					.findViewById(R.id.course_image);
			// The count is wrapped in fixed text, so notescounts 5 shows 5 between the two fixed
			// parts.
			biji_num_tv.setText("共" + notesItem.notescounts + "条笔记");
			tv_item_title.setText(notesItem.title);
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			bitmapUtils.display(course_image, notesItem.img);
			chakan_biji.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The course id, the show flag and kc_type tell the notes screen which course
					// and kind to open.
					Intent intent = new Intent(ct, MyNotesActivity.class);
					intent.putExtra("kc_id", notesItem.kc_id);
					intent.putExtra("is_show", "show");
					intent.putExtra("kc_type", kc_type);
					ct.startActivity(intent);
				}
			});
			return view;
		}
	}
}
