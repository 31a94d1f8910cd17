/*
 * Title text of a menu or search row. Font size, colour, gravity, size and background are picked
 * from Constant.gameID, and any other id keeps the TextView defaults.
 */
package com.bravalio.platform.android.helper.adapter.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class MenuAdapterTextView extends TextView{

	private Activity mActivity=null;
	public MenuAdapterTextView(Context context) {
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
			setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, XinydUtils.getPXWidth(mActivity, 120)));
			// sp2px has already converted to pixels, so the size is passed as COMPLEX_UNIT_PX to
			// avoid scaling it twice.
			setTextSize(TypedValue.COMPLEX_UNIT_PX,XinydUtils.sp2px(mActivity, 16));
			setTextColor(Color.BLACK);
			setGravity(Gravity.CENTER_VERTICAL);
			// setGravity replaces the gravity set just above, so Arabic text sits at the right and
			// loses the vertical centring.
			if("ar_SA".equals(Constant.language)){
				setGravity(Gravity.RIGHT);
			}
			break;
			
		case 107:
			setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, XinydUtils.getPXWidth(mActivity, 120)));
			setBackgroundColor(Color.TRANSPARENT);
			setTextSize(TypedValue.COMPLEX_UNIT_PX,XinydUtils.sp2px(mActivity, 16));
			setTextColor(Color.BLACK);
			setGravity(Gravity.CENTER);
			break;
			
			
		case 127:
			setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, XinydUtils.getPXWidth(mActivity, 114)));
			// Padding is in raw pixels, so it does not scale with screen density.
			setPadding(40, 0, 40, 0);
			setBackgroundColor(Color.TRANSPARENT);
			// setBackground replaces the transparent colour set on the previous line.
			setBackground(XinydPictureUtils.getDrawableFromResource
					(mActivity, "menu_list_background"));
			setTextSize(TypedValue.COMPLEX_UNIT_PX,XinydUtils.sp2px(mActivity, 14));
			setTextColor(Color.rgb(247, 200, 148));
			setGravity(Gravity.CENTER_VERTICAL);
			setShadowLayer(1, 5, 5, Color.BLACK);
			// setCompoundDrawables draws with the bounds given here, not the intrinsic size. For
			// example, a 40x60 arrow is shown at 20x30 at the right end of the text.
			Drawable drawable = XinydPictureUtils.getDrawableFromResource(mActivity, "document_list_arrow");
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth()/2, 
					drawable.getIntrinsicHeight()/2);
			setCompoundDrawables(null, null, drawable, null);
			setCompoundDrawablePadding(10);
			break;
			
		case 128:
			setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT));
			setBackgroundColor(Color.TRANSPARENT);
			setTextSize(TypedValue.COMPLEX_UNIT_PX,XinydUtils.sp2px(mActivity, 18));
			setTextColor(Color.rgb(108, 67, 50));
			setGravity(Gravity.CENTER_VERTICAL);
			// Keeps the row at least this tall, scaled with getPXWidth from 114, even when the
			// text is short.
			setMinimumHeight(XinydUtils.getPXWidth(mActivity, 114));
			break;
		}
	}

}
