/*
 * Shows a grid of feature tiles for an edge device (remote assistance, app update, smart pairing
 * and fec_connect) and runs the actions behind them. findView, called from onCreateView, registers
 * a broadcast receiver, sizes the tiles and fills their status from EdgeManagerService update data
 * and from saved config flags; onDestroyView unregisters the receiver. Tapping the update tile
 * downloads the APK named by the service's update URL through a DownloadManager built in onCreate
 * and shows progress in a dialog. It then checks that the file has this app's package name and
 * signatures, and installs it through a root shell on a worker thread. The DownloadTaskCallBack
 * methods store the pairing flag and redraw tiles from it, or from a virtual host state code.
 */
package com.fenvero.edgemanagement.fragment;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.OkHttpDownloader;
import com.coolerfall.download.Priority;
import com.fenvero.edgemanagement.R;
import com.fenvero.edgemanagement.data.DownloadTaskCallBack;
import com.fenvero.edgemanagement.data.Virtual_State;
import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.thread.StartFrpcServer;
import com.fenvero.edgemanagement.tools.Logger;
import com.fenvero.edgemanagement.tools.Tools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * edgeManager, mCallBack and TAG are used but not declared in this class, so they come from its
 * supertypes.
 */
public class DeviceFeaturesFragment extends DeviceFragement implements DownloadTaskCallBack {

    /**
     * Broadcasts with this action make the receiver re-read the update version and redraw the
     * update tile.
     */
    public static final String ACTION_APP_UPDATE = "action_app_update";
    /**
     * Broadcasts with this action must carry a String extra "ssid" and a boolean extra
     * "isConnect", which the receiver passes to setSmartPairView.
     */
    public static final String SMART_PAIRING = "action_smart_pairing";
    /**
     * Set from getActivity() in onCreate. Used to register the receiver, build the progress
     * dialog, run package checks and resolve the FileProvider URI.
     */
    private Context mContext;

    private RelativeLayout rl_app_update;
    private RelativeLayout rl_remote_assistance;
    private RelativeLayout rl_smart_pair;
    private TextView tv_remote_assistance;
    private TextView tv_app_update;
    private TextView tv_smart_pair;
    private boolean isRemote_assistance = false;

    private RelativeLayout rl_fec_connect;
    private TextView tv_fec_connect;

    /**
     * Name of the config store read with key "isAgree"; while that flag is false, the remote
     * assistance and update tiles stay unclickable.
     */
    public final String AGREEMENT = "agreement";
    /**
     * A new dialog is made in each onStart callback, updated in onProgress and dismissed in
     * onSuccess or onFailure.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Built once per fragment in onCreate with an OkHttp-backed downloader, so downloads outlive a
     * recreated view until cancelAll runs.
     */
    private DownloadManager mDownloadManager;


    public static DeviceFeaturesFragment newInstance(){
        return new DeviceFeaturesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mDownloadManager = new DownloadManager.Builder().context(getActivity().getApplicationContext())
                .downloader(OkHttpDownloader.create(new OkHttpClient.Builder().build()))
                .build();
    }

    /**
     * Handles the two actions in the filter built in findView. It refreshes only the tile tied to
     * the action and ignores any other action.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.e("Robert","onReceive action:" + intent.getAction());
            final String action = intent.getAction();
            switch (action){
                case ACTION_APP_UPDATE:
                    setAppUpdateInfo();
                    break;
                case SMART_PAIRING:
                    Logger.e("Robert","SMART_PAIRING");
                    Bundle bundle = intent.getExtras();
                    // The ssid becomes the tile text as it is, and isConnect picks the green or
                    // red background.
                    String ssid = bundle.getString("ssid");
                    boolean isConnect = bundle.getBoolean("isConnect");
                    setSmartPairView(ssid,isConnect);
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);

        // cancelAll stops every queued or running download, so no callback touches the dialog
        // after the view is gone. The manager itself is made in onCreate, so it is released in
        // onDestroy and stays for a view made again.
        if (mDownloadManager != null){
            mDownloadManager.cancelAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDownloadManager = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_features,null);
        findView(view);
        return view;
    }

    /**
     * Registers the receiver, sets fixed sizes, margins and text sizes through Tools, fills every
     * tile's status and wires the shared click listener. Order matters for the fec_connect text:
     * getSharedPreferences writes "Disconnect" or "Connecting", then setFEC_ConnectView overwrites
     * it with "CONNECTED" or "NONE".
     */
    private void findView(View view){

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_APP_UPDATE);
        filter.addAction(SMART_PAIRING);

