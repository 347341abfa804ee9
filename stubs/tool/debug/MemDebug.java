/*
 * Stand-in for tool.debug.MemDebug, an outside debugging helper no registry serves.
 * Only the member the app calls: logHeap(Class) writes the heap use to the log.
 */
package tool.debug;

import android.os.Debug;
import android.util.Log;

public class MemDebug {
	private static final String TAG = "MemDebug";

	public static void logHeap(Class<?> clazz) {
		Runtime rt = Runtime.getRuntime();
		long used = (rt.totalMemory() - rt.freeMemory()) / 1024;
		Log.d(TAG, clazz.getSimpleName() + " heap used " + used + "KB of " + rt.maxMemory() / 1024
				+ "KB, native " + Debug.getNativeHeapAllocatedSize() / 1024 + "KB");
	}
}
