/*
 * Stand-in for the Discretix DRM engine's log settings (com.discretix.drmdlc.api), which Maven
 * Central does not serve.
 */
package com.discretix.drmdlc.api;

public class DxLogConfig {
    public enum LogLevel {
        Warning
    }

    private final LogLevel level;
    private final int maxFiles;

    public DxLogConfig(LogLevel level, int maxFiles) {
        this.level = level;
        this.maxFiles = maxFiles;
    }
}
