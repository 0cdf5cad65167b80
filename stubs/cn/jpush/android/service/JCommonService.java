// Stand-in for cn.jpush.android.service.JCommonService (JPush Android client 3.x), not served by any registry: the
// service the app subclasses and declares so the push client can run in it; nothing binds to it here.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
