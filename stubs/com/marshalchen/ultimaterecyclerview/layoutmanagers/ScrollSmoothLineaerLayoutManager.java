// Stand-in for com.marshalchen:ultimaterecyclerview (not served by any registry): a LinearLayoutManager (smooth-scroll duration unused).
package com.marshalchen.ultimaterecyclerview.layoutmanagers;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ScrollSmoothLineaerLayoutManager extends LinearLayoutManager {
    public ScrollSmoothLineaerLayoutManager(Context context, int orientation, boolean reverseLayout, int duration) {
        super(context, orientation, reverseLayout);
    }
}
