/*
 * Shows the app version, a device identifier, the model name, the data server and the license in a
 * grid of panels. When the view is built, version, ANDROID_ID and Build.MODEL are filled in
 * locally, and registration data is taken from the EdgeManagerService singleton if it already has
 * some. Later updates come through a broadcast with ACTION_REGISTERED_DATA carrying a serializable
 * "data" extra, and both paths go through setDataInfo. The receiver lives from findView to
 * onDestroyView, so updates are applied only while the view exists. When the service connects, the
 * identifier and model fields are overwritten with the service's temporary ID.
 */
package com.fenvero.edgemanagement.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenvero.edgemanagement.R;
import com.fenvero.edgemanagement.data.DeviceRegisteredData;
import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.tools.Logger;
import com.fenvero.edgemanagement.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DeviceStatusFragment extends DeviceFragement {

    /**
     * Kept from onCreate so that receiver registration and unregistration use the same context.
     */
    private FragmentActivity mContext;

    private TextView tv_sn, tv_model_name, tv_data_server, tv_license;
    private RelativeLayout rl_license;

    /**
     * Public so that senders can broadcast the exact action this fragment filters on.
     */
    public static final String ACTION_REGISTERED_DATA = "action_registered_data";

    public static DeviceStatusFragment newInstance(){
        return new DeviceStatusFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_status, null);

        findView(view);
        return view;
    }

    private void findView(View view){

        // Registered with RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach the
        // receiver. This runs on every view creation and is paired with the unregister in
        // onDestroyView.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REGISTERED_DATA);
        ContextCompat.registerReceiver(mContext, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        RelativeLayout rl_version;
        RelativeLayout rl_sn;
        RelativeLayout rl_model_name;
        RelativeLayout rl_data_server;
        Button btn_status_none6;
        TextView tv_version;


        rl_version = view.findViewById(R.id.rl_version);
        tv_version = view.findViewById(R.id.tv_version);

        rl_sn = view.findViewById(R.id.rl_sn);
        tv_sn = view.findViewById(R.id.tv_sn);

        rl_model_name = view.findViewById(R.id.rl_model_name);
        tv_model_name = view.findViewById(R.id.tv_model_name);

        rl_data_server = view.findViewById(R.id.rl_data_server);
        tv_data_server = view.findViewById(R.id.tv_data_server);

        rl_license = view.findViewById(R.id.rl_license);
        tv_license = view.findViewById(R.id.tv_license);

        btn_status_none6 = view.findViewById(R.id.btn_status_none6);


        Tools.setViewSize(rl_version, 270, 260);
        Tools.setViewSize(tv_version, 215, 35);


        Tools.setViewSize(rl_sn, 270, 260);
        Tools.setViewSize(tv_sn, 215, 35);

        Tools.setViewSize(rl_model_name, 270, 260);
        Tools.setViewSize(tv_model_name, 215, 35);

        Tools.setViewSize(rl_data_server, 270, 260);
        Tools.setViewSize(tv_data_server, 215, 50);

        Tools.setViewSize(rl_license, 270, 260);
        Tools.setViewSize(tv_license, 215, 50);

        Tools.setViewSize(btn_status_none6, 270, 260);


        Tools.setViewMargin(rl_sn, 50, 0, 50, 0);
        Tools.setViewMargin(rl_data_server, 0, 15, 0, 0);
        Tools.setViewMargin(rl_license, 50, 15, 50, 0);
        Tools.setViewMargin(btn_status_none6, 0, 15, 0, 0);

        Tools.setTextSize(tv_version, 20);
        Tools.setTextSize(tv_sn, 20);
        Tools.setTextSize(tv_model_name, 20);
        Tools.setTextSize(tv_data_server, 16);
        Tools.setTextSize(tv_license, 12);


        Tools.setViewMargin(tv_version, 35, 0, 0, 20);
        Tools.setViewMargin(tv_sn, 35, 0, 0, 20);
        Tools.setViewMargin(tv_model_name, 35, 0, 0, 20);
        Tools.setViewMargin(tv_data_server, 35, 0, 0, 20);
        Tools.setViewMargin(tv_license, 35, 0, 0, 20);

        try {
            // If the package lookup fails, the version field keeps its layout text.
            tv_version.setText(String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A first value for the identifier field, which ServiceConnected may later replace.
        tv_sn.setText(Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
        tv_model_name.setText(Build.MODEL);


        // The service singleton or its data can be absent at this point; the two fields then keep
        // their layout text until a broadcast arrives.
        if(EdgeManagerService.getInstance() != null ){
            if(EdgeManagerService.getInstance().getDeviceRegisteredData() != null ){
                setDataInfo(EdgeManagerService.getInstance().getDeviceRegisteredData());
            }
        }

        rl_version.setOnClickListener(mClickListener);
        rl_sn.setOnClickListener(mClickListener);
        rl_model_name.setOnClickListener(mClickListener);
        rl_data_server.setOnClickListener(mClickListener);
        rl_license.setOnClickListener(mClickListener);


    }

    /**
     * Puts the data server into its field, then sets the license text and chooses the license
     * panel background from the start and end times in the license data.
     */
    private void setDataInfo(DeviceRegisteredData data){
        tv_data_server.setText(data.getServerInfoData().getDataServer());

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Parsing with the date-only pattern reads just the leading day part of a "yyyy-MM-dd
            // HH:mm:ss" string and ignores the rest, so the license shows the key, a newline, then
            // "start-end" as two days.
            tv_license.setText(data.getLicenseData().getKey() + "\n"+ dateFormat.format(dateFormat.parse(data.getLicenseData().getStartDatetime())) + "-"
                    +  dateFormat.format(dateFormat.parse(data.getLicenseData().getEndDatetime())));

            // The second parse keeps the time of day and reads it as UTC; Calendar's
            // getTimeInMillis is epoch milliseconds whatever its zone, so both sides compare on
            // one scale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date startDate = null;
            Date endDate = null;
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            startDate = sdf.parse(data.getLicenseData().getStartDatetime());
            endDate = sdf.parse(data.getLicenseData().getEndDatetime());
            Logger.e(TAG, "calendar:" + calendar.getTimeInMillis());
            Logger.e(TAG, "License start:" + startDate.getTime());
            Logger.e(TAG, "License end:" + endDate.getTime());

            // Both ends are inclusive. Example: with start 1000 ms and end 2000 ms, a current time
            // of 1500 or 2000 picks a11a, and 2001 picks a11b.
            if(startDate.getTime() <= calendar.getTimeInMillis() && endDate.getTime() >= calendar.getTimeInMillis()){
                rl_license.setBackgroundResource(R.drawable.a11a);
            }else {
                rl_license.setBackgroundResource(R.drawable.a11b);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in findView, so each created view registers exactly once and
        // is released here.
        mContext.unregisterReceiver(receiver);
    }

    /**
     * Expects the "data" extra to be a DeviceRegisteredData and passes it to setDataInfo on the
     * main thread.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.e("Dana", "onReceive action:" + intent.getAction());
            switch (intent.getAction()){
                case ACTION_REGISTERED_DATA:
                    DeviceRegisteredData data = (DeviceRegisteredData) intent.getSerializableExtra("data");
                    setDataInfo(data);

                    break;
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rl_version:
                    break;
            }
        }
    };

    @Override
    public void ReceiveCode(int code) {
        // This screen only logs service codes and ignores the other callbacks.
        Logger.e(TAG, "ReceiveCode code : " + code);
    }

    @Override
    public void ReceiveResult(String msg) {

    }

    @Override
    public void ReceiveVH_state(int code) {

    }

    @Override
    public void ReceiveVH_IPC(String channel) {

    }

    @Override
    public void ReceiveVH_Error(String msg) {

    }

    @Override
    public void ServiceConnected() {
        // Runs after the binding completes and reads the service singleton directly. A non-empty
        // value replaces the ANDROID_ID that findView showed.
        String sn = EdgeManagerService.getInstance().getTempAndroidID();
        if(sn != null && !sn.equalsIgnoreCase("")){
            tv_sn.setText(sn);
            // The model text is the first 8 characters of sn, or all of a shorter sn. A null or
            // empty sn shows "Empty" in both fields.
            tv_model_name.setText(sn.substring(0, Math.min(8, sn.length())));
        }else {
            tv_sn.setText("Empty");
            tv_model_name.setText("Empty");
        }
    }
}
