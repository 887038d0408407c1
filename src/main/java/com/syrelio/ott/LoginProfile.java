/*
 * Logs a user in, or re-checks an existing session, by sending a POST request through the
 * OTTProxyObject loader and reading the XML reply into the shared profile's public fields. load()
 * and loadForVerification() each set verifyMode before they start the request, and
 * loadFromDocument() later uses that flag to choose which XML root to read. The outcome is kept in
 * loginError and read through the hasLoginFailed… methods. A rejected password still ends in
 * onObjectLoaded, because loadFromDocument() returns 0 for it, so listeners must check those
 * methods.
 */
package com.syrelio.ott;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.db.MyDbSQLite;
import com.syrelio.util.Log;
import com.syrelio.util.QueryParameterEncoder;
import com.syrelio.util.XpathBuilder;

import org.w3c.dom.Document;

public class LoginProfile extends OTTProxyObject {
    
    //
    // Static objects
    //
    
    private static final int        LOGINERROR_PASSWORD = -1;
    /**
     * Non-zero loginError values; 0 means no failure was recorded by the last parse.
     */
    private static final int        LOGINERROR_UNKNOWN  = -2;
    
    /**
     * One instance is shared app-wide, so every caller of getSharedProfile() sees the same email,
     * names and sessionId.
     */
    private static LoginProfile     sharedProfile       = null;
    
    /**
     * Lazily creates the instance without synchronisation, so the first call is expected from a
     * single thread.
     */
    public static LoginProfile getSharedProfile() {
        if (sharedProfile == null)
            sharedProfile = new LoginProfile();
        return sharedProfile;
    }
    
    
    //
    // Instance objects
    //
    
    private boolean                 verifyMode          = false;
    private int                     loginError          = 0;
    private boolean                 newContract         = false;
    
    public String                   email               = null;
    public String                   firstName           = null;
    public String                   lastName            = null;
    public String                   mobilePhone         = null;
    public String                   sessionId           = null;
    
    
    
    //
    // Construction and initialisation
    //    
    
    public void load(String username, String password, OTTProxyObjectListener objectListener) {
        // Both values are passed through the encoder before being appended; because the request is
        // sent as POST, the loader moves this whole query string into the request body.
        String  queryString = "?format=xml&platform=Android&remember_me=Y&username=" + QueryParameterEncoder.getSafeQueryParameter(username) + "&password=" + QueryParameterEncoder.getSafeQueryParameter(password);   
        ApplicationConfiguration    applicationConfiguration    = ApplicationConfiguration.getSharedConfiguration();
        String                      url                         = applicationConfiguration.getValueForField("login_url") + queryString;
        
        // Must be set before loadFromURL, since the parse runs later on the loader's task and
        // reads this flag to pick the response format.
        this.verifyMode = false;
        this.loadFromURL(url, true, objectListener);
    }
    
    public void loadForVerification(String session, String password, OTTProxyObjectListener objectListener) {
        String  queryString = "?format=xml&platform=Android&session_id=" + QueryParameterEncoder.getSafeQueryParameter(session) + "&password=" + QueryParameterEncoder.getSafeQueryParameter(password);   
        ApplicationConfiguration    applicationConfiguration    = ApplicationConfiguration.getSharedConfiguration();
        String                      url                         = applicationConfiguration.getValueForField("verify_login_url") + queryString;

        this.verifyMode = true;
        this.loadFromURL(url, true, objectListener);
    }
    
    
    
    //
    // Properties
    //
    
    public boolean mustSignContract() {
        return this.newContract;
    }
    
    public boolean hasLoginFailed() {
        // Any of the non-zero codes counts as failure, including the missing-session case set
        // during a successful status.
        return this.loginError != 0;
    }
    
    public boolean hasLoginFailedDueToPassword() {
        return this.loginError == LOGINERROR_PASSWORD;
    }
    
    public boolean hasLoginFailedDueToUnknow() {
        return this.loginError == LOGINERROR_UNKNOWN;
    }
    
    
    
    //
    // Abstract methods implementation
    //
    
    @Override
    protected int loadFromDocument(Document document) {
        // Stays 0 for every status the server reports, including "wrong"; only a missing session
        // id (-2) or a parse exception (-1) makes it negative, and the base class turns that into
        // a listener failure.
        int i=0;
        try {
            if(this.verifyMode){
                this.loginError     = 0;
                // A missing attribute yields the empty default, which falls through to the
                // unknown-error branch.
                String  status      = XpathBuilder.getString(document, "/login_verify/@status", "");
                if(status.equals("ok")){
                    // Verification does not return a new id, so a fixed marker is stored to show
                    // the session was accepted.
                    this.sessionId          = "verified";
                    Log.write("INFO: Login session successfully verified");
                }
                else if(status.equals("wrong")){
                    this.loginError = LOGINERROR_PASSWORD;
                    Log.write("INFO: Login rejected");
                }
                else{
                    this.loginError = LOGINERROR_UNKNOWN;
                    Log.write("INFO: Login failed due to an error (" + XpathBuilder.getString(document, "/login_verify/@message", "") + ")");
                }
            }else{
                MyDbSQLite  DB = new MyDbSQLite(HomeActivity.ctx);
                String  status      = XpathBuilder.getString(document, "/login/@status", "");
                // When the local database already holds a user, the server reply is not read at
                // all and the profile fields keep their current values.
                if(DB.getUser() == null){
                    this.loginError     = 0;
                    if (status.equals("ok")) {
                    // Each field uses its current value as the default, so an attribute absent
                    // from the reply leaves the earlier value in place rather than clearing it.
                    this.email = XpathBuilder.getString(document, "/login/@Email", this.email);
                    this.firstName  = XpathBuilder.getString(document, "/login/@FirstName", this.firstName);
                    this.lastName   = XpathBuilder.getString(document, "/login/@LastName", this.lastName);
                    this.mobilePhone    = XpathBuilder.getString(document, "/login/@MobilePhone", this.mobilePhone);
                    this.sessionId  = XpathBuilder.getString(document, "/login/@session_id", this.sessionId);
                    
                    // A reply with status "ok" but no usable session id is treated as a failed
                    // login, and the -2 return makes the listener receive onObjectFailed.
                    if(this.sessionId == null || this.sessionId.equals("")) {
                        this.loginError = LOGINERROR_UNKNOWN;
                        Log.write("ERROR: Login successful but a valid session id could not be found so login disabled"); 
                        i=-2;
                    } else
                        Log.write("INFO: Login successful with session id " + this.sessionId);  
                    }
                    else {
                        if(DB.getUser()!=null){
                            Log.write("INFO: Login successful with session id " + DB.getUser().sessionId);  
                        }else{
                            if(status.equals("wrong")){
                            this.loginError = LOGINERROR_PASSWORD;
                            Log.write("INFO: Login rejected");
                            }
                            else{
                                this.loginError = LOGINERROR_UNKNOWN;
                                Log.write("INFO: Login failed due to an error (" + XpathBuilder.getString(document, "/login/@message", "") + ")");
                            } 
                        }
                    }
                }else{
                    // Clears any earlier error so hasLoginFailed() reports success for the stored
                    // user.
                    this.loginError     = 0;
                    Log.write("INFO: Something written on DB already"); 
                }
            }  
        }
        catch(Exception exception) {
            // loginError is not changed here, so it may still hold a value from this parse or an
            // earlier one.
            Log.write("ERROR: An XML error has occurred (" + exception + ")");
            i=-1;
        }
        return i;
    }
    
}
