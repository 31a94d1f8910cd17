/*
 * Shows a list of amount strings, one row each, with the amount on the left. The row whose amount
 * equals the selected amount also gets a check image on the right. The list and the selected
 * amount are fixed at construction, and amounts are compared as numbers, not as text.
 */
package com.bravalio.platform.android.newpay.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

public class UniPinAdapter extends BaseAdapter{
	
	private Activity mActivity;
	private ArrayList<String> gearList=new ArrayList<String>();
	private String selectedAmount;
	
	public UniPinAdapter(Activity activity,ArrayList<String> gearList,String selectedAmount){
		mActivity=activity;
		// The caller's list replaces the empty initial list, so a null argument makes getCount
		// throw.
		this.gearList=gearList;
		this.selectedAmount=selectedAmount;
	}

	@Override
	public int getCount() {
		return gearList.size();
	}

	@Override
	public Object getItem(int position) {
		return gearList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String gear=gearList.get(position);
		
		// A new row is built on each call and convertView is never reused.
		RelativeLayout main=new RelativeLayout(mActivity);
		main.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		main.setBackgroundColor(Color.WHITE);
		main.setPadding(XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 15), XinydUtils.dip2px(mActivity, 5));
		
		TextView gearName=new TextView(mActivity);
		RelativeLayout.LayoutParams gearNameLp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		gearNameLp.addRule(RelativeLayout.CENTER_VERTICAL);
		gearNameLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		gearName.setLayoutParams(gearNameLp);
		gearName.setText(gear);
		gearName.setTextSize(15);
		gearName.setTextColor(Color.BLACK);
		
		// The check image is built for every row, but it is added only when the amounts match.
		ImageView selected=new ImageView(mActivity);
		RelativeLayout.LayoutParams selectedLp=new RelativeLayout.LayoutParams(XinydUtils.dip2px(mActivity, 25), XinydUtils.dip2px(mActivity, 25));
		selectedLp.addRule(RelativeLayout.CENTER_VERTICAL);
		selectedLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		selected.setLayoutParams(selectedLp);
		selected.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "gear_selected"));
		
		main.addView(gearName);
		// Both strings are parsed as doubles, so "10" and "10.00" both give 10.0 and match. A
		// non-numeric amount throws NumberFormatException, and a null selectedAmount throws
		// NullPointerException, so getView fails for that row.
		if(Double.parseDouble(gear) == Double.parseDouble(selectedAmount)){
			main.addView(selected);
		}
		
		return main;
	}

}
