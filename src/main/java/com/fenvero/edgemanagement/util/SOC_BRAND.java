/*
 * Holds CPU ABI and platform labels as string constants and wraps one settable brand value, which
 * stays the generic android label until setBrand replaces it.
 */
package com.fenvero.edgemanagement.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SOC_BRAND {
    public static final String ANDROID = "android";
    public static final String INTEL = "intel";
    public static final String ARM = "armeabi";
    public static final String ARMV7 = "armeabi-v7a";

    @Retention(RetentionPolicy.SOURCE)
    public @interface Soc_Brands {}

    private String mBrand = ANDROID;

    public void setBrand(String brand) {
        mBrand = brand;
    }

    public String getBrand() {
        return mBrand;
    }
}
