/*
 * Callback that reports progress as an int, and errors.
 */
package com.lanlanix.device.listener;

public interface ProgressListener {
    void onProgress(int progress);
    void onError(Exception exp);
}
