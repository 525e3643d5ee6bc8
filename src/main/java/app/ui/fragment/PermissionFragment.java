/*
 * Base for screens that need the privacy policy accepted and runtime permissions granted before
 * work starts. onCreate shows the policy dialog unless the rule preference is already set.
 * Accepting leads to handlePermissionResult(true), which checks permissions and either explains
 * them in a dialog or requests them. PermissionCallback then calls the subclass's
 * startAccessoryMode on a full grant. Declining, through ConnectClickListener mode 1, finishes the
 * activity. Subclasses supply the layout, view setup, accessory start and state updates.
 */
package app.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.common.Hub;

import app.permission.PermissionArrays;
import app.permission.PermissionHelper;
import app.policy.PolicyAgreeListener;
import app.policy.PolicyManager;

import com.prinono.autolink.pro.R;

public abstract class PermissionFragment extends ThemedFragment {
   /**
    * Holds the policy dialog, if one was shown, so that onDestroy can dismiss it.
    */
   public Dialog dialog;
   /**
    * Set in onCreate from getActivity(). It is used by the subclasses and by PermissionCallback's
    * toasts.
    */
   public AppCompatActivity activity;
   /**
    * Required set below API 31.
    */
   public static final String[] LOCATION_PERMISSIONS = 
           new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
   /**
    * Required as a whole from API 31 on. Besides location and nearby Wi-Fi, it includes Bluetooth
    * scan, connect and advertise, and notifications.
    */
   public static final String[] NEARBY_PERMISSIONS = 
           new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", 
                       "android.permission.NEARBY_WIFI_DEVICES", "android.permission.BLUETOOTH_SCAN", 
                       "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_ADVERTISE", 
                       "android.permission.POST_NOTIFICATIONS"};

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      this.initViews(view);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Needed so that a subclass's onCreateOptionsMenu, such as the Help item in
      // UsbAccessoryFragment, is called.
      this.setHasOptionsMenu(true);
      return inflater.inflate(this.getLayoutResId(), container, false);
   }

   /**
    * getLayoutResId feeds onCreateView and initViews is called from onViewCreated.
    * startAccessoryMode is called by PermissionCallback after a full grant.
    */
   public abstract int getLayoutResId();
   public abstract void initViews(View view);
   public abstract void startAccessoryMode();
   public abstract void updateState(int state);
   public abstract void onDisconnected();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The host must be an AppCompatActivity, or this cast throws.
      this.activity = (AppCompatActivity) this.getActivity();
      // Double-checked lazy creation of the shared PolicyManager. The second check, under the
      // class lock, stops two threads from each creating an instance.
      if (PolicyManager.instance == null) {
         synchronized (PolicyManager.class) {
            if (PolicyManager.instance == null) {
               PolicyManager.instance = new PolicyManager(0);
            }
         }
      }
      PolicyManager policyManager = PolicyManager.instance;
      AppCompatActivity activity = this.activity;
      String title = this.getResources().getString(R.string.policy_title);
      Dialog ruleDialog;
      // the policy dialog is shown only until the user has accepted it once
      if (activity.getSharedPreferences("rule", Context.MODE_PRIVATE).getBoolean("rule", false)) {
         // The policy is already accepted, so the flow goes straight to the permission step
         // without a dialog.
         handlePermissionResult(true);
         ruleDialog = null;
      } else {
         ruleDialog = new Dialog(activity, R.style.POLICY_DIALOG);
         String text = activity.getString(R.string.policy_text);
         // Neither an outside touch nor back closes the dialog, so the user must choose accept or
         // cancel.
         ruleDialog.setCanceledOnTouchOutside(false);
         ruleDialog.setCancelable(false);
         ruleDialog.setContentView(R.layout.layout_rule);
         ruleDialog.show();
         TextView okView = (TextView) ruleDialog.findViewById(R.id.tv_ok);
         TextView cancelView = (TextView) ruleDialog.findViewById(R.id.tv_cancel);
         TextView titleView = (TextView) ruleDialog.findViewById(R.id.tv_title);
         TextView textView = (TextView) ruleDialog.findViewById(R.id.tv_text);
         titleView.setText(title);
         // the link covers the text between the corner brackets, brackets included
         int start = text.indexOf("\u300a");
         int end = text.indexOf("\u300b") + 1;
         SpannableStringBuilder builder = new SpannableStringBuilder();
         builder.append(text);
         builder.setSpan(new ClickLinkSpan(this, 1), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         textView.setText(builder);
         builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.link)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         // Without LinkMovementMethod, taps on the ClickLinkSpan would not be delivered.
         textView.setMovementMethod(LinkMovementMethod.getInstance());
         // The text is set again once the colour span is added, so the shown text carries the link
         // colour as well as the click span.
         textView.setText(builder);
         // PolicyAgreeListener handles accepting. Cancelling reuses ConnectClickListener in mode
         // 1, which dismisses the dialog and calls handlePermissionResult(false).
         okView.setOnClickListener(new PolicyAgreeListener(policyManager, ruleDialog, this, activity));
         cancelView.setOnClickListener(new ConnectClickListener(ruleDialog, 1, this));
      }
      // Stays null when the policy was already accepted. onDestroy() relies on this null check.
      this.dialog = ruleDialog;
   }

   /**
    * When agreed is true and permissions are missing, an undismissable explanation dialog opens;
    * its OK button, ConfirmClickListener mode 2, carries the flow on. When they are already held,
    * requestPermissions runs directly, and its callback starts accessory mode. When agreed is
    * false, the activity is finished unless it is already finishing.
    */
   public final void handlePermissionResult(boolean agreed) {
      if (agreed) {
         if (!this.hasPermissions()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
            builder.setCancelable(false);
            Context context = builder.getContext();
            builder.setTitle(context.getText(R.string.permission_title));
            builder.setMessage(context.getText(R.string.permission_msg));
            ConfirmClickListener okListener = new ConfirmClickListener(this, 2);
            builder.setPositiveButton(context.getText(R.string.dlg_ok), okListener);
            CancelButtonListener cancelListener = new CancelButtonListener();
            builder.setNegativeButton(context.getText(R.string.dlg_cancel), cancelListener);
            builder.create().show();
         } else {
            this.requestPermissions();
         }
      } else if (!this.activity.isFinishing()) {
         this.activity.finish();
      }
   }

   /**
    * Returns false whenever getContext() returns null. From API 31 on, all seven nearby
    * permissions are required; below that, only the two location ones.
    */
   public final boolean hasPermissions() {
      if (this.getContext() != null) {
         return Build.VERSION.SDK_INT < 31 
            ? PermissionHelper.isGranted(this.requireContext(), PermissionArrays.asList(LOCATION_PERMISSIONS))
            : PermissionHelper.isGranted(this.requireContext(), PermissionArrays.asList(NEARBY_PERMISSIONS));
      }
      return false;
   }

   /**
    * Picks the same permission set as hasPermissions, by SDK level, and passes a
    * PermissionCallback with mode 0 below API 31 or mode 1 from API 31 on.
    */
   public final void requestPermissions() {
      if (Build.VERSION.SDK_INT < 31) {
         Hub requester = new Hub(this.getActivity());
         requester.setPermissions(LOCATION_PERMISSIONS);
         requester.requestPermissions(new PermissionCallback(this, 0));
      } else {
         Hub requester = new Hub(this.getActivity());
         requester.setPermissions(NEARBY_PERMISSIONS);
         requester.requestPermissions(new PermissionCallback(this, 1));
      }
   }

   @Override
public void onDestroy() {
   // Dismissing here keeps the dialog window from outliving the fragment.
   if (this.dialog != null) {
      this.dialog.dismiss();
   }
   super.onDestroy();
}
}
