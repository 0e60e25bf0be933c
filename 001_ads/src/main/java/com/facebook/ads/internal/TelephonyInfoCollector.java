/*
 * Records mobile network and SIM details from the TelephonyManager obtained once in the
 * constructor, writing "error" for every key when that manager is null. mobile_data_enabled has
 * two extra gates: it is "unknown" below API 26, and "no_permission" when the app holds neither of
 * two permissions checked through the inherited hasPermission. Readings are stored raw, including
 * the platform's integer codes for network type, phone type and SIM state.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyInfoCollector extends SignalCollector {
    private final TelephonyManager telephonyManager;
    private final Context context;

    public TelephonyInfoCollector(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService("phone");
    }

    public void collect() {
        if (this.sdkInt >= 26) {
            if (this.telephonyManager != null) {
                // Either permission is enough: the reading is taken when at least one is granted,
                // and "no_permission" is written only when both checks fail.
                if (!hasPermission(this.context, "android.permission.ACCESS_NETWORK_STATE")
                        && !hasPermission(this.context, "android.permission.MODIFY_PHONE_STATE")) {
                    put("mobile_data_enabled", "no_permission", false);
                } else {
                    put("mobile_data_enabled", Boolean.valueOf(this.telephonyManager.isDataEnabled()), true);
                }
            } else {
                put("mobile_data_enabled", "error", false);
            }
        } else {
            put("mobile_data_enabled", "unknown", false);
        }
        if (this.telephonyManager != null) {
            // The platform's integer network-type constant is recorded without being mapped to a
            // name.
            put("network_type", Integer.valueOf(this.telephonyManager.getNetworkType()), true);
        } else {
            put("network_type", "error", false);
        }
        if (this.telephonyManager != null) {
            put("sim_operator_name", this.telephonyManager.getSimOperatorName(), true);
        } else {
            put("sim_operator_name", "error", false);
        }
        if (this.telephonyManager != null) {
            // getNetworkOperator returns the numeric MCC and MNC string, which may be empty when
            // the device is not registered on a network.
            put("network_operator", this.telephonyManager.getNetworkOperator(), true);
        } else {
            put("network_operator", "error", false);
        }
        if (this.telephonyManager != null) {
            put("network_operator_name", this.telephonyManager.getNetworkOperatorName(), true);
        } else {
            put("network_operator_name", "error", false);
        }
        if (this.telephonyManager != null) {
            put("phone_type", Integer.valueOf(this.telephonyManager.getPhoneType()), true);
        } else {
            put("phone_type", "error", false);
        }
        if (this.telephonyManager != null) {
            put("sim_country", this.telephonyManager.getSimCountryIso(), true);
        } else {
            put("sim_country", "error", false);
        }
        if (this.telephonyManager != null) {
            put("sim_state", Integer.valueOf(this.telephonyManager.getSimState()), true);
        } else {
            put("sim_state", "error", false);
        }
    }
}
