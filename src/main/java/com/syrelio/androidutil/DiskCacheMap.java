package com.syrelio.androidutil;

import android.content.Context;

import com.syrelio.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * Cache class to temporarily store binary files on the disk.
 * Handles a list of files, can purge files automatically based on the timestamps.
 * Singleton class.
 */

public class DiskCacheMap
{
	/**
	 * Created by the first getSharedMap call. The context passed then is kept for the life of the
	 * instance.
	 */
	private static DiskCacheMap sharedMap = null;
	/**
	 * The index is written to disk once every this many allowSave calls, not on each change.
	 */
	private static final int SERIALIZATION_COUNTER_LIMIT = 50;
	
	private Context context = null;
	private Hashtable<String,String> cacheMap = new Hashtable<String,String>(); // key to file path
	/**
	 * Expiry is stored as a decimal string of whole hours since the epoch, e.g. "472010".
	 */
	private Hashtable<String,String> persistenceMap = new Hashtable<String,String>(); // key to expiration time in hours
	private int serializationCounter = 0;
	
	/**
	 * Initializes if necessary and returns the shared instance of the object.
	 * @param context Current application context
	 * @return Instance of the singleton class
	 */
	public static DiskCacheMap getSharedMap(Context context)
	{
		// Once the instance exists, later calls ignore their context argument.
		if(sharedMap == null)
			sharedMap = new DiskCacheMap(context);
		return sharedMap;
	}
	
	/**
	 * Constructor method (private)
	 * @param context Current application context
	 */
	private DiskCacheMap(Context context)
	{
		this.context = context;
		// Restores the index saved by an earlier run. If that fails, the empty maps remain.
		load();
	}
	
	private File generateTempFile()
	{
		File cache = null;
		try
		{
		    File outputDir = context.getCacheDir(); // context being the Activity pointer
		    cache = File.createTempFile("cached_", ".dat", outputDir);
		}
		catch(Exception e){}
		// Null when the temp file could not be created, so callers must check.
		return cache;
	}
	
	/**
	 * Loads the cache index from the internal storage.
	 */
	@SuppressWarnings("unchecked")
	private synchronized void load()
	{
		File outputDir = context.getCacheDir();
		File outputFile = new File(outputDir, "cache_index.dat");
		
		// Deserialize cache map
		FileInputStream fileInputStream = null;
		ObjectInputStream objectInputStream = null;
		try
		{
			fileInputStream = new FileInputStream(outputFile.getAbsolutePath());
			objectInputStream = new ObjectInputStream(fileInputStream);
			// The read order must match the write order in save. If only this first read succeeds,
			// keys have no expiry and getFilename drops them on lookup.
			cacheMap = (Hashtable<String,String>)objectInputStream.readObject();
			persistenceMap = (Hashtable<String,String>)objectInputStream.readObject();
			serializationCounter = 0;
			Log.write("INFO: Cache serialized from " + outputFile.getAbsolutePath() + " with " + cacheMap.size() + " items");
		}
		catch(Exception e)
		{
			// Ignore if load fails
			Log.write("WARNING: Cannot serialize cache from " + outputFile.getAbsolutePath() + ", ignored");
		}
		finally
		{
			if(objectInputStream != null)
			{
				try { objectInputStream.close(); } catch(Exception e) {}
			}
			if(fileInputStream != null)
			{
				try { fileInputStream.close(); } catch(Exception e) {}
			}
		}
	}
	
	/**
	 * Saves the cache index to the internal storage.
	 */
	private synchronized void save()
	{
		File outputDir = context.getCacheDir();
		File outputFile = new File(outputDir, "cache_index.dat");
		
		// Serialize cache map
		FileOutputStream fileOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		try
		{
			fileOutputStream = new FileOutputStream(new File(outputFile.getAbsolutePath()));
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			// The write order must match the read order in load.
			objectOutputStream.writeObject(cacheMap);
			objectOutputStream.writeObject(persistenceMap);
			serializationCounter = 0;
			Log.write("INFO: Cache serialized to " + outputFile.getAbsolutePath());
		}
		catch(Exception e)
		{
			// Ignore if save fails
			Log.write("WARNING: Cannot serialize cache to " + outputFile.getAbsolutePath() + ", ignored");
		}
		finally
		{
			if(objectOutputStream != null)
			{
				try { objectOutputStream.close(); } catch(Exception e) {}
			}
			if(fileOutputStream != null)
			{
				try { fileOutputStream.close(); } catch(Exception e) {}
			}
		}
	}
	
