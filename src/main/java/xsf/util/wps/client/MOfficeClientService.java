package xsf.util.wps.client;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * <p>第三方客户端服务</p>
 * <p>Kept running so the office app can bind to the client while it edits a document.</p>
 */
public class MOfficeClientService extends Service {

    private final IBinder binder = new Binder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
