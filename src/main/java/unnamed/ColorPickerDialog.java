package unnamed;

import android.content.Context;
import android.view.View;

public final class ColorPickerDialog extends ContentDialog
{
    /**
     * Hands i to the picker as the starting colour and j as the colour Cancel returns.
     */
    public ColorPickerDialog(Context context, ColorChoiceListener colorChoiceListener, String s, int i, int j, int k)
    {
        super(context, colorChoiceListener, s, i, j, k);
    }

    @Override
    final View buildView(Context context, ColorChoiceListener colorChoiceListener, int i, int j)
    {
        return new ColorPickerView(context, colorChoiceListener, i, j);
    }
}
