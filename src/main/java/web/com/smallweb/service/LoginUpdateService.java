package web.com.smallweb.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.bmob.v3.BmobUser;

import web.com.smallweb.javabean.User;
import web.com.smallweb.server.UpdateApp;

/**
 * Started by LoginActivity after a log-in: refreshes the signed-in user's page ids and purchase
 * ids, then stops.
 */
public class LoginUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new UpdateApp(getApplicationContext()).updateData(BmobUser.getCurrentUser(User.class));
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
