/*
 * Forwards a click inside a device list row to one of four static handlers on the row's view
 * holder class, along with the click listener, the row's connection and the holder captured at
 * construction. Because these values are captured, each row's listener carries its own connection,
 * and the id only chooses which handler runs.
 */
package ui.dispatch;

import android.view.View;

import com.dalvaza.installer.model.data.RangeTestDeviceConnection;
import com.dalvaza.installer.view.support.rangetest.RangeTestDeviceAdapter;

public final class DeviceItemClickHandler implements View.OnClickListener {

    public final int id;
    /**
     * All fields are final, so a listener keeps the connection it was built with; a holder that
     * later shows a different connection needs a new listener.
     */
    public final RangeTestDeviceAdapter.RangeTestDeviceClickListener listener;
    public final RangeTestDeviceConnection connection;
    public final RangeTestDeviceAdapter.RangeTestDeviceViewHolder holder;

    // id selects which view holder handler the click is forwarded to
    public DeviceItemClickHandler(RangeTestDeviceAdapter.RangeTestDeviceClickListener listener, RangeTestDeviceConnection connection, RangeTestDeviceAdapter.RangeTestDeviceViewHolder holder, int id) {
        this.id = id;
        this.listener = listener;
        this.connection = connection;
        this.holder = holder;
    }

    public final void onClick(View view) {
        // Ids 0 to 2 map one-to-one to handlers; any other id runs the default handler.
        switch (this.id) {
            case 0:
                RangeTestDeviceAdapter.RangeTestDeviceViewHolder.c(this.listener, this.connection, this.holder, view);
                return;
            case 1:
                RangeTestDeviceAdapter.RangeTestDeviceViewHolder.e(this.listener, this.connection, this.holder, view);
                return;
            case 2:
                RangeTestDeviceAdapter.RangeTestDeviceViewHolder.a(this.listener, this.connection, this.holder, view);
                return;
            default:
                RangeTestDeviceAdapter.RangeTestDeviceViewHolder.b(this.listener, this.connection, this.holder, view);
        }
    }
}
