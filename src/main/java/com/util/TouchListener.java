/*
 * Reports whether a touch gesture was a downward drag of more than 400 px, returning false for
 * down events and for short or upward lifts.
 */
package com.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class TouchListener implements View.OnTouchListener {
    Context context;
    float oldY, newY;

    public TouchListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Moves and other actions leave this true and so are consumed.
        boolean flgResult = true;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            oldY = event.getY();
            // 按下时继续进入抬起分支，此时位移为0，返回false
        case MotionEvent.ACTION_UP:
            newY = event.getY();
            // e.g. down at y=50, up at y=500: 450 > 400 keeps true; an upward lift gives a
            // negative difference and false.
            if (!(newY - oldY > 400))
                flgResult = false;
            break;
        default:
            break;
        }

        return flgResult;
    }
}
