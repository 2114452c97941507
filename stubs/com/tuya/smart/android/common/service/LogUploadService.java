// Stand-in for the cloud SDK's LogUploadService: there is no log server here; the SDK log stays in
// the local file that L.writeLocal() writes, and the service stops at once.
package com.tuya.smart.android.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LogUploadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