        // Registered on every view creation and paired with the unregister in onDestroyView. The
        // filter holds ACTION_APP_UPDATE and SMART_PAIRING.
        mContext.registerReceiver(receiver,filter);

        rl_app_update = view.findViewById(R.id.rl_app_update);
        tv_app_update = view.findViewById(R.id.tv_app_update);
        rl_remote_assistance = view.findViewById(R.id.rl_remote_assistance);
        tv_remote_assistance = view.findViewById(R.id.tv_remote_assistance);

        // Initial text mirrors the StartFrpcServer singleton's running state, the same check the
        // click handler uses to decide whether to start or stop.
        if (StartFrpcServer.getInstance().isStart()){
            tv_remote_assistance.setText("Status: Enable");
        }else{
            tv_remote_assistance.setText("Status: Disable");
        }

        rl_smart_pair = view.findViewById(R.id.rl_smart_pair);
        tv_smart_pair = view.findViewById(R.id.tv_smart_pair);

        rl_fec_connect = view.findViewById(R.id.rl_fec_connect);
        tv_fec_connect = view.findViewById(R.id.tv_fec_connect);

        Button btn_features_none5 = view.findViewById(R.id.btn_features_none5);
        Button btn_features_none6 = view.findViewById(R.id.btn_features_none6);

        Tools.setViewSize(rl_remote_assistance,270,260);
        Tools.setViewSize(tv_remote_assistance,215,35);

        Tools.setViewSize(rl_app_update,270,260);
        Tools.setViewSize(tv_app_update,215,35);

        Tools.setViewSize(rl_smart_pair,270,260);
        Tools.setViewSize(tv_smart_pair,215,35);

        Tools.setViewSize(rl_fec_connect,270,260);
        Tools.setViewSize(tv_fec_connect,215,35);

        Tools.setViewSize(btn_features_none5,270,260);
        Tools.setViewSize(btn_features_none6,270,260);

        Tools.setViewMargin(rl_app_update,50,0,50,0);
        Tools.setViewMargin(rl_fec_connect,0,15,0,0);
        Tools.setViewMargin(btn_features_none5,50,15,50,0);
        Tools.setViewMargin(btn_features_none6,0,15,0,0);

        Tools.setViewMargin(tv_remote_assistance,35,0,0,20);
        Tools.setViewMargin(tv_app_update,35,0,0,20);
        Tools.setViewMargin(tv_smart_pair,35,0,0,20);
        Tools.setViewMargin(tv_fec_connect,35,0,0,20);

        Tools.setTextSize(tv_remote_assistance,20.0F);
        Tools.setTextSize(tv_app_update,20.0F);
        Tools.setTextSize(tv_smart_pair,20.0F);
        Tools.setTextSize(tv_fec_connect,20.0F);

        // Runs before the agreement check below. It sets the update tile's clickability from the
        // same isAgree flag, so both paths agree.
        setAppUpdateInfo();
        rl_remote_assistance.setOnClickListener(mClickListener);
        rl_app_update.setOnClickListener(mClickListener);
        rl_smart_pair.setOnClickListener(mClickListener);
        rl_fec_connect.setOnClickListener(mClickListener);

        getSharedPreferences();

        setFEC_ConnectView();

