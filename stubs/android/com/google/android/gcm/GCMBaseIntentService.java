// Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService, which is not
// served here. The app's GCMIntentService extends it; each intent it gets is handed on by action:
// ACTION_REGISTRATION (EXTRA_REGISTRATION_ID, EXTRA_UNREGISTERED or EXTRA_ERROR) and ACTION_MESSAGE
// (a push: its extras as the sender gave them; EXTRA_MESSAGE_TYPE = MESSAGE_TYPE_DELETED with
// EXTRA_TOTAL_DELETED for a deleted-messages notice).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_REGISTRATION = "com.google.android.gcm.standin.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.google.android.gcm.standin.MESSAGE";
    public static final String EXTRA_REGISTRATION_ID = "standin_registration_id";
    public static final String EXTRA_UNREGISTERED = "standin_unregistered";
    public static final String EXTRA_ERROR = "standin_error";
    public static final String EXTRA_MESSAGE_TYPE = "standin_message_type";
    public static final String EXTRA_TOTAL_DELETED = "standin_total_deleted";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    /** An error worth retrying: onRecoverableError decides, true retries the registration. */
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private final String[] mSenderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        mSenderIds = senderIds;
    }

    protected abstract void onRegistered(Context context, String registrationId);
    protected abstract void onUnregistered(Context context, String registrationId);
    protected abstract void onMessage(Context context, Intent intent);
    protected abstract void onError(Context context, String errorId);

    protected void onDeletedMessages(Context context, int total) {}

    protected boolean onRecoverableError(Context context, String errorId) { return true; }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) return;
        Context context = getApplicationContext();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                // Here SERVICE_NOT_AVAILABLE re-registers at once, while the library waits with an
                // exponential backoff before it retries the registration.
                if (!ERROR_SERVICE_NOT_AVAILABLE.equals(error)) onError(context, error);
                else if (onRecoverableError(context, error)) GCMRegistrar.register(context, mSenderIds);
            } else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
                onUnregistered(context, intent.getStringExtra(EXTRA_UNREGISTERED));
            } else {
                onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
            }
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            if (MESSAGE_TYPE_DELETED.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE)))
                onDeletedMessages(context, intent.getIntExtra(EXTRA_TOTAL_DELETED, 0));
            else
                onMessage(context, intent);
        }
    }
}
