package com.fenvero.edgemanagement.data;

/**
 * Told when a download has finished: with the saved file's path, or with the text "md5 error" when
 * the download failed or the file did not match its MD5 (DownloadFileThread).
 */
public interface DownloadTaskCallBack {
    void commandProcess(String path);
}
