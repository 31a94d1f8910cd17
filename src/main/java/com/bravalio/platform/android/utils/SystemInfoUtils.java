/*
 * Static readers of device facts: total RAM, a CPU model taken from three sources, external
 * storage free and total space, CPU core count and screen density. The memory and density readers
 * use Constant.activity, which must be set. The CPU and storage readers catch their errors and
 * fall back to an empty string or 0.
 */
package com.bravalio.platform.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.log.SDKLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONArray;

public class SystemInfoUtils {

    /**
     * 获取系统总内存,单位MB
     */
    public static int getSystemTotalMemory() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) Constant.activity
                .getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(memInfo);
        // Shifting right by 20 divides bytes by 1,048,576 and truncates. For example,
        // 4,294,967,296 bytes gives 4096.
        int size = (int) (memInfo.totalMem >> 20);
        return size;
    }

    /**
     * Keeps only the last line of /proc/cpuinfo. If that line starts with "Hardware", it returns
     * the trimmed text after the first colon, so "Hardware\t: XYZ" gives "XYZ"; otherwise it
     * returns "".
     */
    public static String getCpuTypeByCpuinfo(){
        String cpuType="";
        try (FileReader fr = new FileReader("/proc/cpuinfo");
             BufferedReader br = new BufferedReader(fr)) {
            String text = "";
            String lastCpu = null;
            while ((text=br.readLine()) != null) {
                lastCpu = text;
            }

            if (lastCpu != null && lastCpu.startsWith("Hardware")) {
                cpuType = lastCpu.substring(lastCpu.indexOf(":") + 1).trim();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cpuType;
    }


    /**
     * Returns a JSON array string in a fixed order: the cpuinfo value, the ro.soc.model property,
     * then Build.HARDWARE. A source that finds nothing contributes "".
     */
    public static String getCpuType(){
        JSONArray jsonArray=new JSONArray();
        try {
            jsonArray.put(getCpuTypeByCpuinfo());
            jsonArray.put(getCpuTypeByReflection());
            jsonArray.put(Build.HARDWARE);
        }catch (Exception e){
            SDKLog.writeTOFileLog(e,"SDK_EXCEPTION_LOG");
        }

        return jsonArray.toString();
    }

    public static String getCpuTypeByReflection() {
        String cpuType="";
        try{
            // Reflection reaches the hidden static SystemProperties.get(key, default), so the
            // receiver passed to invoke is ignored. The result is "" when the property is absent
            // or any reflection step fails.
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class, String.class);
            cpuType = (String)method.invoke(spClz, "ro.soc.model", "");
        }catch (Exception e){
            e.printStackTrace();
        }
        return cpuType;
    }

    /**外部存储可用空间，单位MB*/
    public static long getAvailableStorageSize(){

        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            long availableSpace = getAvailSpace(path);
            XinydUtils.logD( "absolutePath: " + path + ", availSpace: " + availableSpace);
            // Integer division converts bytes to MB. Any exception, such as a StatFs failure,
            // returns 0.
            return availableSpace / 1024 / 1024;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;

    }
    /**外部存储总容量，单位MB*/
    public static long getTotalStorageSize(){
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            long availableSpace = getTotalSpace(path);
            XinydUtils.logD( "absolutePath" + path + ", total space: " + availableSpace );
            return availableSpace/1024/1024;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    private static long getAvailSpace(String path) {
        StatFs fs = new StatFs(path);
        long count = fs.getAvailableBlocksLong();
        //获取单个数据块的大小（Byte）
        long size = fs.getBlockSizeLong();
        // Multiplies the blocks available to apps by the block size. For example, 1000 blocks ×
        // 4096 B gives 4,096,000 B.
        return count * size;
    }

    private static long getTotalSpace(String path) {
        StatFs fs = new StatFs(path);
        long count = fs.getBlockCountLong();
        long size = fs.getBlockSizeLong();
        return count*size;
    }

    public static int getCpuCoreNumber(){
        int cores = 0;
        try {
            // Only entries named "cpu" plus digits are counted, such as cpu0 and cpu7, so cpufreq
            // and cpuidle are excluded. If listFiles returns null, the loop throws, the exception
            // is logged, and 0 is returned.
            File[] files= new java.io.File(CPU_PATH).listFiles();
            for(File f :files){
                if(f.exists() && f.getName().matches("cpu\\d+")){
                    cores ++;
                }
            }
        } catch (Exception e) {
            SDKLog.writeExceptionLog(e);
        }
        return cores;
    }

    /**
     * Declared after its use, which is legal because it is a compile-time constant.
     */
    private static final String CPU_PATH = "/sys/devices/system/cpu/";

    public static float getDisplayMetrics(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Constant.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // density is the scale factor relative to 160 dpi; for example, a 320 dpi screen gives
        // 2.0.
        return displayMetrics.density;
    }


}
