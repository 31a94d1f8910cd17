/*
 * Root RelativeLayout of each menu or search row. Its size and background are chosen from
 * Constant.gameID, and any other id keeps the RelativeLayout defaults.
 */
package com.bravalio.platform.android.helper.adapter.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

public class MenuAdapterMainLayout extends RelativeLayout{

	private Activity mActivity=null;

	public MenuAdapterMainLayout(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws.
		mActivity=(Activity) context;
		initView();
	}
	
	// per-game styling keyed by Constant.gameID
	private void initView(){
		switch (Constant.gameID) {
		case 93:
		case 97:
		case 128:
			// AbsListView.LayoutParams is used because this layout is returned directly as a
			// ListView item.
			setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			setBackgroundColor(Color.TRANSPARENT);
			break;
			
		case 107:
			// Here the row height is fixed, scaled with getPXWidth from 120, instead of wrapping
			// its content.
			setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT,XinydUtils.getPXWidth(mActivity, 120)));
			setBackgroundColor(Color.TRANSPARENT);
			break;
		case 127:
			setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			setBackgroundColor(Color.TRANSPARENT);
			// Padding is in raw pixels, so this 3 px top gap does not scale with screen density.
			setPadding(0, 3, 0, 0);
			break;
		}
	}
}
