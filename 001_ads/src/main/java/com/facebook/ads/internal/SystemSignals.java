/*
 * Records low-level device traits in sequence. These are the presence of a shared folder at two
 * storage paths, several system properties read by reflection, the screen-brightness mode, USB
 * connection state from the sticky broadcast, and the CPU machine type from the ELF header of the
 * system libc. Most steps sit in their own try block, so a failure writes error for that step's
 * keys and collection continues. The libc step runs last and returns without writing when no libc
 * file is found.
 */
package com.facebook.ads.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;

public class SystemSignals extends SignalCollector {

    private final Context context;


    public SystemSignals(Context context) {

        this.context = context;

    }

    /**
     * Looks up android.os.SystemProperties by name and calls its static get(String) reflectively.
     * It returns the value, or an empty string when the result is null or the inner call throws.
     * Inner failures are logged and swallowed. Anything thrown outside the inner block, such as
     * ClassNotFoundException from forName, is passed to rethrow unchanged.
     */
    @SuppressLint("CatchGeneralException")

    private static String readSystemProperty(final String key) {

        try {

            String res = "";

            final Class systemProperties = Class.forName("android.os.SystemProperties");



            //Parameters Types

            @SuppressWarnings("rawtypes")

            final Class[] paramTypes= { String.class };



            if (systemProperties != null) {

                final Method get;

                try {

                    get = systemProperties.getMethod("get", paramTypes);



                    //Parameters

                    final Object[] params = { key };



                    if (get != null) {

                        // get is static, so Method.invoke ignores the receiver argument passed
                        // here.
                        final Object value = get.invoke(systemProperties, params);



                        res = value != null ? (String) value : "";

                    }



                } catch (final Exception e) {

                    Log.e(TAG, "Error getting System Property",e);
                }

            }



            return res;

        } catch (Throwable t) {

            throw rethrow(t);

        }

    }



    // Rethrows any throwable unchanged, checked ones included.

    @SuppressWarnings("unchecked")

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {

        throw (T) thrown;

    }



    @Override

    public void collect() {

        try {

            final String emulatorSharedFolderPathOne = "/storage" +

                    File.separatorChar +

                    "sdcard" +

                    File.separatorChar +

                    "windows" +

                    File.separatorChar +

                    "BstSharedFolder";



            final String emulatorSharedFolderPathTwo = Environment.getExternalStorageDirectory().toString() +

                    File.separatorChar +

                    "windows" +

                    File.separatorChar +

                    "BstSharedFolder";



            // If the first path is absent and both paths are equal ignoring case, no
            // emulator_bst_shared_folder entry is written at all.
            if (new File(emulatorSharedFolderPathOne).exists()) {

                put("emulator_bst_shared_folder", true, true);

            } else if (!emulatorSharedFolderPathOne.equalsIgnoreCase(emulatorSharedFolderPathTwo)) {

                if (new File(emulatorSharedFolderPathTwo).exists()) {

                    put("emulator_bst_shared_folder", true, true);

                } else {

                    put("emulator_bst_shared_folder", false, true);

                }

            }

        } catch (Exception e) {

            put("emulator_bst_shared_folder", "error", false);

        }



        try {

            put("client_id_base", readSystemProperty("ro.com.google.clientidbase"), true);

            put("board_platform", readSystemProperty("ro.board.platform"), true);

            put("build_characteristics", readSystemProperty("ro.build.characteristics"), true);

            String lteOnCdmaProductValue = readSystemProperty("telephony.lteOnCdmaDevice");

            // A value of "1" is stored as 1 and an empty value as -1. A non-numeric value makes
            // Integer.valueOf throw NumberFormatException, which jumps to the catch below.
            put("lte_on_cdma", lteOnCdmaProductValue.length() == 0 ? -1 : Integer.valueOf(lteOnCdmaProductValue), true);

            // Only an exact "1" gives true; an empty or any other value gives false.
            put("qemu_properties", readSystemProperty("ro.kernel.qemu").equals("1"), true);

        } catch (Exception e) {

            // All five keys are written as error here, including any that were already written in
            // the try block before the failure.
            put("lte_on_cdma", "error", false);

            put("qemu_properties", "error", false);

            put("build_characteristics", "error", false);

            put("board_platform", "error", false);

            put("client_id_base", "error", false);

        }



        try {

            // getInt without a default throws SettingNotFoundException when the setting is absent,
            // and that case is stored as error.
            put("current_auto_brightness", Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE), true);

        } catch (Exception e) {

            put("current_auto_brightness", "error", false);

        }



        final String USB_STATE = "android.hardware.usb.action.USB_STATE";

        final IntentFilter filter = new IntentFilter(USB_STATE);

        // With a null receiver, nothing is registered. The call only returns the last sticky
        // USB_STATE intent, or null if none exists.
        final Intent usb = context.registerReceiver(null, filter);

        final Bundle extras = usb != null ? usb.getExtras() : null;

        if (extras != null) {

            // getBoolean returns false when the connected extra is missing.
            put("usb_connected", extras.getBoolean("connected"), true);

        } else {

            put("usb_connected", "error", false);

        }



        // Tries lib/libc.so and then lib/libc64.so under the system root. If neither exists,
        // computer_architecture is not written.
        File file = new File(Environment.getRootDirectory(), "lib/libc.so");



        if (!file.exists()) {

            file = new File(Environment.getRootDirectory(), "lib/libc64.so");

            if (!file.exists()) {

                return;

            }

        }



        RandomAccessFile randomAccessFile = null;

        int machine;

        try {

            randomAccessFile = new RandomAccessFile(file, "r");

            // e_machine field of the ELF header, little-endian

            randomAccessFile.seek(18);

            final byte[] machineBytes = new byte[2];

            randomAccessFile.readFully(machineBytes);

            // Combines the two bytes little-endian. For example, {0x3E, 0x00} gives 0x3E and
            // stores 1, while {0x00, 0x01} gives 0x100 and stores 0.
            machine = (machineBytes[0] & 0xff) | (machineBytes[1] & 0xff) << 8;



            randomAccessFile.close();

            // 0x3 is x86, 0x3e is x86-64

            if (machine == 0x3 || machine == 0x3e) {

                put("computer_architecture", 1, true);

            } else {

                put("computer_architecture", 0, true);

            }



        } catch (Exception exception) {

            put("computer_architecture", "error", false);

        }



    }

}
