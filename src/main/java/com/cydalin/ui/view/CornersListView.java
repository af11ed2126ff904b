/*
 * List view that swaps its row selector on each touch-down so the pressed highlight matches the
 * rounded corners at that row's position. It clears the selector to transparent when the touch
 * ends or moves outside, and every event is still passed on to the list's own handling.
 */
package com.cydalin.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.cydalin.spotmau.R;

/**
 * @Description: 带有圆角的ListView
 */
public class CornersListView extends ListView {

    public CornersListView(Context context) {
        super(context);
    }

    public CornersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CornersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                int position = pointToPosition((int)event.getX(),(int)event.getY());
                if (position == INVALID_POSITION) {
                } else {
                    // A one-row list uses the fully rounded selector, the first row the
                    // top-rounded one, the last row the bottom-rounded one, and any middle row the
                    // square list ripple; a touch that hits no row leaves the selector unchanged.
                    if (position == 0) {
                        if (position == getAdapter().getCount() - 1) {
                            setSelector(R.drawable.ripple_radius_10px_white_p);
                        } else {
                            setSelector(R.drawable.ripple_radius_top_10px_white_p);
                        }
                    } else if (position == getAdapter().getCount() - 1) {
                        setSelector(R.drawable.ripple_radius_bottom_10px_white_p);
                    } else {
                        setSelector(R.drawable.ripple_list_white_p);
                    }

                }
                break;
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_OUTSIDE :
                setSelector(new ColorDrawable(Color.TRANSPARENT));
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }
}
