/*
 * Reports lock-screen state under four keys read from KeyguardManager, each gated on its own API
 * level. A missing service writes error for every key, while a platform below the key's level
 * writes unknown. The two cases therefore stay distinct in the recorded values.
 */
package com.facebook.ads.internal;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardSignals extends SignalCollector {



    private final KeyguardManager keyguardManager;



    public KeyguardSignals(Context context) {

        // getSystemService may return null, so collect checks this field before each call instead
        // of failing here.
        keyguardManager = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE));

    }



    @Override

    public void collect() {

        if (keyguardManager != null) {

            // isDeviceLocked needs API 22, isDeviceSecure needs 23, and both keyguard methods
            // below need 16.
            if (sdkInt >= 22) {

                put("device_locked", keyguardManager.isDeviceLocked(), true);

            } else {

                put("device_locked", "unknown", false);

            }

        } else {

            put("device_locked", "error", false);

        }



        if (keyguardManager != null) {

            if (sdkInt >= 23) {

                put("device_secure", keyguardManager.isDeviceSecure(), true);

            } else {

                put("device_secure", "unknown", false);

            }

        } else {

            put("device_secure", "error", false);

        }



        if (keyguardManager != null) {

            if (sdkInt >= 16) {

                put("keyguard_locked", keyguardManager.isKeyguardLocked(), true);

            } else {

                put("keyguard_locked", "unknown", false);

            }

        } else {

            put("keyguard_locked", "error", false);

        }



        if (keyguardManager != null) {

            if (sdkInt >= 16) {

                put("keyguard_secure", keyguardManager.isKeyguardSecure(), true);

            } else {

                put("keyguard_secure", "unknown", false);

            }

        } else {

            put("keyguard_secure", "error", false);

        }

    }

}
