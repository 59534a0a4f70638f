/*
 * Validates and applies edits made on the settings screen: each accepted change is written to the
 * shared AppController state and, where the stream uses it, to tcpClient.config as well. Returning
 * false rejects the edit so the preference keeps its old value, and every rejection here first
 * opens the fragment's pay-feature dialog. The fragment also supplies the related list preferences
 * that a frame-size change adjusts.
 */
package com.mirino.ivcam;

import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import java.io.Serializable;

import unnamed.AppController;
import unnamed.StreamConfig;

/**
 * 统一处理设置页中各个 {@link androidx.preference.Preference} 的值变化。
 */
public final class PrefChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.SettingsFragment fragment;

    /**
     * Keys with no matching branch fall through and are accepted with no side effect.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        String key = preference.getKey();
        if (TextUtils.isEmpty(key)) {
            return true;
        }

        // 列表型配置统一按“预设索引”存储，这里先把索引值提取出来，
        // 再根据不同 key 分别写回全局设置并联动下游选项。
        if (preference instanceof ListPreference) {
            // findIndexOfValue gives the position of the chosen entry value, or -1 when the value
            // is not in the list; that index is what gets stored.
            int index = ((ListPreference) preference).findIndexOfValue(value.toString());
            if (key.equals("pre_video_size")) {
                AppController prefStore = AppController.instance;
                // This runs before the limit check, so it happens even when the change is then
                // rejected.
                prefStore.updateMode(0);
                // Under the limit only indexes 0 and 1 pass; picking index 2 or above rejects the
                // change.
                if (prefStore.isLimited() && index > 1) {
                    fragment.showPayFeatureDialog();
                    return false;
                }

                prefStore.setVideoSize(index);
                prefStore.tcpClient.config.videoSize = index;
                prefStore.cameraParams.valid = false;
                ListPreference prefFps = fragment.findPreference("pre_video_fps");
                // Sizes above index 7 force frame rate and quality to index 1, both in the store
                // and in the visible lists, so the screen and the stored values agree;
                // setValueIndex changes them without calling this listener again.
                if (prefFps != null && index > 7) {
                    prefStore.setVideoFps(1);
                    prefFps.setValueIndex(1);
                    ListPreference prefQuality = fragment.findPreference("pre_video_quality");
                    if (prefQuality != null) {
                        prefStore.setVideoQuality(1);
                        prefQuality.setValueIndex(1);
                        return true;
                    }
                }
            } else if (key.equals("pre_video_fps")) {
                AppController prefStore = AppController.instance;
                prefStore.updateMode(0);
                // setVideoFps reports through its return value whether the index was accepted;
                // false rejects the edit.
                if (!prefStore.setVideoFps(index)) {
                    fragment.showPayFeatureDialog();
                    return false;
                }
            } else if (key.equals("pre_video_quality")) {
                if (!AppController.instance.setVideoQuality(index)) {
                    fragment.showPayFeatureDialog();
                    return false;
                }
            } else if (key.equals("pre_video_portrait")) {
                AppController prefStore = AppController.instance;
                StreamConfig config = prefStore.tcpClient.config;
                prefStore.settings.orientation = index;
                config.portrait = index;
                prefStore.cameraParams.valid = false;
                return true;
            } else if (key.equals("pre_codec")) {
                AppController prefStore = AppController.instance;
                // A limited state rejects any codec choice, whatever the index.
                if (prefStore.isLimited()) {
                    fragment.showPayFeatureDialog();
                    return false;
                }

                StreamConfig config = prefStore.tcpClient.config;
                prefStore.settings.codec = index;
                config.codec = index;
                return true;
            }

            return true;
        }

        // 开关型配置直接写回全局设置。
        if (preference instanceof SwitchPreferenceCompat) {
            boolean enabled = (Boolean) value;
            if (key.equals("pre_audio_enable")) {
                AppController prefStore = AppController.instance;
                prefStore.settings.audioEnabled = enabled;
                // The stream config keeps audio as an int flag: 1 for on, 0 for off.
                prefStore.tcpClient.config.audio = enabled ? 1 : 0;
                return true;
            }

            if (key.equals("pre_auto_connect")) {
                AppController prefStore = AppController.instance;
                prefStore.autoConnect = enabled;
                // Turning auto-connect off also clears reconnectEnabled; turning it on leaves that
                // flag as it was.
                if (!enabled) {
                    prefStore.reconnectEnabled.set(false);
                    return true;
                }
            } else if (key.equals("pre_physical_cameras")) {
                AppController.instance.cameraParams.physicalCameras = enabled;
            }
        }

        return true;
    }

    public PrefChangeListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
