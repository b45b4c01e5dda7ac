/*
 * Stand-in for the ad SDK's banner view, so that the app builds and runs without the ad service.
 * It is an empty view that the layouts inflate, and it loads nothing from any network.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        // Unlike the real AdView, this reads no ad attributes from the layout.
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