        // Runs last so it can override clickability set above. The smart pair and fec_connect
        // tiles stay clickable whatever the flag says.
        boolean isAgreement = Tools.getConfig(getActivity(),AGREEMENT,"isAgree",false);
        if(!isAgreement){
            Logger.e(TAG,"isAgree = false");
            rl_remote_assistance.setClickable(false);
            rl_app_update.setClickable(false);
        }
    }

    /**
     * Compares the target versionCode held by the EdgeManagerService singleton with this package's
     * versionCode. For example, a target of 12 against an installed 11 enables the tile with
     * "<name> is Available", and a target of 10 shows "Not Update Available".
     */
    private void setAppUpdateInfo(){
        int targetVersion = EdgeManagerService.getInstance().getUpdateVersion();
        String targetName = EdgeManagerService.getInstance().getUpdateVersionName();

        PackageInfo packageInfo = null;
        int currentVersion = 0;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0);
            currentVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // An update is offered only for a strictly higher versionCode; equal versions disable the
        // tile. If the package lookup fails, currentVersion stays 0 and any positive target
        // enables it. Without the agreement the tile stays unclickable.
        if (targetVersion > currentVersion){
            rl_app_update.setEnabled(true);
            rl_app_update.setClickable(Tools.getConfig(getActivity(),AGREEMENT,"isAgree",false));
            tv_app_update.setText("" + targetName + " is Available");
        }else{
            rl_app_update.setEnabled(false);
            rl_app_update.setClickable(false);
            tv_app_update.setText("Not Update Available");
        }

    }

    /**
     * Called from the receiver with a broadcast ssid and from getSharedPreferences with a status
     * word. The text and background are set independently.
     */
    public void setSmartPairView(String ssid,boolean isConnect){
        tv_smart_pair.setText(ssid);
        if (isConnect){
            rl_smart_pair.setBackground(getResources().getDrawable(R.drawable.smartpairing_green));
        }else{
            rl_smart_pair.setBackground(getResources().getDrawable(R.drawable.smartpairing_red));
        }
    }

    /**
     * Reads isConnected from the "fec_connect" config, which is a separate flag from the
     * "smart_pairing" one that writeSharedPreferences stores.
     */
    public void setFEC_ConnectView(){
        boolean status = Tools.getConfig(getActivity(), "fec_connect", "isConnected", false);
        if (status){
            rl_fec_connect.setBackground(getResources().getDrawable(R.drawable.connect_green));
            tv_fec_connect.setText("CONNECTED");
        }else{
            rl_fec_connect.setBackground(getResources().getDrawable(R.drawable.connect_red));
            tv_fec_connect.setText("NONE");
        }
    }

    /**
     * Reads the "smart_pairing" isConnected flag and redraws the pair tile as "Connected" or
     * "Disconnect". In both branches it also makes the fec_connect tile clickable and sets its
     * text.
     */
    private void getSharedPreferences(){
        boolean status = Tools.getConfig(getActivity(), "smart_pairing", "isConnected", false);

        if (!status){
            setSmartPairView("Disconnect", status);
            rl_fec_connect.setClickable(true);
            tv_fec_connect.setText("Disconnect");
        }else {
            setSmartPairView("Connected", status);
            rl_fec_connect.setClickable(true);
            tv_fec_connect.setText("Connecting");
        }
    }

    /**
     * commit writes synchronously on the calling thread before ReceiveCode redraws from the flag.
     */
    private void writeSharedPreferences(boolean isConnect){
        SharedPreferences sp = getActivity().getSharedPreferences("smart_pairing",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isConnected",isConnect);
        editor.commit();
    }

    /**
     * Each of these wrappers makes one call on edgeManager and only prints a RemoteException, so
     * callers get no sign that the call failed.
     */
    private void startFrpcServer(){
        try {
            edgeManager.startFrpc();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    private void stopFrpcServer(){
        try {
            edgeManager.stopFrpc();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    private void startVncServer(){
        try {
            edgeManager.startVncServer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    private void stopVncServer(){
        try {
            edgeManager.stopVncServer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void setWifeEnable( boolean bool){
        WifiManager wifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService( Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(bool);
    }

    /**
     * Shared by the four tiles and dispatched on view id; any other id does nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener(){
        public void onClick(View view){
            switch (view.getId()){
            case R.id.rl_remote_assistance:
                Logger.e(TAG, "rl_remote_assistance");
                // Decides start or stop from the singleton state at click time. The status text is
                // set right after the request, without waiting for the server to report back.
                if (!StartFrpcServer.getInstance().isStart ()) {
                    Logger.e(TAG, "call start server");
                    startFrpcServer();
                    tv_remote_assistance.setText("Status: Enable");
                } else {
                    stopFrpcServer();
                    tv_remote_assistance.setText("Status: Disable");
                }
                break;
            case R.id.rl_app_update:
                Logger.e(TAG, "rl_app_update");
                appUpdate();
                break;
            case R.id.rl_smart_pair:
                // mCallBack swaps the shown fragment for the pairing screen, or for the
                // fec_connect screen below.
                mCallBack.setFragment(DeviceSmartPairingFragment.newInstance());
                break;
            case R.id.rl_fec_connect:
                mCallBack.setFragment(DeviceFECConnectFragment.newInstance());
                break;
            default:
                break;
            }
        }
    };

    /**
     * Returns with only a log line when the service has no URL. The file name is the URL's last
     * path segment in the public Downloads directory, so a URL path ending in /files/app-2.apk
     * saves to Downloads/app-2.apk.
     */
    private void appUpdate(){
        String targetUrl = EdgeManagerService.getInstance().getUpdateUrl();
        if (targetUrl == null || targetUrl.isEmpty()){
            Logger.e(TAG,"updateUrl: null");
            return;
        }
        Logger.e(TAG, "updateUrl:" +targetUrl);
        Uri uri = Uri.parse(targetUrl);
        File target = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), uri.getLastPathSegment());


        // The request is retried up to 5 times, 2 seconds apart, and reports progress once a
        // second; all callbacks go to mDownloadCallback.
        DownloadRequest request = new DownloadRequest.Builder()
                .url(targetUrl)
                .retryTime(5)
                .retryInterval(2, TimeUnit.SECONDS)
                .progressInterval(1, TimeUnit.SECONDS)
                .priority(Priority.HIGH)
                .allowedNetworkTypes(1)
                .destinationFilePath(target.getAbsolutePath())
                .downloadCallback(mDownloadCallback)
                .build();
        mDownloadManager.add(request);

    }

    /**
     * Drives the progress dialog for each download and hands a finished file to verification and
     * install.
     */
    private DownloadCallback mDownloadCallback = new DownloadCallback() {
        @Override
        public void onStart(final int downloadId, long totalBytes) {
            Logger.e(TAG, "mDownloadCallback onStart downloadId:" + downloadId + ",totalBytes:" + totalBytes);
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Downloading...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // downloadId is captured as final, so cancelling a dialog cancels the download that
            // opened it.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mDownloadManager.cancel(downloadId);
                }
            });
            mProgressDialog.show();
        }

        @Override
        public void onRetry(int downloadId) {
            Logger.e(TAG, "mDownloadCallback onRetry");
        }

        @Override
        public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
            // Converts bytes to a whole percent. For example, 512 of 2048 bytes gives 512 * 100 /
            // 2048 = 25.
            int progress = (int) (bytesWritten * 100.0f / totalBytes);
            Logger.e(TAG, "mDownloadCallback onProgress : " + progress);
            mProgressDialog.setProgress(progress);
        }

        @Override
        public void onSuccess(int downloadId, String filePath) {
            Logger.e(TAG, "mDownloadCallback onSuccess filePath : " + filePath);
            if (mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }

            // Verification runs after the dialog is gone and before install. A rejected file is
            // only logged and stays in Downloads. The install waits for the root shell, so it runs
            // off the main thread.
            if (!isSignedUpdateOfThisApp(filePath)){
                Logger.e(TAG, "downloaded package does not match this app's package name or signature");
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // install's boolean result is not used here; only its log line records the
                    // outcome.
                    install(filePath);
                }
            }).start();
        }

        @Override
        public void onFailure(int downloadId, int statusCode, String errMsg) {
            // Only logs and closes the dialog. Retries are handled inside the download manager
            // before this callback fires.
            Logger.e(TAG, "mDownloadCallback onFailure statusCode : " + statusCode + ",errMsg:" + errMsg);
            if (mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
        }
    };

    /**
     * Accepts the file only if it parses as an APK with this app's package name and its signature
     * set equals the installed app's. Comparing sets means order and duplicates don't matter. A
     * null or empty signature array, or a failed lookup, returns false.
     */
    private boolean isSignedUpdateOfThisApp(String apkPath){
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !mContext.getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0){
                return false;
            }
            PackageInfo current = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (current.signatures == null || current.signatures.length == 0){
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(current.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void ServiceConnected() {

    }

    /**
     * Code 1 stores paired as true and code 2 stores false; each then redraws from the stored
     * flag. Other codes are only logged.
     */
    @Override
    public void ReceiveCode(int code) {
        Logger.e(TAG,"ReceiveCode code : "+code);
        switch(code){
            case 1:
                //save data
                writeSharedPreferences(true);
                //read data to UI
                getSharedPreferences();
                break;
            case 2:
                writeSharedPreferences(false);
                getSharedPreferences();
                break;
        }
    }

    @Override
    public void ReceiveVH_Error(String error) {

    }

    @Override
    public void ReceiveVH_IPC(String ipc) {

    }

    @Override
    public void ReceiveVH_state(int state) {
        // state must be a valid ordinal of Virtual_State.STATE; an out-of-range value throws
        // before the switch. A state not listed below leaves the tile unchanged.
        Virtual_State.STATE temp_state = Virtual_State.STATE.values()[state];
        switch (temp_state){
            case STARTED:
                rl_fec_connect.setBackground(getResources().getDrawable(R.drawable.connect_green));
                tv_fec_connect.setText("Connected");
                break;
            case STOPPED:
            case UNKNOWN:
                rl_fec_connect.setBackground(getResources().getDrawable(R.drawable.connect_red));
                tv_fec_connect.setText("Disconnect");
                break;
        }
    }

    @Override
    public void commandProcess(String command) {
        // Treats command as a file path and opens it in the system package installer through this
        // app's FileProvider authority. The read grant lets the installer open the content URI.
        Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        Uri uri = FileProvider.getUriForFile(mContext, "com.fenvero.edgemanagement.fileProvider", new File(command));
        installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
        installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(installIntent);
    }

    @Override
    public void ReceiveResult(String result) {

    }

    /**
     * Runs pm install -r, which replaces an existing install, inside a su shell. It blocks in
     * waitFor, so callers run it off the main thread. Any exception, such as a failed su exec,
     * returns false.
     */
    public boolean install(String apkPath){
        boolean result;
        DataOutputStream dos = null;
        BufferedReader reader = null;
        try{
            //申请权限
            // quote the path so the shell treats it as a single argument
            String command = "pm install -r '" + String.valueOf(apkPath).replace("'", "'\\''") + "'\n";
            Process process = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(process.getOutputStream());
            dos.write(command.getBytes(Charset.forName("utf-8")));
            dos.flush();
            // exit ends the su shell after pm finishes, which lets waitFor return.
            dos.writeBytes("exit\n");
            dos.flush();
            process.waitFor();

            //获取返回结果
            reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            String msg = "";
            while((line = reader.readLine()) != null){
                msg += line;
            }
            Logger.d("TAG","install msg is " + msg);
            //如果执行结果中包含Failure字样就认为安装失败，否则就任务安装成功
            if (msg.contains("Failure")){
                result = false;
            }else{
                result = true;
            }
        }catch (Exception e){
            Logger.e("TAG",e.getMessage());
            result = false;
        }finally {
            try{
                if (dos != null){
                    dos.close();
                }
                if (reader != null){
                    reader.close();
                }
            }catch (IOException e){
                Logger.e("TAG",e.getMessage());
            }
        }
        return result;
    }

    /**
     * Installs through a PackageInstaller session instead of a root shell. packageName names the
     * entry written into the session, and packageRealName is the app package set on the params.
     * The caller keeps ownership of the stream, which this method never closes.
     */
    public static void installPackage(Context context, String packageName, String packageRealName, InputStream in) throws IOException {

        PackageManager pm = context.getPackageManager();
        PackageInstaller packageInstaller = pm.getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);

        params.setAppPackageName(packageRealName);
        PackageInstaller.Session session = null;
        try {
            /**安装包app包安装第一步：创建会话**/
            int sessionId = packageInstaller.createSession(params);
            //第一步，直接open一个session
            session = packageInstaller.openSession(sessionId);
            //把要安装包（例：测试安装一个Test.apk）应用数据，写入到一个输出流当中，等待第二步处理
            OutputStream out = session.openWrite(packageName,0,-1);
            try {
                byte[] buffer = new byte[1024];
                int n;
                /**安装包app包安装第一步：写入流到session**/
                while((n = in.read(buffer)) != -1){
                    out.write(buffer,0,n);
                }
                /**安装包app包安装第一步：把写入的应用数据写到session当中**/
                session.fsync(out);
            } finally {
                out.close();  //关闭
            }
            Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED);
            // Using sessionId as the request code gives each session its own PendingIntent;
            // FLAG_UPDATE_CURRENT replaces the extras of a matching one.
            PendingIntent pi = PendingIntent.getBroadcast(context,sessionId,intent,PendingIntent.FLAG_UPDATE_CURRENT);
            /**安装包app包安装第二步：提交session安装**/
            session.commit(pi.getIntentSender());
        }finally {
            if (session != null){
                session.close();
            }
        }
    }
}
