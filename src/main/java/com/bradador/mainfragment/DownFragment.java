/*
 * Shows downloaded items in three tabbed pages (VideoDownPage, VoiceDownPage, DushuDwonPage)
 * inside a ViewPager, with external storage usage at the bottom. initView builds the pages once.
 * initData reads disk usage and starts a worker thread that groups TableDownload rows of types 0,
 * 1 and 2 by parent id, posting each list to handler, which passes it to the matching page.
 * Progress arrives in onDownload and is routed by type to a page, and also to the
 * CommonDownloadFragment popup that item clicks open. Long clicks ask for confirmation, then
 * delete a group from the database and from its page.
 */
package com.bradador.mainfragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.R;
import com.bradador.app.MyApplication;
import com.bradador.base.BaseFragment;
import com.bradador.base.BasePage;
import com.bradador.bean.CommonDownloadBean;
import com.bradador.dialog.DeleteConfirmDialog;
import com.bradador.manager.DialogManager;
import com.bradador.page.DushuDwonPage;
import com.bradador.page.OnItemClickListener;
import com.bradador.page.VideoDownPage;
import com.bradador.page.VoiceDownPage;
import com.bradador.utils.CommonUtil;
import com.bradador.video.download.DownloadManager;
import com.bradador.video.download.TableDownload;
import com.bradador.video.player.OnVideoDataInterface;
import com.bradador.video.utils.SDUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * @ClassName: DownFragment
 */
public class DownFragment extends BaseFragment implements DownloadManager.OnDownloadCallback, OnItemClickListener {

    /**
     * These fields are filled by ViewUtils.inject in initView, so they stay null until then;
     * shipin_tab, yinpin_tab and dushu_tab are the underlines that setTab shows for tabs 0, 1 and
     * 2.
     */
    @ViewInject(R.id.shipin_tab)
    private View shipin_tab;
    @ViewInject(R.id.dushu_tab)
    private View dushu_tab;
    @ViewInject(R.id.yinpin_tab)
    private View yinpin_tab;

    @ViewInject(R.id.collect_shipin_tv)
    private TextView collect_shipin_tv;
    @ViewInject(R.id.collect_yinpin_tv)
    private TextView collect_yinpin_tv;
    @ViewInject(R.id.collect_dushu_tv)
    private TextView collect_dushu_tv;

    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    @ViewInject(R.id.quxiao_tv)
    private TextView quxiao_tv;
    @ViewInject(R.id.bianji_tv)
    private TextView bianji_tv;
    @ViewInject(R.id.mulu_xiazai_ll)
    private LinearLayout mulu_xiazai_ll;
    @ViewInject(R.id.page_back_ll)
    private RelativeLayout page_back_ll;
    @ViewInject(R.id.item_delete_iv)
    private ImageView item_delete_iv;

    // 底部
    @ViewInject(R.id.space_progress)
    private ProgressBar space;
    @ViewInject(R.id.tv_space)
    private TextView tvSpace;
    // 底部 end

    private View view;
    private boolean isXz = false;
    private List<BasePage> basePages;

    private VideoDownPage videoDownPage;
    private DushuDwonPage dushuDwonPage;
    private VoiceDownPage voiceDownPage;

    /**
     * Created on the first item click and reused after that; onDownload forwards rows to it only
     * while it is showing.
     */
    private CommonDownloadFragment mPopup;
    @ViewInject(R.id.arch)
    private View archView;

