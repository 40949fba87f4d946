/*
 * Downloads one URL into a given folder and file name on a background thread, then checks the file
 * against an expected MD5. Only when the hash matches does it pass the full path to the
 * DownloadTaskCallBack. The task returns the path on success, or "md5 error" or "Something went
 * wrong" on failure. onPostExecute and onProgressUpdate ignore that result, so the callback is the
 * only way success is reported.
 */
package com.fenvero.edgemanagement.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.fenvero.edgemanagement.data.DownloadTaskCallBack;
import com.fenvero.edgemanagement.tools.Logger;
import com.fenvero.edgemanagement.tools.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFile extends AsyncTask<String, Integer, String> {

    private final String TAG = "DownloadFile";

    private ProgressDialog progressDialog;

    private String fileName;
    private String folder;
    private boolean isDownloaded;

    private Context mContext;

    private String md5;

    private DownloadTaskCallBack mcallBack;

    /**
     * The URL is not given here; it comes from the first argument to execute, and only file_url[0]
     * is used.
     */
    public DownloadFile(String path, String fileName, String md5, DownloadTaskCallBack callback){
        this.folder = path;
        this.fileName = fileName;
        this.md5 = md5;
        mcallBack = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Both paths are made canonical, so ".." segments and symlinks are resolved first. A separator
     * is appended to the base so a plain prefix match cannot accept a neighbour: for base
     * "/data/dl", "/data/dlx/a" fails, "a/../b" passes and "../b" fails.
     */
    private static boolean isInsideFolder(String base, String name) throws IOException {
        String basePath = new File(base).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        String targetPath = new File(base, name).getCanonicalPath();
        return targetPath.startsWith(basePath);
    }

    @Override
    protected String doInBackground(String... file_url) {
        try {
            // A null name, or one that resolves outside the folder, returns the generic failure
            // before any network access.
            if (fileName == null || !isInsideFolder(folder, fileName)) {
                Logger.e("doInBackground", "invalid fileName = " + fileName);
                return ("Something went wrong");
            }
            URL url = new URL(file_url[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            // getting file length
            int lengthOfFile = connection.getContentLength();

            // Bytes are read through openStream, while the length used for progress comes from the
            // connection opened above.
            InputStream input = new BufferedInputStream(url.openStream(), 8192);

            File outfile = new File(folder);
            Logger.e("doInBackground", "folder = " + folder);
            Logger.e("doInBackground", "fileName = " + fileName);
            if (!outfile.exists()) {
                outfile.mkdirs();
            }

            // Adds a trailing slash so that folder + fileName forms a path, for example
            // "/sdcard/dl" + "a.apk" gives "/sdcard/dl/a.apk". Because folder is a field, the
            // slash stays for the later path uses.
            if(!folder.substring(folder.length() - 1).equals("/")){
                folder = folder + "/";
            }
            OutputStream output = new FileOutputStream(folder + fileName);

            byte data[] = new byte[1024];
            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                total += count;
                // Progress is bytes so far times 100 over the length, so 512 of 2048 gives 25.
                publishProgress((int) ((total * 100) / lengthOfFile));
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            // The hash is checked only after the output is closed, and the callback runs on the
            // background thread before the path is returned.
            if(Tools.checkMD5(md5, folder + fileName)){
                mcallBack.commandProcess(folder + fileName);
                return (folder + fileName);
            }else{
                return ("md5 error");
            }

        } catch (Exception e) {
            Logger.e("Error: ", e.getMessage());
            return ("Something went wrong");
        }

    }

    @Override
    protected void onPostExecute(String message) {
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

}
