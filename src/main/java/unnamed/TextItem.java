/*
 * Pairs an id with text and exposes the text through CharSequence. Every method delegates to text,
 * so text must be set before any call.
 */
package unnamed;

/**
 * Stores an identifier along with a piece of text
 */
public final class TextItem implements CharSequence {
  public long id;
  String text;

  @Override
  public final char charAt(int index) {
    return text.charAt(index);
  }

  @Override
  public final int length() {
    return text.length();
  }

  @Override
  public final CharSequence subSequence(int start, int end) {
    return text.subSequence(start, end);
  }

  @Override
  public final String toString() {
    return text;
  }
}
