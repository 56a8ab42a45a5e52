package unnamed;

/**
 * Forwards the chosen colour under the dialog's key, then closes the dialog.
 */
final class ColorDialogListener implements ColorChoiceListener
{
    final ContentDialog dialog;

    ColorDialogListener(ContentDialog contentdialog)
    {
        dialog = contentdialog;
    }

    @Override
    public final void onColorSelected(String key, int color)
    {
        dialog.host.onColorSelected(dialog.key, color);
        dialog.dismiss();
    }
}
