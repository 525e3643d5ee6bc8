/*
 * Ties the app to one USB accessory. The constructor registers a receiver for accessory-detached
 * broadcasts on the application context. start() opens a transport to the accessory and hands it
 * to the inherited callback, and stop() unregisters the receiver.
 */
package app.usb;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.util.Log;

import app.receiver.DispatchingReceiver;
import androidx.appcompat.app.AppCompatActivity;
import app.connection.Connection;

import java.io.IOException;

public final class UsbAccessoryConnection extends Connection {
	public final Context appContext;
	public final UsbAccessory accessory;
	public final DispatchingReceiver detachReceiver =
			new DispatchingReceiver(3, this);
	/**
	 * True while the detach receiver is registered; stop() clears it so repeated calls unregister
	 * only once.
	 */
	public boolean connected;

	public UsbAccessoryConnection(AppCompatActivity activity, UsbAccessory acc) {
		// 获取应用程序上下文
		appContext = activity.getApplicationContext();

		accessory = acc;

		// 注册USB附件拔出广播接收器
		appContext.registerReceiver(detachReceiver,
				new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_DETACHED));

		// 标记接收器已注册
		connected = true;
	}

	/**
	 * An IOException from opening the transport propagates before the callback is reached.
	 */
	@Override
	public final void start() throws IOException {
		// 获取USB管理器
		UsbManager usbManager =
				(UsbManager) appContext.getSystemService(Context.USB_SERVICE);
		// Stops before any transport is created when the system service is unavailable.
		if (usbManager == null) {
			// 未找到USB管理器
			throw new IOException("Unable to get USB manager");
		}

		// 创建USB传输对象
		UsbAccessoryTransport transport = new UsbAccessoryTransport(usbManager, accessory);

		// 记录调试信息
		Log.d("UsbAccessoryConnection", "Started USB accessory connection");

		// 通知传输连接建立
		callback.onTransportConnected(transport);
	}

	@Override
	public final void stop() {
		// 注销拔出广播接收器
		if (connected) {
			// Unregistration failures are printed and ignored, and the flag is still cleared.
			try {
				appContext.unregisterReceiver(detachReceiver);//注销
			} catch (Exception e) {
				e.printStackTrace();
			}
			connected = false;
		}
	}
}
