package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.widget.ImageView;

import eir.dialer.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asynchronously loads contact photos and maintains a cache of photos.
 */
public final class ContactPhotoLoader implements Handler.Callback {
  static final String[] EMPTY_STRINGS = new String[0];

  final String[] projection = new String[] {
    Photo._ID,
    Photo.PHOTO
  };

  private final Context context;
  private final int placeholderRes = R.drawable.ic_contact_picture_2;

  /**
   * A soft cache for photos.
   */
  final ConcurrentHashMap photoCache = new ConcurrentHashMap();

  /**
   * A map from image view to the corresponding photo ID, in case
   * the underlying data in the image view changes while the photo is being
   * loaded. Binding requests are pending until the loader completes
   * loading the requested photo.
   */
  final ConcurrentHashMap pendingViews = new ConcurrentHashMap();

  private PhotoLoaderThread loaderThread;
  boolean paused;
  /**
   * True from sending LOAD_PHOTOS until it is handled, so repeated requests collapse into one
   * message.
   */
  private boolean messagePending;
  /**
   * Handler(Callback) binds to the constructing thread's looper, and handleMessage expects that to
   * be the UI thread.
   */
  final Handler handler = new Handler(this);
  private String threadName;

  public ContactPhotoLoader(Context context, String threadName) {
    this.context = context;
    this.threadName = threadName;
  }

  /**
   * Decodes the raw photo data, scales it to a 72x82 thumbnail and stores
   * it in the cache.
   */
  static void cachePhoto(ContactPhotoLoader loader, long photoId, byte[] data) {
    // Results that arrive while paused are dropped. The view's next showCachedPhoto marks the
    // entry for loading again.
    if (!loader.paused) {
      PhotoCacheEntry entry = new PhotoCacheEntry();
      // Loaded
      entry.state = 2;
      // Null data still stores a loaded entry without a bitmap, so the placeholder is shown and no
      // reload is attempted.
      if (data != null) {
        try {
          Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length, null);
          int width = source.getWidth();
          int height = source.getHeight();
          Matrix matrix = new Matrix();
          float top = 0.0F;
          float left;
          float scale;
          // Crops the long side in source pixels. For example, 100x200 gives scale 0.72 and top =
          // (144 - 82) / 1.44 ≈ 43, leaving height 157. 200x100 gives scale 0.82 and left = (164 -
          // 72) / 1.64 ≈ 56, leaving width 144.
          if (height > width) {
            scale = 72.0F / width;
            top = (height * scale - 82.0F) / (2.0F * scale);
            if (top < 0.0F) {
              top = 0.0F;
            }
            height -= (int) top;
            left = 0.0F;
          } else {
            scale = 82.0F / height;
            left = (width * scale - 72.0F) / (2.0F * scale);
            if (left < 0.0F) {
              left = 0.0F;
            }
            width -= (int) left;
          }
          matrix.setScale(scale, scale);
          matrix.setTranslate(left, top);
          Bitmap cropped = Bitmap.createBitmap(source, (int) left, (int) top, width, height, matrix, true);
          Rect src = new Rect(0, 0, cropped.getWidth(), cropped.getHeight());
          Rect dst = new Rect(0, 0, 72, 82);
          Bitmap thumbnail = Bitmap.createBitmap(72, 82, Bitmap.Config.ARGB_8888);
          new Canvas(thumbnail).drawBitmap(cropped, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
          entry.bitmap = new SoftReference(thumbnail);
        } catch (OutOfMemoryError | NullPointerException e) {
          // Leave the entry without a bitmap; bytes that do not decode give a null source.
        }
      }
      // Stored even after an OutOfMemoryError or undecodable bytes, so the view gets the placeholder
      // instead of another load.
      loader.photoCache.put(photoId, entry);
    }
  }

  /**
   * Collects the IDs of the pending photos that still need loading and
   * marks them as being loaded.
   */
  static void collectPendingIds(ContactPhotoLoader loader, ArrayList ids, ArrayList idStrings) {
    // Both lists are refilled in step, so index i in each refers to the same photo.
    ids.clear();
    idStrings.clear();
    for (Long id : (Collection<Long>) loader.pendingViews.values()) {
      PhotoCacheEntry entry = (PhotoCacheEntry) loader.photoCache.get(id);
      // Only entries that need loading are taken. Moving them to state 1 keeps a later pass from
      // queueing them again. Views whose entry is gone are skipped.
      if (entry != null && entry.state == 0) {
        entry.state = 1;
        ids.add(id);
        idStrings.add(id.toString());
      }
    }
  }

