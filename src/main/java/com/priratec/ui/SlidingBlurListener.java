/*
 * Fades in a blurred copy of the background as the sliding panel opens: bgImage's alpha follows
 * the slide offset, 0 when collapsed and 1 when expanded. The blur is made from bgImageOriginal's
 * drawable and cached. It is redone only when that drawable changes.
 */
package com.priratec.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public final class SlidingBlurListener implements SlidingUpPanelLayout.PanelSlideListener {

    private static final int BLUR_FACTOR = 8;

    private final ImageView bgImage;
    private final ImageView bgImageOriginal;
    private final Activity activity;
    private Drawable blurredFrom;
    private Drawable blurred;

    public SlidingBlurListener(View root, Activity activity) {
        this.bgImage = root.findViewById(R.id.bg_img);
        this.bgImageOriginal = root.findViewById(R.id.bg_img_original);
        this.activity = activity;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        Drawable source = bgImageOriginal.getDrawable();
        // The identity comparison means a new drawable set on the original view triggers exactly
        // one fresh blur.
        if (source != null && source != blurredFrom) {
            blurredFrom = source;
            blurred = new BitmapDrawable(activity.getResources(), blur(source));
        }
        if (blurred != null && bgImage.getDrawable() != blurred) {
            bgImage.setImageDrawable(blurred);
        }
        bgImage.setAlpha(slideOffset);
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
    }

    private static Bitmap blur(Drawable source) {
        // Drawables with no intrinsic size report -1, and the floor of 8 keeps both scaled bitmaps
        // at least one pixel wide and high.
        int width = Math.max(source.getIntrinsicWidth(), BLUR_FACTOR);
        int height = Math.max(source.getIntrinsicHeight(), BLUR_FACTOR);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect bounds = source.copyBounds();
        source.setBounds(0, 0, width, height);
        source.draw(canvas);
        // Restoring the bounds lets the drawable keep drawing normally in its own ImageView.
        source.setBounds(bounds);
        // Shrinking by 8 and enlarging again with filtering smooths away detail: 800x600 becomes
        // 100x75 and then 800x600 again.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width / BLUR_FACTOR, height / BLUR_FACTOR, true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }
}
