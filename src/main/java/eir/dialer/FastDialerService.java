package eir.dialer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.DialerBinder;

/**
 * Service that hands out the dialer binder to its clients.
 */
public class FastDialerService extends Service {
  
  /**
   * Created once in onCreate, so every client binding to this service receives the same binder.
   */
  private IBinder binder;
  
  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    binder = new DialerBinder();
  }

}
