/*
 * Gathers Android device and OS facts and returns each query's result as a JSONArray of
 * JSONObjects with fixed key sets, many of them filled with empty or "Default string"
 * placeholders. Each public query method first writes the shared name field. excute reads that
 * field to pick the command line it runs through CMDExecute, and formatSize reads it to decide
 * whether its chosen unit goes into ramUnit or hddUnit, so one instance should serve one query at
 * a time. Live values come from sysfs files, shell commands such as df, ps, pm and getprop,
 * StatFs, NetworkInterface, PackageManager, Build and the helper classes CPU_Util, MEMORY_Util and
 * EEProm. Most failures are printed and swallowed, leaving an empty or partly filled array, but
 * some exceptions raised outside the try blocks reach the caller.
 */
package com.fenvero.edgemanagement.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.tools.Logger;
import com.fenvero.edgemanagement.tools.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataQueryUtil {
    /**
     * The current query key. Each public method overwrites it before doing anything else; excute
     * maps it to a command line and formatSize maps it to the unit field it updates, while queries
     * that run no mapped command set it to "".
     */
    private QUERYNAME name;
    /**
     * Set once in the constructor; getCPUTemperature switches on it to choose which thermal zone
     * type text to match.
     */
    private SOC_BRAND brand;
    /**
     * Application context taken from the service at construction, used for MEMORY_Util and for the
     * ActivityManager lookups.
     */
    private Context mContext = null;
    /**
     * Set by getDISKINFO and getPROCESSINFO to the same path they write into name.
     */
    private String shName = "";
    /**
     * Program placed before a path argument so excute can print /proc files through cat.
     */
    private String cat = "/system/bin/cat";
    /**
     * Unit suffix ("", "KB", "MB" or "GB") that formatSize last chose while name was
     * "/system/bin/df"; getDISKINFO converts it back to a byte factor through unitBytes.
     */
    private String hddUnit = "";
    /**
     * Same as hddUnit, but written when formatSize runs while name is "/proc/meminfo".
     */
    private String ramUnit = "";
    /**
     * Accepts file names made of "cpu" followed only by digits, such as "cpu0" or "cpu12", and
     * rejects "cpufreq" or "cpuidle". Plain "cpu" is also accepted because the digit loop does not
     * run for it; the loop keeps scanning after a mismatch, but the result is the same.
     */
    FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            boolean bool = true;

            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        bool = false;
                    }
                }

                return bool;
            }

            return false;
        }
    };

    /**
     * Accepts "thermal_zone" followed only by digits, such as "thermal_zone3"; the loop starts at
     * 12, the length of "thermal_zone". Plain "thermal_zone" also passes, while "thermal_zone3a"
     * or "cooling_device0" do not.
     */
    FileFilter CPU_TEMP_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            boolean bool = true;

            if (path.startsWith("thermal_zone")) {
                for (int i = 12; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        bool = false;
                    }
                }

                return bool;
            }

            return false;
        }
    };

    /**
     * The constructor only ever passes one of two values to setBrand: the first case label or
     * "android". Any other text, including an unknown label, falls to "android". A null argument
     * makes the string switch throw NullPointerException.
     */
    public DataQueryUtil(String str) {
        // getApplicationContext is called on whatever getInstance returns, so the service instance
        // must exist before construction or this throws NullPointerException.
        mContext = EdgeManagerService.getInstance().getApplicationContext();
        name = new QUERYNAME();
        brand = new SOC_BRAND();
        switch (str) {
            case "intel":
                brand.setBrand("intel");
                break;

            case "android":
                brand.setBrand("android");
                break;

            default:
                brand.setBrand("android");
                break;
        }
    }

    /**
     * Output order is load then clock for core 1, then the same pair for core 2 and so on,
     * followed by the total load and the temperature when those are available. Any exception ends
     * the loop, and the array keeps the entries already added. name becomes "cpustats", but the
     * values here come from CPU_Util rather than from excute.
     */
    public JSONArray getCPUINFO() {
        name.setName("cpustats");
        JSONArray array = new JSONArray();
        CPU_Util cpu_u = new CPU_Util();
        // getCores is read once, and the loop then requests per-core stats by zero-based index.
        int coreNum = cpu_u.getCores();

        try {
            for (int i = 0; i < coreNum; i++) {
                // Both helpers catch their own exceptions and return null instead of throwing, so
                // a failing core does not stop the loop here.
                array.put(getCPUUsage(cpu_u, i));
                array.put(getCPUClock(cpu_u, i));
            }

            // The null check and the put each call getCPUTotalUsage, so the stats are read twice
            // and the stored object comes from the second reading.
            if (getCPUTotalUsage(cpu_u) != null) {
                array.put(getCPUTotalUsage(cpu_u));
            }

            // getCPUTemperature also scans /sys/class/thermal twice here. It lets
            // NullPointerException and NumberFormatException escape, and those land in the catches
            // below after the core entries are already in the array.
            if (getCPUTemperature() != null) {
                array.put(getCPUTemperature());
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Builds the clock entry for zero-based core i, labelled with i + 1: i = 0 gives
     * "/intelcpu/0/clock/1" and "CPU Core #1". The value is the core's maximum MHz from CPU_Util
     * as Double text, such as "1800.0". The identifier prefix is the same for either brand, and
     * the method returns null on any exception.
     */
    private JSONObject getCPUClock(CPU_Util cpu_u, int i) {
        int coreNum = i + 1;

        try {
            String cc = "/intelcpu/0/clock/" + coreNum;
            JSONObject jobject = new JSONObject();
            jobject.putOpt("Identifier", cc);
            jobject.putOpt("Name", "CPU Core #" + coreNum);
            jobject.putOpt("Unit", "MHz");
            jobject.putOpt("Value", Double.toString(cpu_u.getCpuXCpuStats(i).getMaxMhz()));
            return jobject;
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Load index 0 is used for the total, while getCPUUsage numbers cores from 1, so the
     * identifiers in one array do not clash. Returns null if CPU_Util or the formatting throws.
     */
    private JSONObject getCPUTotalUsage(CPU_Util cpu_u) {
        try {
            JSONObject jobject = new JSONObject();
            jobject.putOpt("Identifier", "/intelcpu/0/load/0");
            jobject.putOpt("Name", "CPU Total");
            jobject.putOpt("Unit", "%");
            double cpuTotalUsage = cpu_u.getTotalCpuStats().getUsedMhzPercentage();
            DecimalFormat df = new DecimalFormat(
                    "##.00", DecimalFormatSymbols.getInstance(Locale.US));
            // The number is rounded to two places and parsed back into a double. For example,
            // 37.456 becomes "37.46" and then 37.46, and 0.5 becomes ".50" and then 0.5. Locale.US
            // keeps '.' as the decimal point so that parseDouble can read back the formatted text.
            jobject.putOpt("Value", Double.toString(Double.parseDouble(df.format(cpuTotalUsage))));
            return jobject;
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Per-core load for zero-based core i, identified as load/(i + 1). The value is rounded and
     * parsed back through DecimalFormat exactly as in getCPUTotalUsage. Returns null on any
     * exception.
     */
    private JSONObject getCPUUsage(CPU_Util cpu_u, int i) {
        int coreNum = i + 1;

        try {
            String cc = "/intelcpu/0/load/" + coreNum;
            JSONObject jobject = new JSONObject();
            jobject.putOpt("Identifier", cc);
            jobject.putOpt("Name", "CPU Core #" + coreNum);
            jobject.putOpt("Unit", "%");
            double cpuCoreUsage = cpu_u.getCpuXCpuStats(i).getUsedMhzPercentage();
            DecimalFormat df = new DecimalFormat(
                    "##.00", DecimalFormatSymbols.getInstance(Locale.US));
            jobject.putOpt("Value", Double.toString(Double.parseDouble(df.format(cpuCoreUsage))));
            return jobject;
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the type file of each thermal_zoneN directory and keeps the last zone whose type
     * matches the brand: "acpitz" for the non-default brand, otherwise text containing "_thermal"
     * or "-thermal". The temp file of that zone is then read and scaled. If listFiles returns
     * null, a type file is empty, or no zone matches, the resulting NullPointerException is not
     * caught here.
     */
    private JSONObject getCPUTemperature() {
        File[] files = new File("/sys/class/thermal/").listFiles(CPU_TEMP_FILTER);
        try {
            File typefile = null;

            // Later matches overwrite earlier ones, so if zones 0 and 4 both match, zone 4 is
            // read.
            for (int i = 0; i < files.length; i++) {
                FileReader fr = null;
                File dir = files[i];
                String cmd = "/type";
                fr = new FileReader(dir.getAbsolutePath() + cmd);
                BufferedReader br = new BufferedReader(fr);
                String str = br.readLine();
                // Only the first line of type is compared, by substring, so text around the
                // pattern still matches.
                br.close();

                switch (brand.getBrand()) {
                    case "intel":
                        if (str.contains("acpitz")) {
                            typefile = dir;
                        }

                        break;

                    case "android":
                    case "armeabi":
                    case "armeabi-v7a":
                        if (str.contains("_thermal") || str.contains("-thermal")) {
                            typefile = dir;
                        }

                        break;
                }
            }

            FileReader temp = new FileReader(typefile.getAbsolutePath() + "/temp");
            BufferedReader bufferedReader = new BufferedReader(temp);
            String cputemp = bufferedReader.readLine();
            bufferedReader.close();

            // values of 1000 and above are reported in millidegrees
            if (Integer.parseInt(cputemp) >= 1000) {
                // For example "45000" gives "45.0", and "45" in the other branch also gives
                // "45.0". String.format uses the default locale here, so the separator may be a
                // comma. A temp value that is not a whole number makes parseInt above throw
                // NumberFormatException, which is not caught here.
                cputemp = String.format("%.1f", Double.parseDouble(cputemp) / 1000);
            } else {
                cputemp = String.format("%.1f", Double.parseDouble(cputemp));
            }

            JSONObject jsonObject = new JSONObject();
            // The identifier and name are the same fixed strings whichever zone was read.
            jsonObject.put("Identifier", "/intelcpu/0/temperature/0");
            jsonObject.put("Name", "CPU Package");
            jsonObject.put("Unit", "C");
            jsonObject.put("Value", cputemp);
            return jsonObject;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads cpuinfo_max_freq under the directory path str and divides by 1000 into one-decimal
     * text: "1800000" gives "1800.0". Linux cpufreq reports this file in kHz, so the result is in
     * MHz. Returns null if the file is missing or unreadable; a non-numeric value throws
     * NumberFormatException to the caller.
     */
    private String getCPUMaxFreq(String str) {
        String cpuFreqCMD = str + "/cpufreq/cpuinfo_max_freq";

        try {
            FileReader fr = null;
            fr = new FileReader(cpuFreqCMD);
            BufferedReader br = new BufferedReader(fr);
            String cpuFreq = br.readLine();
            return String.format("%.1f", Integer.parseInt(cpuFreq) / 1000.0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Produces three entries in this order: load percent, used memory and available memory, all
     * taken from MEMORY_Util. Entries are added only after all three objects are built, so a
     * JSONException leaves the array empty.
     */
    public JSONArray getMEMORYINFO() {
        name.setName("/proc/meminfo");
        JSONArray array = new JSONArray();
        MEMORY_Util memory_u = new MEMORY_Util(mContext);
        double ramUseMemory = memory_u.getRAMUseMemory();
        double ramUsePresent = memory_u.getRAMUsePresent();
        // The BigDecimal is built before the try, from the exact binary value of the double; a NaN
        // or infinite ratio makes this constructor throw NumberFormatException out of the method.
        BigDecimal bg = new BigDecimal(ramUsePresent);
        double freeRamMemoroy;
        // Rounds half-up to two places: 63.456 becomes 63.46.
        double percent = bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        try {
            JSONObject memload = new JSONObject();
            memload.put("Identifier", "/ram/load/0");
            memload.put("Name", "Memory");
            memload.put("Unit", "%");
            memload.put("Value", Double.toString(percent));
            JSONObject usedmemory = new JSONObject();
            usedmemory.put("Identifier", "/ram/data/0");
            usedmemory.put("Name", "Used Memory");
            usedmemory.put("Unit", "MB");
            usedmemory.put("Value", Double.toString(ramUseMemory));
            JSONObject freememory = new JSONObject();
            freememory.put("Identifier", "/ram/data/1");
            freememory.put("Name", "Available Memory");
            freememory.put("Unit", "MB");
            freeRamMemoroy = memory_u.getFreeRAMMemoroySize();
            freememory.put("Value", Double.toString(freeRamMemoroy));
            array.put(memload);
            array.put(usedmemory);
            array.put(freememory);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Reports only the used share of the data partition as a percentage; the sizes go through
     * formatSize and are turned back into bytes with unitBytes. Setting name to "/system/bin/df"
     * first is what makes formatSize write hddUnit, which the arithmetic below depends on.
     */
    public JSONArray getDISKINFO() {
        Float usedMemory;
        Float totalMemory;
        Float usedFraction;
        Float usedPercent;
        name.setName("/system/bin/df");
        shName = "/system/bin/df";
        JSONArray array = new JSONArray();
        // formatSize returns both sizes of the data partition as bare numbers in the unit it
        // records in hddUnit, so each is scaled back to bytes by the unit read right after it
        // (operands are evaluated left to right). For example, 1.0 GB total and 256.0 MB free give
        // 0.75, then 75.0.
        usedMemory =
                Float.parseFloat(getTotalInternalMemorySize()) * unitBytes(hddUnit) - Float
                        .parseFloat(getAvailableInternalMemorySize()) * unitBytes(hddUnit);
        totalMemory = Float.parseFloat(getTotalInternalMemorySize()) * unitBytes(hddUnit);
        // A total of zero makes the fraction NaN, and the BigDecimal constructor below then throws
        // NumberFormatException; that happens before the try, so it escapes the method.
        usedFraction = usedMemory / totalMemory;
        // The product is computed in double and rounded half-up to two places: 0.7532 gives 75.32.
        // Each size was already rounded to two places in its own unit, so the percent is
        // approximate.
        BigDecimal bg = new BigDecimal(usedFraction * 100.0);
        usedPercent = bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Identifier", "/hdd/0/load/0");
            jsonObject.put("Name", "Used Space");
            jsonObject.put("Unit", "%");
            jsonObject.put("Value", Float.toString(usedPercent));
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Two entries: the output of cat /proc/version, which excute picks from the name set here, and
     * Build.VERSION.RELEASE. If excute returns null, put with a null value leaves the "Value" key
     * out of the first entry.
     */
    public JSONArray getLINUX_VSERSION() {
        name.setName("/proc/version");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();

        try {
            jsonObject.put("Name", "LINUX_VSERSION");
            jsonObject.put("Value", excute());
            array.put(jsonObject);
            jsonObject2.put("Name", "ANDROID_VSERSION");
            jsonObject2.put("Value", Build.VERSION.RELEASE);
            array.put(jsonObject2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * One object whose "build" is the integer SDK level, while the other values are strings;
     * major, minor and patch are empty.
     */
    public JSONArray getOS_Version() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("build", Build.VERSION.SDK_INT);
            jsonObject.put("codename", Build.VERSION.CODENAME);
            jsonObject.put("major", "");
            jsonObject.put("minor", "");
            jsonObject.put("name", "Android");
            jsonObject.put("patch", "");
            jsonObject.put("platform", "Android");
            jsonObject.put("platform_like", "Android");
            jsonObject.put("version", Build.VERSION.RELEASE);
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * The output of getprop UserVolumeLabel is reused for computer_name, hostname and
     * local_hostname, and hardware_serial comes from the service's getTempAndroidID. A null
     * command result leaves those three keys out.
     */
    public JSONArray getSystem_info() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            String proc_name = excute(new String[]{"getprop", "UserVolumeLabel"});
            jsonObject.put("computer_name", proc_name);
            jsonObject.put("cpu_brand", "");
            jsonObject.put("cpu_logical_cores", "");
            jsonObject.put("cpu_microcode", "");
            jsonObject.put("cpu_physical_cores", "");
            jsonObject.put("cpu_subtype", "");
            jsonObject.put("cpu_type", "");
            jsonObject.put("hardware_model", android.os.Build.PRODUCT);
            jsonObject.put("hardware_serial",
                    com.fenvero.edgemanagement.service.EdgeManagerService.getInstance()
                            .getTempAndroidID());
            jsonObject.put("hardware_vendor", "");
            jsonObject.put("hardware_version", "");
            jsonObject.put("hostname", proc_name);
            jsonObject.put("local_hostname", proc_name);
            jsonObject.put("physical_memory", "");
            jsonObject.put("uuid", "");
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * The vendor is fixed text, and the Android release fills both revision and version; every
     * other field is empty.
     */
    public JSONArray getPlatform_info() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("address", "");
            jsonObject.put("date", "");
            jsonObject.put("extra", "");
            jsonObject.put("revision", Build.VERSION.RELEASE);
            jsonObject.put("size", "");
            jsonObject.put("vendor", "Android Open Source Project");
            jsonObject.put("version", Build.VERSION.RELEASE);
            jsonObject.put("volume_size", "");
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Runs df directly through the array overload of excute, since "df" is not one of the names
     * the no-argument excute maps. Each data row becomes one object; the header row, which starts
     * with "Filesystem", is skipped.
     */
    public JSONArray getSTORAGE_INFO() {
        name.setName("df");
        JSONArray array = new JSONArray();
        String proc_name = excute(new String[]{name.getName()});
        // A null result from excute makes split throw NullPointerException; this happens before
        // the try, so it is not caught here.
        String[] info = proc_name.split("\n");

        try {
            for (String str : info) {
                // The row is split twice, once for this length check and once below, with the same
                // pattern.
                if (!str.startsWith("Filesystem") && str.split("\\s+").length > 5) {
                    String[] tmp = str.split("\\s+");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("description", "");
                    jsonObject.put("disk_index", "");
                    // This follows df's column order: field 0 is the filesystem, 1 is the size and
                    // 5 is the mount point. Rows with fewer than six fields, such as the empty
                    // output of a df that failed to run or its error text, are skipped.
                    jsonObject.put("disk_size", tmp[1]);
                    jsonObject.put("hardware_model", "");
                    jsonObject.put("id", tmp[0]);
                    jsonObject.put("manufacturer", "");
                    jsonObject.put("name", tmp[0]);
                    jsonObject.put("partitions", tmp[5]);
                    jsonObject.put("pnp_device_id", "");
                    jsonObject.put("serial", "");
                    // The type is fixed text for every row and is not read from the df output.
                    jsonObject.put("type", "ext4");
                    array.put(jsonObject);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return array;
    }

    /**
     * One object with every field empty.
     */
    public JSONArray getLOGICAL_STORAGE_INFO() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("boot_partition", "");
            jsonObject.put("device_id", "");
            jsonObject.put("file_system", "");
            jsonObject.put("free_space", "");
            jsonObject.put("size", "");
            jsonObject.put("type", "");
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * One object per address, not per interface: an interface holding an IPv4 and an IPv6 address
     * yields two objects with the same interface name. Interfaces without addresses are skipped. A
     * SocketException ends the walk, and the array keeps what was already added.
     */
    public JSONArray getINTERFACE_ADDRESSES() {
        name.setName("");
        JSONArray array = new JSONArray();

        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();

                if (!addresses.hasMoreElements()) {
                    continue;
                }

                while (addresses.hasMoreElements()) {
                    JSONObject jsonObject = new JSONObject();
                    InetAddress address = addresses.nextElement();
                    jsonObject.put("address", address.getHostAddress());
                    jsonObject.put("broadcast", "");
                    jsonObject.put("friendly_name", networkInterface.getDisplayName());
                    jsonObject.put("interface", networkInterface.getName());
                    jsonObject.put("mask", "");
                    // String concatenation stores the flag as the text "true" or "false".
                    jsonObject.put("point_to_point", networkInterface.isPointToPoint() + "");
                    jsonObject.put("type", "");
                    array.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * One object with every patch field empty.
     */
    public JSONArray getPATCHES() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("caption", "");
            jsonObject.put("csname", "");
            jsonObject.put("description", "");
            jsonObject.put("fix_comments", "");
            jsonObject.put("hotfix_id", "");
            jsonObject.put("install_date", "");
            jsonObject.put("installed_by", "");
            jsonObject.put("installed_on", "");
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Uptime is SystemClock.uptimeMillis, time since boot that excludes deep sleep. It is
     * formatted as days-hh:mm:ss and split back into parts: 90,061,000 ms gives "01-01:01:01", so
     * days, hours, minutes and seconds are each "01". %02d only sets a minimum width, so 123 days
     * stays "123".
     */
    public JSONArray getUPTIME() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        long uptime = SystemClock.uptimeMillis();
        String uptimeStr = String.format(Locale.US, "%02d-%02d:%02d:%02d", uptime / 86400000,
                uptime / 3600000 % 24, uptime / 60000 % 60, uptime / 1000 % 60);
        String days = uptimeStr.split("-")[0];
        String hours = uptimeStr.split("-")[1].split(":")[0];
        String minutes = uptimeStr.split("-")[1].split(":")[1];
        String seconds = uptimeStr.split("-")[1].split(":")[2];

        try {
            jsonObject.put("days", days);
            jsonObject.put("hours", hours);
            jsonObject.put("minutes", minutes);
            jsonObject.put("seconds", seconds);
            // total_seconds comes from a second uptimeMillis call, so it can be one second ahead
            // of the parts above.
            jsonObject.put("total_seconds", SystemClock.uptimeMillis() / 1000 + "");
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * One placeholder object with empty values; getCpuID builds the same keys.
     */
    public JSONArray getCPUID() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("feature", "");
            jsonObject.put("input_eax", "");
            jsonObject.put("output_bit", "");
            jsonObject.put("output_register", "");
            jsonObject.put("value", "");
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Parses the text of pm list users into one object per user entry; the header token starting
     * with "Users" is skipped.
     */
    public JSONArray getUSERS() {
        name.setName("");
        JSONArray array = new JSONArray();
        // A null result from excute makes the split below throw NullPointerException before the
        // try.
        String proc_name = excute(new String[]{"pm", "list", "users"});
        // Whitespace inside the braces belongs to a user name, so it does not split.
        String[] info = proc_name.split("\\s+(?![^{]*\\})");

        String gid = "";
        String username = "";
        String uid = "";

        try {
            for (String str : info) {
                if (!str.startsWith("Users")) {
                    // Only whitespace-separated tokens containing "{" are parsed. The text after
                    // "{" is split on ":" into gid, username and uid in that order, so
                    // "UserInfo{0:Owner:13}" gives "0", "Owner" and "13}", and "UserInfo{10:Work
                    // profile:30}" gives "Work profile". A token with fewer than three fields throws
                    // an exception that is not caught here.
                    if ((str.split("\\{")).length > 1) {
                        gid = (str.split("\\{"))[1].split(":")[0];
                        username = (str.split("\\{"))[1].split(":")[1];
                        uid = (str.split("\\{"))[1].split(":")[2];
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("description", "");
                        jsonObject.put("directory", "");
                        jsonObject.put("gid", gid);
                        jsonObject.put("gid_signed", "");
                        jsonObject.put("shell", "");
                        jsonObject.put("type", "");
                        jsonObject.put("uid", uid);
                        jsonObject.put("uid_signed", "");
                        jsonObject.put("username", username);
                        jsonObject.put("uuid", "");
                        array.put(jsonObject);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * One object with empty gid and uid.
     */
    public JSONArray getUSER_GROUP() {
        name.setName("");
        JSONArray array = new JSONArray();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gid", "");
            jsonObject.put("uid", "");
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Walks interfaces the same way as getINTERFACE_ADDRESSES and emits one object per address.
     * Only interface and mac are filled, and neither depends on the address, so an interface with
     * two addresses yields two equal objects. interface holds the display name here, not getName.
     */
    public JSONArray getINTERFACE_DETAILS() {
        name.setName("");
        JSONArray array = new JSONArray();

        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();

                if (!addresses.hasMoreElements()) {
                    continue;
                }

                while (addresses.hasMoreElements()) {
                    JSONObject jsonObject = new JSONObject();
                    InetAddress address = addresses.nextElement();
                    jsonObject.put("collisions", "");
                    jsonObject.put("connection_id", "");
                    jsonObject.put("connection_status", "");
                    jsonObject.put("description", "");
                    jsonObject.put("dhcp_enabled", "");
                    jsonObject.put("dhcp_lease_expires", "");
                    jsonObject.put("dhcp_lease_obtained", "");
                    jsonObject.put("dhcp_server", "");
                    jsonObject.put("dns_domain", "");
                    jsonObject.put("dns_domain_suffix_search_order", "");
                    jsonObject.put("dns_host_name", "");
                    jsonObject.put("dns_server_search_order", "");
                    jsonObject.put("enabled", "");
                    jsonObject.put("flags", "");
                    jsonObject.put("friendly_name", "");
                    jsonObject.put("ibytes", "");
                    jsonObject.put("idrops", "");
                    jsonObject.put("ierrors", "");
                    jsonObject.put("interface", networkInterface.getDisplayName());
                    jsonObject.put("ipackets", "");
                    jsonObject.put("last_change", "");

                    // getHardwareAddress returns null when the interface has no hardware address
                    // or it cannot be read, and mac is then empty.
                    if (networkInterface.getHardwareAddress() != null) {
                        jsonObject
                                .put("mac", Tools.bytesToHex(networkInterface.getHardwareAddress()));
                    } else {
                        jsonObject.put("mac", "");
                    }

                    jsonObject.put("manufacturer", "");
                    jsonObject.put("metric", "");
                    jsonObject.put("mtu", "");
                    jsonObject.put("obytes", "");
                    jsonObject.put("odrops", "");
                    jsonObject.put("oerrors", "");
                    jsonObject.put("opackets", "");
                    jsonObject.put("physical_adapter", "");
                    jsonObject.put("service", "");
                    jsonObject.put("speed", "");
                    jsonObject.put("type", "");
                    array.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Concatenates one "name MADE BY vendor" line for every sensor of any type, passes the text to
     * Logger.e and returns it. With no sensors, the text is empty.
     */
    private String getSensorInfo(SensorManager sensorManager) {
        String res = "";
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

        for (Sensor sensor : sensors) {
            res += sensor.getName() + " MADE BY " + sensor.getVendor() + "\n";
        }

        Logger.e("getSensorInfo", res);
        return res;
    }

    /**
     * Runs ps with no arguments. Its first line becomes the keys, and each later line becomes an
     * object that maps those keys to the row's whitespace-separated fields.
     */
    public JSONArray getPROCESSINFO() {
        name.setName("/system/bin/ps");
        shName = "/system/bin/ps";
        JSONArray array = new JSONArray();
        String proc_name = excute();
        // A null result from excute throws NullPointerException here, before the try.
        String[] info = proc_name.split("\n");
        String[] keys = null;

        try {
            for (int i = 0; i < info.length; i++) {
                String[] tmp = info[i].split("\\s+");
                JSONObject jsonObject = new JSONObject();

                // Empty output gives one empty line, which only becomes the key row, so the array
                // stays empty.
                if (i == 0) {
                    keys = tmp;
                } else {
                    for (int j = 0; j < tmp.length; j++) {
                        // Fields past the last header go into the last key, each overwriting the
                        // one before, so that key ends up with the row's final token: with keys
                        // USER PID NAME and row "root 1 a b", NAME is "b". A row shorter than the
                        // header leaves the trailing keys absent.
                        if (j >= keys.length) {
                            jsonObject.put(keys[keys.length - 1], tmp[j]);
                        } else {
                            jsonObject.put(keys[j], tmp[j]);
                        }
                    }

                    array.put(jsonObject);
                }
            }
        } catch (Exception e2) {
            // Any exception ends parsing and keeps the rows already added.
            e2.printStackTrace();
        }

        return array;
    }

    /**
     * The name is fixed text, while ver is the versionName of the package behind the given
     * context, so the entry describes whichever app that context belongs to.
     */
    public JSONArray getFECAPPINFO(Context context) {
        name.setName("");
        JSONArray array = new JSONArray();
        PackageManager manager = context.getApplicationContext().getPackageManager();
        PackageInfo info = null;

        try {
            // Only versionName is read from the result.
            info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Name", "FECUpdater");
            jsonObject.put("ver", info.versionName);
            array.put(jsonObject);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return array;
    }

    /**
     * One object per package returned by getInstalledPackages(0); a JSONException drops only that
     * package's entry. install_location and install_source both hold the app's data directory.
     */
    public JSONArray getAPKINFO(Context context) {
        name.setName("");
        JSONArray array = new JSONArray();
        PackageManager manager = context.getApplicationContext().getPackageManager();
        List<PackageInfo> packagelist = manager.getInstalledPackages(0);

        for (PackageInfo packageinfo : packagelist) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("identifying_number", "");
                // firstInstallTime is in epoch milliseconds and is formatted as an eight-digit
                // year, month and day string in the default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                jsonObject.put("install_date", formatter.format(packageinfo.firstInstallTime));
                jsonObject.put("install_location", packageinfo.applicationInfo.dataDir);
                jsonObject.put("install_source", packageinfo.applicationInfo.dataDir);
                jsonObject.put("language", "");
                jsonObject.put("name", packageinfo.packageName);
                jsonObject.put("publisher", "");
                jsonObject.put("uninstall_string", "API uninstall");
                jsonObject.put("version", packageinfo.versionName);
                array.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array;
    }

    /**
     * Reads /proc/partitions through cat and maps rows to its header columns in the same way as
     * getPROCESSINFO, including the overflow into the last key.
     */
    public JSONArray getPARTITIONS() {
        name.setName("/proc/partitions");
        JSONArray array = new JSONArray();
        // As in getPROCESSINFO, a null excute result throws NullPointerException at the next line,
        // outside the try.
        String proc_name = excute();
        // Each run of blank lines collapses into one line break, so the blank line between the
        // header and the data does not become an object. Splitting on "\n" then leaves a trailing
        // "\r" on lines joined this way, which the trim below removes.
        proc_name = proc_name.replaceAll("(\r?\n(\\s*\r?\n)+)", "\r\n");
        String[] info = proc_name.split("\n");
        String[] keys = null;

        try {
            for (int i = 0; i < info.length; i++) {

                String str = info[i];

                // Rows in this file are right-aligned with leading spaces, and trimming keeps the
                // first split field from being empty. Under the header "major minor  #blocks
                // name", the row "   8        0   31166976 sda" gives major "8", minor "0",
                // #blocks "31166976" and name "sda".
                if (str.contains(" ")) {
                    str = str.trim();
                }

                String[] tmp = str.split("\\s+");
                JSONObject jsonObject = new JSONObject();

                if (i == 0) {
                    keys = tmp;
                } else {
                    for (int j = 0; j < tmp.length; j++) {
                        if (j >= keys.length) {
                            jsonObject.put(keys[keys.length - 1], tmp[j]);
                        } else {
                            jsonObject.put(keys[j], tmp[j]);
                        }
                    }

                    array.put(jsonObject);
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return array;
    }

    /**
     * One fixed object naming PhysicalDrive0, with empty drive letters.
     */
    public JSONArray getFec_Smart_DriverInfo() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("DriveLetters", "");
            jsonObject.put("FirstLetter", "");
            jsonObject.put("PhysicalDrive", "PhysicalDrive0");
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Eleven identical objects with empty Item and Value.
     */
    public JSONArray getFec_Smart_Info() {
        name.setName("");
        JSONArray array = new JSONArray();

        for (int i = 0; i < 11; i++) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("Item", "");
                jsonObject.put("Value", "");
                array.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return array;
    }


    /**
     * One object with empty drive letters and health.
     */
    public JSONArray getFec_Smart_Health_Info() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("DriveLetters", "");
            jsonObject.put("Health", "");
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * One object with every attribute field empty.
     */
    public JSONArray getFec_Smart_Attribute_Info() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Flag", "");
            jsonObject.put("ID", "");
            jsonObject.put("Name", "");
            jsonObject.put("Raw", "");
            jsonObject.put("Thresh", "");
            jsonObject.put("Type", "");
            jsonObject.put("Updated", "");
            jsonObject.put("Value", "");
            jsonObject.put("WhenFail", "");
            jsonObject.put("Worst", "");
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Every field is the literal "Default string".
     */
    public JSONArray getFec_Smbios_type0_info() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ec_fw_version", "Default string");
            jsonObject.put("image_size", "Default string");
            jsonObject.put("release_date", "Default string");
            jsonObject.put("sys_bios_version", "Default string");
            jsonObject.put("vendor", "Default string");
            jsonObject.put("version", "Default string");
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Manufacturer and ProductName come from Build, UUID carries Build.DEVICE, and the remaining
     * fields are "Default string".
     */
    public JSONArray getFec_Smbios_type1_info() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Family", "Default string");
            jsonObject.put("Manufacturer", android.os.Build.MANUFACTURER);
            jsonObject.put("ProductName", android.os.Build.PRODUCT);
            jsonObject.put("SKUNumber", "Default string");

            // SerialNumber is added only below Build.VERSION_CODES.O; on newer levels the key is
            // absent rather than empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                jsonObject.put("SerialNumber", android.os.Build.SERIAL);
            }

            jsonObject.put("UUID", android.os.Build.DEVICE);
            jsonObject.put("Version", "Default string");
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Every field is the literal "Default string".
     */
    public JSONArray getFec_Smbios_type4_info() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("CurrentSpeed", "Default string");
            jsonObject.put("ExtClock", "Default string");
            jsonObject.put("Manufacturer", "Default string");
            jsonObject.put("MaxSpeed", "Default string");
            jsonObject.put("SocketDesignation", "Default string");
            jsonObject.put("Version", "Default string");
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * OEMString1 holds EEProm.getAllData with each ";" turned into ","; a FileNotFoundException
     * from EEProm leaves the array empty.
     */
    public JSONArray getFec_Smbios_type11_info() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        EEProm eep = new EEProm();

        try {
            jsonObject.put("OEMString1", eep.getAllData().replaceAll(";", ","));
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * One object with every driver field empty.
     */
    public JSONArray getFec_Drivers_info() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("class", "");
            jsonObject.put("date", "");
            jsonObject.put("description", "");
            jsonObject.put("device_id", "");
            jsonObject.put("device_name", "");
            jsonObject.put("driver_key", "");
            jsonObject.put("image", "");
            jsonObject.put("inf", "");
            jsonObject.put("manufacturer", "");
            jsonObject.put("provider", "");
            jsonObject.put("service", "");
            jsonObject.put("service_key", "");
            jsonObject.put("signed", "");
            jsonObject.put("version", "");
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Four placeholder objects in the order Net, USB, AudioEndpoint, Monitor, with every other
     * field empty. jsonObject is reassigned after each put, so each entry is a separate object.
     */
    public JSONArray getFec_Device_info() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Class", "Net");
            jsonObject.put("ClassName", "");
            jsonObject.put("DeviceID", "");
            jsonObject.put("DeviceName", "");
            jsonObject.put("DevicePath", "");
            jsonObject.put("GUID", "");
            array.put(jsonObject);
            jsonObject = new JSONObject();
            jsonObject.put("Class", "USB");
            jsonObject.put("ClassName", "");
            jsonObject.put("DeviceID", "");
            jsonObject.put("DeviceName", "");
            jsonObject.put("DevicePath", "");
            jsonObject.put("GUID", "");
            array.put(jsonObject);
            jsonObject = new JSONObject();
            jsonObject.put("Class", "AudioEndpoint");
            jsonObject.put("ClassName", "");
            jsonObject.put("DeviceID", "");
            jsonObject.put("DeviceName", "");
            jsonObject.put("DevicePath", "");
            jsonObject.put("GUID", "");
            array.put(jsonObject);
            jsonObject = new JSONObject();
            jsonObject.put("Class", "Monitor");
            jsonObject.put("ClassName", "");
            jsonObject.put("DeviceID", "");
            jsonObject.put("DeviceName", "");
            jsonObject.put("DevicePath", "");
            jsonObject.put("GUID", "");
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Builds the same single placeholder object as getCPUID.
     */
    public JSONArray getCpuID() {
        name.setName("");
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("feature", "");
            jsonObject.put("input_eax", "");
            jsonObject.put("output_bit", "");
            jsonObject.put("output_register", "");
            jsonObject.put("value", "");
            array.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Available RAM from ActivityManager in whole megabytes. Dividing by 1,048,576 truncates, so
     * 3,221,225,472 bytes gives 3072 and 1,048,575 bytes gives 0.
     */
    private long freeRamMemorySize() {

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.availMem / 1048576L;

        return availableMegs;
    }

    /**
     * Same as freeRamMemorySize, but for total RAM.
     */
    private long totalRamMemorySize() {

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long totalMegs = mi.totalMem / 1048576L;

        return totalMegs;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount or any other state gives false.
     */
    private boolean isExternalMemoryAvailable() {
        String state = Environment.getExternalStorageState();

        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Total bytes of the data partition, block count times block size, passed through formatSize
     * with the current name, which decides whether hddUnit is updated.
     */
    private String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long totalBlocks;

        // JELLY_BEAN_MR2 and above use the long getters. Older levels use the int ones, which are
        // widened to long before the multiplication, so the product does not overflow int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }

        return formatSize(totalBlocks * blockSize, name);
    }

    /**
     * Same as getTotalInternalMemorySize, but counts the blocks available to apps, which can be
     * fewer than the free blocks.
     */
    private String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }

        return formatSize(availableBlocks * blockSize, name);
    }

    /**
     * Measures available, not total, blocks of the external storage directory, formatted by
     * formatSize under the current name. Returns the text "error" when that storage is not
     * mounted.
     */
    private String getTotalExternalMemorySize() {
        if (isExternalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize;
            long availableBlocks;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }

            return formatSize(availableBlocks * blockSize, name);
        } else {
            return "error";
        }
    }

    // Scales the byte count to KB/MB/GB and records the chosen unit for the current query
    private String formatSize(long size, QUERYNAME name) {
        // For example, 5,368,709,120 bytes divide to 5,242,880 KB, then 5,120 MB, then 5.0 GB, so
        // "5.0" is returned with suffix "GB". Values under 1024 keep suffix "" and stay in bytes,
        // and GB is the largest unit, so 2 TB gives "2048.0".
        String suffix = "";
        // A float keeps about seven significant digits, so large byte counts are rounded before
        // scaling.
        float fSize = Float.parseFloat(Long.toString(size));

        if (fSize >= 1024) {
            suffix = "KB";
            fSize /= 1024;

            if (fSize >= 1024) {
                suffix = "MB";
                fSize /= 1024;
            }

            if (fSize >= 1024) {
                suffix = "GB";
                fSize /= 1024;
            }
        }

        // Only these two query names record the suffix; under any other name, such as "", neither
        // field changes. The name parameter hides the field of the same name, and callers pass the
        // field.
        switch (name.getName()) {
            case "/proc/meminfo":
                ramUnit = suffix;
                break;

            case "/system/bin/df":
                hddUnit = suffix;
                break;
        }

        BigDecimal bg = new BigDecimal(fSize);
        // Rounds half-up to two places, so 1.2345 becomes 1.23.
        fSize = bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        return Float.toString(fSize);
    }

    // Bytes in one unit that formatSize records: "" 1, "KB" 1024, "MB" 1024², "GB" 1024³
    private float unitBytes(String unit) {
        // An unknown unit makes indexOf return -1, which gives a factor of 1/1024.
        return (float) Math.pow(1024, Arrays.asList("", "KB", "MB", "GB").indexOf(unit));
    }

    /**
     * Builds the argument list from the current name and runs it through CMDExecute.run with
     * "/system/bin/" as the second argument. Paths under /proc are printed with cat, the df and ps
     * paths run with no arguments, and "cpustats" adds "-m -n 1". Any other name, including "" and
     * "df", leaves args null. Returns null when run throws.
     */
    private String excute() {
        String[] args = null;

        switch (name.getName()) {
            case "cpustats":
                args = new String[]{name.getName(), "-m", "-n", "1"};
                break;

            case "/proc/cpuinfo":
                args = new String[]{cat, name.getName()};
                break;

            case "/proc/meminfo":
                args = new String[]{cat, name.getName()};
                break;

            case "/system/bin/df":
                args = new String[]{name.getName()};
                break;

            case "/system/bin/ps":
                args = new String[]{name.getName()};
                break;

            case "/proc/version":
                args = new String[]{cat, name.getName()};
                break;

            case "/proc/partitions":
                args = new String[]{cat, name.getName()};
                break;

            default:
                break;
        }

        CMDExecute cmd = new CMDExecute();
        String result = null;

        try {
            result = cmd.run(args, "/system/bin/");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs the given argument list as it is, without consulting name, and returns null when run
     * throws.
     */
    private String excute(String[] args) {
        CMDExecute cmd = new CMDExecute();
        String result = null;

        try {
            result = cmd.run(args, "/system/bin/");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
