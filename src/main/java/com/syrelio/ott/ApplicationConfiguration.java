package com.syrelio.ott;

import android.content.Context;

import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.syrelio.androidutil.ApplicationVersion;
import com.syrelio.util.Log;
import com.syrelio.util.VersionParser;
import com.syrelio.util.XpathBuilder;

import java.io.InputStream;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the app settings: defaults from a bundled stream, overridden by values fetched from the
 * server, plus the version limits used to force or offer an update.
 */
public class ApplicationConfiguration extends OTTProxyObject
{
	public final static String CFGFIELD_CONFIGURATION_URL = "configuration_url";
	public final static String CFGFIELD_CATALOG_BASE_URL = "catalog_base_url";
	public final static String CFGFIELD_LOGIN_URL = "login_url";
	public final static String CFGFIELD_USER_ENTITLEMENT_URL = "user_entitlement_url";
	public final static String CFGFIELD_HEARTBEAT_URL = "heartbeat_url";
	public final static String CFGFIELD_NEW_ASSET_DAY_LIMIT = "new_asset_day_limit";
	public final static String CFGFIELD_EXPIRING_ASSET_DAY_LIMIT = "expiring_asset_day_limit";
	public final static String CFGFIELD_REGISTERER_URL = "register_url";
	public final static String CFGFIELD_VERIFY_LOGIN_URL = "verify_login_url";
	public final static String CFGFIELD_PASSWORD_REMINDER_URL = "password_reminder_url";
	public final static String CFGFIELD_CONTRACT_ACCEPTOR_URL = "contract_acceptor_url";
	public final static String CFGFIELD_IXREREL_URL = "ixrerel_url";
	public final static String CFGFIELD_PERSONALIZATION_URL = "personalization_url";

	public final static String QUARK_ANASAYFA_ID = "quark_anasayfa_id";
	public final static String QUARK_FILM_ID = "quark_film_id";
	public final static String QUARK_DIZI_ID = "quark_dizi_id";
	public final static String QUARK_CANLI_ID = "quark_canli_id";
	public final static String QUARK_EPG_ID = "quark_epg_id";
	public final static String QUARK_SPOR_ID = "quark_spor_id";
	public final static String QUARK_YASAM_ID = "quark_yasam_id";
	public final static String QUARK_ODE_IZLE_ID = "quark_ode_izle_id";
	public final static String QUARK_COCUK_ID = "quark_cocuk_id";
	public final static String QUARK_YETISKIN_ID = "quark_yetiskin_id";

	private static ApplicationConfiguration sharedConfiguration = null;
	
	public String minimumVersion = null;
	public String currentVersion = null;
	public String minimumVersionURL = null;
	public String currentVersionURL = null;
	
	/**
	 * Fallback values. After initializeWithXmlStream these are the fields parsed from that stream.
	 */
	private HashMap<String, String> defaultConfigurationFields = new HashMap<String, String>();
	/**
	 * Values from the latest server load. They are looked up before the defaults.
	 */
	private HashMap<String, String> configurationFields = new HashMap<String, String>();
	private String appType = "android";
	/**
	 * Set when the server document declares a configuration version newer than 1.0, and makes
	 * mustUpdateApp return true.
	 */
	private boolean unrecognizedVersion = false;

	public boolean initialized = false;
	public boolean loaded = false;
	
	/** 
	 * ApplicationConfiguration sınıfını temsil eden paylaşımlı örneği döndürür.
	 * @return ApplicationConfiguration sınıfını temsil eden paylaşımlı örnek.
	 */
	public static ApplicationConfiguration getSharedConfiguration()
	{
		// Created on the first call, and every caller shares this one instance.
		if (sharedConfiguration == null)
		{
			sharedConfiguration = new ApplicationConfiguration();
		}
		
		return sharedConfiguration;
	}

	/** 
	 * Uygulama ayarlarından belirtilen alan için değeri döndürür. 
	 * @param field Değeri döndürülmek istenen alan.
	 * @return Herhangi bir değer bulunamazsa null.
	 */
	public String getValueForField(String field)
	{
		// A server value wins. The default is used only when the server map has no non-null entry.
		String value = configurationFields.get(field);
		
		if (value == null)
		{
			value = defaultConfigurationFields.get(field);
		}
		
		return value;
	}
	
