/*
 * Opens the link in the "url" field of an incoming Firebase data message in whatever app handles
 * ACTION_VIEW; a message with no data or an empty url does nothing.
 */
package com.mirino.ivcam;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public final void onMessageReceived(RemoteMessage message)
    {
        if (!message.getData().isEmpty())
        {
            String url = message.getData().get("url");

            if (!TextUtils.isEmpty(url))
            {
                // NEW_TASK is needed because the activity is started from a service, which has no
                // task of its own.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
