/*
 * A ListView that records which row a touch went down on, consumes move events so the list never
 * sees them, and on lift or cancel consumes the event and clears the pressed state instead of
 * passing it on when the finger ends over a different row or over no row. Down events and a lift
 * on the starting row go through to ListView as usual.
 */
package com.common.android.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NativeListView  extends ListView{

    /**
     * Row index under the last ACTION_DOWN, kept as a float but compared with int positions; it is
     * INVALID_POSITION (-1) when the touch started outside any row.
     */
    private float mPosition;

    public NativeListView(Context context) {
        super(context);
    }

    public NativeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mPosition=pointToPosition((int)ev.getX(), (int)ev.getY());
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: down on row 2 and up on row 5 gives 5 != 2, so the event stops here and
                // the press highlight is dropped.
                if(pointToPosition((int)ev.getX(), (int)ev.getY())!=mPosition){
                    setPressed(false);
                    invalidate();
                    return true;
                }else{
                    return super.dispatchTouchEvent(ev);
                }
            case MotionEvent.ACTION_MOVE:
                // 移动事件不交给ListView处理
                break;
            default:
                return super.dispatchTouchEvent(ev);
        }
        // Reached only by ACTION_MOVE; returning true marks the event as handled although ListView
        // never saw it.
        return true;
    }

}
