/*
 * Holds string constants naming system files, directories and shell commands that report process,
 * CPU, memory, disk and kernel details, plus a mutable holder for one chosen name. An instance
 * starts out naming the CPU info file and keeps whatever setName gives it, with no check against
 * the constants.
 */
package com.fenvero.edgemanagement.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class QUERYNAME {
    public static final String PROCESSINFO = "/system/bin/ps";
    /**
     * Ends in a slash, so it names a directory rather than a single file.
     */
    public static final String CPUDETAIL ="/sys/devices/system/cpu/";
    public static final String CPUINFO ="/proc/cpuinfo";
    public static final String CPUID ="";
    public static final String DRIVERS = "";
    public static final String MEMORYINFO ="/proc/meminfo";
    public static final String DISKINFO ="/system/bin/df";
    /**
     * A bare command name with no directory, unlike DISKINFO, which names the binary by its full
     * path.
     */
    public static final String STORAGE_INFO = "df";
    public static final String PARTITIONSINFO ="/proc/partitions";
    public static final String LOGICAL_STORAGE_INFO = "";
    public static final String INTERFACE_DETAILS ="";
    public static final String APKINFO ="";   
    public static final String FECDEVICEINFO ="";
    public static final String FECAPPINFO ="";
    public static final String OS_VERSION = "";
    public static final String LINUX_VERSION = "/proc/version";
    public static final String UPTIME = "";
    public static final String USERS = "";
    public static final String USER_GROUP = "";
    public static final String PATCHES = "";
    public static final String PLATFORM_INFO = "";
    public static final String SYSTEM_INFO = "";
    public static final String SMBIOS_TYPE0 = "";
    public static final String SMBIOS_TYPE1 = "";
    public static final String SMBIOS_TYPE4 = "";
    public static final String SMBIOS_TYPE11 = "";
    public static final String INTERFACE_ADDRESSES = "";
    public static final String SMART_INFO = "";
    public static final String SMART_DRIVER_INFO = "";
    public static final String SMART_HEALTH_INFO = "";
    public static final String SMART_ATTRIBUTE_INFO = "";
    //CPUUSAGE
    public static final String CPUUSAGE = "cpustats";

    /**
     * SOURCE retention means the compiler discards this marker; it declares no members and binds
     * no constants to itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface QueryNames {}

    private String mName = CPUINFO;

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
