/*
 * run switches on kind; only kind 12 does anything, and any other kind returns without effect. For
 * kind 12, target must be a MainActivity with transportMonitor already set. The activity becomes
 * the monitor's callback before start, and an IOException from start is logged rather than thrown.
 */
package app.task;

import java.io.IOException;

import com.prinono.autolink.activity.MainActivity;

import logging.AppLogger;

/**
 * A task run on the activity's thread; its kind says what it does. Kind 12 starts the activity's
 * transport monitor with the activity as its callback.
 */
public final class ActivityTask implements Runnable {
	public final int kind;
	public final Object target;

	public ActivityTask(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void run() {
		switch (kind) {
			case 12:
				MainActivity activity = (MainActivity) target;
				activity.transportMonitor.callback = activity;
				try {
					activity.transportMonitor.start();
				} catch (IOException e) {
					AppLogger.forTag("MainActivity").error("Can't start transport", e);
				}
				break;
		}
	}
}
