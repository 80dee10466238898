/*
 * Records the device's largest drawable bitmap width and height in TextureLimits on the first
 * hardware-accelerated draw, then stops drawing itself.
 */
package com.mivorio.dev708064.app765943;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {
    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Without this, a layout with no background never has onDraw called.
        setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if(canvas.isHardwareAccelerated()) {
                TextureLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
                TextureLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
            }
        }
        // Later frames skip onDraw. If the first draw was not hardware accelerated, the limits are
        // never recorded.
        setWillNotDraw(true);
    }
}
