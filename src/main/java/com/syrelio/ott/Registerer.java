/*
 * Registers a new account by sending the user's details and this device's serial number as a POST
 * request through the OTTProxyObject loader, then reads the status and message from the XML reply.
 * A status other than "ok" is kept in registererError while loadFromDocument still returns 0, so
 * listeners receive onObjectLoaded and must check hasRegistererFailed().
 */
package com.syrelio.ott;

import com.syrelio.util.Log;
import com.syrelio.util.QueryParameterEncoder;
import com.syrelio.util.XpathBuilder;

import java.lang.reflect.Method;

import org.w3c.dom.Document;

public class Registerer extends OTTProxyObject {
	
	//
	// Instance objects
	//
	
	private boolean registererError = false;
	
	/**
	 * Keeps its previous text when a reply has no message attribute, because that value is passed
	 * in as the default.
	 */
	public String message = "";
	
	//
	// Construction and initialisation
	//    
	
	public void load(String name, String surname, String email, String phone, String password, boolean agree,OTTProxyObjectListener objectListener) {
		// Reads a system property through reflection; null means the lookup threw, and it is then
		// sent as an empty parameter.
		String serial = getManufacturerSerialNumber();
		if (serial==null) serial = "";
		// Every free-text field is passed through the encoder; the agreement flag is sent as 1 or
		// 0.
		String  queryString = "?format=xml&platform=Android&FacebookID=0&FirstName="+QueryParameterEncoder.getSafeQueryParameter(name)+"&LastName="+QueryParameterEncoder.getSafeQueryParameter(surname)+"&Email="+QueryParameterEncoder.getSafeQueryParameter(email)+"&MobilePhone="+QueryParameterEncoder.getSafeQueryParameter(phone)+"&Password="+QueryParameterEncoder.getSafeQueryParameter(password)+"&BonusProductActivationCode="+QueryParameterEncoder.getSafeQueryParameter(serial)+"&PrivacyApproved="+(agree ? "1":"0");
		ApplicationConfiguration    applicationConfiguration    = ApplicationConfiguration.getSharedConfiguration();
		String						url 						= applicationConfiguration.getValueForField("register_url") + queryString;
		this.loadFromURL(url, true, objectListener);
	}
	
	//
	// Properties
	//
	
	public boolean hasRegistererFailed() {
		return this.registererError;
	}
	//
	// Abstract methods implementation
	//

	@Override
	protected int loadFromDocument(Document document) {
		int i = 0;
		try {
			// Reset before reading, so a parse exception leaves this flag false even though the
			// listener is told the load failed.
			this.registererError    = false;
			this.message = XpathBuilder.getString(document, "/register/@message", this.message);
			if(XpathBuilder.getString(document, "/register/@status", "").equals("ok")){
				Log.write("INFO: INFO: Registerer successful (" + this.message + ")");  
			}
			else {
				// Covers a missing status as well as any explicit non-"ok" value.
				this.registererError = true;
				Log.write("INFO: Registerer failed due to an error (" + this.message + ")");
			}
		}
		catch(Exception exception) {
			Log.write("ERROR: An XML error has occurred (" + exception + ")");
			i = -1;
		}
		return i;
	}
	/**
	 * Reads the ro.serialno property the same way as getManufacturerSerialNumber(); no code here
	 * calls it.
	 */
	public static String getSamsungSerialNumber() {
       String serial = null;

       try {
         Class<?> c = Class.forName("android.os.SystemProperties");
         Method get = c.getMethod("get", String.class, String.class);
         // get is a static method, so the receiver argument is ignored; when the property is
         // absent the call returns the "unknown" default rather than null.
         serial = (String) (get.invoke(c, "ro.serialno", "unknown"));
       }
       catch (Exception ignored) {
    	   Log.write("WARNING: Cannot obtain Samsung serial number, ignored (" + ignored.getMessage() + ")");
       }
       return serial;
	}
	/**
	 * Returns the ril.serialnumber property, "unknown" when that property is unset, or null when
	 * reflection fails.
	 */
	public static String getManufacturerSerialNumber() {
	       String serial = null;

	       try {
	         Class<?> c = Class.forName("android.os.SystemProperties");
	         Method get = c.getMethod("get", String.class, String.class);
	         serial = (String) (get.invoke(c, "ril.serialnumber", "unknown"));
	       }
	       catch (Exception ignored) {
	    	   Log.write("WARNING: Cannot obtain manufacturer serial number, ignored (" + ignored.getMessage() + ")");
	       }
	       return serial;
	}
}
