/*
 * Touch listener that passes every touch event on its view to a gesture detector built around the
 * dialer's gesture listener, and returns whether the detector consumed it.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import eir.dialer.FastDialer;

public final class GestureTouchListener implements View.OnTouchListener {
    final FastDialer dialer;
    GestureDetector gestureDetector;

    public GestureTouchListener(FastDialer dialer)
    {
        this.dialer = dialer;
        gestureDetector = new GestureDetector(dialer.getGestureListener());
        // With long-press detection off, holding a finger down produces no long-press callback.
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
