/*
 * Runs MainActivity's user-facing flows under Robolectric: the consent dialog, the nearby
 * permission request, the USB accessory screen, the Wi-Fi P2P peer list and its dialogs, and the
 * about, help and policy pages. Each test launches through start, then acts through views,
 * broadcasts and EventBus posts. The main looper is idled after each step so that posted work and
 * fragment transactions run before the asserts. Peer lists and discovery outcomes come from
 * WifiP2pShadow's static fields.
 */
package app.ui;

import app.usb.UsbAccessoryTest;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.fragment.*;

import com.prinono.autolink.activity.MainActivity;
import com.prinono.autolink.pro.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens' five jobs, each from MainActivity as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noPeers() {
        WifiP2pShadow.peers = new WifiP2pDeviceList();
        // -1 makes discovery succeed; any other value is handed to the failure callback as its
        // reason code.
        WifiP2pShadow.fail = -1;
        WifiP2pShadow.cancels = 0;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Launches with the launch_mode extra set to mode. consent stores the flag whose absence
     * brings up the consent dialog. granted pre-grants NEARBY_PERMISSIONS so that no request is
     * needed.
     */
    MainActivity start(int mode, boolean consent, boolean granted) {
        if (consent) {
            // commit rather than apply, so the flag is written before the activity starts and
            // reads it.
            app.getSharedPreferences("rule", 0).edit().putBoolean("rule", true).commit();
        }
        if (granted) {
            shadowOf(app).grantPermissions(PermissionFragment.NEARBY_PERMISSIONS);
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("launch_mode", mode)).setup().get();
        idle();
        return a;
    }

    /**
     * The fragment currently in the R.id.fragment container, or null when the container is empty.
     */
    static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void consentLinkCancelAndOk() {
        MainActivity a = start(2, false, false);
        Dialog rule = ShadowDialog.getLatestDialog();
        assertEquals("Privacy policy", text(rule.getWindow().getDecorView(), R.id.tv_title));
        TextView body = rule.findViewById(R.id.tv_text);
        Spanned s = (Spanned) body.getText();
        // The first clickable span in the dialog body is the policy link; clicking it must close
        // the dialog and open AboutFragment.
        ClickableSpan link = s.getSpans(0, s.length(), ClickableSpan.class)[0];
        assertEquals("《Privacy Policy》", s.subSequence(s.getSpanStart(link), s.getSpanEnd(link)).toString());
        link.onClick(body);
        idle();
        assertFalse(rule.isShowing());
        assertTrue(shown(a) instanceof AboutFragment);

        a = start(2, false, false);
        // Cancel on the consent dialog finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(a.isFinishing());

        a = start(2, false, true);
        Dialog consent = ShadowDialog.getLatestDialog();
        // OK stores consent, closes the dialog and, with permissions already granted, goes
        // straight to the peer search.
        consent.findViewById(R.id.tv_ok).performClick();
        idle();
        assertFalse(consent.isShowing());
        assertTrue(app.getSharedPreferences("rule", 0).getBoolean("rule", false));
        assertTrue(a.wifiFragment.searching);
        // Consent is now stored from the step before, so a fresh launch shows no dialog at all.
        assertNull(start(2, false, true).currentFragment.dialog);
    }

    /** Answers the last permission request as the system does, all granted (0) or all refused (-1). */
    void answer(MainActivity a, int result) {
        // Builds the result the framework would deliver for the last request, with one identical
        // result per requested name. Granting first keeps the permission state consistent with the
        // reported results.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        if (result == 0) {
            shadowOf(app).grantPermissions(asked);
        }
        // -1 is Activity.RESULT_OK; the names and results travel as the PackageManager extras the
        // activity's permission callback reads.
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", shadowOf(a).getLastRequestedPermission().requestCode, -1,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    /**
     * button1 is the positive button of a platform AlertDialog.
     */
    static void ok(Dialog d) {
        d.findViewById(android.R.id.button1).performClick();
        idle();
    }

    @Test
    public void permissionsAskTheNearbyListThenGrantOrRefuse() {
        // Without granted permissions, OK on the first dialog must lead to a request for exactly
        // NEARBY_PERMISSIONS. Refusing it shows the permission_describe toast.
        MainActivity a = start(0, true, false);
        ok(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList(PermissionFragment.NEARBY_PERMISSIONS), Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        answer(a, -1);
        assertEquals(app.getString(R.string.permission_describe), ShadowToast.getTextOfLatestToast());

        // Calls the retry path directly. Granting this time lands on the USB screen, which shows
        // usb_error_msg because no accessory is open.
        a.currentFragment.handlePermissionResult(true);
        ok(ShadowDialog.getLatestDialog());
        answer(a, 0);
        assertEquals(app.getString(R.string.usb_error_msg), text(a.mainFragment.getView(), R.id.tv_usb_accessory_state));
    }

    @Test
    public void usbScreenStatesButtonAndMirroring() throws Exception {
        MainActivity a = start(0, true, true);
        UsbAccessoryFragment usb = a.mainFragment;
        assertEquals(app.getString(R.string.usb_error_msg), usb.statusText.getText().toString());
        UsbAccessory car = new UsbAccessory("Car", "Head unit", "Car", "1.0", null, "0001");
        UsbManager manager = (UsbManager) app.getSystemService("usb");
        shadowOf(manager).setAttachedUsbAccessory(car);
        // With an accessory attached but a.accessory unset, the screen asks the user to connect.
        // With a.accessory set but no USB permission yet, it reports an error.
        usb.startAccessoryMode();
        assertEquals(app.getString(R.string.usb_connect_warning_msg), usb.statusText.getText().toString());
        a.accessory = car;
        usb.startAccessoryMode();
        assertEquals(app.getString(R.string.usb_error_msg), usb.statusText.getText().toString());
        shadowOf(manager).grantPermission(car);
        // A FIFO keeps the accessory open, as a car would.
        new ProcessBuilder("mkfifo", UsbAccessoryTest.accessoryFile().getPath()).start().waitFor();
        // The permission broadcast, addressed to the app's own package, makes it open the
        // accessory. The screen then shows usb_connect_msg with the Wi-Fi button disabled.
        app.sendBroadcast(new Intent("com.car.autolink.usb.ACTION_USB_ACCESSORY_PERMISSION").setPackage(app.getPackageName()));
        idle();
        assertEquals(app.getString(R.string.usb_connect_msg), usb.statusText.getText().toString());
        assertFalse(usb.wifiButton.isEnabled());

        // Video focus state 1 turns the status to mirroring; clicking the Wi-Fi button then shows
        // the Wi-Fi screen.
        EventBus.getDefault().post(new events.ProjectionDataEvent(1));
        idle();
        assertEquals(app.getString(R.string.mirroring), usb.statusText.getText().toString());
        usb.wifiButton.performClick();
        idle();
        assertSame(a.wifiFragment, shown(a));
    }

    /**
     * The address equals the name so peers are told apart by name; status takes WifiP2pDevice's
     * status values.
     */
    static WifiP2pDevice peer(String name, String type, int status) {
        WifiP2pDevice d = new WifiP2pDevice();
        d.deviceName = name;
        d.deviceAddress = name;
        d.primaryDeviceType = type;
        d.status = status;
        return d;
    }

    static void peers(MainActivity a, WifiP2pDevice... devices) {
        // The broadcast leads the fragment to ask for peers, which WifiP2pShadow answers from this
        // field.
        WifiP2pShadow.peers = new WifiP2pDeviceList(new ArrayList<>(Arrays.asList(devices)));
        a.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        idle();
    }

    /** The row of the named peer, laid out as the user sees it. */
    static View row(WifiP2pFragment w, String name) {
        RecyclerView list = w.getView().findViewById(R.id.device_list);
        // Lays the list out on a 1000 by 2000 area by hand so every row has a bound view holder to
        // find.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < w.deviceItems.size(); i++) {
            if (((PeerItem) w.deviceItems.get(i)).device.deviceName.equals(name)) {
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // null when no listed peer has that name.
        return null;
    }

    /**
     * Dialog fragments are found by tag: here 1 is the disconnect dialog and 2 the one that
     * cancels a pending invitation.
     */
    static Dialog dialog(MainActivity a, String tag) {
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void wifiScreenFindsListsAndConnectsPeers() {
        MainActivity a = start(2, true, true);
        WifiP2pFragment w = a.wifiFragment;
        assertEquals(View.VISIBLE, w.progressBar.getVisibility());
        WifiP2pDevice me = peer("Phone", "10-0050F204-5", 0);
        a.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, me));
        // Discovery state 1 is stopped; with this device known and peers delivered, the progress
        // bar goes and both peers are listed.
        a.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, 1));
        peers(a, peer("Car", "7-0050F204-1", 3), peer("Van", "1-0050F204-1", 1));
        assertEquals("Phone", w.thisDevice.deviceName);
        assertEquals(View.GONE, w.progressBar.getVisibility());
        assertEquals(2, w.deviceAdapter.getItemCount());

        // Van is invited (status 1), so its row opens dialog 2, and OK calls cancelConnect once.
        row(w, "Van").performClick();
        idle();
        ok(dialog(a, "2"));
        assertEquals(1, WifiP2pShadow.cancels);
        // Car is available (status 3), so a click starts connecting and disables the action
        // button.
        row(w, "Car").performClick();
        idle();
        assertTrue(w.connecting);
        assertFalse(w.actionButton.isEnabled());

        // Three peers come back, but only two are listed.
        peers(a, peer("Car", "7-0050F204-1", 0), peer("Bus", "7-0050F204-1", 0), peer("Van", "1-0050F204-1", 3));
        assertEquals(2, w.deviceAdapter.getItemCount());
        row(w, "Car").performClick();
        idle();
        Dialog disconnect = dialog(a, "1");
        // Clicking connected Car opens dialog 1, with wifi_p2p_disconnect_multiple_message filled
        // with Car and a count of 1.
        assertEquals(app.getString(R.string.wifi_p2p_disconnect_multiple_message, "Car", 1), text(disconnect.getWindow().getDecorView(), android.R.id.message));
        // With video focus state 1, confirming the disconnect finishes the activity.
        a.videoFocusState = 1;
        ok(disconnect);
        assertTrue(a.isFinishing());

        // The action button leads back to the USB screen.
        w.actionButton.performClick();
        idle();
        assertSame(a.mainFragment, shown(a));
    }

    @Test
    public void emptyHintLinksToHelp() {
        // Discovery fails with reason 2, so no peers arrive and the empty hint is shown.
        WifiP2pShadow.fail = 2;
        MainActivity a = start(2, true, true);
        TextView hint = a.wifiFragment.emptyView;
        assertEquals(View.VISIBLE, hint.getVisibility());
        Spanned s = (Spanned) hint.getText();
        ClickableSpan link = s.getSpans(0, s.length(), ClickableSpan.class)[0];
        assertEquals("Help", s.subSequence(s.getSpanStart(link), s.getSpanEnd(link)).toString());
        // The Help span in the hint opens AboutFragment, like the consent dialog's policy link.
        link.onClick(hint);
        idle();
        assertTrue(shown(a) instanceof AboutFragment);
    }

    @Test
    public void helpMenuAboutHelpPolicyAndBack() {
        MainActivity a = start(0, true, true);
        // Menu item 1 opens AboutFragment, whose version line is formatted with 1.0.0.
        shadowOf(a).clickMenuItem(1);
        idle();
        Fragment about = shown(a);
        assertEquals(app.getString(R.string.app_version, "1.0.0"), text(about.getView(), R.id.version_tv));
        about.getView().findViewById(R.id.help_tv).performClick();
        idle();
        HelpFragment help = (HelpFragment) shown(a);
        assertEquals("file:///android_asset/help.html", shadowOf(help.webView).getLastLoadedUrl());
        // HelpFragment registers itself as the JavaScript interface named help, which is how the
        // page reaches ignoreBatteryOptimization and toSelfSetting.
        assertSame(help, shadowOf(help.webView).getJavascriptInterface("help"));
        // Before the app is exempt, the call opens the system request screen. Once PowerManager
        // reports it exempt, a second call only shows battery_life_msg.
        help.ignoreBatteryOptimization();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf((PowerManager) app.getSystemService("power")).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        help.ignoreBatteryOptimization();
        assertEquals(app.getString(R.string.battery_life_msg), ShadowToast.getTextOfLatestToast());
        help.toSelfSetting();
        // toSelfSetting opens a settings screen for this app's package URI.
        assertEquals("package:" + app.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        // Help was pushed over about, so back returns to it.
        a.onBackPressed();
        idle();
        assertSame(about, shown(a));

        about.getView().findViewById(R.id.privacy_tv).performClick();
        idle();
        PolicyFragment policy = (PolicyFragment) shown(a);
        assertEquals("file:///android_asset/privacy.html", shadowOf(policy.webView).getLastLoadedUrl());
        Uri next = Uri.parse("file:///android_asset/privacy_cn.html");
        // The policy page's WebViewClient handles the link itself. It returns true and loads the
        // new URL into the same WebView.
        assertTrue(shadowOf(policy.webView).getWebViewClient().shouldOverrideUrlLoading(policy.webView, new WebResourceRequest() {
            public Uri getUrl() { return next; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        }));
        assertEquals(next.toString(), shadowOf(policy.webView).getLastLoadedUrl());
        a.onBackPressed();
        idle();
        assertSame(about, shown(a));
        // The second back pops about and shows the USB screen again.
        a.onBackPressed();
        idle();
        assertSame(a.mainFragment, shown(a));
    }

    /**
     * The resource id the signal icon's drawable was created from, as Robolectric records it.
     */
    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.wifi_signal)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowStatusTextColourAndIcon() {
        WifiP2pFragment w = start(2, true, true).wifiFragment;
        // One peer per status and type pair; the arrays below give, in row order A to E, the icon
        // and status text each row must show, with status 6 reading as unknown.
        peers((MainActivity) w.activity, peer("A", "1-0050F204-1", 1), peer("B", "0003", 2), peer("C", "11-0050F204-1", 4), peer("D", "12-0050F204-1", 6), peer("E", "7-0050F204-1", 3));
        int[] icons = {R.drawable.ic_list_computer, R.drawable.ic_list_printer, R.drawable.ic_list_audio, R.drawable.ic_list_unknown, R.drawable.ic_list_display};
        int[] texts = {R.string.status_invited, R.string.status_failed, R.string.status_unavailable, R.string.status_unknown, R.string.status_tap};
        for (int i = 0; i < 5; i++) {
            View row = row(w, "ABCDE".substring(i, i + 1));
            assertEquals(icons[i], icon(row));
            assertEquals(app.getString(texts[i]), text(row, R.id.device_details));
        }
        // A connected peer of A's new type shows the mobile icon, the preparing text, and its name
        // in colour 0xff00a0e9.
        peers((MainActivity) w.activity, peer("A", "10-0050F204-5", 0), peer("B", "0003", 3));
        View row = row(w, "A");
        assertEquals(0xff00a0e9, ((TextView) row.findViewById(R.id.device_name)).getCurrentTextColor());
        assertEquals(R.drawable.ic_list_mobile, icon(row));
        assertEquals(app.getString(R.string.status_preparing), text(row, R.id.device_details));
    }

    @Test
    public void mirroringPeerOpensTheDisconnectDialogAndEmptyListsClearTheRows() {
        MainActivity a = start(2, true, true);
        WifiP2pFragment w = a.wifiFragment;
        peers(a, peer("Car", "7-0050F204-1", 3));
        // Tapping available Car starts a connection; video focus then marks its row as mirroring.
        row(w, "Car").performClick();
        idle();
        EventBus.getDefault().post(new events.ProjectionDataEvent(1));
        idle();
        assertEquals(app.getString(R.string.status_mirroring), text(row(w, "Car"), R.id.device_details));
        row(w, "Car").performClick();
        idle();
        // With a single device, tapping the mirroring row opens dialog 1 with the plain disconnect
        // message naming Car.
        assertEquals(app.getString(R.string.wifi_p2p_disconnect_message, "Car"), text(dialog(a, "1").getWindow().getDecorView(), android.R.id.message));

        // An empty peer list clears every row.
        peers(a);
        assertEquals(0, w.deviceAdapter.getItemCount());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chinesePages() {
        MainActivity a = start(0, true, true);
        // showHelpFragment opens AboutFragment, where the help and privacy links are; under zh
        // both pages load their _cn assets.
        a.showHelpFragment();
        idle();
        shown(a).getView().findViewById(R.id.help_tv).performClick();
        idle();
        assertEquals("file:///android_asset/help_cn.html", shadowOf(((HelpFragment) shown(a)).webView).getLastLoadedUrl());
        a.onBackPressed();
        idle();
        shown(a).getView().findViewById(R.id.privacy_tv).performClick();
        idle();
        assertEquals("file:///android_asset/privacy_cn.html", shadowOf(((PolicyFragment) shown(a)).webView).getLastLoadedUrl());
    }

    @Test
    public void formedGroupStartsTheTcpServerOnce() {
        MainActivity a = start(2, true, true);
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        // The first group-formed broadcast creates a TcpServer as transportMonitor; an identical
        // second one must keep that same instance.
        a.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
        idle();
        Object server = a.transportMonitor;
        assertTrue(server instanceof tcp.TcpServer);
        a.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
        idle();
        assertSame(server, a.transportMonitor);
        // Stopped so the server does not outlive the test.
        a.transportMonitor.stop();
    }
}
