/*
 * Collects per-CPU load and frequency statistics by running the cpustats tool once at
 * construction, and separately reads a CPU temperature from the Linux thermal sysfs zones. The
 * constructor picks a working directory, runs excute through CMDExecute and hands the
 * newline-split output to setCPU_params. That method parses each comma-separated line into a
 * CpuStats keyed by its first field, stores it in mCpuStats and then sets cores. The getters only
 * read that snapshot, so fresh figures need a new instance. CpuStats derives percentages, usage
 * and frequency averages lazily from its two public maps and caches them.
 */
package com.fenvero.edgemanagement.util;

import com.fenvero.edgemanagement.tools.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CPU_Util {
    private int cores = 0;

    /**
     * Keyed by the first comma field of each cpustats line, such as "Total" or "cpu0".
     */
    private Map<String, CpuStats> mCpuStats;
    /**
     * Scratch holder overwritten by setCPU_params and trace; the kept values live in mCpuStats.
     */
    private CpuStats cpuStats;

    /**
     * First directory from array that holds a cpustats file, used as the process working
     * directory; it stays null when none has it, and the process then runs in the inherited
     * directory.
     */
    private String workdir;
    private String[] array = new String[] { "/system/bin/", "/system/xbin/", "/system/vendor/bin/"};
    /**
     * Accepts names of "thermal_zone" plus digits only: thermal_zone2 passes, thermal_zone2a does
     * not, and a bare "thermal_zone" also passes because the digit loop never runs.
     */
    FileFilter CPU_TEMP_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            //Check if filename is "thermal_zone" followed
            //only by digits
            String path = pathname.getName();
            if (path.startsWith("thermal_zone")) {
                //示例：thermal_zone2
                for (int i = "thermal_zone".length();
                     i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };
    //根据CPU类型获取温度值
    public double getCPUTemperature(String cpu) {
        File   CPU_Temp_Dir   = new File("/sys/class/thermal/");
        File[] thermal_files  = CPU_Temp_Dir.listFiles(CPU_TEMP_FILTER);
        try {
            File listFile = null;

            // Every zone's type line is tested; when several zones match, the last one in listing
            // order wins because listFile is overwritten.
            for (File file: thermal_files) {
                FileReader reader = new FileReader(file.getAbsolutePath() + "/type");
                String temperatrueType = new BufferedReader(reader).readLine();
                reader.close();
                // Unknown cpu names send every zone to the default branch, and the method
                // returns -1.
                //"acpitz" 平均值, x86平台中可能存在两个或者两个以上的核心
                //care 'android', 'armeabi', 'armeabi-v7a' cpu types only!
                switch (cpu)
                {
                    case "intel":
                        if (temperatrueType.contains("acpitz"))
                            listFile = file;
                        break;
                    case "android":
                    case "armeabi":
                    case "armeabi-v7a":
                        if (temperatrueType.contains("_thermal") || temperatrueType.contains("-thermal"))
                            listFile = file;
                        break;
                    default:
                        Logger.e("getCPUTemperature", "default");
                        break;
                }

            }
            if (listFile == null) {
                return -1;
            }
            FileReader reader = new FileReader(listFile.getAbsolutePath() + "/temp");
            String cpu_temp = new BufferedReader(reader).readLine();
            reader.close();
            // Readings of 1000 or more are taken as millidegrees: 45678 becomes 45.7 after
            // one-decimal rounding, while a smaller reading such as 45 stays 45.0.
            return Double.parseDouble(
                    Integer.parseInt(cpu_temp) >= 1000 ?
                    String.format(Locale.US, "%.1f", Integer.parseInt(cpu_temp) / 1000.0d) :
                    String.format(Locale.US, "%.1f", (double) Integer.parseInt(cpu_temp)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when opening or reading a sysfs file throws an IOException.
        return -1 ;//Fail-safe value
    }
    /**
     * "\n" split cpu info
     */
    public CPU_Util() {
        //初始化getCPUWorkDirectory
        for (int i = 0; i < array.length; i ++) {
            String path = array[i] + "cpustats";
            if (new File(path).exists()) {
                workdir = array[i];
                break;
            }
        }
        mCpuStats = new HashMap<String, CpuStats> ();
        // The tool runs synchronously and all its output is parsed before the constructor returns,
        // so construction blocks for the command's duration.
        setCPU_params(excute().split("\n"));
    }


    public int getCores() {
        return cores;
    }

    /**
     * cpu all core utility
     * @return CPU all core utility
     */
    public CpuStats getTotalCpuStats() {
        // Null when the output had no line whose first field is exactly "Total".
        return mCpuStats.get("Total");
    }

    /**
     * cpuX utility
     * @param cpuX NO.X
     * @return cpuX utility
     */

    public CpuStats getCpuXCpuStats(int cpuX) {
        // The key is "cpu" plus the index, so getCpuXCpuStats(0) looks up "cpu0"; null if that
        // line was absent.
        return mCpuStats.get("cpu" + cpuX);
    }
    public void setCores() {
        // Subtracts one for the aggregate entry: keys Total and cpu0 to cpu3 give 4, and an empty
        // map gives -1.
        cores = mCpuStats.keySet().size() - 1;
    }

    /**
     * 跟踪所有核心的数值
     */

    private void trace() {
        //getCPU_usage
        cpuStats = mCpuStats.get("Total");
        // Dumps every metric of every entry through Logger.e, so nothing appears unless
        // Logger.LOG_LEVEL is above ERROR; frequency figures print as null for entries without
        // frequency pairs.
        for (String key : mCpuStats.keySet()) {
            Logger.e("getCPU_usage", "key = " + key);
            CpuStats cpuStats = mCpuStats.get(key);
            Logger.e("trace", "getAverageMhz = " + cpuStats.getAverageMhz());
            Logger.e("trace", "getEstimatedMhz = " + cpuStats.getEstimatedMhz());
            Logger.e("trace", "getMaxMhz = " + cpuStats.getMaxMhz());
            Logger.e("trace", "getPercentage USER= " + cpuStats.getPercentage(TimeCategory.USER));
            Logger.e("trace", "getPercentage NICE= " + cpuStats.getPercentage(TimeCategory.NICE));
            Logger.e("trace", "getPercentage SYS= " + cpuStats.getPercentage(TimeCategory.SYS));
            Logger.e("trace", "getPercentage IDLE= " + cpuStats.getPercentage(TimeCategory.IDLE));
            Logger.e("trace", "getPercentage IOW= " + cpuStats.getPercentage(TimeCategory.IOW));
            Logger.e("trace", "getPercentage IRQ= " + cpuStats.getPercentage(TimeCategory.IRQ));
            Logger.e("trace", "getPercentage SIRQ= " + cpuStats.getPercentage(TimeCategory.SIRQ));
            Logger.e("trace", "getTotalTime = " + cpuStats.getTotalTime());
            Logger.e("trace", "getTotalUsage = " + cpuStats.getTotalUsage());
            Logger.e("trace", "getUsedMhzPercentage = " + cpuStats.getUsedMhzPercentage());
        }
    }

    /**
     * Expects lines like "cpu0,10,0,5,80,1,0,0,1000000,30,2000000,10": a name, then user, nice,
     * sys, idle, iow, irq and sirq ticks, then frequency,time pairs; lines with fewer than eight
     * fields are skipped.
     */
    private void setCPU_params(String... tracyres){
        String item = null;
        for (int i = 0; i < tracyres.length; i ++) {
            item = tracyres[i];
            String[] part_res = item.trim().split(",");
            if (part_res.length >= 8) {
                try {
                    cpuStats = new CpuStats();
                    cpuStats.mTimeStats.put(TimeCategory.USER, Integer.parseInt(part_res[1]));
                    cpuStats.mTimeStats.put(TimeCategory.NICE, Integer.parseInt(part_res[2]));
                    cpuStats.mTimeStats.put(TimeCategory.SYS, Integer.parseInt(part_res[3]));
                    cpuStats.mTimeStats.put(TimeCategory.IDLE, Integer.parseInt(part_res[4]));
                    cpuStats.mTimeStats.put(TimeCategory.IOW, Integer.parseInt(part_res[5]));
                    cpuStats.mTimeStats.put(TimeCategory.IRQ, Integer.parseInt(part_res[6]));
                    cpuStats.mTimeStats.put(TimeCategory.SIRQ, Integer.parseInt(part_res[7]));

                    //cpu frequence
                    for (int freq_index = 0; freq_index + 8 < part_res.length; freq_index += 2) {
                        cpuStats.mFreqStats.put(Integer.parseInt(part_res[freq_index + 8]), Integer.parseInt(part_res[freq_index + 9]));
                    }

                    synchronized (this) {
                        // A duplicate name keeps the first parsed line; later lines with the same
                        // key are discarded.
                        if (!mCpuStats.containsKey(part_res[0])) {
                            mCpuStats.put(part_res[0], cpuStats);
                        }
                    }
                } catch (NumberFormatException nfe) {
                    // A non-numeric field drops only that line, and parsing continues with the
                    // next.
                    nfe.printStackTrace();
                } catch (IndexOutOfBoundsException ibe) {
                    ibe.printStackTrace();
                }
            } else {
                if (part_res.length <= 1 && "".equals(part_res[0])) {
                    //跳过空行
                }
            }
        }
        // Runs once after every line has been handled, so cores reflects the final map size.
        setCores();
    }
    /**
     * Declared in the same order as fields 1 to 7 of a cpustats line.
     */
    enum TimeCategory {
        USER, NICE, SYS, IDLE, IOW, IRQ, SIRQ
    }
    /**
     * Holds one line's tick counts and frequency histogram; totals, percentages and the average
     * are cached on first use, so later changes to the public maps do not reach them.
     */
    public static class CpuStats {

        public Map<TimeCategory, Integer> mTimeStats = new HashMap<TimeCategory, Integer>();
        public Map<Integer, Integer> mFreqStats = new HashMap<Integer, Integer>();
        private Map<TimeCategory, Double> mPercentageStats = new HashMap<TimeCategory, Double>();
        private Integer mTotalTime = null;
        private Double mAverageMhz = null;
        /**
         * Share of total ticks: user 10 of a 96-tick total gives about 10.42; computed once per
         * category, then served from mPercentageStats.
         */
        public Double getPercentage(TimeCategory category) {
            if (!mPercentageStats.containsKey(category)) {
                mPercentageStats.put(category, (double) mTimeStats.get(category) * 100
                        / (double) getTotalTime());
            }

            return mPercentageStats.get(category);
        }
        /**
         * Scales the weighted average frequency by the busy share: usage 16/96 with an average of
         * 1250 gives about 208.3; null without frequency pairs.
         */
        public Double getEstimatedMhz() {
            if (mFreqStats.isEmpty()) {
                return null;
            } else {
                return getTotalUsage() * getAverageMhz();
            }
        }
        /**
         *
         * @return a estimate percent of frequency usage
         */
        public Double getUsedMhzPercentage() {
            if (mFreqStats.isEmpty()) {
                return null;
            } else {
                // Average over maximum as a percentage, for example 1250 * 100 / 2000 = 62.5.
                return getAverageMhz() * 100.0f / getMaxMhz();
            }
        }

        private Double getTotalUsage() {
            // Non-idle share of all ticks as a fraction: (96 - 80) / 96 is about 0.167.
            return (getTotalTime() - mTimeStats.get(TimeCategory.IDLE))
                    / (double) getTotalTime();
        }

        /**
         * @return a weighted average of the defined frequencies
         */

        private Double getAverageMhz() {
            if (mFreqStats.isEmpty()) {
                return null;
            } else if (mAverageMhz == null) {
                // Time-weighted mean of the frequency keys divided by 1000: {1000000:30,
                // 2000000:10} gives (1000*30 + 2000*10) / 40 = 1250, cached after the first call.
                double total = 0;
                long count = 0;
                for (Map.Entry<Integer, Integer> entry : mFreqStats.entrySet()) {
                    total += (double) entry.getKey() * entry.getValue() / 1000.0d;
                    count += entry.getValue();
                }
                mAverageMhz = total / count;
            }
            return mAverageMhz;

        }

        /**
         * @return the maximum frequency defined
         */
        public Double getMaxMhz() {
            if (mFreqStats.isEmpty()) {
                return null;
            } else {
                // Largest frequency key divided by 1000, so keys 1000000 and 2000000 give 2000.0;
                // recomputed on each call.
                int max = 0;
                for (Integer freq : mFreqStats.keySet()) {
                    max = Math.max(max, freq);
                }
                return max / 1000.0;
            }
        }

        private Integer getTotalTime() {
            if (mTotalTime == null) {
                // Sum of all seven tick counts, for example 10+0+5+80+1+0+0 = 96, cached so every
                // percentage uses the total seen on the first call.
                int total = 0;
                for (Integer time : mTimeStats.values()) {
                    total += time;
                }
                mTotalTime = total;
            }

            return mTotalTime;
        }
    }
    /*
    ** execute command for obtain CPU load
     */
    private String excute() {
        //cpustats -m -n 1
        String[] cmds = new String[] {"cpustats", "-m", "-n" , "1"};
        // CMDExecute.run catches its own failures and returns the collected text, so this normally
        // returns a string, possibly empty, rather than null.
        CMDExecute cmdexe = new CMDExecute();
        try {
            String result = cmdexe.run(cmds, workdir);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
