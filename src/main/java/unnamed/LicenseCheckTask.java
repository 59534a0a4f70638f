/*
 * Runs one license request over HTTP on whatever thread executes it and posts the outcome to the
 * capture handler of CameraStreamer.instance. The mode byte picks the flow. A nonzero mode builds
 * an activation URL, stores the JSON reply in the manager's extra and extras fields, turns its
 * result, code and expiry into an ActivationResult, and posts message 133. Mode zero builds the
 * other URL, lets checkRegistrationStatus judge the JSON, and posts message 134. Both flows read
 * the whole body line by line before parsing it, and a null URL ends the run with no message
 * posted.
 */
package unnamed;

import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public final class LicenseCheckTask implements Runnable {
    public final ActivationManager client;
    public final String query;
    /**
     * Zero selects the registration-status flow; any other value selects the activation flow.
     */
    public final byte mode;

    public LicenseCheckTask(ActivationManager client, String input, byte type) {
        mode = type;
        this.client = client;
        query = input;
    }

    @Override
    public final void run() {
        ActivationManager verification = this.client;
        String stream = this.query;

        if (this.mode != 0) {
            // CONNECT_FAILED and the default text stay in place if any later step throws, because
            // the catch is empty and the message is still posted afterwards.
            ActivationResult result = ActivationResult.CONNECT_FAILED;
            verification.extras = "Invalid Response!";

            try {
                URL url = verification.buildActivationUrl(stream, true);

                if (url == null)
                    return;

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Timeouts are in milliseconds: 10 s to read and 15 s to connect.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }

                reader.close();

                verification.extra = new JSONObject(sb.toString());
                // getString and getInt throw when a key is missing, so a reply without result,
                // message or code leaves CONNECT_FAILED.
                String res = ((JSONObject) verification.extra).getString("result");
                String msg = ((JSONObject) verification.extra).getString("message");

                // extras keeps its default text unless the server sends a non-empty message.
                if (!TextUtils.isEmpty(msg))
                    verification.extras = msg;

                if (!TextUtils.isEmpty(res)) {
                    int code = ((JSONObject) verification.extra).getInt("code");

                    // Only a case-insensitive "success" with code 0 or 1 goes on to the expiry
                    // check; anything else falls to the code switch.
                    if (res.compareToIgnoreCase("success") == 0 && (code == 0 || code == 1)) {
                        String sDate = ((JSONObject) verification.extra).getString("expiry");
                        // The date parses to midnight of that day in the default time zone, so an
                        // expiry of today already compares as past and yields EXPIRED.
                        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(sDate);

                        if (date != null) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);

                            if (calendar.after(Calendar.getInstance()))
                                result = ActivationResult.SUCCESS;
                            else
                                result = ActivationResult.EXPIRED;
                        } else {
                            result = ActivationResult.INVALID;
                        }
                    } else {
                        // Codes other than 13, 14 and 15 leave INVALID.
                        result = ActivationResult.INVALID;

                        switch (code) {
                            case 13:
                                result = ActivationResult.EXHAUSTED;
                                break;
                            case 14:
                                result = ActivationResult.BLOCKED;
                                break;
                            case 15:
                                result = ActivationResult.EXPIRED;
                                break;
                        }
                    }
                } else {
                    result = ActivationResult.INVALID;
                }
            } catch (Exception ignore) {
            }

            // Posted after a failure too, carrying the last assigned result.
            final CameraStreamer application = CameraStreamer.instance;
            Handler handler = application.captureHandler;
            handler.obtainMessage(133, result).sendToTarget();
        } else {
            try {
                URL url = verification.buildActivationUrl(stream, false);
                if (url != null) {
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setDoOutput(true);
                    urlConnection.connect();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                        sb.append("\n");
                    }

                    reader.close();
                    ActivationResult resultCode = verification.checkRegistrationStatus(new JSONObject(sb.toString()));
                    CameraStreamer.instance.captureHandler.obtainMessage(134, resultCode).sendToTarget();
                }
            } catch (Exception ignore) {
                // Any exception in this flow, including a malformed body, is reported as
                // CONNECT_FAILED with message 134.
                CameraStreamer.instance.captureHandler.obtainMessage(134, ActivationResult.CONNECT_FAILED).sendToTarget();
            }
        }
    }
}
