// Replaces the outside library gclibrary: TextViewDrawable, a TextView with drawables (the bottom tabs).
package com.gclibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewDrawable extends TextView {

    public TextViewDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
