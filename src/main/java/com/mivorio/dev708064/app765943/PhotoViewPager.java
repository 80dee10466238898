/*
 * A ViewPager with one added package-visible field, activeItem; this class only declares it, and
 * the photo screen sets and clears it.
 */
package com.mivorio.dev708064.app765943;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo screen's pager. activeItem is the page that the pager treats as active; the screen
 * clears it when another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    Object activeItem;

    /**
     * The two-argument constructor lets the pager be inflated from an XML layout.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
