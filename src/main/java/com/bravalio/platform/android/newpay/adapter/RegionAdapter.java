/*
 * Reads PurchaseConstant.allPayRegionsList again in every getCount, getItem and getView call and
 * keeps no copy, so the rows follow that shared list. After the list changes, notifyDataSetChanged
 * must still be called before the list view redraws.
 */
package com.bravalio.platform.android.newpay.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.utils.XinydUtils;

/**
 * One row per pay region, in the order of PurchaseConstant.allPayRegionsList.
 */
public class RegionAdapter extends BaseAdapter {

    private Activity mActivity;

    public RegionAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return PurchaseConstant.allPayRegionsList.size();
    }

    @Override
    public Object getItem(int position) {
        return PurchaseConstant.allPayRegionsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new centred black TextView 30dp high for every row and does not reuse convertView,
     * so no recycled row state carries over; getItem returns the same region whose getRegionName
     * is shown.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name = new TextView(mActivity);
        name.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 30)));
        name.setGravity(Gravity.CENTER);
        name.setTextSize(13);
        name.setTextColor(Color.BLACK);
        name.setText(PurchaseConstant.allPayRegionsList.get(position).getRegionName());
        return name;
    }
}
