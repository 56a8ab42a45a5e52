package unnamed;

import android.content.Context;
import android.view.View;

import eir.dialer.R;

public final class ColorWheelDialog extends ContentDialog
{
    /**
     * Passes the initial colour twice to the base dialog; buildView hands only its first colour to
     * the wheel.
     */
    public ColorWheelDialog(Context context, ColorChoiceListener colorchoicelistener, String key, int initialColor)
    {
        super(context, colorchoicelistener, key, R.string.choose_color, initialColor, initialColor);
    }

    @Override
    final View buildView(Context context, ColorChoiceListener colorchoicelistener, int initialColor,
        int defaultColor)
    {
        return new ColorWheelView(getContext(), colorchoicelistener, initialColor);
    }
}
