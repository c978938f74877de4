/*
 * Grid adapter for a list of labels in which the item at cu_position gets green text and a visible
 * indicator image. cu_position is public and is read on every getView call, so a caller can change
 * it and call notifyDataSetChanged to move the mark.
 */
package com.bradador.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradador.R;

import java.util.List;

public class XuanjiAdapter extends BaseAdapter {

    private Context context;
    private List<String> xuanjiList;

    public int cu_position;

    public XuanjiAdapter(Context context, List<String> xuanjiList, int cu_position) {
        this.context = context;
        this.xuanjiList = xuanjiList;
        this.cu_position = cu_position;
    }

    @Override
    public int getCount() {
        return xuanjiList.size();
    }

    @Override
    public Object getItem(int position) {
        return xuanjiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, so no recycled cell can carry the green text over
        // to another position.
        View inflate = View.inflate(context, R.layout.zhangjie_gridview_item, null);
        ImageView xuanji_tab_iv = (ImageView) inflate.findViewById(R.id.xuanji_tab_iv);
        TextView cur_tv = (TextView) inflate.findViewById(R.id.cur_tv);
        if (position == cu_position) {
            cur_tv.setTextColor(Color.parseColor("#2E9F29"));
            xuanji_tab_iv.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the indicator's space, so unmarked cells line up with the marked
            // one.
            xuanji_tab_iv.setVisibility(View.INVISIBLE);
        }
        cur_tv.setText(xuanjiList.get(position));
        return inflate;
    }
}
