/*
 * Shows a paged, pull-to-refresh list of reading courses for one category passed in the launching
 * intent, with a sort menu and a category menu above the list. Every request URL comes from
 * getPaixunUrl, which joins the category id, the current sort order in paixu and pageIndex.
 * loadAgain replaces the whole list, onRefresh reloads page one, and onLoadMore appends the next
 * page. The activity and its adapter share a single courseItems list, so each success callback
 * edits that list and then notifies the adapter. The PaixuListener callbacks at the end apply a
 * new sort order by resetting paging and calling loadAgain.
 */
package com.bradador;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.CourseListBean.CourseItem;
import com.bradador.bean.SelectCourseType;
import com.bradador.bean.SelectCourseType.CourseCatogry;
import com.bradador.listener.PaixuListener;
import com.bradador.popwindow.SelectCoursePaiPop;
import com.bradador.popwindow.SelectCoursePop;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.Debug;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.xlistview.XListView;
import com.bradador.utils.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IXListViewListener so the list's pull gestures call onRefresh and onLoadMore, and
 * PaixuListener so the sort popup can call the sort methods below.
 */
public class ListDushuActivity extends BaseActivity implements IXListViewListener, PaixuListener {

    @ViewInject(R.id.lv_voice_detail)
    private XListView lv_voice_detail;

    @ViewInject(R.id.back_ll)
    private LinearLayout back_ll;//返回图标
    @ViewInject(R.id.title_tv)
    private TextView title_tv;//标题

    @ViewInject(R.id.no_data_ll)
    private LinearLayout no_data_ll;
    @ViewInject(R.id.error_data_ll)
    private LinearLayout error_data_ll;
    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar1;
    @ViewInject(R.id.main_content_ll)
    private LinearLayout main_content_ll;

    @ViewInject(R.id.show_menu_ll)
    private LinearLayout show_menu_ll;

    @ViewInject(R.id.pop_smart)
    private ImageView pop_smart;
    @ViewInject(R.id.pop_smart_pai)
    private ImageView pop_smart_pai;
    @ViewInject(R.id.zonghepaiming)
    private TextView zonghepaiming;
    @ViewInject(R.id.zhichangjineng)
    private TextView zhichangjineng;

    /**
     * Built in initData over the same courseItems instance, so changes made to courseItems here
     * appear in the list after notifyDataSetChanged.
     */
    private CourseDetailAdapter courseDetailAdapter;
    private static final String TAG = "ListDushuActivity";
    /**
     * After each successful load this is the next page to request. loadAgain and onRefresh set it
     * to 2, and onLoadMore increments it after appending.
     */
    private int pageIndex = 1;
    private List<CourseItem> courseItems;
    @ViewInject(R.id.zonghepaiming_rl)
    private RelativeLayout zonghepaiming_rl;
    @ViewInject(R.id.zhichang_rl)
    private RelativeLayout zhichang_rl;
    @ViewInject(R.id.main_menu_line)
    private View main_menu_line;
    private SelectCoursePop selectCoursePop;
    /**
     * Response of the last successful request. onLoadMore reads its page_all to decide whether
     * more pages exist.
     */
    CourseListBean courseListBean;
    private SelectCoursePaiPop selectCoursePaiPop;
    /**
     * Sort key sent as the order parameter. Null means the default combined ranking and sends an
     * empty order value.
     */
    private String paixu;
    /**
     * Code of the current sort choice, handed to SelectCoursePaiPop on each open. Set by the sort
     * callbacks to 0, 2, 3, 4, 5 or 6.
     */
    private int paixu_tag = 0;

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    private SelectCourseType.CourseCatogry courseCatogry;
    private SelectCourseType leibie_course;

    public void setCourseCatogry(SelectCourseType.CourseCatogry courseCatogry) {
        this.courseCatogry = courseCatogry;
    }


