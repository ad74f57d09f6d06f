// Stand-in for the recognition SDK's camera preview (com.catchoom): there is no camera device, so
// it shows a plain dark area.
package com.catchoom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CatchoomCameraView extends FrameLayout {

    public CatchoomCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }
}