	/**
	 * Save the cache in serialized form if conditions are met.
	 */
	private synchronized void allowSave()
	{
		// The counter cycles 1..49 then 0, so save runs on calls 50, 100, 150. Only getFilename
		// calls this, so additions reach disk only after enough lookups.
		serializationCounter = (serializationCounter+1) % SERIALIZATION_COUNTER_LIMIT;
		if(serializationCounter == 0)
			save();
	}
	
	/**
	 * Returns current time in hours.
	 * @return Current time in hours (GMT)
	 */
	private long getNow()
	{
		// Integer division already truncates, e.g. 5,400,000 ms gives 1 hour.
		return (long)Math.floor(System.currentTimeMillis()/1000/60/60);
	}
	
	/**
	 * Adds a file to the cache as stored on the internal storage, along with the file identifier (key).
	 * @param filepath Path to the file on the internal storage
	 * @param key File identifier as used by the calling method
	 * @param persistence Time to keep in cache in hours before invalidating it
	 */
	public synchronized void addFile(String filepath, String key, int persistence)
	{
		// E.g. now 1000 and persistence 10 give expiry 1010. The entry stays valid until getNow()
		// reaches 1011.
		long expires = getNow() + persistence;
		// An existing key is overwritten, and its earlier file is not deleted.
		cacheMap.put(key, filepath);
		persistenceMap.put(key, "" + expires);
	}
	
	/**
	 * Adds a file to the cache by copying it to the internal storage.
	 * @param data Data to copy
	 * @param key Identifier to store the file by
	 * @param persistence Time to keep in cache in hours before invalidating it
	 */
	public synchronized void addFile(byte[] data, String key, int persistence)
	{
		// Only proceed if key doesn't exist in cache
		String filename = cacheMap.get(key);
		// An existing key is kept as is, even if expired, and the data is not written.
		if(filename != null)
			return;
		
		File cache = generateTempFile();
		
		// When no temp file could be created, the data is not cached.
		if(cache != null)
		{
			FileOutputStream fileOutputStream = null;
			try
			{
				fileOutputStream = new FileOutputStream(new File(cache.getAbsolutePath()));
				fileOutputStream.write(data);
			}
			catch(Exception e)
			{
				// Do not register a file that could not be written
				return;
			}
			finally
			{
				if(fileOutputStream != null)
				{
					try { fileOutputStream.close(); } catch(Exception e) {}
				}
			}
			
			// Registered only after the write succeeded.
			addFile(cache.getAbsolutePath(), key, persistence);
		}
	}
	
	/**
	 * Adds a file to the cache by copying it to the internal storage.
	 * @param data Data to copy
	 * @param key Identifier to store the file by
	 */
	public synchronized void addFile(byte[] data, String key)
	{
		// Default persistence of 10 hours.
		addFile(data, key, 10);
	}
	
	/**
	 * Returns the pathname for a file identified by the specified key. Expired files are removed automatically before return.
	 * @param key File identifier
	 * @return File path or null if file with specified key doesn't exist or has expired
	 */
	public String getFilename(String key)
	{
		String filename = cacheMap.get(key);
		
		if(filename != null)
		{
			try
			{
				String timestamp = persistenceMap.get(key);
				long expires = Long.parseLong(timestamp);
				// Expiry equal to now still counts as valid. Expiring drops the index entry but
				// leaves the file on disk.
				if(expires < getNow())
				{
					cacheMap.remove(key);
					persistenceMap.remove(key);
					filename = null;
				}
				// Each successful lookup counts toward the periodic index save.
				allowSave();
			}
			catch(Exception e)
			{
				// A missing or non-numeric expiry drops the entry.
				cacheMap.remove(key);
				persistenceMap.remove(key);
				filename = null;
			}
		}
			
		return filename;
	}
	
	/**
	 * Returns the binary contents of a file specified by the key.
	 * @param key File identifier
	 * @return File contents if file is in cache and has not expired, null otherwise
	 */
	public byte[] getFile(String key)
	{
		byte[] bytes = null;
		
		try
		{
			String filepath = getFilename(key);
			if(filepath == null)
				return null;
			
			File file = new File(filepath);
			FileInputStream fileInputStream = new FileInputStream(filepath);

			// The whole file is read into one buffer sized to its length.
			bytes = new byte[(int)file.length()];
			fileInputStream.read(bytes, 0, (int)file.length());
			fileInputStream.close();
		}
		catch(Exception e)
		{
			// Any failure, e.g. a deleted file, drops the index entry and returns null.
			cacheMap.remove(key);
			persistenceMap.remove(key);
			bytes = null;
		}
		
		return bytes;
	}
}