    /**
     * Reloads the whole list with the current category and sort, requesting the page now held in
     * pageIndex.
     */
    public void loadAgains() {
        loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));
    }

    /**
     * 按给定地址重新加载列表
     */
    private void loadAgain(String url) {

        // Hides the list and the empty view behind the spinner until the request answers.
        progressBar1.setVisibility(View.VISIBLE);
        no_data_ll.setVisibility(View.INVISIBLE);
        lv_voice_detail.setVisibility(View.INVISIBLE);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.sendGet(ListDushuActivity.this, url, CourseListBean.class, httpUtils.new HttpCallBack() {

            public void LoadSuccess(Object o) {
                main_content_ll.setVisibility(View.VISIBLE);
                // The response stands for the first page, so the next page for onLoadMore is 2.
                pageIndex = 2;
                courseListBean = (CourseListBean) o;
                progressBar1.setVisibility(View.INVISIBLE);
                error_data_ll.setVisibility(View.INVISIBLE);
                // A null response is reported with a toast only. The list keeps its state and
                // courseItems is not cleared.
                if (courseListBean == null) {
                    Toast.makeText(ListDushuActivity.this, "请求失败", 3000).show();
                } else {
                    List<CourseItem> pageItems = courseListBean.Course;
                    // An empty page shows the no-data panel instead of the list, and courseItems
                    // keeps its previous contents.
                    if (pageItems.size() > 0) {
                        lv_voice_detail.setVisibility(View.VISIBLE);
                        courseItems.clear();
                        courseItems.addAll(pageItems);
                        courseDetailAdapter.notifyDataSetChanged();
                        // Passes the total page count and the current page from the response to
                        // the list view.
                        lv_voice_detail.setIdLoadMore(courseListBean.page_all, courseListBean.page_now);

                    } else {
                        lv_voice_detail.setVisibility(View.INVISIBLE);
                        no_data_ll.setVisibility(View.VISIBLE);
                    }

                }

            }

            // Shows the error panel and makes it tappable. A tap hides the panel, shows the
            // spinner and repeats the request for the current category, sort and pageIndex.
            public void LoadError() {
                super.LoadError();
                progressBar1.setVisibility(View.INVISIBLE);
                main_content_ll.setVisibility(View.VISIBLE);
                error_data_ll.setVisibility(View.VISIBLE);
                // Each failure sets a new listener on the panel, replacing any earlier one.
                error_data_ll.setOnClickListener(new OnClickListener() {
                    public void onClick(View arg0) {
                        error_data_ll.setVisibility(View.INVISIBLE);
                        progressBar1.setVisibility(View.VISIBLE);
                        loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));
                    }
                });
            }

            public boolean isLoadErrorDialog() {
                return false;
            }
        });
    }

    @Override
    public void initViews() {
        lv_voice_detail.setDividerHeight(0);
        title_tv.setText("读书中心");
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_list_article);
        // Binds every @ViewInject field to its view, so it must run after the layout has been set
        // and before any of those fields is used.
        ViewUtils.inject(this);
    }

    @Override
    public void initData() {
        Bundle extras = getIntent().getExtras();
        // Both extras are read without a null check on the Bundle. courseCatogry.id is used by
        // every request, so it must be present.
        courseCatogry = (CourseCatogry) extras.getSerializable("current_item");
        leibie_course = (SelectCourseType) extras.getSerializable("leibie_course");
        back_ll.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // 综合排名
        zonghepaiming_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pop_smart_pai.setBackgroundResource(R.drawable.up_smart);
                zonghepaiming.setTextColor(Color.parseColor("#0A7409"));

                // A new popup is built on every tap, and paixu_tag tells it which sort choice is
                // current.
                selectCoursePaiPop = new SelectCoursePaiPop(ListDushuActivity.this, paixu_tag);
                selectCoursePaiPop.showAsDropDown(main_menu_line, 0, 0);
                // The chosen sort comes back through the PaixuListener methods of this activity.
                selectCoursePaiPop.setPaixuListener(ListDushuActivity.this);
                // On dismiss the arrow and text colour go back to their normal look.
                selectCoursePaiPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        pop_smart_pai.setBackgroundResource(R.drawable.buttom_smart);
                        zonghepaiming.setTextColor(Color.parseColor("#000000"));
                    }
                });

            }
        });
        zhichang_rl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop_smart.setBackgroundResource(R.drawable.up_smart);
                zhichangjineng.setTextColor(Color.parseColor("#0A7409"));
                // The arrow and colour change before this check, and the category popup opens only
                // when leibie_course has at least one entry in t_list.
                if (leibie_course == null || leibie_course.t_list.size() <= 0) {
                    return;
                }
                selectCoursePop = new SelectCoursePop(ListDushuActivity.this, leibie_course, courseCatogry);
                selectCoursePop.showAsDropDown(main_menu_line, 0, 0);
                selectCoursePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    public void onDismiss() {
                        pop_smart.setBackgroundResource(R.drawable.buttom_smart);
                        zhichangjineng.setTextColor(Color.parseColor("#000000"));
                    }
                });

            }
        });

        // Created here and only filled by the load callbacks, so the list starts empty until the
        // first response arrives.
        courseItems = new ArrayList<CourseItem>();
        courseDetailAdapter = new CourseDetailAdapter(this, courseItems);
        lv_voice_detail.setAdapter(courseDetailAdapter);
        lv_voice_detail.setPullLoadEnable(true);
        lv_voice_detail.setXListViewListener(this);


        lv_voice_detail.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ListDushuActivity.this, DushuItemActivity.class);
                // The clicked row's position is shifted down by one before indexing, so position 1
                // opens courseItems.get(0). The course id and the whole item are passed to
                // DushuItemActivity.
                intent.putExtra("kc_id", courseItems.get(position - 1).kc_id);
                Bundle bundle = new Bundle();
                bundle.putSerializable("video_item", courseItems.get(position - 1));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // First load for the category received in the intent, using pageIndex 1 and no sort key.
        loadAgains();
    }


    @Override
    public void onRefresh() {
        Debug.d(TAG, "onRefresh()-----------");
        // Keeps the current page so that a failed refresh can put it back, for example 4 stays 4
        // if page one cannot be loaded.
        savedPageIndex = pageIndex;
        pageIndex = 1;
        final HttpUtils httpUtils = new HttpUtils();
        httpUtils.sendGet(ListDushuActivity.this, getPaixunUrl(courseCatogry.id, pageIndex), CourseListBean.class, httpUtils.new HttpCallBack() {

            public void LoadSuccess(Object o) {
                // Sending a null response through LoadError also restores pageIndex and stops the
                // refresh indicator.
                if (o == null) { // 空的回答：同刷新失败
                    LoadError();
                    return;
                }

                // A refresh always fetches page one, so the next page is 2, the same as after
                // loadAgain.
                pageIndex = 2;
                courseListBean = (CourseListBean) o;
                List<CourseItem> pageItems = courseListBean.Course;
                courseItems.clear();
                courseItems.addAll(pageItems);
                courseDetailAdapter.notifyDataSetChanged();
                lv_voice_detail.stopRefresh();
                lv_voice_detail.setIdLoadMore(courseListBean.page_all, courseListBean.page_now);

            }

            public void LoadError() {
                super.LoadError();
                Toast.makeText(ListDushuActivity.this, "刷新失败", 3000).show();
                // Puts back the page saved before the refresh, so load-more continues where it
                // stopped.
                pageIndex = savedPageIndex;
                lv_voice_detail.stopRefresh();
            }

            public boolean isLoadErrorDialog() {
                return false;
            }

        });
    }

    /**
     * Set only in onRefresh and read only by that refresh's error callback.
     */
    private int savedPageIndex;

    @Override
    public void onLoadMore() {
        Debug.d(TAG, "onLoadMore()-----------");
        // 判断是否已经加载全部页码
        if (pageIndex > courseListBean.page_all) {
            Toast.makeText(ListDushuActivity.this, "没有更多数据", 3000).show();
            lv_voice_detail.stopLoadMore();
        } else {
            final HttpUtils httpUtils = new HttpUtils();
            httpUtils.sendGet(ListDushuActivity.this, getPaixunUrl(courseCatogry.id, pageIndex), CourseListBean.class, httpUtils.new HttpCallBack() {

                public void LoadSuccess(Object o) {
                    if (o == null) { // 空的回答：同加载失败
                        LoadError();
                        return;
                    }
                    courseListBean = (CourseListBean) o;
                    List<CourseItem> pageItems = courseListBean.Course;
                    // Appends rather than replaces, so earlier pages stay in the list.
                    courseItems.addAll(pageItems);
                    courseDetailAdapter.notifyDataSetChanged();
                    lv_voice_detail.stopLoadMore();
                    // Advances only after a page arrives. On failure pageIndex is unchanged and
                    // the next pull asks for the same page again.
                    pageIndex++;
                    lv_voice_detail.setIdLoadMore(courseListBean.page_all, courseListBean.page_now);
                }

                public void LoadError() {
                    // The list keeps the items it already has, and only the load-more indicator is
                    // stopped.
                    super.LoadError();
                    Toast.makeText(ListDushuActivity.this, "加载失败", 3000).show();
                    lv_voice_detail.stopLoadMore();
                }

                public boolean isLoadErrorDialog() {
                    return false;
                }
            });
        }

    }

    // 适配器
    class CourseDetailAdapter extends BaseAdapter {

        private Context context;
        /**
         * Same list object as the activity's courseItems, not a copy.
         */
        private List<CourseItem> courseItems;

        public CourseDetailAdapter(Context context, List<CourseItem> courseItems) {
            this.courseItems = courseItems;
            this.context = context;
        }


        @Override
        public int getCount() {
            return courseItems.size();
        }

        public Object getItem(int position) {
            return courseItems.get(position);
        }

        public long getItemId(int position) {
            // Uses the position as the id because items carry no separate numeric id here.
            return position;
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            CourseItem courseItem = courseItems.get(position);
            // 获取视图
            View view = LayoutInflater.from(context).inflate(R.layout.item_dushu_detail, null);
            ImageView voice_image = (ImageView) view.findViewById(R.id.voice_image);
            TextView tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
            TextView tv_jifen = (TextView) view.findViewById(R.id.tv_jifen);
            TextView tv_dianjiliang = (TextView) view.findViewById(R.id.tv_dianjiliang);
            TextView article_item_info_tv=(TextView) view.findViewById(R.id.article_item_info_tv);

            // Loads the course image from its address in img through the shared BitmapUtils from
            // BitmapHelp.
            BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
            bitmapUtils.display(voice_image, courseItem.img);
            tv_item_title.setText(courseItem.title);
            tv_jifen.setText(courseItem.money);
            article_item_info_tv.setText(courseItem.info);
            // hot is turned into a string before it is shown. A numeric value passed straight to
            // setText would be read as a resource id.
            tv_dianjiliang.setText(courseItem.hot + "");
            return view;
        }
    }

    @Override
    public void zonghe() {
        // 0，综合
        paixu_tag = 0;
        // Each sort callback sets paixu_tag for the popup, resets paging and reloads the whole
        // list. loadAgain then moves pageIndex to 2 when the request succeeds.
        pageIndex = 1;
        setPaixu(null);
        loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));
    }

    @Override
    public void remen() {
        // 2，人气最高
        paixu_tag = 2;
        pageIndex = 1;
        setPaixu("hot");
        loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));
    }

    @Override
    public void zuixin() {
        // 3,最新
        paixu_tag = 3;
        pageIndex = 1;
        setPaixu("time");
        loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));
    }

    @Override
    public void pinfen() {
        // 4,评分
        paixu_tag = 4;
        pageIndex = 1;
        setPaixu("score");
        loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));
    }

    @Override
    public void dizeng() {
        // 6,低到高
        paixu_tag = 6;
        pageIndex = 1;
        setPaixu("moneyUP");
        loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));
    }

    @Override
    public void dijian() {
        // 5,高到低
        paixu_tag = 5;
        pageIndex = 1;
        setPaixu("moneyDown");
        loadAgain(getPaixunUrl(courseCatogry.id, pageIndex));
    }


    /**
     * Builds the GET address for one page of courses. For example, tid 7, paixu "hot" and page 2
     * end with "&Tid=7&order=hot&page=2".
     */
    private String getPaixunUrl(int tid, int pageIndex) {
        if (paixu != null) {
            return "http://api.courses.example/getval_utf8?Action=GetCourseList&types=2&Tid=" + tid + "&order=" + paixu
                    + "&page=" + pageIndex;
        } else {
            // With no sort key the order parameter is sent with an empty value, giving
            // "...&order=&page=1" for page 1.
            return "http://api.courses.example/getval_utf8?Action=GetCourseList&types=2&Tid=" + tid + "&order="
                    + "&page=" + pageIndex;
        }
    }

    /**
     * Only the sort callbacks call this, always just before a reload, so the URL and the list
     * change together.
     */
    private void setPaixu(String paixu) {
        this.paixu = paixu;
    }
}
