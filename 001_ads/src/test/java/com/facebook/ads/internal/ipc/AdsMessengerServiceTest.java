/*
 * Creates the service through Robolectric, binds a Messenger to it and sends one request whose
 * replyTo handler, also on the main looper, stores the reply. The first test drives the looper and
 * checks signals from several collectors in the merged reply. The second keeps the request queued
 * across destroy to show that onDestroy drops it.
 */
package com.facebook.ads.internal.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

@RunWith(RobolectricTestRunner.class)
public class AdsMessengerServiceTest {

    private final ServiceController<AdsMessengerService> controller = Robolectric.buildService(AdsMessengerService.class).create();

    /**
     * A one-slot array lets the anonymous handler store the reply; the slot stays null when no
     * reply comes.
     */
    private final Message[] reply = new Message[1];

    private void sendRequest() throws RemoteException {
        Messenger service = new Messenger(controller.get().onBind(new Intent()));
        Message request = Message.obtain();
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The message is copied because the looper recycles the delivered Message once
                // handleMessage returns.
                reply[0] = Message.obtain(message);
            }
        });
        service.send(request);
    }

    @Test
    public void repliesWithTheSignalsOfAllCollectors() throws RemoteException, JSONException {
        sendRequest();
        // send only queues the request; idle runs the service's handler and then the reply
        // handler.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(reply[0]);
        JSONObject signals = new JSONObject(reply[0].getData().getString(MessengerDelegate.SIGNALS_KEY));
        assertEquals(false, signals.getJSONObject("keyguard_locked").get("value"));
        assertTrue(signals.getJSONObject("keyguard_locked").getBoolean("valid"));
        // No permission was granted in this test, so the Wi-Fi signal carries the placeholder.
        assertEquals("no_permission", signals.getJSONObject("wifi_state").get("value"));
        assertTrue(signals.getJSONObject("device_rooted").getBoolean("valid"));
        assertTrue(signals.getJSONObject("manifest_permissions").getBoolean("valid"));
        controller.destroy();
    }

    @Test
    public void messageQueuedBeforeDestroyGetsNoReply() throws RemoteException {
        // Paused so the request is still queued when destroy runs.
        shadowOf(Looper.getMainLooper()).pause();
        sendRequest();
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(reply[0]);
    }
}
