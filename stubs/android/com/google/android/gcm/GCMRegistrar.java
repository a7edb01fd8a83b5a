// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar, which is not served
// here. There is no Google server: register() makes the registration id itself and hands it to the
// app's <package>.GCMIntentService in a registration intent (GCMBaseIntentService's constants).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    static final String PREFS = "gcm_standin";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";

    private GCMRegistrar() {}

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Registers for push: keeps (or makes) this device's id and hands it to GCMIntentService. */
    public static void register(Context context, String... senderIds) {
        String regId = prefs(context).getString(KEY_REG_ID, "");
        // Here a stored id is handed back without asking anyone, while the library's register
        // always sends a fresh request to the GCM service.
        if (regId.isEmpty()) {
            regId = "standin-" + UUID.randomUUID();
            prefs(context).edit().putString(KEY_REG_ID, regId).apply();
        }
        Intent intent = serviceIntent(context, GCMBaseIntentService.ACTION_REGISTRATION);
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    /** Drops the id and tells GCMIntentService it is unregistered. */
    public static void unregister(Context context) {
        String regId = prefs(context).getString(KEY_REG_ID, "");
        prefs(context).edit().remove(KEY_REG_ID).apply();
        Intent intent = serviceIntent(context, GCMBaseIntentService.ACTION_REGISTRATION);
        intent.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, regId);
        context.startService(intent);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).apply();
    }

    public static boolean isRegisteredOnServer(Context context) {
        // Here the flag never lapses, while the library's flag expires after a lifespan (a week by
        // default) and then reads false.
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    static Intent serviceIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        return intent;
    }
}
