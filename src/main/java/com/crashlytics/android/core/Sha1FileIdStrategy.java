/*
 * Identifies a file by the SHA-1 digest of its contents. It streams the file through a buffer into
 * the shared hashing helper and returns that helper's string result.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

class Sha1FileIdStrategy implements BinaryImagesConverter.FileIdStrategy {
    private static String getFileSHA(String path) throws FileNotFoundException {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(path));
            String sha1 = CommonUtils.sha1(bis);
            return sha1;
        } finally {
            // Closing in finally releases the file handle whether hashing returns or throws.
            CommonUtils.closeQuietly(bis);
        }
    }

    @Override
    public String createId(File file) throws FileNotFoundException {
        return getFileSHA(file.getPath());
    }
}
