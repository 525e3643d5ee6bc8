/*
 * Records each uncaught exception and then passes it on. install() makes one shared instance the
 * process-wide default handler and keeps the handler it replaced. On a crash, uncaughtException()
 * joins the stack frames of the exception and of its direct cause into one string and logs both
 * the throwable and that string. It then waits one second and delegates to the kept handler, or
 * kills the process when there was none.
 */
package app.crash;

import android.util.Log;

import logging.AppLogger;

/**
 * 功能： 捕获异常
 **/
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static CrashHandler instance;// CrashHandler实例
	public Thread.UncaughtExceptionHandler defaultHandler;// 委托的UncaughtException处理器

	/**
	 * Installs the handler once as the default uncaught-exception handler, keeping the previous
	 * one as its delegate.
	 */
	public static synchronized void install() {
		if (instance == null) {
			instance = new CrashHandler();
			instance.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(instance);
		}
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		// Frames of the top exception are joined with ';' and those of its cause with ':', giving
		// a trace such as a.b(F.java:1);c.d(F.java:2);. Only one level of cause is included.
		StackTraceElement[] arr = ex.getStackTrace();
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement stackTraceElement : arr) {
			sb.append(stackTraceElement.toString());
			sb.append(";");
		}
		Throwable cause = ex.getCause();
		if (cause != null) {
			arr = cause.getStackTrace();
			for (StackTraceElement stackTraceElement : arr) {
				sb.append(stackTraceElement.toString());
				sb.append(":");
			}
		}
		String trace = sb.toString();
		AppLogger.forTag("CrashHandler").error("uncaughtException", ex);
		AppLogger.forTag("CrashHandler").error("uncaughtException:" + trace);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			// 如果设置了委托的异常处理器，则交给它处理
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// 否则直接结束进程
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
