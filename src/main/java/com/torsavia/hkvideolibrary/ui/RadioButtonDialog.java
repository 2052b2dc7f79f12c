package com.torsavia.hkvideolibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The clarity panel of activity_video. It holds the RadioGroup typeGroup; VideoActivity shows and
 * hides it.
 */
public class RadioButtonDialog extends LinearLayout {

    public RadioButtonDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
