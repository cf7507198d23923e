/*
 * Finds the current process's name and caches it in a static field. getProcessName returns the
 * cache when it is non-empty; otherwise it tries, in order, Application.getProcessName on API 28
 * and later, a reflective call to ActivityThread.currentProcessName, and a scan of
 * ActivityManager's running processes for this pid, stopping at the first non-empty answer. Each
 * attempt overwrites the cache, so if all three return empty it stays empty and the next call
 * retries them all.
 */
package runtime;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public abstract class ProcessNames { 
  
  public static String processName = "";
  

	public static String getProcessName(Context context) {
			if (!TextUtils.isEmpty(processName)) {
			return processName;
		}
			processName = getProcessNameFromApplication();
		if (!TextUtils.isEmpty(processName)) {
			return processName;
		}
		processName = getProcessNameFromActivityThread();
		if (!TextUtils.isEmpty(processName)) {
			return processName;
		}
		processName = getProcessNameFromActivityManager(context);
		return processName;
	}

	public static String getProcessNameFromApplication() {
		String processName = "";
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			processName = Application.getProcessName();
		}
		return processName;
	}

	public static String getProcessNameFromActivityManager(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null) {
			List<ActivityManager.RunningAppProcessInfo> processes = manager
					.getRunningAppProcesses();
			if (processes != null) {
				for (ActivityManager.RunningAppProcessInfo process : processes) {
					if (process.pid == pid) {
						return process.processName;
					}
				}
			}
		}
		return "";
	}

	public static String getProcessNameFromActivityThread() {
		try {
			Class<?> activityThread = Class
					.forName("android.app.ActivityThread");
			Method method = activityThread
					.getDeclaredMethod("currentProcessName");
			method.setAccessible(true);
			Object obj = method.invoke(null);
			if (obj instanceof String) {
				return (String) obj;
			}
		} catch (Throwable e) {
			// Any reflection failure, such as a missing class or method, is printed and falls
			// through to the empty result.
			e.printStackTrace();
		}
		return "";
	}
}
