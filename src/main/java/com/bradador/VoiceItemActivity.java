/*
 * Runs a two-page swipeable screen for one course item: page 0 is a detail page and page 1 is a
 * list page that owns voice playback. initViews reads the intent extras, builds both pages in a
 * shared list, loads only the detail page, and opens on page 1 when a time extra is present. Each
 * page change recolors the tab labels through setTab and calls load on the selected page. Pause,
 * resume and destroy are forwarded to the list page's voice controls. Results from launched
 * activities either refresh the user on both pages or show a dialog.
 */
package com.bradador;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.base.BasePage;
import com.bradador.bean.CourseInfoBean;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.UserBean;
import com.bradador.bean.VoiceBean;
import com.bradador.dialog.DayiDialog;
import com.bradador.manager.DialogManager;
import com.bradador.page.VoiceItemMuluPage;
import com.bradador.page.VoiceXiangqingPage;
import com.bradador.utils.UserInfoUtil;
import com.bradador.video.player.OnVideoDataInterface;
import com.bradador.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class VoiceItemActivity extends BaseActivity {	
	@ViewInject(R.id.cklb_tv)
	private TextView cklb_tv;
	@ViewInject(R.id.pl_xq_tv)
	private TextView pl_xq_tv;
	@ViewInject(R.id.liebiao_tab)
	private ImageView liebiao_tab;
	@ViewInject(R.id.xiangqin_tab)
	private ImageView xiangqin_tab;
	
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.view_pager)
	private CustomViewPager view_pager;
	@ViewInject(R.id.zhezhao)
	private View zhezhao;
	@ViewInject(R.id.main_tab_ll)
	private LinearLayout main_tab_ll;
	@ViewInject(R.id.main_view_ll)
	private RelativeLayout main_view_ll;
	@ViewInject(R.id.archView)
	private View archView;
	@ViewInject(R.id.error_data_ll)
	private LinearLayout error_data_ll;
	
	public CustomViewPager getView_pager() {
		return view_pager;
	}

	public VoiceXiangqingPage getXiangqingPage() {
		return xiangqingPage;
	}

	public VoiceItemMuluPage getVoiceItemMuluPage() {
		return voiceItemMuluPage;
	}

	/**
	 * Set from outside through setVoiceBean; the VideoData methods read it at call time, so it
	 * must be set before they run.
	 */
	VoiceBean voiceBean;

	public TextView getPl_xq_tv() {
		return pl_xq_tv;
	}

	public TextView getCklb_tv() {
		return cklb_tv;
	}

	public LinearLayout getBack_ll() {
		return back_ll;
	}

	public View getZhezhao() {
		return zhezhao;
	}

	private List<BasePage> basePages;
	private VoiceXiangqingPage xiangqingPage;
	private VoiceItemMuluPage voiceItemMuluPage;
	private int tid;
	private String file_id;
	private String time;
	private UserBean userBean;
	private CourseListBean.CourseItem courseItem;
	
	/**
	 * Replaces the pager with the error view. Tapping the error view restores the pager and
	 * retries only the detail page's load, whichever page was showing.
	 */
	public void loadError(){
		error_data_ll.setVisibility(View.VISIBLE);		
		view_pager.setVisibility(View.INVISIBLE);
		error_data_ll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				view_pager.setVisibility(View.VISIBLE);
				error_data_ll.setVisibility(View.INVISIBLE);
				xiangqingPage.load();
			}			
		});
	}
	
	public void setVoiceBean(VoiceBean voiceBean) {
		this.voiceBean = voiceBean;
	}
	
	@Override
	public void initViews() {
		// Defaults to 0 when the extra is absent. It goes to the detail page as an int, and to the
		// list page and launched activities as a string.
		tid = getIntent().getIntExtra("tid", 0);
		file_id =  getIntent().getStringExtra("file_id");
		time = getIntent().getStringExtra("time");
		// Requires the intent to carry extras, since getExtras() returns null otherwise; the
		// video_item entry is cast to CourseItem.
		courseItem = (CourseListBean.CourseItem)getIntent().getExtras().getSerializable("video_item");
		xiangqingPage = new VoiceXiangqingPage(this, tid,courseItem);
		// When file_id is empty, time is also passed as null, so the list page gets no time. A
		// non-empty time still selects page 1 below.
		if(!TextUtils.isEmpty(file_id))
			voiceItemMuluPage = new VoiceItemMuluPage(this,String.valueOf(tid), file_id,time,archView);
		else
			voiceItemMuluPage = new VoiceItemMuluPage(this, String.valueOf(tid),null,null,archView);
		
		basePages = new ArrayList<BasePage>();
		basePages.add(xiangqingPage);
		basePages.add(voiceItemMuluPage);
		view_pager.setOffscreenPageLimit(0);
		view_pager.setAdapter(new ViewPagerAdapter(basePages, this));
		// Only the detail page loads up front; the list page loads through onPageSelected when it
		// is first selected.
		xiangqingPage.load();
		
		if(!TextUtils.isEmpty(time)){
			// The page-change listener is not registered yet, so this switch does not trigger it.
			// That is why setTab is called by hand, and why page 1's load is not called here.
			view_pager.setCurrentItem(1);
			setTab(1);
		}
		
		pl_xq_tv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				view_pager.setCurrentItem(0);
			}
		});
		
		cklb_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view_pager.setCurrentItem(1);
			}
		});
		
		back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Fires for both label taps and swipes, and calls load again on every revisit of a page.
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTab(position);
				basePages.get(position).load();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
	}
	
	/**
	 * Changes only the direct children of main_view_ll, not deeper descendants.
	 */
	public void setEnable(boolean isEnable){
		int childCount = main_view_ll.getChildCount();
		for(int i=0;i<childCount;i++){
			main_view_ll.getChildAt(i).setEnabled(isEnable);
		}
	}
	
	/**
	 * Position 0 highlights the detail label and marker; any other position highlights the list
	 * label and marker.
	 */
	private void setTab(int position) {
		if (position == 0) {
			pl_xq_tv.setTextColor(Color.parseColor("#2E9F29"));
			cklb_tv.setTextColor(Color.parseColor("#474A4B"));
			liebiao_tab.setVisibility(View.INVISIBLE);
			xiangqin_tab.setVisibility(View.VISIBLE);
		} else {
			pl_xq_tv.setTextColor(Color.parseColor("#474A4B"));
			cklb_tv.setTextColor(Color.parseColor("#2E9F29"));
			liebiao_tab.setVisibility(View.VISIBLE);
			xiangqin_tab.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_voice_item);
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is shared by toDayi and toBiji. Result 3 reloads the stored user into
		// both pages, then refetches the detail data.
		if(requestCode == 1 && resultCode == 3){
			userBean = UserInfoUtil.getUser();
			voiceItemMuluPage.setUserBean(userBean);
			xiangqingPage.setUserBean(userBean);
			xiangqingPage.loadData();
		}
		if(requestCode == 1 && resultCode == AddDYActivity.RESULT_CODE){
			// Shows a new DayiDialog only when DialogManager.isNull() is true.
			if(DialogManager.isNull()){
				DayiDialog dayiDialog = new DayiDialog(this);
				DialogManager.show(dayiDialog);
			}
		}
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	voiceItemMuluPage.releaseVoice();
    }

	public void toDayi() {
		Intent intent = new Intent(this,AddDYActivity.class);
		intent.putExtra("kc_id", String.valueOf(tid));
		startActivityForResult(intent, 1);
	}

	public void toBiji(CourseInfoBean.CourseFile courseFile,String time){
		Intent intent = new Intent(this, MyNotesActivity.class);
		intent.putExtra("kc_id", String.valueOf(tid));
		intent.putExtra("time", time);
		intent.putExtra("aid", courseFile.files_id);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Each BasePage supplies its own view, which is reused across add and remove. instantiateItem
	 * returns that view as the page key, so isViewFromObject is an identity check.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private Context mContext;
		private List<BasePage> pages;

		public ViewPagerAdapter(List<BasePage> pages, Context context) {
			mContext = context;
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return object == view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position).getView());
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position).getView(), 0);
			return (pages.get(position).getView());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Voice playback follows the activity's lifecycle. It is paused here, resumed in onResume
		// and released in onDestroy.
		voiceItemMuluPage.pauseVoice();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		voiceItemMuluPage.onResumeVoice();
	}
	
	/**
	 * Adapts one course file to OnVideoDataInterface. File fields come from the constructor, and
	 * course fields come from the enclosing activity's voiceBean.
	 */
	public class VideoData implements OnVideoDataInterface{
		private CourseInfoBean.CourseFile file = null;
		public VideoData(CourseInfoBean.CourseFile courseFile){
			file = courseFile;
		}
		
		public CourseInfoBean.CourseFile getFile() {
			return file;
		}

		@Override
		public String getVideoUrl() {
			return file.files_url;
		}
		@Override
		public String getVideoTitle() {
			return file.files_title;
		}

		@Override
		public String getTrackUrl() {
			// No track URL is provided.
			return null;
		}

		@Override
		public int getParentID() {
			// Hashes kc_id joined with "#1". For example, kc_id "42" gives "42#1".hashCode(); the
			// 1 matches getKCTypes.
			return (voiceBean.kc_id+"#"+1).hashCode();
		}

		@Override
		public String getParentTitle() {
			return voiceBean.kc_title;
		}

		@Override
		public String getImageUrl() {
			return voiceBean.kc_img;
		}

		@Override
		public String getKCID() {
			return voiceBean.kc_id;
		}

		@Override
		public int getKCTypes() {
			return 1;
		}
	}
}
