package unnamed;

/**
 * Forwards the chosen colour under the dialog's label, then closes the dialog.
 */
final class ColorDialogListener implements ColorChoiceListener
{
    final ContentDialog dialog;

    ColorDialogListener(ContentDialog contentdialog)
    {
        dialog = contentdialog;
    }

    @Override
    public final void onColorSelected(String s, int i)
    {
        dialog.host.onColorSelected(dialog.label, i);
        dialog.dismiss();
    }
}
