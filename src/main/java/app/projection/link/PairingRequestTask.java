package app.projection.link;

import java.util.TimerTask;

/**
 * Timer task that sends one pairing request through the Bluetooth endpoint each time it runs.
 */
public final class PairingRequestTask extends TimerTask {
	public final BluetoothChannel bluetooth;

	public PairingRequestTask(BluetoothChannel bluetooth) {
		this.bluetooth = bluetooth;
	}

	@Override
	public final void run() {
		// Reads callbacks.pairingValue at run time, so it uses the value set after this task was
		// constructed.
		this.bluetooth.endpoint.nativeSendPairingRequest(this.bluetooth.callbacks.pairingValue, 2);
	}
}
