// Stand-in for the head unit protocol library's Bluetooth callbacks, which no registry serves.
package com.car.autolink.module.protocal.eightthree.project;

public interface BluetoothCallbacks {
    int onChannelOpened();

    boolean discoverBluetoothService(String macAddress, int channel);

    void onPairingResponse(int result, boolean paired);

    void onPhoneBluetoothStatusInquire();
}
