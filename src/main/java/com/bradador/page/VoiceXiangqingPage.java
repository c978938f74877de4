/*
 * Shows the detail screen for one audio course. It fetches course info, fills the header, and
 * hands the result to the activity's catalogue page. It then loads a paged comment list into an
 * XListView with pull-to-refresh and load-more. The Context must be a VoiceItemActivity, because
 * callbacks cast ct to reach its shared views and pages. The page field holds the next comment
 * page to request: loading the first page resets it to 1 and sets it to 2 on success, and
 * load-more advances it by one. Posting a comment needs a logged-in user, and each first comment
 * load also records the course in the local DbVideo table.
 */
package com.bradador.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.R;
import com.bradador.VoiceItemActivity;
import com.bradador.base.BasePage;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.DbVideo;
import com.bradador.bean.PinglunBean;
import com.bradador.bean.UserBean;
import com.bradador.bean.VoiceBean;
import com.bradador.dialog.LoadingViewDialog;
import com.bradador.listener.MyOnCancelListener;
import com.bradador.manager.DialogManager;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;
import com.bradador.utils.xlistview.XListView;
import com.bradador.view.InputMethodLayout;
import com.bradador.view.MoreTextView;
import com.bradador.view.img.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class VoiceXiangqingPage extends BasePage implements XListView.IXListViewListener {


    /**
     * Container whose direct children are disabled while the soft keyboard is up; it is made
     * visible only after the first comment page loads.
     */
    @ViewInject(R.id.main_content_rl)
    private RelativeLayout main_content_rl;

    // 标题
    @ViewInject(R.id.tv_item_title)
    private TextView tv_item_title;
    // 积分
    @ViewInject(R.id.tv_jifen)
    private TextView tv_jifen;
    // 课时
    @ViewInject(R.id.tv_keshi)
    private TextView tv_keshi;
    @ViewInject(R.id.right_tv)
    private TextView right_tv;
    //更多简介
    @ViewInject(R.id.more_info_tv)
    private MoreTextView more_info_tv;

    // 底部输入框
    @ViewInject(R.id.input_layout)
    private InputMethodLayout inputMethodLayout;
    @ViewInject(R.id.zhezhao)
    private View zhezhao;
    @ViewInject(R.id.pinglun_et)
    private EditText pinglun_et;
    @ViewInject(R.id.pinglun_btn)
    private Button pinglun_btn;
    @ViewInject(R.id.pinglun_tv)
    private TextView pinglun_tv;
    @ViewInject(R.id.input_back_ll)
    private LinearLayout input_back_ll;
    @ViewInject(R.id.empty_rl)
    private RelativeLayout empty_rl;

    /**
     * Last comment reply received; onLoadMore reads its page_all, so one comment load must succeed
     * before load-more can run.
     */
    private PinglunBean pinglunBean;
    private int page = 1;
    private int tid;
    /**
     * Handle of the comment post in flight, kept so the dialog's cancel callback can abort it;
     * cleared to null on success, error or cancel.
     */
    private HttpHandler<String> send;
    private UserBean userBean;
    /**
     * Single list shared by reference with myListPingLunAdapter; it is cleared and refilled in
     * place, never replaced, so the adapter always sees the current rows.
     */
    private List<PinglunBean.PinglunItem> pllist;

    @ViewInject(R.id.lv_voice_pl)
    private XListView lv_voice_pl;
    // 评论list的适配器
    private MyListPingLunAdapter myListPingLunAdapter;

    private CourseListBean.CourseItem courseItem;
    /**
     * Created once from the page context and used only by saveVoice.
     */
    private DbUtils dbUtils;
    @ViewInject(R.id.voice_image)
    private ImageView voice_image;
    /**
     * Value of page just before a refresh resets it to 1, restored if that refresh fails so
     * load-more continues from the same point.
     */
    private int savedPage;

    /**
     * tid is the course id used in every URL and as the database key; courseItem may be null, in
     * which case saveVoice is skipped.
     */
    public VoiceXiangqingPage(Context context, int tid, CourseListBean.CourseItem courseItem) {
        super(context, R.layout.voice_xiangqing_page);
        this.tid = tid;
        this.courseItem = courseItem;
        dbUtils = DbUtils.create(context);
    }


    @Override
    public void initViews() {
        // Binds every @ViewInject field from mView; all field use below depends on this running
        // first.
        ViewUtils.inject(this, mView);

        lv_voice_pl.setDividerHeight(0);
        lv_voice_pl.setPullLoadEnable(true);
        lv_voice_pl.setXListViewListener(this);
        // The list is created before the adapter so both hold the same instance.
        pllist = new ArrayList<>();
        // 加载适配器
        myListPingLunAdapter = new MyListPingLunAdapter(ct,pllist);
        lv_voice_pl.setAdapter(myListPingLunAdapter);


        // Read once here; getUrl(true) and getPlUrl read username from it, so it must be non-null
        // when they run for a logged-in user, and setUserBean replaces it.
        userBean = UserInfoUtil.getUser();


        // 监听软键盘的弹出和隐藏
        inputMethodLayout
                .setOnkeyboarddStateListener(new InputMethodLayout.onKeyboardsChangeListener() {

                    @Override
                    public void onKeyBoardStateChange(int state) {
                        // While the keyboard is shown, this page's zhezhao and the activity's
                        // zhezhao become visible, and the activity's back area, pager swiping,
                        // Pl_xq_tv, Cklb_tv and the direct children of main_content_rl are
                        // disabled. Hiding the keyboard undoes each step.
                        switch (state) {
                            // 软键盘隐藏
                            case InputMethodLayout.KEYBOARD_STATE_HIDE:
                                zhezhao.setVisibility(View.GONE);
                                ((VoiceItemActivity)ct).getZhezhao().setVisibility(View.GONE);
                                VoiceXiangqingPage.this.main_content_rl.setEnabled(true);
                                ((VoiceItemActivity)ct).getBack_ll().setEnabled(true);
                                ((VoiceItemActivity)ct).getView_pager().setEnabled(true);
                                ((VoiceItemActivity)ct).getView_pager().setScrollable(true);
                                ((VoiceItemActivity)ct).getPl_xq_tv().setEnabled(true);
                                ((VoiceItemActivity)ct).getCklb_tv().setEnabled(true);
                                setChildrenEnabled(true);
                                break;
                            // 软键盘弹出
                            case InputMethodLayout.KEYBOARD_STATE_SHOW:
                                zhezhao.setVisibility(View.VISIBLE);
                                ((VoiceItemActivity)ct).getZhezhao().setVisibility(View.VISIBLE);
                                ((VoiceItemActivity)ct).getBack_ll().setEnabled(false);
                                ((VoiceItemActivity)ct).getView_pager().setEnabled(false);
                                ((VoiceItemActivity)ct).getView_pager().setScrollable(false);
                                ((VoiceItemActivity)ct).getPl_xq_tv().setEnabled(false);
                                ((VoiceItemActivity)ct).getCklb_tv().setEnabled(false);
                                setChildrenEnabled(false);
                                break;
                        }
                    }
                });

        pinglun_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login is checked first because getPlUrl needs userBean fields.
                if (!UserInfoUtil.isLogin()) {
                    Toast.makeText(ct, "请先登录", 3000).show();
                    return;
                }
                // 评论内容
                String send_str = pinglun_et.getText().toString().trim();
                if (TextUtils.isEmpty(send_str)) {
                    Toast.makeText(ct, "评论内容不能为空", 3000).show();
                    return;
                }
                // The check runs after trim, so only inner spaces are rejected: " ab " is sent as
                // "ab", while "a b" is refused.
                if (send_str.contains(" ")) {
                    Toast.makeText(ct, "输入内容不能有空格", 3000).show();
                    return;
                }
                send(send_str);
            }
        });
    }

    /**
     * Course info is requested with the logged-in or the anonymous URL; comments are requested
     * only from the success callback, so they always follow the course info.
     */
    @Override
    public void loadData() {
        HttpUtils httpUtils = new HttpUtils();
        String url = "";
        if (UserInfoUtil.isLogin()){
            url = getUrl(true);
        }else {
            url =  getUrl(false);
        }
        httpUtils.sendGet(ct,url,VoiceBean.class,httpUtils.new HttpCallBack() {

            @Override
            public void LoadSuccess(Object json) {
                VoiceBean voiceBean = (VoiceBean) json;
                // loadEnd is called before the null check, so the loading state ends even on an
                // empty reply.
                loadEnd();
                if (null == voiceBean){
                    return;
                }
                    loadSucess = true;
                    tv_item_title.setText(voiceBean.kc_title);
                    tv_jifen.setText(voiceBean.kc_money + "积分");
                    tv_keshi.setText(voiceBean.keshi + "课时");
                    right_tv.setText(voiceBean.hot+"");
                    more_info_tv.setText(voiceBean.kc_info);
                    more_info_tv.refreshText();
                    BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
                    bitmapUtils.display(voice_image, voiceBean.kc_img);

                    ((VoiceItemActivity) ct).getVoiceItemMuluPage().setFileItems(voiceBean.files);
                    ((VoiceItemActivity) ct).getVoiceItemMuluPage().setVoiceBean(voiceBean);

                    ((VoiceItemActivity) ct).getVoiceItemMuluPage().load();
                    ((VoiceItemActivity) ct).setVoiceBean(voiceBean);
                    // Starts the first comment page only after the activity and its catalogue page
                    // have the VoiceBean.
                    loadPl();
            }

            // Errors skip the base error dialog, because isLoadErrorDialog returns false, and
            // report through the activity's loadError instead.
            @Override
            public void LoadError() {
                super.LoadError();
                loadEnd();
                ((VoiceItemActivity)ct).loadError();
            }

            @Override
            public boolean isLoadErrorDialog() {
                return false;
            }
        });
    }


    protected void loadPl() {
        // 总是第一页（登录后重新加载时 page 已是 2）
        page = 1;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.sendGet(ct,getPinglunListUrl(),PinglunBean.class,httpUtils.new HttpCallBack() {

            @Override
            public void LoadSuccess(Object json) {
                // 空的回复按请求失败处理
                if (null == json) {
                    LoadError();
                    return;
                }
                // Set before the list check, so even a reply with a null pllist leaves load-more
                // pointed at page 2.
                VoiceXiangqingPage.this.page = 2;
                loadEnd();
                pinglunBean = (PinglunBean) json;
                List<PinglunBean.PinglunItem> pllists = pinglunBean.pllist;
                if (null == pllists) {
                    Toast.makeText(ct, "加载失败", 3000).show();
                    return;
                }
                //存入数据库操作

                    if (null != courseItem){
                        saveVoice();
                    }
                    // The content and the input bar become visible only here, not after course
                    // info alone.
                    main_content_rl.setVisibility(View.VISIBLE);
                    input_back_ll.setVisibility(View.VISIBLE);
                    // An empty first page shows the empty view and a count of 0 and leaves pllist
                    // as it was.
                    if (pllists.size() == 0) {
                        pinglun_tv.setText("评论(" + 0 + ")");
                        lv_voice_pl.setVisibility(View.GONE);
                        empty_rl.setVisibility(View.VISIBLE);
                    } else {
                        pllist.clear();
                        pllist.addAll(pllists);
                        myListPingLunAdapter.notifyDataSetChanged();
                        page = 2;
                        pinglun_tv.setText("评论(" + pllist.size() + ")");
                        // Passes the server's total and current page numbers to the list's
                        // load-more control.
                        lv_voice_pl.setIdLoadMore(pinglunBean.page_all, pinglunBean.page_now);
                    }

            }

            @Override
            public void LoadError() {
                super.LoadError();
                loadEnd();
                ((VoiceItemActivity)ct).loadError();
            }

            @Override
            public boolean isLoadErrorDialog() {
                return false;
            }
        });

    }

    /**
     * Builds a DbVideo from courseItem with kc_type 1 and the current date and time, then updates
     * the row keyed by tid if it exists or inserts it otherwise. Database errors are only printed,
     * so a failed save never stops the comment load.
     */
    protected void saveVoice() {
            DbVideo dbVideo = new DbVideo();
            // kc_id holds the same string as the findById key below, so a later load of the same
            // course updates this row instead of adding one.
            dbVideo.setKc_id(String.valueOf(tid));
            dbVideo.setDianji(String.valueOf(courseItem.hot));
            dbVideo.setImg(courseItem.img);
            dbVideo.setInfo(courseItem.info);
            dbVideo.setJifen(courseItem.money);
            dbVideo.setKc_type(1);
            dbVideo.setTitle(courseItem.title);
            Date date = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            // Time is stored apart from the date as 24-hour "HH:mm", for example 14:05.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            dbVideo.setRiqi(dateFormat.format(date));
            dbVideo.setTime(timeFormat.format(date));
            try {
                DbVideo saved = dbUtils.findById(DbVideo.class, String.valueOf(tid));
                if (saved != null) {
                    dbUtils.update(dbVideo);
                } else {
                    dbUtils.save(dbVideo);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
    }
    /**
     * 获取评论列表的URL地址
     *
     * @return
     */
    public String getPinglunListUrl() {
        // page is read at call time, so callers set it before calling; the trailing random number
        // from 0 to 999 makes successive URLs differ.
        return "http://api.lessons.example/getval_utf8?Action=GetCoursePL&cid=" + tid
                + "&page=" + page + "&" + new Random().nextInt(1000);
    }

    /**
     * 发送评论
     *
     * @param send_str
     */
    private void send(String send_str) {
        // A loading dialog is shown only when DialogManager reports none, so repeated taps do not
        // stack dialogs; the request is sent in either case.
        if (DialogManager.isNull()){
            MyOnCancelListener cancelListener = new MyOnCancelListener() {
                @Override
                public void cancel() {
                    // 取消该请求
                    if (null != send){
                        send.cancel();
                        send = null;
                    }
                }
            };

            LoadingViewDialog loadingViewDialog = new LoadingViewDialog(ct,"评论中......",cancelListener);
            DialogManager.show(loadingViewDialog);
        }

        HttpUtils httpUtils = new HttpUtils();
        // The returned handle is stored so the cancel callback above can stop this exact request.
        send = httpUtils.sendGet(ct,getPlUrl(send_str),PinglunPage.ResultBean.class,httpUtils.new HttpCallBack() {

            @Override
            public void LoadSuccess(Object json) {
                DialogManager.dismiss();
                send = null;
                PinglunPage.ResultBean resultBean = (PinglunPage.ResultBean) json;
                // Only the exact result "success" counts. It shows the list, reloads comments from
                // page 1 through refreshData, and clears the input. Any other result only closes
                // the dialog.
                if (resultBean != null && resultBean.result.equals("success")) {
                    Toast.makeText(ct, "评论成功", 3000).show();
                    lv_voice_pl.setVisibility(View.VISIBLE);
                    empty_rl.setVisibility(View.GONE);
                    refreshData();
                    pinglun_et.setText("");
                }
            }

            @Override
            public void LoadError() {
                super.LoadError();
                DialogManager.dismiss();
                send = null;
            }
        });

    }

    /**
     * 获取详情的链接
     *
     * @param isLogin
     * @return
     */
    private String getUrl(boolean isLogin) {
        if (!isLogin){
            return "http://api.lessons.example/getval_utf8?Action=GetCourseInfo&kc_types=1&kc_id=" + tid;
        }
        // The logged-in form appends Acode and uid taken from userBean.
        return "http://api.lessons.example/getval_utf8?Action=GetCourseInfo&kc_types=1&kc_id=" + tid + "&Acode="
                + CommonUtil.getUserAcode(userBean) + "&uid=" + userBean.username;
    }

    /**
     * 获取评论的url
     *
     * @return
     */
    private String getPlUrl(String send_str) {
        // Only the comment text goes through encodeParam; Acode, username and tid are appended as
        // they are.
        return "http://api.lessons.example/getval_utf8?Action=SaveCoursePL" + "&Acode="
                + CommonUtil.getUserAcode(userBean) + "&plcontent=" + encodeParam(send_str) + "&uid="
                + userBean.username + "&cid=" + tid;
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the checked exception is rethrown
     * unchecked rather than handled.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the same list the page fills, so notifyDataSetChanged after any change to pllist is
     * enough to redraw it.
     */
    class MyListPingLunAdapter extends BaseAdapter {
        private Context context;
        private List<PinglunBean.PinglunItem> pinglunItems;
        public MyListPingLunAdapter(Context context,List<PinglunBean.PinglunItem> pinglunItems){
            this.context = context;
            this.pinglunItems = pinglunItems;
        }

        @Override
        public int getCount() {
            return pinglunItems.size();
        }

        @Override
        public Object getItem(int position) {
            return pinglunItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PinglunBean.PinglunItem pinglunItem = pinglunItems.get(position);
            // Every row is inflated afresh; convertView is not reused.
            View view = View.inflate(context, R.layout.voice_pl_item, null);
            TextView content = (TextView) view.findViewById(R.id.pl_content_tv);
            final CircleImageView img = (CircleImageView) view.findViewById(R.id.pl_icon_iv);
            TextView name = (TextView) view.findViewById(R.id.pl_name_tv);
            TextView time = (TextView) view.findViewById(R.id.pl_time_tv);

            content.setText(pinglunItem.pc_content);
            BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
            // The avatar is loaded into a temporary ImageView, and the finished bitmap is copied
            // into the row's CircleImageView from the callback. On failure nothing is set, so the
            // row keeps its layout image.
            ImageView imageView = new ImageView(context);
            bitmapUtils.display(imageView, pinglunItem.userimg,new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    img.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {

                }
            });
            name.setText(pinglunItem.nickname);
            time.setText(formatTime(pinglunItem.pl_time));
            return view;
        }


    }

    /**
     * Only direct children are touched; deeper descendants are not visited.
     */
    private void setChildrenEnabled(boolean enable) {
        int childCount = main_content_rl.getChildCount();
        for (int i = 0; i < childCount; i++) {
            main_content_rl.getChildAt(i).setEnabled(enable);
        }
    }

    /**
     * 对时间进行格式化
     *
     * @return
     */
    private String formatTime(String time) {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
        String cur = formatter.format(date);
        if (time.equals(cur)) {
            time = "今天";
        }
        return time;
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Reloads page 1 and replaces the whole list. On success page becomes 2; on failure page
     * returns to savedPage and the list stays as it was.
     */
    private void refreshData() {
        savedPage = page;
        page = 1;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.sendGet(ct,getPinglunListUrl(),PinglunBean.class,httpUtils.new HttpCallBack() {

            @Override
            public void LoadSuccess(Object json) {
                // 空的回复或没有评论列表：按刷新失败处理，列表不动
                if (null == json || null == ((PinglunBean) json).pllist) {
                    LoadError();
                    return;
                }
                loadEnd();
                pinglunBean = (PinglunBean) json;
                pllist.clear();
                pllist.addAll(pinglunBean.pllist);
                myListPingLunAdapter.notifyDataSetChanged();
                page = 2;
                pinglun_tv.setText("评论(" + pllist.size() + ")");
               // stopRefresh is called on both paths, so the pull indicator always closes.
               lv_voice_pl.stopRefresh();
                lv_voice_pl
                        .setIdLoadMore(pinglunBean.page_all, pinglunBean.page_now);
            }

            @Override
            public void LoadError() {
                super.LoadError();
                Toast.makeText(ct, "刷新失败", 3000).show();
                page = savedPage;
                lv_voice_pl.stopRefresh();
            }
        });

    }

    /**
     * page is the next page to fetch, so once it exceeds page_all no request is made; for example,
     * page 4 with page_all 3 only shows the toast.
     */
    @Override
    public void onLoadMore() {
        if (page > pinglunBean.page_all) {
            Toast.makeText(ct, "没有更多评论", 3000).show();
            lv_voice_pl.stopLoadMore();
            return;
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.sendGet(ct,getPinglunListUrl(),PinglunBean.class,httpUtils.new HttpCallBack() {

            @Override
            public void LoadSuccess(Object json) {
                if (null == json || null == ((PinglunBean) json).pllist) {
                    LoadError();
                    return;
                }
                loadEnd();
                pinglunBean = (PinglunBean) json;
                // Appends to the rows already shown rather than replacing them.
                pllist.addAll(pinglunBean.pllist);
                myListPingLunAdapter.notifyDataSetChanged();
                // Advances only on success, so a failed load-more retries the same page next time.
                page++;
                lv_voice_pl.stopLoadMore();
                lv_voice_pl
                        .setIdLoadMore(pinglunBean.page_all, pinglunBean.page_now);

            }

            @Override
            public void LoadError() {
                super.LoadError();
                Toast.makeText(ct, "加载失败", 3000).show();
                lv_voice_pl.stopLoadMore();
            }
        });
    }

    /**
     * Replaces the user that later URLs read Acode and username from.
     */
    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

}
