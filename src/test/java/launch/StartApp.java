/*
 * Builds one of three launch intents from the start system property and brings MainActivity up
 * under Robolectric. It then drains the main looper and walks the activity's view tree, and after
 * it the window of the newest dialog if that dialog is still showing, printing one line per
 * visible view. The walk is a depth-first recursion in print, parent before children.
 */
package launch;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinono.autolink.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a user would and prints what the screen shows (texts, and
 * buttons' descriptions in brackets). Not a test:
 * run it as the README says, with -Dstart=wifi (the launcher), -Dstart=usb-mode (launch_mode 0) or
 * -Dstart=accessory (a USB accessory attach intent).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // With the property unset the default applies, and any value other than usb-mode or
        // accessory also gets the plain launcher intent.
        String start = System.getProperty("start", "wifi");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (start.equals("usb-mode")) {
            intent.putExtra("launch_mode", 0);
        } else if (start.equals("accessory")) {
            // Replaces the launcher intent outright, so this start has no launcher category.
            // "accessory" is the key of UsbManager.EXTRA_ACCESSORY, and the null argument is the
            // accessory's URI.
            intent = new Intent("android.hardware.usb.action.USB_ACCESSORY_ATTACHED")
                    .putExtra("accessory", new UsbAccessory("Car", "Head unit", "Car head unit", "1.0", null, "0001"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs work that the activity posted during setup, so screens or dialogs it shows later
        // are in place before anything prints.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("== Screen (" + start + ")");
        print(activity.getWindow().getDecorView());
        // Gives the most recently created dialog or null; a dialog that was already dismissed is
        // skipped by the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // Returning before the recursion prunes the whole subtree of an invisible or gone view.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text falls through to its content description; an ImageButton is
        // not a TextView, so it prints as [description].
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
