package unnamed;

import android.content.Context;
import android.view.View;

import eir.dialer.R;

public final class ColorWheelDialog extends ContentDialog
{
    /**
     * Passes colour i twice to the base dialog; buildView hands only its first colour to the
     * wheel.
     */
    public ColorWheelDialog(Context context, ColorChoiceListener colorchoicelistener, String s, int i)
    {
        super(context, colorchoicelistener, s, R.string.choose_color, i, i);
    }

    @Override
    final View buildView(Context context, ColorChoiceListener colorchoicelistener, int i, int j)
    {
        return new ColorWheelView(getContext(), colorchoicelistener, i);
    }
}
