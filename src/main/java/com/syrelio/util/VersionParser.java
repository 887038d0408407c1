/*
 * Reads numeric components of dot-separated version strings and compares two versions component by
 * component.
 */
package com.syrelio.util;

public class VersionParser
{
	
	/**
	 * Returns -1 when the index is past the last component or the component is not an integer;
	 * alert only controls the missing-component warning.
	 */
	private static int getComponentFromVersion (String version, int index, boolean alert)
	{
		int component = -1;
		String[] versions = version.split("[.]");
		if (index < versions.length)
		{
			try {
				component = Integer.parseInt(versions[index]);
			}
			catch (Exception exception)
			{
				Log.write("WARNING: Version string "+version+" has invalid component at index "+index);
			}
		}
		else if (alert)
		{
			Log.write("WARNING: Version string "+version+" does not contain component of index "+index);
		}
		return (component);
	}

	
	public static int getMajorFromVersion (String version) {
		return (VersionParser.getComponentFromVersion(version, 0, true));
	}
	
	public static int getMinorFromVersion (String version) {
		return (VersionParser.getComponentFromVersion(version, 1, true));
	}
	
	public static int getMicroFromVersion (String version) {
		return (VersionParser.getComponentFromVersion(version, 2, true));
	}
	
	
	/**
	 * Missing or invalid components count as 0, and the loop stops at the first difference or once
	 * both strings run out. "1.2.1" against "1.2" is newer because 1 beats the padded 0; "1.2"
	 * against "1.2.0" compares equal and returns false.
	 */
	public static boolean isVersionNewer (String version, String referenceVersion) {
		for (int index=0; ; index++) {
			int versionInt = VersionParser.getComponentFromVersion(version, index, false);
			int referenceVersionInt = VersionParser.getComponentFromVersion(referenceVersion, index, false);
			if ((versionInt < 0) && (referenceVersionInt < 0)) {
				return (false);
			}
			if (versionInt < 0) {
				versionInt = 0;
			}
			if (referenceVersionInt < 0) {
				referenceVersionInt = 0;
			}
			if (versionInt > referenceVersionInt) {
				return (true);
			}
			else if (versionInt != referenceVersionInt) {
				break;
			}
		}
		return (false);
	}
	
}
