/*
 * Shows one error line built from the last server error kept in the stored config, prefixed with
 * the device serial number. The text is built once, when the view is created, so a later change to
 * the stored error is not shown until the view is rebuilt. A JSON error contributes its "message"
 * field; any other stored text is shown as it is. The service callbacks are empty.
 */
package com.fenvero.edgemanagement.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvero.edgemanagement.R;
import com.fenvero.edgemanagement.tools.Tools;
import com.fenvero.edgemanagement.util.EEProm;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceErrorFragment extends DeviceFragement{
    private LinearLayout ll_front;
    private TextView error_textView;
    public DeviceErrorFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * This screen ignores every service callback.
     */
    @Override
    public void ReceiveResult(String result) {

    }

    @Override
    public void ReceiveVH_IPC(String result) {

    }

    @Override
    public void ReceiveCode(int code) {

    }

    @Override
    public void ReceiveVH_state(int state) {

    }

    @Override
    public void ReceiveVH_Error(String error) {

    }

    @Override
    public void ServiceConnected() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error, null);
        findView(view);
        return view;
    }

    private void findView(View view) {
        ll_front = view.findViewById(R.id.ll_front);
        // Same 1180 by 610 frame as the other device screens.
        Tools.setViewSize(ll_front, 1180, 610);

        error_textView = view.findViewById(R.id.error_textView);
        Tools.setTextSize(error_textView, 20);
        // Filled once here; nothing later updates the text.
        error_textView.setText(getErrorMessage());
    }

    private String getErrorMessage() {
        // An empty string is the default when no error has been stored.
        String jsonError = Tools.getConfig(getActivity(), "ServerError", "");
        String error = getJSONMessage(jsonError);

        // getSerialNumber is called twice, so two EEProm reads happen on this path. If it returns
        // null the text reads "Device : null <error>".
        if (getSerialNumber() != null)
            return "Device : " + getSerialNumber() + " " + error;
        else
            return "Device : " + null + " " + error;
    }

    /**
     * Example: {"message":"Timeout"} gives "Timeout". Plain text "oops" fails to parse and is
     * returned as it is. {"code":1} parses, but optString returns "" for the missing key, so the
     * whole JSON text is returned.
     */
    private String getJSONMessage(String jsonError) {
        // Use the "message" field when the stored error is JSON, otherwise the raw text
        try {
            JSONObject jsonObject = new JSONObject(jsonError);
            String error = jsonObject.optString("message", "");
            if (error != null && !error.equalsIgnoreCase(""))
                return error;
        } catch (JSONException e) {
        }
        // Reached on a parse failure and on JSON without a non-empty message.
        return jsonError;
    }

    private String getSerialNumber() {
        // A new EEProm is created for every lookup.
        EEProm eeProm = new EEProm();
        return eeProm.getSN();
    }
}
