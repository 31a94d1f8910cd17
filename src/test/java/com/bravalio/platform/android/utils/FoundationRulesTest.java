package com.bravalio.platform.android.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.config.XinydDeviceID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FoundationRulesTest {

    @Test
    public void deviceIdIsKeptAcrossStarts() {
        Constant.activity = Robolectric.buildActivity(Activity.class).setup().get();
        XinydDeviceID.setDeviceID("abc123");
        Constant.deviceID = null;
        String dir = Constant.activity.getFilesDir().getAbsolutePath();
        assertEquals("abc123", XinydDeviceID.getDeviceIDFromFile(dir));
    }

    @Test
    public void messagesFollowTheLanguage() {
        Constant.language = "en_EN";
        String english = XinydUtils.getMessage("cut_cancel");
        Constant.language = "zh_TW";
        String chinese = XinydUtils.getMessage("cut_cancel");
        Constant.language = "fr_FR";
        assertEquals(english, XinydUtils.getMessage("cut_cancel"));
        assertEquals(false, english.equals(chinese));
        assertEquals("no_such_key", XinydUtils.getMessage("no_such_key"));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void sizesScaleWithDensityAndScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(10, XinydUtils.dip2px(activity, 10));
        assertEquals(480, XinydUtils.getPXWidth(activity, 960));
        assertEquals(270, XinydUtils.getPXHeight(activity, 540));
    }
}
