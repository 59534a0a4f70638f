package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;

import com.mirino.ivcam.MainActivity;
import com.mirino.ivcam.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host picker: the computers the search found, then the saved ones. Picking a found computer
 * selects it by index (msg 130), a saved one by its history index (msg 131). The buttons clear
 * the history, close the picker, or open the address form.
 */
public final class HostSelectDialog extends AppCompatDialog {
    public final MainActivity activity;
    /** How many of the listed rows are found computers; the saved ones follow. */
    public final int foundCount;

    public HostSelectDialog(final MainActivity activity) {
        super(activity);
        this.activity = activity;
        setTitle(R.string.host_select_title);
        setContentView(R.layout.host_select_dialog);

        AppController app = AppController.instance;
        List<CharSequence> labels = new ArrayList<>();
        // Found computers come first, and foundCount splits the rows: positions below it are
        // search indexes, positions from it on are history indexes.
        Collections.addAll(labels, app.getDeviceNames());
        foundCount = labels.size();
        DeviceList history = app.deviceList;
        // The list is locked while it is read, since other threads may change the history at the
        // same time.
        synchronized (history.items) {
            for (DeviceEntry entry : history.items) {
                // An entry without a label shows as its address and port joined by a colon.
                String label = entry.label != null && !entry.label.isEmpty() ? entry.label : entry.address + ":" + entry.port;
                labels.add(activity.getString(R.string.host_saved, label));
            }
        }

        ListView list = findViewById(R.id.host_list);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        // The empty text shows only when there are neither found nor saved hosts.
        findViewById(R.id.host_empty).setVisibility(labels.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.host_clear).setOnClickListener(new DialogClickHandler(activity, this, (byte) 0));
        findViewById(R.id.host_cancel).setOnClickListener(new DialogClickHandler(activity, this, (byte) 1));
        findViewById(R.id.host_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker closes first so the form does not open on top of it.
                cancel();
                new HostInputForm(activity).show();
            }
        });
    }

    /** Sends the choice to the capture thread, which connects. */
    private void select(int position) {
        CameraStreamer streamer = CameraStreamer.instance;
        if (position < foundCount) {
            streamer.requestSelectDevice(position);
        } else {
            try {
                // Pending selections of either kind (130 and 131) are dropped, so only the latest
                // choice reaches the capture thread.
                streamer.captureHandler.removeMessages(0x82);
                streamer.captureHandler.removeMessages(0x83);
                // Example: with 2 found hosts, position 3 sends history index 1. If the post
                // fails, the error is ignored and the picker still closes.
                streamer.captureHandler.obtainMessage(0x83, Integer.valueOf(position - foundCount)).sendToTarget();
            } catch (Exception ignored) {
            }
        }
        cancel();
    }
}
