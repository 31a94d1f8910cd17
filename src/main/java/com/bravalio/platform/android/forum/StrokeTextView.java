package com.bravalio.platform.android.forum;

import android.content.Context;

import com.bravalio.platform.android.helper.widget.FragmentDocumentThankTextView;

/**
 * Outlined text (the forum title of game 107): the text drawn thickened in the outer colour, then
 * in the inner colour on top, as the helper's FragmentDocumentThankTextView draws it.
 */
public class StrokeTextView extends FragmentDocumentThankTextView {

    public StrokeTextView(Context context, int outerColor, int innerColor) {
        super(context, outerColor, innerColor);
    }
}
