/*
 * Wraps a single int grid connection state code, stored as given without validation, with a getter
 * and a one-line toString.
 */
package com.dalvaza.installer.model.data.ble;

public class MDEGridConn {
    public int grid_conn_state;

    public MDEGridConn(int grid_conn_state) {
        this.grid_conn_state = grid_conn_state;
    }

    public int getGrid_conn_state() {
        return grid_conn_state;
    }

    @Override
    public String toString() {
        return "MDEGridConn{" +
                "grid_conn_state=" + grid_conn_state +
                '}';
    }
}
