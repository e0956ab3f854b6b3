/*
 * Callback registered through setBluetoothListener to receive connection state changes.
 */
package com.valravex.icrinterface;

public interface BluetoothLeListener {
    void onConnectionStateChange(final int state);
}
