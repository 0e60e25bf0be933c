package com.facebook.ads.internal.ipc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.facebook.ads.internal.MessengerDelegate;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Example, not part of the test suite: plays the host's part, binds to the service, asks it once
 * for the signals and prints the reply. Run it by name: mvn -pl 001_ads test -Dtest=AdsMessengerExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdsMessengerExample {

    @Test
    public void bindAndAskForSignals() throws RemoteException {
        ServiceController<AdsMessengerService> controller = Robolectric.buildService(AdsMessengerService.class).create();
        Messenger service = new Messenger(controller.get().onBind(new Intent()));

        Message request = Message.obtain();
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message reply) {
                try {
                    System.out.println(new JSONObject(reply.getData().getString(MessengerDelegate.SIGNALS_KEY)).toString(2));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        service.send(request);
        shadowOf(Looper.getMainLooper()).idle();

        controller.destroy();
    }
}
