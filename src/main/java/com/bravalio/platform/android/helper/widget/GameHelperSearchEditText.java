/*
 * Search text field that, for game id 128, is styled as a plain entry and passes each text change
 * to an optional listener; ids 93, 97, 107 and 127 hide it, and other ids keep EditText defaults.
 * The listener is given to the constructor and kept for the view's life. As a TextWatcher, its
 * three callbacks run only once this object has been added as a watcher on an edit text. After
 * that, each edit calls beforeTextChanged, onTextChanged and afterTextChanged in that order.
 */
package com.bravalio.platform.android.helper.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.XinydUtils;

public class GameHelperSearchEditText extends EditText implements TextWatcher {

    private Activity mActivity;

    /**
     * Can be null; onTextChanged checks for null before forwarding, so a null listener only turns
     * forwarding off.
     */
    private onGameHelperSearchListener mListener;

    public GameHelperSearchEditText(Context context, onGameHelperSearchListener mListener) {
        super(context);

        this.mActivity = (Activity)context;
        this.mListener = mListener;

        initView();
    }

    private void initView() {
        int gameID = Constant.gameID;

        switch (gameID) {
            case 93:
            case 97: {
                setVisibility(View.GONE);
                break;
            }
            case 107: {
                setVisibility(View.GONE);
                break;
            }
            case 127: {
                setVisibility(View.GONE);
                break;
            }
            case 128: {
                // Width 831 and height 104 go through the scaling helpers. Hint and typed text
                // share one colour, and the null background with zero padding removes the default
                // edit-text frame and inset.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(XinydUtils.getPXHeight(mActivity, 831), XinydUtils.getPXWidth(mActivity, 104));
                params.setMargins(XinydUtils.getPXHeight(mActivity, 10), 0, 0, 0);
                setLayoutParams(params);
                setHintTextColor(Color.rgb(170,138,95));
                setTextColor(Color.rgb(170,138,95));
                setHint(XinydUtils.getMessage("document_search_hint"));
                // The size is converted from sp to pixels once, here, and then applied as raw
                // pixels.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.sp2px(mActivity, 18));
                setGravity(Gravity.CENTER_VERTICAL);
                setPadding(0,0,0,0);
                setBackground(null);
                break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        XinydUtils.logE("beforeTextChanged ---> " + s);

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        XinydUtils.logE("onTextChanged ---> " + s);

        if (mListener != null) {
            mListener.onTextChanged(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        XinydUtils.logE("afterTextChanged ---> " + s.toString());
    }

    public interface onGameHelperSearchListener {
        void onTextChanged(CharSequence s);
    }
}
