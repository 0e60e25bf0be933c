/*
 * Serves a bound service's Messenger and answers each request with the device signals. onCreate
 * must run first: it builds a Handler on the main looper and a Messenger over it, which onBind
 * hands out and onDestroy clears. Each message that carries a replyTo gets one reply from reply().
 * That method runs eight fresh collectors in turn and merges their signals into one JSON object,
 * so a key written by a later collector overwrites the same key from an earlier one. The merged
 * object is sent back as text under SIGNALS_KEY.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messenger of AdsMessengerService: it answers each message that carries a replyTo Messenger
 * with the signals of all collectors, as JSON text under SIGNALS_KEY in the reply's data.
 */
public class MessengerDelegate {

    /**
     * Clients read the merged JSON text from the reply's data Bundle under this key.
     */
    public static final String SIGNALS_KEY = "signals";

    private static final String TAG = MessengerDelegate.class.getSimpleName();

    private final Context context;

    private Handler handler;

    private Messenger messenger;

    /**
     * Package-private: outside code gets delegates through MessengerDelegates.DelegateFactory.
     */
    MessengerDelegate(Context context) {
        this.context = context;
    }

    public void onCreate() {
        // The main looper handles one message at a time on the main thread, so collection for two
        // requests never overlaps.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // A message without replyTo has nowhere to send a reply, so it is dropped.
                if (message.replyTo != null) {
                    reply(message.replyTo);
                }
            }
        };
        messenger = new Messenger(handler);
    }

    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    // Drops the messages still queued, so none is handled once the service is destroyed.
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    private void reply(Messenger replyTo) {
        // New instances for each request, so every reply starts from empty collector maps rather
        // than signals kept from an earlier request.
        SignalCollector[] collectors = {
                new BuildSettingsSignals(context),
                new KeyguardSignals(context),
                new NetworkSignals(context),
                new PackageInfoCollector(context),
                new PowerStateCollector(context),
                new RuntimeInfoCollector(context, true),
                new SystemSignals(context),
                new TelephonyInfoCollector(context)};
        try {
            JSONObject all = new JSONObject();
            for (SignalCollector collector : collectors) {
                collector.collect();
                JSONObject signals = collector.getSignals();
                for (Iterator<String> keys = signals.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // The value copied is the whole {"value", "valid"} object, so the flag travels
                    // with each reading.
                    all.put(key, signals.get(key));
                }
            }
            Bundle data = new Bundle();
            // The JSON goes as one string, so the receiver must parse it again.
            data.putString(SIGNALS_KEY, all.toString());
            Message reply = Message.obtain();
            reply.setData(data);
            replyTo.send(reply);
        } catch (JSONException | RemoteException e) {
            Log.e(TAG, "Could not reply with the signals", e);
        }
    }
}
