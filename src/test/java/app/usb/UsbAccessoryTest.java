/*
 * Exercises the USB accessory path end to end, using a file at accessoryFile as the accessory's
 * descriptor. attach stores consent, grants the nearby and accessory permissions and attaches the
 * accessory. It then launches MainActivity with the attached intent, so the transport opens at
 * startup. Frames are checked through GalReceiver's sent and received lists, which are filled on
 * other threads, so await polls rather than reading once. Further tests cover reads served across
 * the buffer and reads of a descriptor that cannot be opened.
 */
package app.usb;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import app.transport.Transport;
import app.receiver.DispatchingReceiver;
import app.ui.fragment.PermissionFragment;

import com.car.autolink.module.protocal.eightthree.project.GalReceiver;
import com.prinono.autolink.activity.MainActivity;
import com.prinono.autolink.pro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUsbManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)

public class UsbAccessoryTest {
	final UsbAccessory accessory = new UsbAccessory("Car", "Head unit", "d", "1.0", null, "0001");
	final Application app = RuntimeEnvironment.getApplication();
	final UsbManager usb = app.getSystemService(UsbManager.class);

	/** The file Robolectric's UsbManager opens as the accessory. */
	public static File accessoryFile() {
		// The file sits under Robolectric's temporary directory, created on first use, so the test
		// and the code under test meet at one path.
		return RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").resolve("usb-accessory-file").toFile();
	}

	MainActivity attach() {
		app.getSharedPreferences("rule", 0).edit().putBoolean("rule", true).commit();
		shadowOf(app).grantPermissions(PermissionFragment.NEARBY_PERMISSIONS);
		shadowOf(usb).setAttachedUsbAccessory(accessory);
		shadowOf(usb).grantPermission(accessory);
		Intent intent = new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED).putExtra(UsbManager.EXTRA_ACCESSORY, accessory);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart (five seconds in all), then asserts once more so a
		// timeout fails the test.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void attachedAccessoryCarriesFramesUntilDetached() throws Exception {
		// A FIFO stands in for the accessory: reads wait for the car, the app's writes come back to its reader,
		// and the car's header arrives in two reads.
		File fifo = accessoryFile();
		new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor();
		MainActivity activity = attach();
		assertEquals(activity.getString(R.string.usb_connect_msg), ((TextView) activity.findViewById(R.id.tv_usb_accessory_state)).getText().toString());
		Transport transport = activity.transport;
		assertEquals(1, transport.getType());
		GalReceiver car = activity.connectionManager.session.controller.galReceiver;
		// Waits until every frame the receiver sent has come back; the first received frame, minus
		// its first 4 bytes, must equal the first sent text.
		await(() -> car.received.size() == car.sent.size());
		assertEquals(car.sent.get(0), new String(car.received.get(0), 4, car.received.get(0).length - 4));
		try (FileOutputStream out = new FileOutputStream(fifo)) {
			// The car's bytes come in two writes with a pause between, yet all 7 must arrive
			// together as one received frame.
			out.write(new byte[] {0, 0});
			Thread.sleep(200);
			out.write(new byte[] {0, 3, 'c', 'a', 'r'});
		}
		await(() -> Arrays.equals(new byte[] {0, 0, 0, 3, 'c', 'a', 'r'}, car.received.get(car.received.size() - 1)));

		// Detach must finish the activity, clear transportMonitor, unregister the kind 3
		// DispatchingReceiver and close the transport, so reads and writes then throw.
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertNull(activity.transportMonitor);
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.getBroadcastReceiver() instanceof DispatchingReceiver && ((DispatchingReceiver) r.getBroadcastReceiver()).kind == 3));
		assertThrows(IOException.class, () -> transport.read(new byte[1], 0, 1));
		assertThrows(IOException.class, () -> transport.write(new byte[1], 1));
	}

	@Test
	public void readsReturnWhatIsAskedAcrossTheBufferAndLargeReads() throws Exception {
		byte[] data = new byte[40000];
		new Random(1).nextBytes(data);
		// 40000 bytes from seed 1. Reads of 10, 35000 and 4990 must each return exactly the count
		// asked for and together rebuild the data.
		Files.write(accessoryFile().toPath(), data);
		UsbAccessoryTransport transport = new UsbAccessoryTransport(usb, accessory);
		byte[] got = new byte[40000];
		assertEquals(10, transport.read(got, 0, 10));
		assertEquals(35000, transport.read(got, 10, 35000));
		assertEquals(4990, transport.read(got, 35010, 4990));
		assertArrayEquals(data, got);
		// A length of 2 writes 7 and 8 only, which land right after the original 40000 bytes.
		transport.write(new byte[] {7, 8, 9}, 2);
		transport.close();
		assertArrayEquals(new byte[] {7, 8}, Arrays.copyOfRange(Files.readAllBytes(accessoryFile().toPath()), 40000, 40002));
	}

	@Implements(UsbManager.class)
	public static class ShadowUnopenableUsbManager extends ShadowUsbManager {
		@Implementation
		protected ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
			return null;
		}
	}

	@Test
	@Config(shadows = ShadowUnopenableUsbManager.class)
	public void accessoryThatCannotBeOpenedIsReported() {
		MainActivity activity = attach();
		assertNull(activity.transport);
		// The failure is logged under MainActivity and transport stays null.
		assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.startsWith("Can't start transport")));
	}
}
