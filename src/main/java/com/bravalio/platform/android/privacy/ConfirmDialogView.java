/*
 * Builds a fixed-size consent card in code and shows it as a modal dialog with a single accept
 * button. The constructor stacks a title row, a message row, two fixed link-label rows and the
 * accept button vertically inside a centered 351x331 dp rounded card. The static show method is
 * the entry point: it chains setTitle and setMessage, wraps the view in an AlertDialog, hides the
 * system bars on API 19 and later, and wires the button to dismiss the dialog and then call the
 * caller's listener.
 */
package com.bravalio.platform.android.privacy;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydPictureUtils;
import com.bravalio.platform.android.utils.XinydUtils;

public class ConfirmDialogView extends FrameLayout {

    LinearLayout contentLayout;

    LinearLayout rootLayout;
    LinearLayout titleLayout;

    ImageView logoIv;
    TextView updateTv;
    TextView contentTv;
    TextView serviceTv;
    TextView privacyTv;
    /**
     * Public so show can attach the click handler after construction; it is a TextView drawn as a
     * button by its rounded background.
     */
    public TextView acceptBtn;

    public ConfirmDialogView(Context context) {
        super(context);

        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // The card is 351x331 dp and centered in the frame; its rows share that height, with 34 +
        // 90 + 51 = 175 dp fixed, leaving 156 dp for the wrapped message and policy rows, so a
        // long message competes with them for space.
        int layoutWidth = XinydUtils.dip2px(context, 351);
        XinydUtils.logE("width px :" + layoutWidth);
        LayoutParams params = new LayoutParams(layoutWidth, XinydUtils.dip2px(context, 331));
        params.gravity = Gravity.CENTER;
        rootLayout.setLayoutParams(params);

        addView(rootLayout);

        GradientDrawable rootBg = new GradientDrawable();
        rootBg.setColor(0xfff5f6f9);
        rootBg.setCornerRadius(XinydUtils.dip2px(context, 8));
        // The stroke width is 2 raw pixels, not dp, so the border looks thinner on denser screens
        // while the 8 dp corner radius scales.
        rootBg.setStroke(2, 0xffe6e6e6);
        rootLayout.setBackground(rootBg);

        titleLayout = new LinearLayout(context);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(context, 54));
        titleLayout.setLayoutParams(titleLayoutParams);
        // Added to the outer FrameLayout, not to rootLayout, so this empty 54 dp strip is a
        // sibling of the card rather than a row inside it.
        addView(titleLayout);

        updateTv = new TextView(context);
        updateTv.setGravity(Gravity.CENTER);
        updateTv.setTextColor(0xFF383838);
        // sp2px already converts to pixels, so the unit is set to PX to avoid scaling twice; at a
        // scale of 2.0, 15 sp becomes 30 px and is applied as 30 px.
        updateTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(context, 15));
        XinydUtils.logE("dip2px(context, 30): " + XinydUtils.dip2px(context, 30));
        updateTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearLayout.LayoutParams updateTvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(context, 34));
        updateTvParams.setMargins(0, 0, 0, 0);
        updateTv.setLayoutParams(updateTvParams);
        // The drawable is loaded through Constant.activity rather than the context argument, so
        // that activity must be set before this view is built; the same resource backs all four
        // text rows.
        updateTv
                .setBackground(XinydPictureUtils.getDrawableFromResource(Constant.activity, "chat_bg_gx_tc_02"));
        updateTv.setPadding(0, 0, 0, 0);
        rootLayout.addView(updateTv);

        contentTv = new TextView(context);
        contentTv.setTextColor(0xFF595757);
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(context, 13));
        contentTv.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams contentTvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentTvParams.setMargins(0, 0, 0, 0);
        contentTv.setLayoutParams(contentTvParams);
        contentTv.setGravity(Gravity.CENTER);
        contentTv
                .setBackground(XinydPictureUtils.getDrawableFromResource(Constant.activity, "chat_bg_gx_tc_02"));
        contentTv.setPadding(0, 0, 0, 0);
        rootLayout.addView(contentTv);

        serviceTv = new TextView(context);
        serviceTv.setTextColor(0xFFF2522E);
        // This row shows "PRIVACY POLICY" and the privacyTv row shows "TERMS OF SERVICE"; both
        // labels are fixed, and no click handler is attached to either one in this class.
        serviceTv.setText("PRIVACY POLICY");
        serviceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(context, 13));
        serviceTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearLayout.LayoutParams serviceTvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        serviceTvParams.setMargins(0, 0, 0, 0);
        serviceTv.setLayoutParams(serviceTvParams);
        serviceTv.setGravity(Gravity.CENTER);
        serviceTv
                .setBackground(XinydPictureUtils.getDrawableFromResource(Constant.activity, "chat_bg_gx_tc_02"));
        rootLayout.addView(serviceTv);

        privacyTv = new TextView(context);
        privacyTv.setText("TERMS OF SERVICE");
        privacyTv.setTextColor(0xFFF2522E);
        privacyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(context, 13));
        privacyTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LinearLayout.LayoutParams privacyTvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, XinydUtils.dip2px(context, 90));
        privacyTvParams.setMargins(0, 0, 0, 0);
        privacyTv.setLayoutParams(privacyTvParams);
        privacyTv.setGravity(Gravity.CENTER);
        privacyTv
                .setBackground(XinydPictureUtils.getDrawableFromResource(Constant.activity, "chat_bg_gx_tc_02"));

        rootLayout.addView(privacyTv);

        acceptBtn = new TextView(context);
        acceptBtn.setText("Accept");
        acceptBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        acceptBtn.setTextColor(0xFFFFFFFF);
        acceptBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(context, 18));
        acceptBtn.setGravity(Gravity.CENTER);

        GradientDrawable confirmBtnBackground = new GradientDrawable();
        confirmBtnBackground.setColor(0xFFF2522E);
        confirmBtnBackground.setCornerRadius(XinydUtils.dip2px(context, 10));
        acceptBtn.setBackground(confirmBtnBackground);

        LinearLayout.LayoutParams acceptBtnParams = new LinearLayout.LayoutParams(
                XinydUtils.dip2px(context, 302), XinydUtils.dip2px(context, 51));
        // Centers the 302 dp button horizontally in the 351 dp column, leaving about 24 dp on each
        // side.
        acceptBtnParams.gravity = Gravity.CENTER;
        acceptBtn.setLayoutParams(acceptBtnParams);
        rootLayout.addView(acceptBtn);
    }

    /**
     * Returns this so show can chain setTitle and setMessage on the new instance.
     */
    public ConfirmDialogView setTitle(String txt) {
        updateTv.setText(txt);
        return this;
    }

    public ConfirmDialogView setMessage(String txt) {
        contentTv.setText(txt);
        return this;
    }

    /**
     * The listener is called only from the accept button, after the dialog is dismissed, and it
     * receives the button view as its argument.
     */
    public static void show(Context mContext, String title, String message, final OnClickListener listener) {
        ConfirmDialogView confirmDialogView = new ConfirmDialogView(mContext).setTitle(title)
                .setMessage(message);

        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(confirmDialogView).create();

        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19, hence the version check; the
        // flags are set on the content view so the bars hide while the dialog has focus.
        if (Build.VERSION.SDK_INT >= 19) {
            confirmDialogView.setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_FULLSCREEN
                    | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        confirmDialogView.acceptBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closing when the listener runs, so
                // the listener can open other UI without this one on top.
                alertDialog.dismiss();
                listener.onClick(v);
            }
        });

        // A transparent window background removes the default dialog frame, so only the rounded
        // card drawn by rootBg is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }
}