  /**
   * Returns true once the view has its final image: the bitmap, or the placeholder for a photo
   * that has none. Otherwise it shows the placeholder, creates any missing entry and marks it for
   * loading.
   */
  private boolean showCachedPhoto(ImageView view, long photoId) {
    PhotoCacheEntry entry = (PhotoCacheEntry) photoCache.get(photoId);

    if (entry == null) {
      entry = new PhotoCacheEntry();
      photoCache.put(photoId, entry);
    } else if (entry.state == 2) {
      if (entry.bitmap == null) {
        view.setImageResource(placeholderRes);
        return true;
      } else {
        Bitmap b = (Bitmap) entry.bitmap.get();
        if (b != null) {
          view.setImageBitmap(b);
          return true;
        } else {
          // The soft reference was cleared, so fall through and load the photo again.
          entry.bitmap = null;
        }
      }
    }

    view.setImageResource(placeholderRes);
    // Needs loading
    entry.state = 0;
    return false;
  }

  /**
   * Sends a message to the handler to start loading the photos.
   */
  private void requestLoad() {
    if (!messagePending) {
      messagePending = true;
      handler.sendEmptyMessage(LOAD_PHOTOS);
    }
  }

  private static final int LOAD_PHOTOS = 1;
  static final int PHOTOS_LOADED = 2;

  /**
   * Unlike pause, this also drops the loader thread, the pending views and the cache. A later
   * request after resume starts a new thread.
   */
  public final void stop() {
    paused = true;
    if (loaderThread != null) {
      loaderThread.quit();
      loaderThread = null;
    }

    pendingViews.clear();
    photoCache.clear();
  }

  /**
   * Populates an ImageView with a contact photo from a photo ID.
   * @param view the ImageView to receive the photo
   * @param photoId the photo ID used to load the photo. If no photo is
   *          available, the default photo wil be used.
   */
  public final void loadPhoto(ImageView view,
                              long photoId) {
    // An id of 0 means no photo. Removing the view's request keeps a late result from overwriting
    // the placeholder.
    if (photoId == 0) {
      // No photo is needed
      view.setImageResource(placeholderRes);
      pendingViews.remove(view);
    } else {
      boolean loaded = showCachedPhoto(view, photoId);
      if (loaded) {
        pendingViews.remove(view);
      } else {
        // Only the latest photo id requested for a view is bound when loading finishes.
        pendingViews.put(view, photoId);
        if (!paused) {
          // Unpaused, load all the photos in the queue
          requestLoad();
        }
      }
    }
  }

  /**
   * Temporarily stops loading the photos asynchronously so as not to
   * interfere with other UI tasks.
   * */
  public final void pause() {
    // Pending views are kept, and resume requests them again.
    paused = true;
  }

  /**
   * Resumes loading the photos asynchronously.
   */
  public final void resume() {
    paused = false;
    if (!pendingViews.isEmpty()) {
      // Unpaused, load any additional photos
      requestLoad();
    }
  }

  /**
   * Handles messages on the UI thread.
   */
  @Override
  public final boolean handleMessage(Message msg) {
    switch (msg.what) {
      case LOAD_PHOTOS:
        // Cleared first so a requestLoad made after this point posts a new message.
        messagePending = false;
        if (!paused) {
          // The thread is created on first use and again after stop.
          if (loaderThread == null) {
            loaderThread = new PhotoLoaderThread(this, context.getContentResolver(),
                                                 threadName);
            loaderThread.start();
          }
          loaderThread.enqueue();
        }
        return true;

      case PHOTOS_LOADED:
        if (!paused) {
          // Show every pending view whose photo is now cached
          Iterator iterator = pendingViews.keySet().iterator();
          ImageView view;
          while (iterator.hasNext()) {
            view = (ImageView) iterator.next();
            // The concurrent map's key set lets entries be removed while iterating over it.
            if (showCachedPhoto(view, (Long) pendingViews.get(view))) {
              // Photo has been loaded, remove the request
              iterator.remove();
            }
          }
          // Load the remaining photos unless paused
          if (!pendingViews.isEmpty()) {
            requestLoad();
          }
        }
        return true;
    }
    return false;
  }
}
