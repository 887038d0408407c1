/*
 * Loads an object's state from an XML document off the UI thread, taken from a disk cache or
 * fetched over HTTP, and reports the result to a listener. Each loadFromURL call stores the
 * listener, cancels any running download and starts a background task. The task reads the cache
 * file when a context is given and a copy exists; otherwise it requests the URL and buffers the
 * whole body. Either way the bytes go to loadFromXmlStream, which builds a DOM and hands it to the
 * subclass's loadFromDocument. Failures come back as negative codes, with each stage multiplying
 * the inner code by ten and subtracting its own tag digit.
 */
package com.syrelio.ott;

import android.content.Context;
import android.os.AsyncTask;

import com.syrelio.androidutil.DiskCacheMap;
import com.syrelio.util.Log;
import com.syrelio.util.XmlBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.w3c.dom.Document;

/**
 * Subclasses supply loadFromDocument; an instance runs at most one download at a time, because
 * each new load cancels the previous task.
 */
public abstract class OTTProxyObject {
    
    //
    // Instance objects
    // 
    
    private OTTProxyObjectDownloadTask  loadingTask = null; 
    /**
     * Listener for the current load, replaced by every loadFromURL call and set to null after it
     * is notified, so it gets one callback per load.
     */
    private OTTProxyObjectListener      listener    = null;
    
    
    
    //
    // Parsing
    //
    
    protected int loadFromXmlStream(InputStream xmlStream) {
        Document    document    = XmlBuilder.readDocument(xmlStream);
        // Stays 0 for any non-negative subclass code; a subclass result of -1 becomes -18, and a
        // null document gives -9.
        int         i           = 0;
        if(document != null) {
            int r = this.loadFromDocument(document);
            // Negative codes are scaled by ten and tagged with the stage that failed
            if(r < 0)
                i = r * 10 - 8;
        }
        else
            i = -9;
        return i;
    }
    
    /**
     * Fills the object from the parsed DOM on the background thread, returning a negative value to
     * signal failure.
     */
    protected abstract int loadFromDocument(Document document);
    
    
    
    //
    // Operations
    //
    
    public void loadFromURL(String url, OTTProxyObjectListener objectListener) {
        // Plain GET with no cache lookup.
        this.loadFromURL(url, false, objectListener);
    }
    
    public void loadFromURL(String url, boolean post, OTTProxyObjectListener objectListener) {
        this.loadFromURL(url, post, null, objectListener);
    }
    
    public void loadFromURL(String url, boolean post, Object cacheContext, OTTProxyObjectListener objectListener) {
        // cacheContext must be an Android Context or null, since any other object fails the cast
        // below with a ClassCastException. AsyncTask skips onPostExecute for a cancelled task, so
        // the old task cannot notify or clear the listener stored here.
        this.listener = objectListener;       
        if(this.loadingTask != null) {
            this.loadingTask.cancel(true);
            this.loadingTask = null;
        }
        this.loadingTask = new OTTProxyObjectDownloadTask();
        this.loadingTask.loadObjectFromURL(url, post, (Context	)cacheContext, this);
    }
    
    /**
     * Returns false when no load has been started or the last one already delivered its result.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        return (this.loadingTask != null ? this.loadingTask.cancel(mayInterruptIfRunning) : false);
    }
    
    public boolean isCancelled() {
        return (this.loadingTask != null ? this.loadingTask.isCancelled() : false);
    }
    
    
    
    //
    // Internal objects
    //
    
    private static class OTTProxyObjectDownloadTask extends AsyncTask <String, Void, Integer> {
        
        
        //
        // Instance objects
        //
        
        protected OTTProxyObject    proxyObject     = null;
        /**
         * When non-null, enables both the cache lookup before the request and the storing of a
         * parsed body after it.
         */
        protected Context			cacheContext = null;
        
        
        //
        // Loading
        //
        
        public void loadObjectFromURL(String url, boolean post, Context cacheContext, OTTProxyObject proxyObject) {
            this.proxyObject = proxyObject;
            this.cacheContext = cacheContext;
            // The second parameter is only a marker: any non-null value selects POST, so params
            // always has two entries and the second may be null.
            this.execute(url, (post ? "1" : null));
        }
        
