package com.syrelio.androidutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrerel.blu.android.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class MemoryMonitor
{
	private static final double bytesPerMegabyte = 1024*1024d;
	/**
	 * Read on first use. -1 means not read yet.
	 */
	private static long maxMemory = -1;
	
	public static double getTotalHeapMemory()
	{
		if(maxMemory < 0)
			maxMemory = Runtime.getRuntime().maxMemory();
		// In megabytes, e.g. 268,435,456 bytes gives 256.0.
		return maxMemory / bytesPerMegabyte;
	}
	
	public static double getUsedHeapMemory()
	{
		// Reports Runtime.totalMemory, the heap currently reserved by the runtime.
		return (Runtime.getRuntime().totalMemory()) / bytesPerMegabyte;
	}
	
	public static double getFreeHeapMemory()
	{
		return (Runtime.getRuntime().freeMemory()) / bytesPerMegabyte;
	}
	
	public static double getTotalNativeMemory()
	{
		return (Debug.getNativeHeapSize()) / bytesPerMegabyte;
	}
	
	public static double getUsedNativeMemory()
	{
		return (Debug.getNativeHeapAllocatedSize()) / bytesPerMegabyte;
	}
	
	public static double getFreeNativeMemory()
	{
		return (Debug.getNativeHeapFreeSize()) / bytesPerMegabyte;
	}
	
	public static void logHeapMemory()
	{
		// Truncates to two decimals, so 12.3456 prints as 12.34.
		Log.i(MemoryMonitor.class.toString(), "INFO: " + ((int)(100d*getUsedHeapMemory()))/100d + "/" + ((int)(100d*getTotalHeapMemory()))/100d + "MB heap in use");
	}
	
	public static void logNativeMemory()
	{
		Log.i(MemoryMonitor.class.toString(), "INFO: " + ((int)(100d*getUsedNativeMemory()))/100d + "/" + ((int)(100d*getTotalNativeMemory()))/100d + "MB native heap in use");
	}
	
	public static void clearImageViews(View container)
	{
		// Truncated to whole megabytes, e.g. 12.99 becomes 12.
		int usedMemoryBefore = (int)((int)(100d*getUsedHeapMemory()))/100, usedMemoryAfter = 0, totalMemory = (int)((int)(100d*getTotalHeapMemory()))/100;
		
		MemoryMonitor.clearImageViews(container, false);
		// Requested so the after figure reflects released images. The runtime may defer it.
		System.gc();
		usedMemoryAfter = (int)((int)(100d*getUsedHeapMemory()))/100;
		
		Log.i(MemoryMonitor.class.toString(), "INFO: Cleared image views, reducing used heap from " + usedMemoryBefore + "MB to " + usedMemoryAfter + "MB of " + totalMemory + "MB");
	}
	
	/**
	 * Iterates over a view group, removes all image views to free the referenced graphics.
	 * @param v View whose nested image views are cleared
	 * @param clearResources Whether to recycle the resource images as well
	 */
	private static void clearImageViews(View v, boolean clearResources)
	{
		ViewGroup container = null;
		if(v instanceof ViewGroup)
			container = (ViewGroup)v;
		
		if(container != null)
		{
			int count = container.getChildCount();
			
		    for(int i=0; i < count; i++)
		    {
		    	View view = container.getChildAt(i);
		    	
		    	if(view instanceof ViewGroup)
		    	{
		    		// Clear images of nested view groups
		    		MemoryMonitor.clearImageViews((ViewGroup)view, false);
		    	}
		        else if(view instanceof ImageView)
		        {
		            // Only unbind drawables from image view, not from other views
		            ((ImageView)view).setImageDrawable(null);
		        }
		    }
		}
		
		// clear all bitmaps from resource directory
		if(clearResources)
			clearResourceImages(v.getContext());
	}
	
	/**
	 * Iterates over the entire public resource directory class and recycles all resource images.
	 * @see com.ixrerel.blu.android.R
	 * @param context Current application context
	 */
	private static void clearResourceImages(Context context)
	{
		Field[] declaredFields = R.drawable.class.getDeclaredFields();
		for (Field field : declaredFields)
		{
		    // Resource ids are the public static final fields of R.drawable.
		    if (Modifier.isPublic(field.getModifiers()) && Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers()))
		    {
		        try
		        {
		            int intFieldValue = field.getInt(null);
		            // Each drawable is decoded anew. For a drawable that is not a bitmap this
		            // yields null, and the catch skips it.
		            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), intFieldValue);
		            bitmap.recycle();
		        }
		        catch(Exception e) {}
		    }
		}
	}
}
