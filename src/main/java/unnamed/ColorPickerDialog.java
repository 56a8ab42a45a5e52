/*
 * Dialog that shows the square colour picker. ContentDialog passes the listener, the starting
 * colour and the cancel colour to buildView, and this subclass builds a ColorPickerView from them.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public final class ColorPickerDialog extends ContentDialog
{
    /**
     * Hands the picker its starting colour and the colour Cancel returns.
     */
    public ColorPickerDialog(Context context, ColorChoiceListener colorChoiceListener, String key, int titleRes,
        int initialColor, int defaultColor)
    {
        super(context, colorChoiceListener, key, titleRes, initialColor, defaultColor);
    }

    @Override
    final View buildView(Context context, ColorChoiceListener colorChoiceListener, int initialColor,
        int defaultColor)
    {
        return new ColorPickerView(context, colorChoiceListener, initialColor, defaultColor);
    }
}