	/**
	 * Uygulama ayarlarına göre uygulamanın güncellenmesinin zorunlu olup 
	 * olmadığını döndürür.
	 * @return Uygulamanın eskiyip eskimediği.
	 */
	public boolean mustUpdateApp(String currentVersion)
	{
		// The parameter currentVersion hides the field of the same name, so here it is the running
		// version.
		if (unrecognizedVersion)
		{
			return true;
		}
		else if (minimumVersion != null)
		{
			// The update is forced only when isVersionNewer(minimum, running) holds.
			return VersionParser.isVersionNewer(minimumVersion, currentVersion);
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Uygulama ayarlarına göre uygulamanın güncellenmesinin mümkün 
	 * olup olmadığını döndürür.
	 * @return Uygulamanın yeni sürümünün olup olmadığı
	 */
	public boolean canUpdateApp(String currentVersion)
	{
		// Compares the field (the offered version) against the running version passed in.
		if (this.currentVersion != null)
		{
			return VersionParser.isVersionNewer(this.currentVersion, currentVersion);
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Verilen hata kodunu hata mesajına ekleyerek döndürür.
	 * @param context Uygulamayı temsil eden Context örneği.
	 * @param errcode Eklenmek istenen hata kodu. 
	 * @param message Hata kodunun ekleneceği mesaj.
	 * @return Hata kodu eklenmiş mesaj.
	 */
	public static String appendErrorCodeToMessage(Context context, long errcode, String message)
	{
		String appVersion = ApplicationVersion.getVersion(context);
		
		if (appVersion == null)
		{
			appVersion = "?";
		}
		
		String appPlatform = IxreRelBLUApplication.getApplicationCatalogPlatformName();
		
		if (appPlatform == null)
		{
			appPlatform = "?";
		}
		
		// Version and error code are joined with no separator, e.g. platform "android", version
		// "2.1" and code 40 give "(hata kodu android-2.140)".
		return message + "\n(hata kodu " + appPlatform + "-" + appVersion + errcode + ")";
	}
	
	/**
	 * Verilen dosyayı uygulama yapılandırması olarak incelemeye başlar. 
	 * @param appType Yükleme için kullanılacak uygulama türü.
	 * @param stream Yüklenecek içerik kaynağı.
	 * @return Yükleme sonucu; başarısızlık durumunda negatif bir değer.
	 */
	public int initializeWithXmlStream(String appType, InputStream stream)
	{
		// Set before parsing because loadFromDocument selects the node named after appType.
		this.appType = appType;
		
		int result = loadFromXmlStream(stream);
		
		if (result >= 0)
		{
			// The parsed fields become the defaults and the live map is emptied, so later server
			// loads fall back to them. On a negative result the defaults are left unchanged.
			defaultConfigurationFields = configurationFields;
			configurationFields = new HashMap<String, String>();
			initialized = true;
		}
		
		return result;
	}
	
	/**
	 * Sunucudan uygulama ayarlarını incelemeye başlar.
	 * @param appType Uygulamayı işaretleyecek anahtar değer.
	 * @param version Yüklemenin ilişkilendirileceği uygulama sürümü.
	 * @param listener İşlem bittiğinde haber verilmek istenen nesne.
	 */
	public void load(String appType, String version, OTTProxyObjectListener listener)
	{
		this.appType = appType;
		
		// The configuration URL comes from the fields, so initializeWithXmlStream or an earlier
		// load must have supplied it.
		String url = getValueForField(ApplicationConfiguration.CFGFIELD_CONFIGURATION_URL);
		
		url += "?app=" + appType;
		url += "&version=" + version;
		url += "&r=" + System.currentTimeMillis(); // her istekte farklı bir değer
		
		loadFromURL(url, listener);
	}
	
	@Override
	protected int loadFromDocument(Document doc)
	{
		try
		{
			// Cleared on every load so that a later supported document lifts a forced update.
			unrecognizedVersion = false;
			
			// A missing version attribute counts as "1.0", which is accepted.
			String configurationVersion = XpathBuilder.getString(doc, "/configuration/@version", "1.0");
			
			if (VersionParser.isVersionNewer(configurationVersion, "1.0"))
			{
				unrecognizedVersion = true;
				Log.write("WARNING: Unsupported configuration version " + configurationVersion + ", ignored");
				loaded = true;
				// Reported as success with every other setting left untouched. Only the forced
				// update signals the problem.
				return 0;
			}
			
			NodeList nodeList = XpathBuilder.getNodeList(doc, "/configuration/applications/" + appType);
			
			if (nodeList.getLength() > 0)
			{
				// When several nodes match, the last one wins.
				Node appNode = nodeList.item(nodeList.getLength() - 1);
				
				// Each version attribute keeps its previous value when it is absent.
				minimumVersion = XpathBuilder.getString(appNode, "@minimum_version", minimumVersion);
				currentVersion = XpathBuilder.getString(appNode, "@current_version", currentVersion);
				minimumVersionURL = XpathBuilder.getString(appNode, "@minimum_version_url", minimumVersionURL);
				currentVersionURL = XpathBuilder.getString(appNode, "@current_version_url", currentVersionURL);
				// Replaced, not merged. Fields from an earlier server load vanish, but the
				// defaults still answer for them.
				configurationFields = new HashMap<String, String>();
				
				NodeList children = XpathBuilder.getNodeList(appNode, "*");
				
				for (int i = 0; i < children.getLength(); i++)
				{
					Node node = children.item(i);
					
					// Each element name maps to its text, and a repeated name keeps the last
					// value.
					configurationFields.put(node.getNodeName(), node.getTextContent());
				}
				
				Log.write("INFO: Configuration loaded with " + configurationFields.size() + " fields");
			}
			else
			{
				// Settings keep their previous values and the load still counts as successful.
				Log.write("WARNING: Cannot find a relevant application node, ignored");
			}
			
			loaded = true;
			return 0;
		}
		catch (Exception e)
		{
			Log.write("ERROR: An XML error has occurred (" + e + ")");
			
			// -1 on any XML error. Values set before the failure remain.
			return -1;
		}
	}
	
}
