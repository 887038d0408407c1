/*
 * Stand-in for the Discretix DRM engine interface (com.discretix.drmdlc.api), which Maven Central
 * does not serve. The app calls every method inside catch (Exception).
 */
package com.discretix.drmdlc.api;

public interface IDxDrmDlc {
    String getDrmVersion();

    DebugInterface getDebugInterface();

    boolean personalizationVerify();

    void performPersonalization(String version, String serverUrl, String sessionId) throws Exception;

    boolean verifyRights(String contentPath) throws Exception;

    void acquireRights(String contentPath, String customData, Object extra) throws Exception;

    interface DebugInterface {
        void setClientSideTestPersonalization(boolean enabled);
    }
}