        /**
         * Returns 0 on success or cancellation and -6 for any thrown exception. A GET with a 4xx
         * or 5xx status gives -8-code*10, so 404 gives -4048. A parse result r gives -7+r*10, so
         * -18 gives -187.
         */
        protected Integer loadFromURLInBackground(String urlString, String postSpecString) {
            Integer i;
            if(this.proxyObject != null) {
                try {
                    if(this.proxyObject != null) {
                        String postUrlString = null;
                        // For POST requests the query string becomes the request body
                        if(postSpecString != null) {
                            // A URL without '?' leaves postUrlString null, so the request goes out
                            // as GET.
                            int pos = urlString.indexOf("?");
                            if(pos >= 0) {
                                postUrlString = urlString.substring(pos + 1);
                                urlString = urlString.substring(0, pos);
                            }

                        }
                        URL url = new URL(urlString);
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        Log.write("INFO: Loading proxy object from " + url + (postUrlString != null ? " via POST" : ""));
                        if(postUrlString != null) {
                            conn.setRequestMethod("POST");
                            conn.setDoOutput(true);
                        }
                        conn.setUseCaches(false);
                        conn.connect();
                        // Only GET checks the status here, because for POST the body must be
                        // written before the response is read. An error status on POST then shows
                        // up as an exception from getInputStream and ends as -6.
                        if(postUrlString == null) {
                            int    code    = conn.getResponseCode();
                            if(code / 100 == 4 || code / 100 == 5) {
                                Log.write("ERROR: An HTTP error has occurred while downloading proxy object (" + code + ")");
                                return Integer.valueOf(-8 - code * 10);
                            }
                        }
                        if(postUrlString != null) {
                            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                            writer.write(postUrlString);
                            writer.close();
                        }
                        InputStream    iStream     = conn.getInputStream();
                        ByteArrayOutputStream  baOStream   = new ByteArrayOutputStream();
                        int            c           = 0;
                        byte[]         buffer      = new byte[4096];
                        // Checking isCancelled on each pass lets cancel abandon a large body
                        // between 4096-byte chunks; read returns -1 at end of stream.
                        while(!this.isCancelled()) {
                            c = iStream.read(buffer, 0, buffer.length);
                            if(c <= 0) break;
                            baOStream.write(buffer, 0, c);
                        }
                        // c is negative only when the stream ran to its end, so the size is logged
                        // only for a complete read.
                        if (c < 0) {
                            Log.write("INFO: " + baOStream.size() + " bytes received from " + url.toString());
                        }
                        // A cancelled load reports 0, but AsyncTask calls onCancelled instead of
                        // onPostExecute for a cancelled task, so no listener receives it.
                        if(this.isCancelled()) {
                            iStream.close();
                            i = Integer.valueOf(0);
                        } else {
                            iStream.close();
                            // The whole body stays in memory so the same bytes can be parsed and
                            // then written to the cache.
                            byte[] data = baOStream.toByteArray();
                            ByteArrayInputStream    baIStream   = new ByteArrayInputStream(data);
                            int    r    = this.proxyObject.loadFromXmlStream(baIStream);
                            if(r < 0) {
                                baIStream.close();
                                i = Integer.valueOf(-7 + r * 10);
                            } else {
                                baIStream.close();
                                iStream.close();
                                // Only a body that parsed is cached, as later loads are served from the cache
                                if (this.cacheContext != null) {
                                	DiskCacheMap cacheMap = DiskCacheMap.getSharedMap(this.cacheContext);
                                	if (cacheMap != null) {
                                		cacheMap.addFile(data, url.toString());
                                	}
                                }
                                i = Integer.valueOf(0);
                            }
                        }
                    } else {
                        i = Integer.valueOf(0);
                    }
                }
                catch(Exception e) {
                    Log.write("ERROR: An error has occurred while downloading proxy object (" + e + ")");
                    i = Integer.valueOf(-6);
                }
            }
            else {
                Log.write("WARNING: No proxy object found");
                i = Integer.valueOf(0);
            }
            return i;           
        }
        
        /**
         * Reads the cache file into an array sized by its length and parses it. Its codes match
         * loadFromURLInBackground: -6 on an exception and -7+r*10 on a parse failure.
         */
        protected Integer readFromFileInBackground(String filepath) {
            Integer i;
            if(this.proxyObject != null) {
                try {
                    if(this.proxyObject != null) {
                    	Log.write("INFO: Reading proxy object from " + filepath);
                    	File file = new File(filepath);
						FileInputStream fromFile = new FileInputStream(filepath);
						byte [] data = new byte[(int)file.length()];
						fromFile.read(data, 0, (int)file.length());
						fromFile.close();
                        Log.write("INFO: " + data.length + " bytes read from " + filepath);
                        ByteArrayInputStream    baIStream   = new ByteArrayInputStream(data);
                        int r = this.proxyObject.loadFromXmlStream(baIStream);
                        if(r < 0) {
                        	baIStream.close();
                            i = Integer.valueOf(-7 + r * 10);
                        } else {
                        	baIStream.close();
                            i = Integer.valueOf(0);
                        }
                    } else {
                        i = Integer.valueOf(0);
                    }
                }
                catch(Exception e) {
                    Log.write("ERROR: An error has occurred while reading proxy object (" + e + ")");
                    i = Integer.valueOf(-6);
                }
            }
            else {
                Log.write("WARNING: No proxy object found");
                i = Integer.valueOf(0);
            }
            return i;           
        }
        
        @Override
        protected Integer doInBackground(String... params) {
        	String url = params[0];
            String sp = null;
            if(params.length > 1) {
            	sp = params[1];
            }
            // A cached copy, when present, is used instead of the network. Cache failures get tag
            // 4 and network failures tag 5, so a null document from the cache ends as -974 and
            // from the network as -975.
            if (this.cacheContext != null) {
	        	DiskCacheMap cacheMap = DiskCacheMap.getSharedMap(this.cacheContext);
	        	if (cacheMap != null) {
	               	String filepath = cacheMap.getFilename(url);
	            	if (filepath != null) {
	            		Integer r = this.readFromFileInBackground(filepath);
	            		return (r >= 0 ? r : r * 10 - 4);
	            	}
	        	}
            }
            Integer r = this.loadFromURLInBackground(url, sp);
            // An HTTP 404 on GET ends here as -4048*10-5 = -40485.
            return (r >= 0 ? r : r * 10 - 5);
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread; a negative result goes to onObjectFailed with its full code,
            // and anything else goes to onObjectLoaded.
            if(this.proxyObject != null && this.proxyObject.listener != null) {
                int r = result;
                if(r >= 0) {
                    this.proxyObject.listener.onObjectLoaded(this.proxyObject);             
                }
                else {
                    this.proxyObject.listener.onObjectFailed(this.proxyObject, r);
                }
                // Clearing these links means isCancelled and cancel return false afterwards, and
                // the task no longer holds the object.
                this.proxyObject.listener   = null;
                this.proxyObject.loadingTask= null;
                this.proxyObject            = null;
            }
        }
        
        
    }
    
    
}
