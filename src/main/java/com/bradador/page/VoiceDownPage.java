/*
 * Shows downloaded items in a ListView backed by a CommonDownloadAdapter and passes taps and long
 * presses to an outside listener. Both handlers always send 1 as the first argument, along with
 * the adapter's bean at the tapped position. The adapter exists only after initViews runs, so
 * setListData and setChangeListData do nothing before then. The handlers read mListener at tap
 * time, so setOnItemClickListener may be called before or after initViews.
 */
package com.bradador.page;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradador.R;
import com.bradador.adapter.CommonDownloadAdapter;
import com.bradador.base.BasePage;
import com.bradador.bean.CommonDownloadBean;
import com.bradador.video.download.TableDownload;

import java.util.List;

public class VoiceDownPage extends BasePage {
    private ListView mListView;
    private OnItemClickListener mListener;
    public CommonDownloadAdapter mAdapter;
    public VoiceDownPage(Context context) {
        super(context, R.layout.page_down_layout);
    }

    @Override
    public void initViews() {
        mListView = (ListView) getView().findViewById(R.id.list_down);

        mAdapter = new CommonDownloadAdapter(ct);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored until a listener is registered.
                if (null != mListener && null != mAdapter){
                    mListener.onItemClick(1,mAdapter.getCommonDownloadBean(position));
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != mListener && null != mAdapter){
                    mListener.onLongItemClick(1,mAdapter.getCommonDownloadBean(position));
                }
                // Returning true consumes the long press, so a normal item click does not also
                // fire for the same gesture.
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener = listener;
    }

    @Override
    public void loadData() {

    }

    public void setListData(List<CommonDownloadBean> list) {
        if (null != mAdapter){
            mAdapter.setListData(list);
            // The list swap is followed by a redraw here; setChangeListData below does not call
            // notifyDataSetChanged itself.
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setChangeListData(TableDownload table){
        if (null != mAdapter){
            mAdapter.changeDownloadTable(table);
        }
    }
}
