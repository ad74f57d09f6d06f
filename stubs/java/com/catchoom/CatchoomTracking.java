// Stand-in for the AR SDK's tracking (com.catchoom), a renderer that can't be had here: it keeps
// its items, and starting it reports to them that tracking started, as if the photo were in view.
// It draws nothing.
package com.catchoom;

import java.util.ArrayList;

public class CatchoomTracking {

    private final ArrayList<CatchoomARItem> mItems = new ArrayList<CatchoomARItem>();

    public void addItem(CatchoomARItem item) {
        mItems.add(item);
    }

    public void startTracking() {
        for (CatchoomARItem item : mItems) {
            item.trackingStarted();
        }
    }
}
