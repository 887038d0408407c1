package com.ixrerel.blu.android.utils;

import android.util.Log;

import com.ixrerel.blu.android.application.App;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MemoryUtils {

    /**
     * -1 means the value has not been read yet. The first call to getMaxMemoryMb stores
     * Runtime.maxMemory, and later calls reuse it.
     */
    private static long cachedMaxMemory = -1;
    
    /**
     * Returns the maximum available heap size in MB.
     * @return the maximum available heap size in MB.
     */
    public static double getMaxMemoryMb() {
        if(cachedMaxMemory <0) {
            cachedMaxMemory = Runtime.getRuntime().maxMemory();
        }
        // 1048576 is 1024 × 1024 bytes per MB; for example, 268435456 bytes gives 256.0.
        return cachedMaxMemory / 1048576.0;
    }

    /**
     * Prints the memory usage to the debugging log as INFO level and stores it in Crashlytics.
     */
    public static void logMemoryUsage() {
        // Both values are truncated to two decimals; for example, 123.456 becomes 12345 and then
        // 123.45. The first value is allocated heap, not used heap.
        String heapUsage = "INFO: " + ((int)(getTotalMemoryMb() * 100) / 100.0d) + "/" + ((int)(getMaxMemoryMb() * 100) / 100d) + "MB heap in use";
        Log.i(MemoryUtils.class.toString(), heapUsage);
        FirebaseCrashlytics.getInstance().setCustomKey("HeapSize", heapUsage);
        FirebaseCrashlytics.getInstance().setCustomKey("FreeRam", App.getInstance().getMemoryUsage());
    }

    /**
     * Returns the free memory in MB.
     * @return the free memory in MB.
     */
    public static int getFreeMemoryMb()
    {
        // Max minus allocated heap, truncated to whole MB by integer division; for example,
        // 200.789 becomes 20078, and 20078 / 100 gives 200.
        return (int)((getMaxMemoryMb() - getTotalMemoryMb()) * 100) / 100;
    }
    
    /**
     * Returns the currently allocated heap size in MB.
     * @return the currently allocated heap size in MB.
     */
	public static double getTotalMemoryMb() {
		return Runtime.getRuntime().totalMemory() / 1048576.0;
	}

}
