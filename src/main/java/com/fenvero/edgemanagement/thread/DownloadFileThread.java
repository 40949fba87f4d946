/*
 * Downloads one file over HTTP into a folder and reports the result to a callback once its MD5 has
 * been checked. run only enqueues an OkHttp call, so it returns before the download ends. The
 * response is handled on an OkHttp dispatcher thread, which writes the body to folder plus file
 * name after checking that the name stays inside the folder. The callback gets the saved path on
 * success and the string "md5 error" on any failure.
 */
package com.fenvero.edgemanagement.thread;

import com.fenvero.edgemanagement.data.DownloadTaskCallBack;
import com.fenvero.edgemanagement.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadFileThread extends Thread {
    private final String TAG = this.getClass().getSimpleName();
    private String url;
    private String folder;
    private String fileName;
    private String md5;
    private DownloadTaskCallBack mcallBack;
    private boolean isDownloaded;

    public DownloadFileThread(String url, String folder, String fileName, String md5, DownloadTaskCallBack callBack) {
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
        this.md5 = md5;
        this.mcallBack = callBack;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Creates the folder if it is missing and returns it with exactly one trailing slash, so
     * "/data/dl" becomes "/data/dl/". An empty folder string makes substring(-1) throw
     * StringIndexOutOfBoundsException.
     */
    public String getFolder() {
        mkdir(folder);

        if("/".equals(this.folder.substring(this.folder.length()-1)))
            return this.folder;
        else
            return this.folder + "/";


    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. With base /data/dl,
     * the name "../etc/f" resolves to /data/etc/f, which lacks the prefix "/data/dl/", so the
     * result is false. An empty name resolves to the base itself and is also rejected.
     */
    private boolean isInsideFolder(String folder, String name) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(folder, name).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    private void mkdir(String path){
        File file = new File(path);
        if  (!file .exists())
        {
            file .mkdirs();
        }
    }

    /**
     * enqueue returns at once. The callbacks below run later on OkHttp's own threads, and a new
     * client is built for each call.
     */
    public void downloadFileAsync(String url) throws Exception {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                mcallBack.commandProcess("md5 error");
            }
            @Override
            public void onResponse(Call call, Response response) {
                // A failed status, a rejected name or a failed read or write closes the response
                // and tells the callback "md5 error", as a failed MD5 check does.
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("Failed to download file: " + response);
                    }

                    if (!isInsideFolder(getFolder(), getFileName())) {
                        throw new IOException("Invalid file name: " + getFileName());
                    }

                    // The whole body is read into memory by bytes() and written in one go,
                    // replacing any file of the same name.
                    FileOutputStream fileOutput = new FileOutputStream(getFolder() + getFileName());
                    try {
                        fileOutput.write(response.body().bytes());
                    } finally {
                        fileOutput.close();
                    }
                } catch (IOException e) {
                    // Reuses onFailure to send "md5 error". The return skips the MD5 check, and
                    // the finally block still closes the response.
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                // Runs after the response is closed, on the file just written. The callback gets
                // the full saved path when the checksum matches.
                if(Tools.checkMD5(md5,getFolder() + getFileName())){
                    mcallBack.commandProcess(getFolder() + getFileName());
                }
                else{
                    mcallBack.commandProcess("md5 error");
                }
            }
        });
    }

    @Override
    public void run() {
        super.run();
        // Any exception thrown while building or enqueuing the request is reported to the callback
        // as "md5 error".
        try {
            downloadFileAsync(getUrl());
        } catch ( Exception e ) {
            e.printStackTrace();
            mcallBack.commandProcess("md5 error");
        }
    }
}
