/*
 * A ViewPager with only the constructor used for XML inflation, so it can be declared in layouts.
 * It adds no behaviour.
 */
package com.brasanix.lowest.android.ui.widget.scaleview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ScaleViewPager extends ViewPager {

    public ScaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
