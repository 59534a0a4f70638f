/*
 * Lists the device's Camera1 cameras and keeps the app's camera and display settings in step with
 * preference changes. Each camera is named by a string built from its index, facing and
 * orientation, and lookups turn a name back into an index by listing the cameras again and
 * comparing strings, so names must come from describeCamera or listCameras. Preference changes
 * write straight into AppController's shared state. createHandler joins a camera name and an event
 * holder into a CameraController backed by a new CameraUtil of kind 13.
 */
package unnamed

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.view.DisplayCutout
import androidx.appcompat.app.AppCompatDelegate
import android.webkit.WebView
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.mirino.ivcam.R
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.logging.Level
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession

/**
 * kind is fixed at construction; createHandler always passes 13 for the instances it builds.
 */
class CameraUtil(val kind: Byte) : Preference.OnPreferenceChangeListener, CameraSource {


    companion object {
        /**
         * Copies each Camera.Size into an android.util.Size in the same order; an empty input
         * gives an empty list.
         */
        fun toPreviewSizes(list: List<Camera.Size>): ArrayList<Size> {
            val sizes = ArrayList<Size>()
            for (size in list) {
                sizes.add(Size(size.width, size.height))
            }
            return sizes
        }


        /**
         * Linear scan that compares against freshly built descriptions, so the name must match
         * exactly, e.g. "Camera 1, Facing front, Orientation 270" returns 1. When nothing matches,
         * the error is logged and index 0 is returned instead of failing.
         */
        fun findCameraId(name: String): Int {
            for (i in 0 until Camera.getNumberOfCameras()) {
                val v = describeCamera(i)
                if (name == v) {
                    return i
                }
            }
            Log.e("Camera1Enumerator", "No such camera: " + name)

            return 0
        }

        /**
         * Returns null instead of throwing when Camera.getCameraInfo fails, for example for an
         * index past the camera count.
         */
        fun getCameraInfo(index: Int): Camera.CameraInfo? {
            val info = Camera.CameraInfo()
            try {
                Camera.getCameraInfo(index, info)
            } catch (e: Exception) {
                Log.e("Camera1Enumerator", "getCameraInfo failed on index $index", e)
                return null
            }
            return info
        }

        /**
         * Example: front camera 1 mounted at 270 degrees gives "Camera 1, Facing front,
         * Orientation 270"; null when its info cannot be read.
         */
        fun describeCamera(id: Int): String? {
            val info = getCameraInfo(id) ?: return null
            return "Camera " + id + ", Facing " + (if (info.facing
                == Camera.CameraInfo.CAMERA_FACING_FRONT
            ) "front" else "back") + ", Orientation " + info.orientation
        }
    }

    /**
     * An unmatched name falls back to index 0 through findCameraId, so the answer is then about
     * camera 0.
     */
    fun isBackFacing(name: String): Boolean {
        val info = getCameraInfo(findCameraId(name))
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
    }

    /**
     * True only when the named camera exists and faces the user (facing 1).
     */
    override fun isFrontFacing(name: String): Boolean {
        val info = getCameraInfo(findCameraId(name))
        return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
    }


    /**
     * Indices whose info cannot be read are skipped, so a position in the array may differ from
     * the camera id, which is why each name carries the id itself.
     */
    override fun listCameras(): Array<String> {
        val list = ArrayList<String>()

        for (i in 0 until Camera.getNumberOfCameras()) {
            val v = describeCamera(i)
            if (v != null) {
                list.add(v)
            }
        }
        return list.toTypedArray()
    }


    /**
     * Returns true on every path, so the preference framework always stores the new value; an
     * empty key changes nothing else.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val key = preference.key
        if (!TextUtils.isEmpty(key)) {
            if (preference is ListPreference) {
                val value = newValue.toString()
                // findIndexOfValue gives -1 for a value not among the entries, and that -1 is
                // stored unchanged.
                val index = preference.findIndexOfValue(value)
                if ("pre_antibanding" == key) {
                    AppController.instance.cameraParams.antibanding = index
                    return true
                }
            } else if (preference is SwitchPreferenceCompat) {
                // The cast assumes switch preferences always deliver a Boolean.
                val value = newValue as Boolean
                if ("pre_video_size_force" == key) {
                    AppController.instance.settings.sizeForce = value
                } else if ("pre_thirds_rule" == key) {
                    AppController.instance.thirdsRule = value
                } else if ("pre_display_night" == key) {
                    // Applying the mode only when the flag really changes avoids calling
                    // setDefaultNightMode again with the same value.
                    if (AppController.instance.displayNight != value) {
                        AppController.instance.displayNight = value
                        // Switch the app-wide night mode on or off.
                        AppCompatDelegate.setDefaultNightMode(if (value) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
                    }
                }
            }
        }
        return true
    }


    override fun createHandler(name: String, events: ComponentHolder): CameraController {
        return CameraController(name, events, CameraUtil(13))
    }

}
