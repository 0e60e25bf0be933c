package com.facebook.ads.internal.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.facebook.ads.internal.cz;
import com.facebook.ads.internal.gf;

@UiThread
public class AdsMessengerService extends Service {
    private cz messengerDelegate;

    @Override
    public void onCreate() {
        // Android calls onCreate before onBind and onDestroy, which both use this delegate without
        // a null check, so it must be set here.
        messengerDelegate = gf.a(this).a(this);
        messengerDelegate.a();
    }

    @Override
    public void onDestroy() {
        messengerDelegate.b();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return messengerDelegate.a(intent);
    }
}
