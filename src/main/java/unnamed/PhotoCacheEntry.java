/*
 * State 0 needs loading, 1 loading, 2 loaded; bitmap softly held.
 */
package unnamed;

import java.lang.ref.SoftReference;

final class PhotoCacheEntry {
  int state;
  SoftReference bitmap;
}
