package com.fenvero.edgemanagement;

import android.app.Application;
import android.os.Build;

import com.fenvero.edgemanagement.tools.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class EdgeManagementApplication extends Application {

    private final String TAG = getClass().getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before LOG_LEVEL is assigned, so its own log lines are filtered by whatever level
        // Logger held before.
        hookWebView();
        Logger.LOG_LEVEL = BuildConfig.LOG_LEVEL;
    }


    /**
     * Builds the WebView provider ahead of time through hidden WebViewFactory members and stores
     * it in sProviderInstance. It does nothing if a provider already exists or on API 21 and
     * below. Any reflection failure is caught and logged, leaving WebView untouched.
     */
    public void hookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field sProviderInstanceField = factoryClass.getDeclaredField("sProviderInstance");
            sProviderInstanceField.setAccessible(true);
            Object sProviderInstance = sProviderInstanceField.get(null);
            if (sProviderInstance != null) {
                Logger.i(TAG, "sProviderInstance isn't null");
                return;
            }

            Method getProviderClassMethod = null;
            // The hidden lookup is named getProviderClass above API 22 and getFactoryClass on API
            // 22.
            if (sdkInt > Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                Logger.i(TAG, "Don't need to Hook WebView");
                return;
            }
            getProviderClassMethod.setAccessible(true);
            Class factoryProviderClass = (Class) getProviderClassMethod.invoke(factoryClass);
            Class delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            // Below API 26 the provider is built by a constructor taking a WebViewDelegate. From
            // 26 it is built by a static method whose name is read from
            // CHROMIUM_WEBVIEW_FACTORY_METHOD, falling back to "create".
            if (sdkInt < Build.VERSION_CODES.O) {//低于Android O版本
                Constructor providerConstructor = factoryProviderClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    sProviderInstance = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else {
                Field chromiumMethodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                chromiumMethodName.setAccessible(true);
                String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
                if (chromiumMethodNameStr == null) {
                    chromiumMethodNameStr = "create";
                }
                Method staticFactory = factoryProviderClass.getMethod(chromiumMethodNameStr, delegateClass);
                if (staticFactory != null) {
                    sProviderInstance = staticFactory.invoke(null, delegateConstructor.newInstance());
                }
            }
            if (sProviderInstance != null) {
                // The field is static, so Field.set ignores the object argument.
                sProviderInstanceField.set("sProviderInstance", sProviderInstance);
                Logger.i(TAG, "Hook success!");
            } else {
                Logger.i(TAG, "Hook failed!");
            }
        } catch (Throwable e) {
            Logger.w(TAG, e.getMessage());

        }

    }
}
