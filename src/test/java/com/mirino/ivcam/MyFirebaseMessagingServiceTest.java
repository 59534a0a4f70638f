package com.mirino.ivcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void aMessageWithAUrlOpensItAndOneWithoutOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // The host finds the service through the manifest's MESSAGING_EVENT filter.
        Intent event = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(event, 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), service.serviceInfo.name);

        // A message with a "url" extra opens that address with ACTION_VIEW.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent(event)
                .putExtra("from", "1234").putExtra("url", "http://127.0.0.1:9/news")).create().startCommand(0, 1);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:9/news", view.getDataString());

        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent(event)
                .putExtra("from", "1234").putExtra("title", "News")).create().startCommand(0, 2);
        // getNextStartedActivity consumes each entry, so null means the second message started
        // nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
