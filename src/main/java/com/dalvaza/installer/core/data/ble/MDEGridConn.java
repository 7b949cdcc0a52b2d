/*
 * Wraps a single integer connection state and exposes it through a getter and toString.
 */
package com.dalvaza.installer.core.data.ble;

public class MDEGridConn {

    private int grid_conn_state;

    public MDEGridConn(int grid_conn_state) {
        this.grid_conn_state = grid_conn_state;
    }

    @Override
    public String toString() {
        return "MDEGridConn{" +
                "grid_conn_state=" + grid_conn_state +
                '}';
    }

    /**
     * The int is returned as stored, and the class gives it no meaning.
     */
    public int getGrid_conn_state() {
        return grid_conn_state;
    }
}
