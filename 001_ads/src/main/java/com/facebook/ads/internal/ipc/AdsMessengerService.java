/*
 * An Android bound service that forwards creation, teardown and binding to a delegate it builds
 * from a factory when created.
 */
package com.facebook.ads.internal.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.facebook.ads.internal.MessengerDelegate;
import com.facebook.ads.internal.MessengerDelegates;

@UiThread
public class AdsMessengerService extends Service {
    private MessengerDelegate messengerDelegate;

    @Override
    public void onCreate() {
        // Built here because onDestroy and onBind use the field unchecked and run only after
        // onCreate.
        messengerDelegate = MessengerDelegates.getFactory(this).create(this);
        messengerDelegate.onCreate();
    }

    @Override
    public void onDestroy() {
        messengerDelegate.onDestroy();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // May return null.
        return messengerDelegate.onBind(intent);
    }
}
