/*
 * Passes a camera controller's open and stop signals on to a shared CameraStreamer. Each call
 * first records the state in the streamer's isWaiting flag under sessionLock. Then, only while the
 * streamer's isStreaming is still false, it sets isStreaming, starts audio capture for a true
 * state when settings enable audio, and hands the state to the streamer's listener. Once
 * isStreaming is true, later calls change only the flag and the lock.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * A camera controller's link to its CameraStreamer, told when the camera opens (true) and when it
 * stops or fails (false).
 */
public final class PeerLink {


    /**
     * This link reads and writes the streamer's fields directly rather than through methods.
     */
    public final CameraStreamer streamer;


    public PeerLink(CameraStreamer streamer) {
        this.streamer = streamer;
    }

    public final void updateRecordingState(boolean isRecording) {
        // The flag is written under sessionLock. When recording stops, notify wakes one thread
        // waiting on that lock.
        synchronized (streamer.sessionLock) {
            streamer.isWaiting = isRecording;
            if (!isRecording) {
                streamer.sessionLock.notify();
            }
        }

        // isStreaming works as a one-way gate: the first call sets it, so audio start-up and the
        // listener call run at most once unless other code clears it.
        if (!streamer.isStreaming) {
            streamer.isStreaming = true;
            if (isRecording && AppController.instance.settings.audioEnabled) {
                try {
                    AudioCapture audioCapture = streamer.audioCapture;
                    // Nothing is touched when the capture is not ready, and the call goes on to
                    // the listener.
                    if (audioCapture.ready) {
                        audioCapture.running.set(true);
                        // The start time and frame count are zeroed before the recorder and codec
                        // start, so the new session counts from zero.
                        audioCapture.startTimeUs = 0L;
                        audioCapture.frameCount = 0;
                        // The recorder starts before the codec, and an exception from any step is
                        // caught and dropped, so the listener below is still told.
                        audioCapture.record.startRecording();
                        audioCapture.codec.start();
                    }
                } catch (Exception e) {
                }
            }
            // Read into a local so the null check and the call use one reference; with no listener
            // nothing more happens.
            final MessageHandlerTask bridge = streamer.listener;
            if (bridge != null) {
                bridge.onRecordingChanged(isRecording);
            }
        }
    }

}
