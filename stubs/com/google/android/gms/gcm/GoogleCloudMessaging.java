/*
 * Stand-in for Google Cloud Messaging (not served by any registry here): register gives this
 * app's registration id for the senders, the same on every call. No message is ever received.
 * See README.md, "Stand-ins".
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) {
        String app = context.getPackageName() + Arrays.toString(senderIds);
        return UUID.nameUUIDFromBytes(app.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
