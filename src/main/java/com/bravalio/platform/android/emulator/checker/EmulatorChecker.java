package com.bravalio.platform.android.emulator.checker;

import android.os.Build;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utils.SystemInfoUtils;

/**
 * Tells whether the game runs on an emulator (Constant.isEmulator, read by
 * UnityInterface.isEmulator) and hands on the device's CPU type, which the package-info request
 * sends as cpu_type.
 */
public class EmulatorChecker {

    public interface CheckResult {
        /** cpu is SystemInfoUtils.getCpuType(): a JSON array [cpuinfo Hardware, ro.soc.model, Build.HARDWARE]. */
        void onReceive(String cpu);
    }

    /**
     * Sets Constant.isEmulator from the build properties that the Android emulator images carry,
     * then calls result on the caller's thread.
     */
    public void checkEmulator(CheckResult result) {
        Constant.isEmulator = Build.FINGERPRINT.startsWith("generic")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.startsWith("sdk_")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Android SDK built for");
        result.onReceive(SystemInfoUtils.getCpuType());
    }
}
