/*
 * Screen for entering a Wi-Fi SSID and password and an auto-pair choice. When the view is built,
 * the last saved values are loaded from the "smart_pairing" preferences, and the same preferences
 * decide the green or red background and whether the middle row is shown. Confirm passes the
 * entered values to the service through setWifiConfig, and the service answers later through
 * ReceiveCode: code 1 returns to DeviceFeaturesFragment and code 2 shows a toast. Cancel returns
 * to DeviceFeaturesFragment at once through the host's setFragment.
 */
package com.fenvero.edgemanagement.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.fenvero.edgemanagement.R;
import com.fenvero.edgemanagement.tools.Logger;
import com.fenvero.edgemanagement.tools.Tools;

public class DeviceSmartPairingFragment extends DeviceFragement {

    private Context mcontext;
    private LinearLayout linearLayout, ll_top, ll_mid, ll_bot;
    private EditText sn_edit, pw_edit, new_pw_edit, confirm_pw_edit;
    private Button confirm_btn, cancel_btn;
    private boolean isConnect = false;
    private CheckBox auto_pair_checkbox;
    private Switch channel_switch;

    private final String testSSID = "CB18055080";
    private final String testPW = "<wifi-password>";


    public static DeviceSmartPairingFragment newInstance(){
        return new DeviceSmartPairingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs after onAttach, so getActivity is non-null here and the stored context can
        // later send broadcasts.
        mcontext = getActivity();
        // The binding started in onAttach completes asynchronously, so at this point edgeManager
        // is normally still null and the message is logged.
        if(edgeManager == null){
            Logger.e(TAG, "edgeManager == null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root element's layout parameters are not resolved
        // against container.
        View view = inflater.inflate(R.layout.fragment_smart_pairing, null);

        findView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Confirm uses edgeManager directly, so it relies on the service connection having already
     * arrived.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Confirm sends the SSID and password fields and the auto-pair flag from the UI.
            switch (view.getId()){
                case R.id.confirm_btn:
                        try {
                            // Nothing is returned; the service's verdict arrives later as a code
                            // in ReceiveCode.
                            edgeManager.setWifiConfig(sn_edit.getText().toString(), pw_edit.getText().toString(), auto_pair_checkbox.isChecked());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    break;
                case R.id.cancel_btn:
                    // Replaces this screen through the host activity without contacting the
                    // service.
                    mCallBack.setFragment(DeviceFeaturesFragment.newInstance());
                    break;

            }
        }
    };

    /**
     * Looks up every view first, then applies the Tools sizes, margins and text sizes, then
     * attaches the click listener, and restores preferences last, because the restore writes into
     * the views found here.
     */
    private void findView(View view){
        linearLayout = view.findViewById(R.id.ll_smart_pairing);
        ll_top = view.findViewById(R.id.ll_top);
        ll_mid = view.findViewById(R.id.ll_mid);
        ll_bot = view.findViewById(R.id.ll_bot);
        sn_edit = view.findViewById(R.id.sn_edit);
        pw_edit = view.findViewById(R.id.pw_edit);
        new_pw_edit = view.findViewById(R.id.new_pw_edit);
        confirm_pw_edit = view.findViewById(R.id.confirm_pw_edit);
        auto_pair_checkbox = view.findViewById(R.id.auto_pair_checkbox);
        channel_switch = view.findViewById(R.id.channel_switch);
        confirm_btn = view.findViewById(R.id.confirm_btn);
        cancel_btn = view.findViewById(R.id.cancel_btn);



        // The numbers are handed to Tools as they stand, and how they become on-screen units is
        // decided there.
        Tools.setViewSize(linearLayout, 1180,  610);
        Tools.setViewSize(auto_pair_checkbox, 65,  53);
        Tools.setViewMargin(ll_top, 340, 195, 0, 0);
        Tools.setViewMargin(sn_edit, 15, 0, 0, 0);
        Tools.setViewMargin(pw_edit, 15, 5, 0, 0);
        Tools.setViewMargin(auto_pair_checkbox, 0, 5, 0, 0);
        Tools.setViewMargin(channel_switch, 150, 10, 0, 0);
        Tools.setViewMargin(ll_mid, 340, 10, 0, 0);
        Tools.setViewMargin(new_pw_edit, 15, 0, 0, 0);
        Tools.setViewMargin(confirm_pw_edit, 15, 0, 0, 0);
        Tools.setViewMargin(ll_bot, 0, 50, 0, 0);
        Tools.setViewMargin(cancel_btn, 150, 0, 0, 0);

        Tools.setTextSize(sn_edit, 20);
        Tools.setTextSize(pw_edit, 20);
        Tools.setTextSize(new_pw_edit, 20);
        Tools.setTextSize(confirm_pw_edit, 20);


        // Both buttons share one listener, which tells them apart by view id.
        confirm_btn.setOnClickListener(mClickListener);
        cancel_btn.setOnClickListener(mClickListener);


        getSharedPreferences();
    }

    private void sendConnected(String ssid, boolean isConnect){
        Intent intent = new Intent("action_smart_pairing");
        Bundle bundle = new Bundle();
        bundle.putString("ssid", ssid);
        bundle.putBoolean("isConnect", isConnect);
        intent.putExtras(bundle);
        mcontext.sendBroadcast(intent);
    }

    private void writeSharedPreferences(String ssid, boolean isConnect, String pw, boolean autopair){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("smart_pairing", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ssid", ssid);
        editor.putBoolean("isConnect", isConnect);
        editor.putString("password", pw);
        editor.putBoolean("autopair", autopair);
        editor.commit();
    }

    /**
     * Reads four keys from the private "smart_pairing" file. A missing ssid or password leaves
     * that field with its layout text, and missing flags default to false, giving an unchecked
     * box, the red background and a hidden middle row.
     */
    private void getSharedPreferences(){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("smart_pairing", Context.MODE_PRIVATE);
        String ssid = sharedPreferences.getString("ssid", null);
        boolean isConnect =sharedPreferences.getBoolean("isConnect", false);
        String password = sharedPreferences.getString("password", null);
        boolean autopair = sharedPreferences.getBoolean("autopair", false);

        if(ssid != null){
            sn_edit.setText(ssid);
        }
        if(password != null){
            pw_edit.setText(password);
        }
        auto_pair_checkbox.setChecked(autopair);

        // Example: a stored isConnect of true gives the green background and shows ll_mid; false
        // or absent gives red.
        if(isConnect){
            linearLayout.setBackgroundResource(R.drawable.entersmartpairing_green);
            ll_mid.setVisibility(View.VISIBLE);
        }else{
            linearLayout.setBackgroundResource(R.drawable.entersmartpairing_red);
            // INVISIBLE hides ll_mid but keeps its space in the layout, so the bottom row does not
            // move up.
            ll_mid.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only codes 1 and 2 cause an action; every other code is just logged. For example, code 1
     * swaps in a new DeviceFeaturesFragment.
     */
    @Override
    public void ReceiveCode(int code) {
        Logger.e(TAG, "ReceiveCode code : " + code);

        switch (code){
            case 1:
                mCallBack.setFragment(DeviceFeaturesFragment.newInstance());
                break;
                case 2://请先连接WIFI
                    Toast.makeText(getActivity(), "wifi is not connect", Toast.LENGTH_LONG).show();
                    break;
        }
    }

    /**
     * This screen ignores the remaining service callbacks and the connection event.
     */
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

    }

}
