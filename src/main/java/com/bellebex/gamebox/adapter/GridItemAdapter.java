/*
 * Supplies VipBean cells to a classic AdapterView grid. A cell is inflated from the caller's
 * layout only when no reusable view is given. A ViewHolder kept in the view's tag caches the price
 * and level text views, which are refilled on every call.
 */
package com.bellebex.gamebox.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellebex.gamebox.R;
import com.bellebex.gamebox.bean.VipBean;

import java.util.List;

public class GridItemAdapter extends BaseAdapter {
    private final Context mContext;
    private final int layoutResId;
    /**
     * Stores the caller's list reference. getCount and getItem read it directly, so any change to
     * that list shows up only after the adapter is notified.
     */
    private final List<VipBean> gridData;

    public GridItemAdapter(Activity context, int layoutResourceId, List<VipBean> gridData) {
        this.mContext = context;
        this.layoutResId = layoutResourceId;
        this.gridData = gridData;
    }

    @Override
    public int getCount() {
        return gridData.size();
    }

    @Override
    public VipBean getItem(int position) {
        return gridData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an item when the list changes
        // order.
        return position;
    }

    /**
     * 重写获取视图组件的方法
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View row = convertView;
        // A null convertView means a new cell. In that case the views are found once and stored in
        // the tag. A reused cell gets its holder back from the tag without calling findViewById
        // again.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            row = inflater.inflate(layoutResId, parent, false);

            holder.price = row.findViewById(R.id.price_txt);
            holder.level = row.findViewById(R.id.rank_txt);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        VipBean item = gridData.get(position);
        holder.price.setText(item.getPrice());
        holder.level.setText(item.getLavel());


        return row;
    }


    static class ViewHolder {
        TextView price;
        TextView level;

    }
}
