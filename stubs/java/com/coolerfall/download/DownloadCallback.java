/*
 * Stand-in for the download library com.coolerfall.download (not served by any registry here):
 * the callback of one download. DownloadManager calls it on the main thread.
 */
package com.coolerfall.download;

public interface DownloadCallback {
    /** The server answered; totalBytes is the length it gave, or -1 when it gave none. */
    void onStart(int downloadId, long totalBytes);

    /** A failed attempt is tried again. */
    void onRetry(int downloadId);

    void onProgress(int downloadId, long bytesWritten, long totalBytes);

    /** The whole body is in filePath. */
    void onSuccess(int downloadId, String filePath);

    /** No attempt succeeded: statusCode is the last HTTP status, or -1 when no answer came. */
    void onFailure(int downloadId, int statusCode, String errMsg);
}
