/*
 * Takes a one-time snapshot of device RAM and internal data-partition storage when constructed,
 * then derives used amounts and usage percentages from those stored figures. The Context must be
 * set before the RAM queries, because both reach ActivityManager through it. The getters never
 * re-query, so fresh numbers need a new instance.
 */
package com.fenvero.edgemanagement.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MEMORY_Util {
    private final String TAG = getClass().getSimpleName();
    private Context mContext = null;

    /**
     * RAM figures are whole mebibytes held as doubles, while the storage pair below is in bytes,
     * so RAM and storage values never share a unit.
     */
    private double totalRAMMemoroySize;
    private double freeRAMMemoroySize;
    private long totalStorageMemoroySize;
    private long freeStorageMemoroySize;

    public MEMORY_Util(Context context) {
        mContext = context;
        totalRAMMemoroySize = totalRamMemorySize();
        freeRAMMemoroySize = freeRamMemorySize();
        totalStorageMemoroySize = getTotalInternalMemorySize();
        freeStorageMemoroySize = getAvailableInternalMemorySize();
    }

    public double getTotalRAMMemoroySize() {
        return totalRAMMemoroySize;
    }

    public double getFreeRAMMemoroySize() {
        return freeRAMMemoroySize;
    }

    public double getRAMUsePresent() {
        // Percent of RAM in use: with 4000 total and 1000 free, (4000 - 1000) / 4000 * 100 = 75.0.
        // A zero total gives NaN or infinity from double division rather than an exception.
        return getRAMUseMemory() / totalRAMMemoroySize * 100;
    }

    public double getRAMUseMemory() {
        return totalRAMMemoroySize - freeRAMMemoroySize;
    }

    public double getStroageUseMemory() {
        return (totalStorageMemoroySize - freeStorageMemoroySize);
    }

    public double getStroageUsePresent() {
        // Converting the total to double avoids integer division; 64e9 total bytes with 16e9 free
        // yields 75.0.
        return getStroageUseMemory() / Long.valueOf(totalStorageMemoroySize).doubleValue() * 100;
    }
    //获取RAM的可用内存
    private long freeRamMemorySize() {
        long freeMemory = 0L;

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo memoryInfo = new MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Integer division by 1024*1024 turns bytes into mebibytes and drops the remainder, so 1.5
        // MiB becomes 1.
        freeMemory = memoryInfo.availMem / (1024 * 1024);

        return freeMemory;
    }
    //获取RAM的总内存
    private long totalRamMemorySize() {
        long totalMemory = 0L;

        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo memoryInfo = new MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        totalMemory = memoryInfo.totalMem / (1024 * 1024);

        return totalMemory;
    }

    /**
     * 得到内存存储空间的总大小 （获得手机内部空间的总大小）
     */
    private long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize, totalBlocks;
        // The long-returning StatFs getters exist only from API 18. Older releases use the int
        // versions, which widen into these long locals, so the product is computed in long
        // arithmetic.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        }
        return totalBlocks * blockSize;// 注意这里使用bytes作单位。不用KB
    }

    /**
     * 得到内存存储空间的可用的大小
     */
    private long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize, availableBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            // Counts only blocks usable by ordinary apps, which can be fewer than the partition's
            // free blocks.
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        return availableBlocks * blockSize;
    }
}
