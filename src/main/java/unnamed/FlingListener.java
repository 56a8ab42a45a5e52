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
    public final boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1)
    {
        // Zero or negative sensitivity turns fling handling off.
        if(dialer.getGestureSensitivity() > 0)
        {
            // An upward fling (negative velocity) faster than the sensitivity shows the keypad; a
            // downward one hides it.
            if(f1 < (float)(-dialer.getGestureSensitivity()))
            {
                dialer.setKeypadVisible(true);
            } else
            if(f1 > (float)dialer.getGestureSensitivity())
            {
                dialer.setKeypadVisible(false);
            }
        }
        return super.onFling(motionevent, motionevent1, f, f1);
    }
}