    public static DownFragment newInstance() {
        return new DownFragment();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // Guarded by the inherited isLoad flag, so the view, pages and listeners are built once
        // and later calls return the same view.
        if (!isLoad) {
            view = inflater.inflate(R.layout.down_flag, null);
            ViewUtils.inject(this, view);
            // Tab clicks map to pager indexes 0, 2 and 1 in this order, matching the page order in
            // basePages and the cases in setTab.
            collect_shipin_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(0);
                }
            });
            collect_dushu_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(2);
                }
            });
            collect_yinpin_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(1);
                }
            });

            // 初始化listView
            videoDownPage = new VideoDownPage(ct);
            videoDownPage.setOnItemClickListener(this);
            voiceDownPage = new VoiceDownPage(ct);
            voiceDownPage.setOnItemClickListener(this);
            dushuDwonPage = new DushuDwonPage(ct);
            dushuDwonPage.setOnItemClickListener(this);

            // The list order fixes each page's index: video 0, voice 1, dushu 2, which is also the
            // type number used by handler, onDownload and the database query.
            basePages = new ArrayList<BasePage>();
            basePages.add(videoDownPage);
            basePages.add(voiceDownPage);
            basePages.add(dushuDwonPage);
            // ViewPager raises any limit below 1 to 1, so the neighbouring pages still stay
            // attached.
            viewPager.setOffscreenPageLimit(0);
            viewPager.setAdapter(new ViewPagerAdapter(basePages, ct));
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int index) {
                    // A page loads its data only when selected; the video page alone is loaded up
                    // front, below.
                    setTab(index);
                    basePages.get(index).load();
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            videoDownPage.load();
            isLoad = true;
        }
        return view;
    }

    // 底部删除按钮的状态设置
    protected void setXiazaill(boolean isXzz) {
        // true adds a 40dp bottom margin to page_back_ll to leave room for mulu_xiazai_ll, shows
        // quxiao instead of bianji and hides the delete icon; false restores full size and the
        // opposite visibilities.
        if (isXzz) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, CommonUtil.dip2px(ct, 40));
            page_back_ll.setLayoutParams(lp);
            mulu_xiazai_ll.setVisibility(View.VISIBLE);
            bianji_tv.setVisibility(View.GONE);
            quxiao_tv.setVisibility(View.VISIBLE);
            item_delete_iv.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            page_back_ll.setLayoutParams(lp);
            mulu_xiazai_ll.setVisibility(View.GONE);
            bianji_tv.setVisibility(View.VISIBLE);
            quxiao_tv.setVisibility(View.GONE);
            item_delete_iv.setVisibility(View.VISIBLE);
        }
    }

    private void removeAllTab() {
        shipin_tab.setVisibility(View.INVISIBLE);
        dushu_tab.setVisibility(View.INVISIBLE);
        yinpin_tab.setVisibility(View.INVISIBLE);
        collect_dushu_tv.setTextColor(Color.parseColor("#474A4B"));
        collect_shipin_tv.setTextColor(Color.parseColor("#474A4B"));
        collect_yinpin_tv.setTextColor(Color.parseColor("#474A4B"));
    }

    /**
     * removeAllTab runs first so only the chosen tab stays highlighted; an index outside 0 to 2
     * leaves every tab cleared.
     */
    private void setTab(int tab) {
        this.removeAllTab();
        switch (tab) {
            case 0:
                shipin_tab.setVisibility(View.VISIBLE);
                collect_shipin_tv.setTextColor(Color.parseColor("#2E9F29"));
                break;
            case 1:
                yinpin_tab.setVisibility(View.VISIBLE);
                collect_yinpin_tv.setTextColor(Color.parseColor("#2E9F29"));
                break;
            case 2:
                dushu_tab.setVisibility(View.VISIBLE);
                collect_dushu_tv.setTextColor(Color.parseColor("#2E9F29"));
                break;

            default:
                break;
        }
    }

    @Override
    public void initData() {
        // Disk info is read on the calling thread, while the download lists are loaded on a worker
        // thread and arrive later through handler.
        getDiskMessage();
        initDownloadData();
    }

    /**
     * 获得内存容量
     */
    private void getDiskMessage() {
        File file = MyApplication.getInstance().getExternalFilesDir(null);
        if (file == null) {// 外部存储不可用
            return;
        }
        // bytes[0] is read as free space and bytes[1] as total; 32 GB total with 24 GB free gives
        // progress 250 of 1000, and a zero total skips the bar to avoid dividing by zero.
        long[] bytes = SDUtils.getSizeMessage(file.getAbsolutePath());
        space.setMax(1000);
        if (bytes[1] != 0) {
            double percent = (double) (bytes[1] - bytes[0]) / bytes[1];
            space.setProgress((int) (1000 * percent));
        }

        String disk = "已使用容量" + SDUtils.getSize(bytes[1] - bytes[0])
                + "/剩余容量" + SDUtils.getSize(bytes[0]);
        tvSpace.setText(disk);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands this fragment, which implements OnDownloadCallback, to DownloadManager on each
        // resume; onDownload below is the method that interface declares.
        DownloadManager.getInstance(this);
    }

    @Override
    public void refresh(Context context) {

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * setListData runs there and not on the loader thread; msg.what carries the type 0, 1 or 2 and
     * picks the page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0 && videoDownPage != null) {
                videoDownPage.setListData((List<CommonDownloadBean>) msg.obj);
            }

            if (msg.what == 1 && voiceDownPage != null) {
                voiceDownPage.setListData((List<CommonDownloadBean>) msg.obj);
            }

            if (msg.what == 2 && dushuDwonPage != null) {
                dushuDwonPage.setListData((List<CommonDownloadBean>) msg.obj);
            }
        }
    };

    /**
     * 初始化下载数据
     */
    private void initDownloadData(DbUtils db, int type) {
        try {
            // Ordering by parent_id puts the rows of one group next to each other, which the loop
            // relies on by comparing each row only with the previous bean: parent ids 5, 5, 9 give
            // two beans, the first holding two rows, while an unordered 5, 9, 5 would give three.
            List<TableDownload> listComplete = db.findAll(Selector.from(TableDownload.class)
                    .where("type", "=", type)
                    .orderBy("parent_id"));

            List<CommonDownloadBean> listDownloaded = new ArrayList<>();
            CommonDownloadBean bean = null;
            // A null result leaves the list empty, and that empty list is still posted to handler.
            if (listComplete != null) {
                for (TableDownload table : listComplete) {
                    if (bean != null && bean.getParentID() == table.getParent_id()) {
                        bean.appendTableDownload(table);
                    } else {
                        bean = new CommonDownloadBean(table);
                        listDownloaded.add(bean);
                    }
                }
            }

            if (listDownloaded != null) {
                android.os.Message message = handler.obtainMessage(type);
                message.obj = listDownloaded;
                handler.sendMessage(message);

            }
        } catch (Exception e) {
            // On any failure nothing is posted for this type, so its page keeps whatever it showed
            // before.
            e.printStackTrace();
        }
    }


    /**
     * 初始化下载数据
     */
    private void initDownloadData() {
        // All three queries run on one worker thread so the database is not read on the UI thread;
        // each type posts its own message, so the pages can update at different moments.
        new Thread() {
            @Override
            public void run() {
                DbUtils db = DbUtils.create(ct);
                initDownloadData(db, 0);
                initDownloadData(db, 1);
                initDownloadData(db, 2);
            }
        }.start();
    }

    @Override
    public void onDownload(TableDownload table, OnVideoDataInterface data) {
        // Null rows are ignored; the row's type picks the page, and the popup also gets the row
        // while it is visible.
        if (table != null) {
            if (table.getType() == 0 && videoDownPage != null) {
                videoDownPage.setChangeListData(table);
            }

            if (table.getType() == 1 && voiceDownPage != null) {
                voiceDownPage.setChangeListData(table);
            }

            if (table.getType() == 2 && dushuDwonPage != null) {
                dushuDwonPage.setChangeListData(table);
            }

            //目录
            if (mPopup != null && mPopup.isShow()) {
                mPopup.changeTableDownload(table);
            }
        }
    }

    @Override
    public void onItemClick(int type, CommonDownloadBean download) {
        // The popup is anchored at archView; a null bean still creates it on the first click but
        // shows nothing.
        if (mPopup == null) {
            mPopup = new CommonDownloadFragment(ct, archView);
        }

        if (download != null) {
            mPopup.setListData(type, download.getParentID(), download.getTitle(), download.getMap());
            mPopup.show();
        }
    }

    @Override
    public void onLongItemClick(final int type, final CommonDownloadBean downloadBean) {
        DeleteConfirmDialog confirmDialog = new DeleteConfirmDialog(ct);
        confirmDialog.setListener(new DeleteConfirmDialog.DialogClickListener() {
            @Override
            public void onOkClick() {
                DbUtils dbUtils = DbUtils.create(ct);
                try {
                    // Rows are deleted where parent_id equals the hash of kc_id, "#" and type, so
                    // kc_id 12 with type 1 matches "12#1".hashCode(); only rows stored with that
                    // value are removed.
                    dbUtils.delete(TableDownload.class, WhereBuilder.b("parent_id", "==",
                            (downloadBean.getKc_id() + "#" + type).hashCode()));
                    // The page list changes only after the database delete returns; a DbException
                    // skips the list change and the toast, and the dialog is dismissed either way.
                    if (type == 0 && videoDownPage.mAdapter != null) {
                        videoDownPage.mAdapter.getListData().remove(downloadBean);
                        videoDownPage.mAdapter.notifyDataSetChanged();
                    } else if (type == 1 && voiceDownPage.mAdapter != null) {
                        voiceDownPage.mAdapter.getListData().remove(downloadBean);
                        voiceDownPage.mAdapter.notifyDataSetChanged();
                    } else if (dushuDwonPage.mAdapter != null) {
                        dushuDwonPage.mAdapter.getListData().remove(downloadBean);
                        dushuDwonPage.mAdapter.notifyDataSetChanged();
                    }

                    Toast.makeText(ct,"删除成功",Toast.LENGTH_SHORT).show();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                DialogManager.dismiss();
            }

            @Override
            public void onCancleClick() {
                DialogManager.dismiss();
            }
        });
        DialogManager.show(confirmDialog);
    }


    /**
     * Each BasePage supplies its own view, and that view also serves as the key object, so
     * isViewFromObject is a plain identity check.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private Context mContext;
        private List<BasePage> pages;

        public ViewPagerAdapter(List<BasePage> list, Context context) {
            this.mContext = context;
            this.pages = list;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg1 == arg0;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position).getView());
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position).getView(), 0);
            // The same page view that was added at child index 0 is returned as the key, and
            // destroyItem later removes it by looking up the same position in pages.
            return pages.get(position).getView();
        }

    }
}
