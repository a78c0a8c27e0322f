package com.welrovan.smart.android.news;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image floating over the news feed that fades out of the way while the feed scrolls. Repeated
 * hide or show calls (one per scroll event) do nothing once the state is reached.
 */
public class FloatingActionImage extends ImageView {

    private static final long FADE_MS = 200;

    private boolean hidden;

    public FloatingActionImage(Context context) {
        super(context);
    }

    public FloatingActionImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide(boolean animate) {
        if (hidden) {
            return;
        }
        hidden = true;
        animate().cancel();
        if (animate) {
            animate().alpha(0f).setDuration(FADE_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (hidden) {
                        setVisibility(GONE);
                    }
                }
            }).start();
        } else {
            setAlpha(0f);
            setVisibility(GONE);
        }
    }

    public void show(boolean animate) {
        if (!hidden) {
            return;
        }
        hidden = false;
        animate().cancel();
        setVisibility(VISIBLE);
        if (animate) {
            animate().alpha(1f).setDuration(FADE_MS).start();
        } else {
            setAlpha(1f);
        }
    }
}
