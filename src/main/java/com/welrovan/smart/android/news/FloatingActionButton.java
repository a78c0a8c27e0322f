package com.welrovan.smart.android.news;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round game button over the news feed; it hides and shows like FloatingActionImage.
 */
public class FloatingActionButton extends FloatingActionImage {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
