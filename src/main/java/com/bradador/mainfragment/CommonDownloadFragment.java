/*
 * Full-screen popup that lists the download rows of one group and shows external storage usage.
 * Although it extends Fragment, it is driven directly rather than through fragment transactions:
 * the constructor inflates the layout and builds the PopupWindow. setListData fills the title and
 * RecyclerView adapter, show anchors the popup below the parent view, and changeTableDownload
 * forwards progress rows to the adapter. The back arrow dismisses the popup, and the bottom
 * selection bar is hidden at inflation.
 */
package com.bradador.mainfragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradador.R;
import com.bradador.adapter.DownloadingAdapter;
import com.bradador.app.MyApplication;
import com.bradador.video.download.TableDownload;
import com.bradador.video.utils.SDUtils;

import java.io.File;
import java.util.List;

/**
 * 从列表点击进入的下载中的显示界面;用popup显示的界面
 */
public class CommonDownloadFragment extends Fragment {
    public static final int INIT = 1;
    private RecyclerView listDownload;
    private DownloadingAdapter adapter;
    private ProgressBar space;
    private TextView tvSpace;
    private Context mContext;
    private View parent;

    public PopupWindow mPopup;
    private LinearLayout bottomLayout;
    private Button btnAll;
    private Button btnDelete;
    private String[] objects;
    private LinearLayout container;
    /**
     * 返回按钮
     */
    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * 类别 对应DownloadManage
     */
    private int type;
    /**
     * 父类ID
     */
    private int parentID;

    /**
     * initView must run before initPopup, because it assigns container, which becomes the popup's
     * content; in the reverse order the popup would be built around null.
     */
    public CommonDownloadFragment(Context context, View parent) {
        this.mContext = context;
        this.parent = parent;
        initView();
        initPopup();
    }

    public View initView() {
        LinearLayout mView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.page_downloading, null);
        listDownload = (RecyclerView) mView.findViewById(R.id.downloading_list);
        space = (ProgressBar) mView.findViewById(R.id.space_progress);
        tvSpace = (TextView) mView.findViewById(R.id.tv_space);
        bottomLayout = (LinearLayout) mView.findViewById(R.id.downloading_bottom_layout);
        btnAll = (Button) mView.findViewById(R.id.btn_all);
        btnDelete = (Button) mView.findViewById(R.id.btn_delete);
        bottomLayout.setVisibility(View.GONE);
        adapter = new DownloadingAdapter(mContext);
        listDownload.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        listDownload.setAdapter(adapter);

        ivBack = (ImageView) mView.findViewById(R.id.iv_back);
        tvTitle = (TextView) mView.findViewById(R.id.tv_title);

        // Disk usage is read once here, so the bar shows the space at inflation time, not after
        // later downloads.
        getDiskMessage();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopup != null) {
                    mPopup.dismiss();
                }
            }
        });

        container = mView;
        return mView;
    }

    private void initPopup() {
        // MATCH_PARENT for both width and height, so the popup fills the screen. The last
        // argument makes it focusable so it receives key events.
        mPopup = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopup.setContentView(container);
        // A background drawable is set so setOutsideTouchable can take effect; on older platform
        // versions a popup without one ignores outside touches and the back key.
        mPopup.setBackgroundDrawable(new BitmapDrawable());
        mPopup.setOutsideTouchable(true);
    }

    /**
     * Rebuilds the popup only if the field was cleared, then places it below parent; with
     * MATCH_PARENT height it covers the area beneath the anchor.
     */
    public void show() {
        if (mPopup == null) {
            initPopup();
        }
        mPopup.showAsDropDown(parent);
    }

    /**
     * Returns false before any popup exists, so callers can check it at any time.
     */
    public boolean isShow() {
        return mPopup != null ? mPopup.isShowing() : false;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getParentID() {
        return parentID;
    }

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }


    /**
     * Stores type and parent id for the getters, sets the title, then replaces the adapter's data
     * and redraws the whole list.
     */
    public void setListData(int type, int parentID, String title, List<TableDownload> list) {
        this.type = type;
        this.parentID = parentID;

        if (tvTitle != null) {
            tvTitle.setText(title);
        }

        if (adapter != null) {
            adapter.setDownloadData(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes one changed download row to the adapter's onDownload; DownFragment calls this only
     * while isShow is true.
     */
    public void changeTableDownload(TableDownload table) {
        if (adapter != null) {
            adapter.onDownload(table);
        }
    }

    /**
     * 获得内存容量
     */
    private void getDiskMessage() {
        // Requires external storage; getExternalFilesDir returns null when it is unavailable, and
        // the space bar and text then stay as the layout has them.
        File file = MyApplication.getInstance().getExternalFilesDir(null);
        if (file == null) {
            return;
        }
        // The array is read as bytes[0] free and bytes[1] total, so used space is total minus
        // free.
        long[] bytes = SDUtils.getSizeMessage(file.getAbsolutePath());
        // A max of 1000 gives the bar per-mille steps: with 64 GB total and 16 GB free, percent is
        // 0.75 and progress 750.
        space.setMax(1000);
        // Skipping a zero total avoids dividing by zero; the bar then keeps its earlier progress
        // while the text still shows both sizes.
        if (bytes[1] != 0) {
            double percent = (double) (bytes[1] - bytes[0]) / bytes[1];
            space.setProgress((int) (1000 * percent));
        }

        String disk = "已使用容量" + SDUtils.getSize(bytes[1] - bytes[0])
                + "/剩余容量" + SDUtils.getSize(bytes[0]);
        tvSpace.setText(disk);
    }
}
