/*
 * Turns vertical flings into keypad visibility. If the sensitivity is positive, an upward fling
 * faster than it shows the keypad and a downward one hides it; a sensitivity of zero or less turns
 * this off.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import eir.dialer.FastDialer;

public final class FlingListener extends GestureDetector.SimpleOnGestureListener
{
    final FastDialer dialer;

    public FlingListener(FastDialer fastdialer)
    {
        super();
        dialer = fastdialer;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        if(dialer.getGestureSensitivity() > 0)
        {
            if(velocityY < -dialer.getGestureSensitivity())
            {
                dialer.setKeypadVisible(true);
            } else
            if(velocityY > dialer.getGestureSensitivity())
            {
                dialer.setKeypadVisible(false);
            }
        }
        // The base onFling returns false.
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
