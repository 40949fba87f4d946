/*
 * Shows a bundled agreement page in a web view with three buttons and moves on according to the
 * user's choice. Disagree closes the hosting activity. Agree records acceptance in the stored
 * config, starts the background edge service and replaces this screen with the device status
 * screen through the inherited mCallBack. Skip goes to the same status screen without recording
 * anything or starting the service. The service callbacks inherited from DeviceFragement are left
 * empty here.
 */
package com.fenvero.edgemanagement.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvero.edgemanagement.R;
import com.fenvero.edgemanagement.aidl.IPlugInManager;
import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.tools.Tools;

public class DeviceAgreementFragment extends DeviceFragement{

    private WebView agreement_webView;
    private LinearLayout ll_agreement;
    private LinearLayout ll_btn;
    private Button disagree_btn;
    private Button agree_btn;
    private Button skip_btn;
    /**
     * Config group name that the agree button writes its "isAgree" flag into.
     */
    public final String AGREEMENT = "agreement";

    public static DeviceAgreementFragment newInstance() {
        return new DeviceAgreementFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the fixed sizes set in findView decide the layout rather
        // than the container.
        View view = inflater.inflate(R.layout.fragment_agree, null);
        findView(view);
        return view;
    }

    private void findView(View view) {
        ll_agreement = view.findViewById(R.id.ll_agreement);
        ll_btn = view.findViewById(R.id.ll_btn);
        agreement_webView = view.findViewById(R.id.agreement_webView);
        disagree_btn = view.findViewById(R.id.disagree_btn);
        agree_btn = view.findViewById(R.id.agree_btn);
        skip_btn = view.findViewById(R.id.skip_btn);

        // The button row height (100) plus the web view height (510) adds up to the 610 height of
        // the outer container.
        Tools.setViewSize(ll_agreement, 1180, 610);
        Tools.setViewSize(ll_btn, 1180, 100);
        Tools.setViewSize(agreement_webView, 1180, 510);

        disagree_btn.setOnClickListener(mClickListener);
        agree_btn.setOnClickListener(mClickListener);
        skip_btn.setOnClickListener(mClickListener);

        agreement_webView.loadUrl("file:///android_asset/agreement.html");
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.disagree_btn:
                    // Ends the whole activity, not just this fragment.
                    getActivity().finish();
                    break;
                case R.id.agree_btn:
                    // The acceptance flag is written before the service starts and before the
                    // screen changes.
                    Tools.setConfig(getActivity(), AGREEMENT, "isAgree", true);
                    startEdgeService();
                    mCallBack.setFragment(DeviceStatusFragment.newInstance());
                    break;
                case R.id.skip_btn:
                    // Unlike agree, this neither stores the flag nor starts the service.
                    mCallBack.setFragment(DeviceStatusFragment.newInstance());
                    break;
            }
        }
    };

    private void startEdgeService() {
        // Explicit intent for EdgeManagerService whose action is the IPlugInManager interface
        // name, so the service can tell which binding is meant.
        Intent serviceIntentWithClassName = new Intent(getActivity(), EdgeManagerService.class);
        serviceIntentWithClassName.setAction(IPlugInManager.class.getName());
        getActivity().startService(serviceIntentWithClassName);
    }

    /**
     * Nothing on this screen reacts to service replies, so every callback from here on is empty.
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
}
