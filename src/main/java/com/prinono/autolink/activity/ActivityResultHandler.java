/*
 * kind picks the branch in onActivityResult. Kind 0 posts the result code, the returned intent and
 * the activity's projectionGranted flag on the EventBus. Kind 1 and every other kind check the
 * overlay permission again on return, because the user can leave the settings screen without
 * granting it. The matching view is added only when that check passes.
 */
package com.prinono.autolink.activity;

import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import org.greenrobot.eventbus.EventBus;

import events.MediaProjectionEvent;

/**
 * The activity's result callbacks. Kind 0: the screen-capture permission result becomes a
 * MediaProjectionEvent. Kind 1: the overlay grant adds the force-screen view. Kind 2: the overlay
 * grant adds the keep-alive view.
 */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;
    public final int kind;

    public ActivityResultHandler(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (this.kind) {
            case 0:
                // The result is posted even when the user refused, so subscribers must check the
                // result code themselves.
                EventBus.getDefault().post(new MediaProjectionEvent(result.getResultCode(), result.getData(), this.activity.projectionGranted));
                break;
            case 1:
                if (Settings.canDrawOverlays(this.activity)) {
                    this.activity.addForceScreenView();
                }
                break;
            default:
                if (Settings.canDrawOverlays(this.activity)) {
                    this.activity.addKeepAliveView();
                }
                break;
        }
    }
}
