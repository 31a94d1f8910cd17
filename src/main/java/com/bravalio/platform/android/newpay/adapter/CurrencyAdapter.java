/*
 * Shows a list of currencies, one row per entry in the list given to the constructor, with each
 * currency's name followed by its count in black 15sp text. The list is kept by reference, so
 * changes made to it appear after the adapter is told to refresh.
 */
package com.bravalio.platform.android.newpay.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

public class CurrencyAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<Currency> mCurrList;
	
	public CurrencyAdapter(Activity activity,ArrayList<Currency> currencyList) {
		mActivity = activity;
		mCurrList = currencyList;
	}

	@Override
	public int getCount() {
		return mCurrList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCurrList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are identified by position alone.
		return 0;
	}

	/**
	 * Creates a new horizontal row on every call without reusing convertView. Name and count are
	 * centred inside 5dp padding, with a 15dp margin between them.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Currency currency = mCurrList.get(position);
		
		LinearLayout main = new LinearLayout(mActivity);
		main.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		main.setOrientation(LinearLayout.HORIZONTAL);
		main.setBackgroundColor(Color.WHITE);
		main.setPadding(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5));
		main.setGravity(Gravity.CENTER);
		
		TextView currencyName = new TextView(mActivity);
		currencyName.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		currencyName.setText(currency.getCurrencyName());
		currencyName.setTextSize(15);
		currencyName.setTextColor(Color.BLACK);

		TextView payAmount = new TextView(mActivity);
		LinearLayout.LayoutParams payAmoutLp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		payAmoutLp.setMargins(XinydUtils.dip2px(mActivity, 15), 0, 0, 0);
		payAmount.setLayoutParams(payAmoutLp);
		payAmount.setText(currency.getCurrencyCount());
		payAmount.setTextSize(15);
		payAmount.setTextColor(Color.BLACK);
		
		main.addView(currencyName);
		main.addView(payAmount);
		
		return main;
	}

}
