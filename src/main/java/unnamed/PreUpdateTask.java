/*
 * Runs one of several actions for MainActivity, picked by the mode byte given at construction.
 * Mode 0 fetches a JSON document from an address held in preferences, and when its
 * version.revision is above a fixed threshold it posts an UpdatePromptTask carrying the version
 * name and download URL to the UI thread. Modes 1 and 3 both refresh the activity through
 * AppController. Mode 2 shows a non-cancelable trial-expired dialog while the activity is resumed,
 * and any other mode updates the record button.
 */
package unnamed;

import com.mirino.ivcam.MainActivity;
import com.mirino.ivcam.R;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class PreUpdateTask implements Runnable {
    public final byte mode;
    public final MainActivity activity;

    public PreUpdateTask(MainActivity mainActivity, byte mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = activity;
        switch (mode) {
            case 0:
                try {
                    // A stored pre_update_url preference takes precedence over the built-in
                    // default address.
                    URL url = new URL(AppController.instance.prefs.getString("pre_update_url", "https://app.vendor.example/api/ivcam/?a=android&lan=cn"));
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setReadTimeout(10000);
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.connect();
                    StringBuilder stringBuilder = new StringBuilder();
                    // The reader is closed and the connection let go however the read ends.
                    try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                        while (true) {
                            String s = bufferedReader.readLine();
                            if (s == null) {
                                break;
                            } else {
                                stringBuilder.append(s).append("\n");
                            }
                        }
                    } finally {
                        httpURLConnection.disconnect();
                    }
                    // The body must be a JSON object with a nested version object holding string
                    // fields revision, version and url. Revision is parsed as an integer, so a
                    // missing field or a non-numeric revision throws and is swallowed below, and
                    // no prompt appears.
                    JSONObject latest = new JSONObject(stringBuilder.toString()).getJSONObject("version");
                    if (Integer.parseInt(latest.getString("revision")) > 1677L) {
                        String version = latest.getString("version");
                        String downloadUrl = latest.getString("url");
                        // runOnUiThread hands the prompt to the activity's UI thread, where dialog
                        // code must run. Mode 5 is passed through to UpdatePromptTask unchanged.
                        mainActivity.runOnUiThread(new UpdatePromptTask(mainActivity, version, downloadUrl, (byte) 5));
                    }
                } catch (Exception ignore) {}
                break;
            case 1:
                AppController.refreshActivity(mainActivity);
                break;
            case 2:
                // The dialog appears only while the activity is resumed. Otherwise this mode does
                // nothing and does not reset pauseTimestamp.
                if (mainActivity.isResumed) {
                    mainActivity.pauseTimestamp = 0L;
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
                    dialogBuilder.setMessage(R.string.pay_trial_expired);
                    DialogActionListener okListener = new DialogActionListener(mainActivity, (byte) 1);
                    dialogBuilder.setPositiveButton(R.string.ok, okListener);
                    DialogActionListener dismissListener = new DialogActionListener(mainActivity, (byte) 2);
                    dialogBuilder.setOnDismissListener(dismissListener);
                    // Because the dialog is non-cancelable, back presses and outside taps cannot
                    // close it. How it ends is left to the OK listener (code 1) and the dismiss
                    // listener (code 2).
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.create().show();
                }
                break;
            case 3:
                AppController.refreshActivity(mainActivity);
                break;
            // Any mode other than 0 to 3 lands here.
            default:
                mainActivity.updateRecordButton();
        }
    }
}
