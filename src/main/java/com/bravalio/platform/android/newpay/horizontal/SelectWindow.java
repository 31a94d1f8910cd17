/*
 * Shows a pick list as its own full-screen window, added to the activity's WindowManager so it
 * sits above the window that opened it. The constructor only stores its inputs. showWindow builds
 * the view through createWindow and adds it. Both tap paths close it through removeWindow, which
 * uses the mWindow that createWindow sets. The chosen string reaches the caller only through the
 * listener, after the window is gone.
 */
package com.bravalio.platform.android.newpay.horizontal;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.platform.android.newpay.model.PurchaseUtils.OnSelectedItemListener;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUIUtils;
import com.bravalio.platform.android.utils.XinydUtils;

import java.util.ArrayList;

/**
 * A list to pick one item from (a region, a currency, an amount) over a dimmed screen. The
 * current item is marked; a tap on an item closes the list and hands the item to the listener, a
 * tap beside the list closes it.
 */
public class SelectWindow {

    private Activity mActivity;
    private String mCurrent;
    private ArrayList<String> mItems;
    private OnSelectedItemListener mListener;
    /**
     * The mask view handed to the window manager; it is null until createWindow runs, which is why
     * removeWindow checks it.
     */
    private View mWindow;

    public SelectWindow(Activity activity, String current, ArrayList<String> items, OnSelectedItemListener listener) {
        mActivity = activity;
        mCurrent = current;
        mItems = items;
        mListener = listener;
    }

    public void showWindow(boolean isLandscape) {
        // A negative value, such as SCREEN_ORIENTATION_UNSPECIFIED (-1), means the activity has
        // asked for no orientation, so the window fixes one. An orientation the activity already
        // requested is left alone.
        if (mActivity.getRequestedOrientation() < 0) {
            mActivity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {
            WindowManager.LayoutParams lp = XinydUIUtils.fullScreenParams();
            lp.gravity = Gravity.CENTER;
            mActivity.getWindowManager().addView(createWindow(), lp);
        } catch (Exception e) {
        }
    }

    private View createWindow() {
        LinearLayout mask = new LinearLayout(mActivity);
        mask.setBackgroundColor(0x80000000);
        mask.setGravity(Gravity.CENTER);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeWindow();
            }
        });

        ListView list = new ListView(mActivity);
        list.setLayoutParams(new LinearLayout.LayoutParams(XinydUtils.dip2px(mActivity, 200), LinearLayout.LayoutParams.WRAP_CONTENT));
        list.setBackgroundColor(Color.WHITE);
        list.setDivider(new ColorDrawable(Color.rgb(205, 205, 205)));
        list.setDividerHeight(1);
        // Resource id 0 is passed because getView is overridden and builds every row itself, never
        // reusing convertView.
        list.setAdapter(new ArrayAdapter<String>(mActivity, 0, mItems) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView row = new TextView(mActivity);
                row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 36)));
                row.setGravity(Gravity.CENTER);
                row.setTextSize(14);
                row.setText(mItems.get(position));
                // Rows are matched with equals against mCurrent, so a null or unlisted current
                // value leaves every row unmarked, and duplicate entries equal to it are all
                // marked.
                boolean current = mItems.get(position).equals(mCurrent);
                row.setTextColor(current ? Color.rgb(240, 167, 9) : Color.BLACK);
                if (current) {
                    row.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "select_pay_method"));
                }
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window is removed before the listener runs, so a listener that opens another
                // SelectWindow adds it after this one has gone.
                removeWindow();
                mListener.onSelected(mItems.get(position));
            }
        });
        mask.addView(list);
        mWindow = mask;
        return mWindow;
    }

    private void removeWindow() {
        // The attach check makes a second removal do nothing, rather than asking the window
        // manager to remove a view it no longer holds.
        if (mWindow != null && mWindow.isAttachedToWindow()) {
            mActivity.getWindowManager().removeView(mWindow);
        }
    }
}
