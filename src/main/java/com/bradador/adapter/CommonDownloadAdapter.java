/*
 * Backs a list view of download groups, one CommonDownloadBean per row, showing its title and
 * cover image. For beans whose type is not 2, the row also shows a status icon, a highlighted
 * downloaded/total count and a size in KB. setListData replaces the list wholesale.
 * changeDownloadTable appends an incoming TableDownload to every bean that shares its parent ID
 * and then asks the view to redraw. getView recycles rows through a ListHolder stored in the row's
 * tag and filled by xUtils view injection, and one BitmapUtils instance serves every image load.
 */
package com.bradador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.R;
import com.bradador.bean.CommonDownloadBean;
import com.bradador.utils.CommonUtil;
import com.bradador.video.download.StateDrawables;
import com.bradador.video.download.TableDownload;

import java.util.ArrayList;
import java.util.List;

public class CommonDownloadAdapter extends BaseAdapter {
    private Context context;
    private BitmapUtils bitmapUtils;
    private List<CommonDownloadBean> listDownload;
    /**
     * Holder for the row bound most recently; getView reassigns it on every call, so it only
     * refers to the current row.
     */
    ListHolder listHolder;

    public CommonDownloadAdapter(Context context) {
        this.context = context;
        bitmapUtils = new BitmapUtils(context);
        listDownload = new ArrayList<CommonDownloadBean>();
    }

    public void setListData(List<CommonDownloadBean> list) {
        // Keeps the caller's list by reference and does not notify, so the caller must call
        // notifyDataSetChanged itself, and later outside edits appear on the next redraw.
        this.listDownload = list;
    }

    public List<CommonDownloadBean> getListData() {
        return this.listDownload;
    }

    public void changeDownloadTable(TableDownload table) {
        for (CommonDownloadBean commonDownloadBean : listDownload) {
            // Every matching bean receives the table, not only the first, and the redraw below
            // runs even when no bean matched.
            if (commonDownloadBean.getParentID() == table.getParentID()) {
                commonDownloadBean.appendTableDownload(table);
            }
        }
        CommonDownloadAdapter.this.notifyDataSetChanged();
    }

    public CommonDownloadBean getCommonDownloadBean(int position) {
        // Bounds-checked lookup that returns null for a negative index or one at or past the end,
        // whereas getItem lets the list throw.
        return listDownload.size() > position && position >= 0 ? listDownload.get(position) : null;
    }

    @Override
    public int getCount() {
        return listDownload.size();
    }

    @Override
    public Object getItem(int position) {
        return listDownload.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommonDownloadBean download = listDownload.get(position);
        // A recycled row already carries its injected holder in the tag, so injection runs only
        // once per inflated view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.down_item_layout, null);
            listHolder = new ListHolder();
            ViewUtils.inject(listHolder, convertView);
            convertView.setTag(listHolder);
        } else {
            listHolder = (ListHolder) convertView.getTag();
        }

        // 设置控件
        if (download.getType() != 2) {
            // Visibility is reset here because a recycled row may have been hidden by a type 2
            // bean, or its status icon may have been hidden by loadStatus for a completed
            // download.
            listHolder.down_status.setVisibility(View.VISIBLE);
            listHolder.hasDownNum.setVisibility(View.VISIBLE);
            listHolder.hasDownSize.setVisibility(View.VISIBLE);
            listHolder.loadStatus(download);
            listHolder.loadDownNum(download);
            listHolder.loadDownSize(download);
        } else {
            // Type 2 rows show no status, count or size.
            listHolder.down_status.setVisibility(View.GONE);
            listHolder.hasDownNum.setVisibility(View.GONE);
            listHolder.hasDownSize.setVisibility(View.GONE);
        }
        listHolder.title.setText(download.getTitle());
        listHolder.setXuanzhong(download.isSelect());

        bitmapUtils.display(listHolder.kc_img, download.getImageUrl());

        return convertView;
    }

    class ListHolder
    {
        @ViewInject(R.id.down_title)
        TextView title;
        @ViewInject(R.id.kc_img)
        private ImageView kc_img;
        @ViewInject(R.id.down_status)
        private ImageView down_status;
        @ViewInject(R.id.is_xuanzhong)
        private ImageView is_xuanzhong;
        @ViewInject(R.id.down_num)
        TextView hasDownNum;
        @ViewInject(R.id.down_size)
        TextView hasDownSize;

        private static final String TAG = "ListHolder";

        /**
         * 多选状态
         */
        public void setXuanzhong(boolean isXz) {
            // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
            // when selection toggles.
            is_xuanzhong.setVisibility(isXz ? View.VISIBLE : View.INVISIBLE);
        }

        private void loadDownSize(CommonDownloadBean download) {
            // Divides by 1000, not 1024, before appending KB.
            hasDownSize.setText(String.valueOf(download.getTotalSize() / 1000) + "KB");
        }

        private void loadStatus(CommonDownloadBean download) {
            int state = download.getDownloadStatus();
            // Complete hides the icon, and loading and pause swap its background; for any other
            // state the icon keeps the background it already had.
            if (state == StateDrawables.STATUS_COMPLETE) {
                down_status.setVisibility(View.GONE);
            } else if (state == StateDrawables.STATUS_LOAING) {
                down_status.setBackgroundResource(R.drawable.down_frag_loading);
            } else if (state == StateDrawables.STATUS_PAUSE) {
                down_status.setBackgroundResource(R.drawable.down_frag_pause);
            }
        }

        private void loadDownNum(CommonDownloadBean download) {
            // Builds text such as 下载3/10 for current 3 and total 10, and passes the current count
            // as the part to highlight.
            hasDownNum.setText(CommonUtil.highlight("下载" + download.getCurrentCount() + "/" + download.getTotalCount(), String.valueOf(download.getCurrentCount())));
        }

    }

}
