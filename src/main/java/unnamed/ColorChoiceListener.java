package unnamed;

/**
 * Receives the colour chosen in a colour dialog, under the key of the setting it belongs to.
 */
public interface ColorChoiceListener {
    void onColorSelected(String key, int color);
}
