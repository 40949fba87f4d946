package com.fenvero.edgemanagement;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.fenvero.edgemanagement.adapter.ViewPagerAdapter;
import com.fenvero.edgemanagement.aidl.IPlugInManager;
import com.fenvero.edgemanagement.aidl.IPlugInManagerCallBack;
import com.fenvero.edgemanagement.fragment.DeviceAgreementFragment;
import com.fenvero.edgemanagement.fragment.DeviceErrorFragment;
import com.fenvero.edgemanagement.fragment.DeviceFeaturesFragment;
import com.fenvero.edgemanagement.fragment.DeviceFragement;
import com.fenvero.edgemanagement.fragment.DeviceSmartPairingFragment;
import com.fenvero.edgemanagement.fragment.DeviceStatusFragment;
import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.tools.Logger;
import com.fenvero.edgemanagement.tools.RestartApp;
import com.fenvero.edgemanagement.tools.Tools;

import java.lang.ref.WeakReference;

/**
 * The agreement screen is shown until the user accepts. After that it shows the status and
 * features pages, a once-per-second IoT status light and the server-error and EEPROM broadcasts.
 */
public class MainActivity extends AppCompatActivity implements
        DeviceFragement.ChangeFragmentListener {

    private final String TAG = "MainActivity";
    private MainActivityListener mainActivityListener;
    private IPlugInManager plugInManager = null;
    private boolean mBound = false;
    private final String SERVER_ERROR_ACTION = "server_error";
    private final String EEPROM_NOT_AVAILABLE = "eeprom_error";
    /**
     * The permission request codes come back through different callbacks: write storage through
     * onRequestPermissionsResult, overlay through onActivityResult.
     */
    private static final int CHECK_IOT_STATUS = 0, CHANGE_FRAGMENT = 1;
    private static final int PERMISSIONS_WRITE_EXTERNAL = 1;
    private static final int PERMISSIONS_ALERT_WINDOW = 2;


    private ViewPagerAdapter mViewPagerAdapter;
    private Button btn_status, btn_features;
    private ImageView img_status_pass, img_status_crash, img_status_warning;
    private ImageView img_middle_left, img_middle_right;
    private MainActivity mCotext;
    private LinearLayout ll_agreement;
    /**
     * Must match the preference name and "isAgree" key read in BootReceiver.
     */
    public final String AGREEMENT = "agreement";
    private RelativeLayout rl_top;
    private LinearLayout ll_page_title, ll_status_light, ll_container, ll_middle, ll_bottom;
    private ImageView img_service_logo;


    public interface MainActivityListener {
        void receiveMsg(int msg);
    }

    private final MainActivityHandler mHandler = new MainActivityHandler(this);

    /**
     * Static with a weak reference so the delayed poll messages do not keep a destroyed activity
     * alive.
     */
    private static class MainActivityHandler extends Handler {

        private final WeakReference<MainActivity> mActivity;

        public MainActivityHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity mainActivity = mActivity.get();
            switch (msg.what) {
                case CHECK_IOT_STATUS:

                    // Dropping any queued poll before rescheduling keeps at most one pending, even
                    // if CHECK_IOT_STATUS is sent again.
                    removeMessages(CHECK_IOT_STATUS);
                    // With no service instance the lights keep their last images, but polling
                    // still continues.
                    if (EdgeManagerService.getInstance() != null) {
                        if (EdgeManagerService.getInstance().getIOTStatus()) {
                            // Connected lights pass and clears crash, disconnected does the
                            // opposite; warning always gets a03a here.
                            mainActivity.img_status_pass.setImageResource(R.drawable.a03b);
                            mainActivity.img_status_warning.setImageResource(R.drawable.a03a);
                            mainActivity.img_status_crash.setImageResource(R.drawable.a03a);
                        } else {
                            mainActivity.img_status_pass.setImageResource(R.drawable.a03a);
                            mainActivity.img_status_warning.setImageResource(R.drawable.a03a);
                            mainActivity.img_status_crash.setImageResource(R.drawable.a03d);
                        }
                    }
                    // Poll the IoT status once per second
                    sendEmptyMessageDelayed(CHECK_IOT_STATUS, 1000);
                    break;
            }
        }
    }


    /**
     * mBound gates startEdgeService and the callback unregistration in onDestroy.
     */
    private ServiceConnection PlugInManagerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            plugInManager = IPlugInManager.Stub.asInterface(service);
            mBound = true;
            try {
                // Registered under this package name; onDestroy unregisters with the same name.
                plugInManager.registerCallBack(mCallBack, getClass().getPackage().getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mBound = true;
            if (plugInManager != null) {
                try {
                    plugInManager.sendEventAsync("xxxxxxxxxxxxxxxxxx");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.e("Dana", "onReceive action:" + intent.getAction());

            // Only the two actions in the filter reach this receiver, so the action is never null
            // here.
            switch (intent.getAction()) {
                case SERVER_ERROR_ACTION:
                    setFragment(new DeviceErrorFragment());
                    break;
                case EEPROM_NOT_AVAILABLE:

                    Toast.makeText(mCotext, "EEProm is null", Toast.LENGTH_LONG).show();
                    // Closes after three seconds without holding up the main thread, on a handler
                    // of its own: the status poll removes every message 0 from mHandler.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 3000);
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 selects the status button and page 1 the features button; other positions
            // change nothing.
            switch (position) {
                case 0:
                    btn_status.setSelected(true);
                    btn_features.setSelected(false);
                    break;
                case 1:
                    btn_status.setSelected(false);
                    btn_features.setSelected(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        Logger.e(TAG, "MainActivity onCreate");


        mCotext = MainActivity.this;

        // Screen size is measured once per process and before findView, so it precedes every
        // setViewSize call.
        if (!Tools.isGetScreenSize) {
            Tools.getScreenSize(this);
        }

        checkAgreemet();

        registerPermission();

        // The first poll must follow checkAgreemet, because the handler uses the image views
        // findView assigns.
        mHandler.sendEmptyMessage(CHECK_IOT_STATUS);

        // Registered on every create; onDestroy unregisters it unconditionally, so the two must
        // stay paired.
        registerAllReceiver();
    }

    /**
     * The service is started only once the agreement flag is true; it defaults to false when
     * unset.
     */
    private void checkAgreemet() {
        boolean isAgree = Tools.getConfig(this, AGREEMENT, "isAgree", false);
        Logger.e(TAG, "isAgree = " + isAgree);
        if(!isAgree) {
            findView(false);
        } else {
            findView(true);
            startEdgeService();
        }
    }

    private void registerPermission() {
        // Both requests are only made on API 23 and above. The overlay permission comes from a
        // settings screen, storage from a runtime request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(getBaseContext())) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), PERMISSIONS_ALERT_WINDOW);
            }

            int write_external = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(write_external != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL);
            }
        }
    }

    private void findView(boolean isAgree) {
        btn_status = findViewById(R.id.btn_status);
        btn_features = findViewById(R.id.btn_features);

        img_status_pass = findViewById(R.id.img_status_pass);
        img_status_crash = findViewById(R.id.img_status_crash);
        img_status_warning = findViewById(R.id.img_status_warning);

        rl_top = findViewById(R.id.rl_top);

        ll_page_title = findViewById(R.id.ll_page_title);
        ll_status_light = findViewById(R.id.ll_status_light);
        ll_container = findViewById(R.id.ll_container);
        ll_middle = findViewById(R.id.ll_middle);

        ll_bottom = findViewById(R.id.ll_bottom);
        img_middle_left = findViewById(R.id.img_middle_left);
        img_middle_right = findViewById(R.id.img_middle_right);
        img_service_logo = findViewById(R.id.img_service_logo);
        ll_agreement = findViewById(R.id.ll_agreement);

        // Fixed sizes: top and bottom bars 1280 wide (92 and 75 high), container 1180 x 610,
        // status lights 60 x 60, arrows 22 x 42 with 15 side margins.
        Tools.setViewSize(rl_top, 1280, 92);
        Tools.setViewSize(ll_page_title, 1280, 92);
        Tools.setViewSize(btn_status, 185, 60);
        Tools.setViewSize(btn_features, 185, 60);
        Tools.setViewSize(ll_status_light, 200, 92);
        Tools.setViewSize(img_status_pass, 60, 60);
        Tools.setViewSize(img_status_crash, 60, 60);
        Tools.setViewSize(img_status_warning, 60, 60);
        Tools.setViewSize(ll_container, 1180, 610);
        Tools.setViewSize(img_middle_left, 22, 42);
        Tools.setViewSize(img_middle_right, 22, 42);
        Tools.setViewMargin(img_middle_left, 15, 0, 15, 0);
        Tools.setViewMargin(img_middle_right, 15, 0, 15,0);
        Tools.setViewSize(ll_bottom, 1280, 75);

        Tools.setViewSize(img_service_logo, 100, 45);

        btn_status.setOnClickListener(mClickListener);
        btn_features.setOnClickListener(mClickListener);

        img_middle_left.setOnClickListener(mClickListener);
        img_middle_right.setOnClickListener(mClickListener);
        img_service_logo.setOnClickListener(mClickListener);

        // setFragment calls setBtnEnable, so all buttons and arrows must already be looked up
        // above.
        if(isAgree) {
            setFragment(DeviceStatusFragment.newInstance());
        } else {
            setFragment(DeviceAgreementFragment.newInstance());
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both arrows act like the two buttons: left opens status, right opens features. The
            // logo opens the fake ID dialog.
            switch (v.getId()) {
                case R.id.btn_status:

                    setFragment(DeviceStatusFragment.newInstance());
                    break;
                case R.id.btn_features:

                    setFragment(DeviceFeaturesFragment.newInstance());
                    break;
                case R.id.img_middle_left:
                    setFragment(DeviceStatusFragment.newInstance());
                    break;
                case R.id.img_middle_right:
                    setFragment(DeviceFeaturesFragment.newInstance());
                    break;
                case R.id.img_service_logo:
                    setTempAndroidId();
                    break;
            }
        }
    };

    /**
     * Empty input is ignored. Otherwise the ID is stored under "fake_id"/"ID", the
     * "SharedPreferencesName" file is cleared and the app restarts.
     */
    private void setTempAndroidId() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.fake_id_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Fake ID")
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText edit = view.findViewById(R.id.fake_id_edit);
                        String id = edit.getText().toString();
                        if(!TextUtils.isEmpty(id)) {
                            writeSharedPreferences(id);
                            SharedPreferences settings = getSharedPreferences("SharedPreferencesName", Context.MODE_PRIVATE);
                            // commit is synchronous, so the clear is written before the restart
                            // begins.
                            settings.edit().clear().commit();

                            RestartApp.restartThroughIntentCompatMakeRestartActivityTask(MainActivity.this);
                        }
                    }
                })
                .show();
    }

    private void writeSharedPreferences(String id) {
        Tools.setConfig(this, "fake_id", "ID", id);
    }




    public void startEdgeService() {
        // Skipped once the plug-in manager is bound. The action is the IPlugInManager class name.
        if (!mBound) {
            Intent intent = new Intent(this, EdgeManagerService.class);
            intent.setAction(IPlugInManager.class.getName());
            startService(intent);
        }
    }

    private void registerAllReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SERVER_ERROR_ACTION);
        intentFilter.addAction(EEPROM_NOT_AVAILABLE);
        registerReceiver(receiver, intentFilter);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSIONS_WRITE_EXTERNAL:
                // An empty result array happens when the request is interrupted and is treated as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.e(TAG, "Permissions granted.");
                } else {
                    Logger.e(TAG, "Permissions denied.");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PERMISSIONS_ALERT_WINDOW:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(mCotext)) {
                        Logger.i(TAG, "PERMISSIONS_ALERT_WINDOW granted");
                    }
                }
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.e(TAG, "onDestroy");
        // The callback is unregistered only while bound and the interface is set.
        if (mBound) {
            if (plugInManager != null) {
                try {
                    plugInManager.unregisterCallBack(mCallBack, getClass().getPackage().getName());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        // Stops the poll chain; with no message queued it does not reschedule itself.
        mHandler.removeMessages(CHECK_IOT_STATUS);
        unregisterReceiver(receiver);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are cleared when the system bars are revealed, so they are reapplied on
        // every focus gain.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // Hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE));
    }

    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN));
    }

    @Override
    public void setFragment(Fragment fragment) {

        // Button state changes at once while the fragment commit runs later on the main thread.
        // Broadcasts and service replies can call this while the activity is stopped, after its
        // state was saved, so the commit allows that state loss.
        setBtnEnable(fragment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ll_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The agreement and error pages hide and disable navigation. Pairing shows it but disables all
     * of it. Status and features disable only their own button. Any other fragment leaves the
     * state unchanged.
     */
    private void setBtnEnable(Fragment fragment) {
        if(fragment instanceof DeviceSmartPairingFragment) {
            btn_status.setVisibility(View.VISIBLE);
            btn_features.setVisibility(View.VISIBLE);
            img_middle_left.setVisibility(View.VISIBLE);
            img_middle_right.setVisibility(View.VISIBLE);
            btn_status.setSelected(false);
            btn_features.setSelected(false);
            btn_status.setClickable(false);
            btn_features.setClickable(false);
            img_middle_left.setClickable(false);
            img_middle_right.setClickable(false);
        } else if(fragment instanceof DeviceStatusFragment) {
            btn_status.setVisibility(View.VISIBLE);
            btn_features.setVisibility(View.VISIBLE);
            img_middle_left.setVisibility(View.VISIBLE);
            img_middle_right.setVisibility(View.VISIBLE);
            btn_status.setSelected(true);
            btn_features.setSelected(false);
            btn_status.setClickable(false);
            btn_features.setClickable(true);
            img_middle_left.setClickable(true);
            img_middle_right.setClickable(true);
        } else if(fragment instanceof DeviceFeaturesFragment) {
            btn_status.setVisibility(View.VISIBLE);
            btn_features.setVisibility(View.VISIBLE);
            img_middle_left.setVisibility(View.VISIBLE);
            img_middle_right.setVisibility(View.VISIBLE);
            btn_status.setSelected(false);
            btn_features.setSelected(true);
            btn_status.setClickable(true);
            btn_features.setClickable(false);
            img_middle_left.setClickable(true);
            img_middle_right.setClickable(true);
        } else if(fragment instanceof DeviceErrorFragment) {
            btn_status.setSelected(false);
            btn_features.setSelected(false);
            btn_status.setClickable(false);
            btn_features.setClickable(false);
            img_middle_left.setClickable(false);
            img_middle_right.setClickable(false);
            btn_status.setVisibility(View.INVISIBLE);
            btn_features.setVisibility(View.INVISIBLE);
            img_middle_left.setVisibility(View.INVISIBLE);
            img_middle_right.setVisibility(View.INVISIBLE);
        } else if(fragment instanceof DeviceAgreementFragment) {
            btn_status.setSelected(false);
            btn_features.setSelected(false);
            btn_status.setClickable(false);
            btn_features.setClickable(false);
            img_middle_left.setClickable(false);
            img_middle_right.setClickable(false);
            btn_status.setVisibility(View.INVISIBLE);
            btn_features.setVisibility(View.INVISIBLE);
            img_middle_left.setVisibility(View.INVISIBLE);
            img_middle_right.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void registerCallBack(MainActivityListener mainActivityListener) {
        this.mainActivityListener = mainActivityListener;
    }

    @Override
    public void unRegisterCallBack(MainActivityListener mainActivityListener) {
        // Clears the listener whatever argument is passed.
        this.mainActivityListener = null;
    }

    /**
     * Binder calls from another process arrive on a binder thread, so these methods must not touch
     * views.
     */
    private IPlugInManagerCallBack mCallBack = new IPlugInManagerCallBack.Stub() {

        @Override
        public void responseStatus(int status) throws RemoteException {
            Logger.e("IPlugInManagerCallBack", "Service status = " + status);
        }

        @Override
        public void response(String result) throws RemoteException {
            Logger.e("IPlugInManagerCallBack", "Service response result = " + result);
        }

        @Override
        public void startHeartBeat(long timeout) throws RemoteException {

        }

        @Override
        public void stopSelf() throws RemoteException {
            Logger.e("IPlugInManagerCallBack", "stopSelf");
        }
    };

    public void setVpVisibility(boolean visibility) {
        // True hides the container and false shows it.
        if(visibility) {
            ll_container.setVisibility(View.GONE);
        } else {
            ll_container.setVisibility(View.VISIBLE);
        }
    }
}
