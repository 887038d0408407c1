/*
 * Keeps one set of login details (username, password and display name) in memory and copies them
 * to and from a file in the app's cache directory using Java object serialisation. save() and
 * load() write and read the three strings in the same fixed order, and delete() clears both the
 * fields and the file. Every I/O failure is logged and ignored, so callers get no error signal.
 */
package com.syrelio.ott;

import android.content.Context;

import com.syrelio.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LoginStorage {
	
	//
	// Static objects
	//
	
	private static LoginStorage		sharedStorage		= null;
	
	/**
	 * The context given on the first call is kept for the life of the process; contexts passed on
	 * later calls are ignored.
	 */
	public static LoginStorage getSharedStorage(Context context) {
		if(sharedStorage == null)
			sharedStorage = new LoginStorage(context);
		return sharedStorage;
	}
	

	//
	// Instance objects
	//
	
	private Context		context		= null;
	public String		username	= null;
	public String		password	= null;
	public String		nameSurname = null;
	
	
	//
	// Construction and initialisation
	//
	
	private LoginStorage(Context context) {
		this.context = context;
	}
	
	/**
	 * Fields are cleared even when the file cannot be removed, so memory and disk may then
	 * disagree until the next save().
	 */
	public synchronized void delete() {
		
		this.username	= null;
		this.password	= null;
		this.nameSurname= null;
		
		File	cacheDirectory	= context.getCacheDir();
		File	storageFile		= new File(cacheDirectory, "login_profile.dat");
		// File.delete() returns false when the file is absent too, so this warning also appears
		// when nothing was ever saved.
		if(storageFile.delete()) {
			Log.write("INFO: Cleared login credential storage at " + storageFile.getAbsolutePath());
		}
		else {
			Log.write("WARNING: Cannot clear login credential storage at " + storageFile.getAbsolutePath() + ", ignored");
		}
		
	}

	public synchronized void save() {

		File	cacheDirectory	= context.getCacheDir();
		File	storageFile		= new File(cacheDirectory, "login_profile.dat");
		
		FileOutputStream	fs	= null;
		ObjectOutputStream	os	= null;
		
		try {
			fs	= new FileOutputStream(new File(storageFile.getAbsolutePath()));
			os	= new ObjectOutputStream(fs);
			
			// Null fields are written as null references and come back as null; the read order in
			// load() must match this order.
			os.writeObject(this.username);
			os.writeObject(this.password);
			os.writeObject(this.nameSurname);

			Log.write("INFO: Login credentials serialized to " + storageFile.getAbsolutePath());
		}
		catch(Exception exception) {
			Log.write("WARNING: Cannot serialize login credentials to " + storageFile.getAbsolutePath() + ", ignored");
		}
		finally {
			// Closing the object stream also closes the file stream beneath it, so the second
			// close is a fallback for when the object stream was never created.
			if(os != null) try { os.close(); } catch(Exception exception) { }
			if(fs != null) try { fs.close(); } catch(Exception exception) { }
		}

		
	}
	
	public synchronized void load() {
		
		File				cacheDirectory	= context.getCacheDir();
		File				storageFile		= new File(cacheDirectory, "login_profile.dat");
		
		FileInputStream		fs				= null;
		ObjectInputStream	os				= null;
		
		try {
			fs	= new FileInputStream(storageFile.getAbsolutePath());
			os	= new ObjectInputStream(fs);
			
			// Fields are assigned one by one, so a failure partway leaves earlier fields updated
			// and later ones unchanged.
			this.username	= (String)os.readObject();
			this.password	= (String)os.readObject();
			this.nameSurname	= (String)os.readObject();

			Log.write("INFO: Login credentials serialized from " + storageFile.getAbsolutePath());
		}
		catch(Exception exception) {
			// A missing file lands here too, leaving the current in-memory values untouched.
			Log.write("WARNING: Cannot serialize from " + storageFile.getAbsolutePath() + ", ignored");
		}
		finally {
			if(os != null) try { os.close(); } catch(Exception exception) { }
			if(fs != null) try { fs.close(); } catch(Exception exception) { }
		}

		
		
	}

}
