/*
 * Stand-in for the legacy Crashlytics core class BinaryImagesConverter (not served by Maven
 * Central); only the nested strategy interface that Sha1FileIdStrategy implements.
 */
package com.crashlytics.android.core;

import java.io.File;
import java.io.FileNotFoundException;

class BinaryImagesConverter {
    interface FileIdStrategy {
        String createId(File file) throws FileNotFoundException;
    }
}
