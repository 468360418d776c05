/*
 * Detects whether the screen has a notch or display cutout and reports its height in pixels. On
 * older releases it reads vendor system properties and hidden platform classes through reflection;
 * on API 28 and later it asks the window's DisplayCutout. initAppcontext must run first: it stores
 * the Activity in the static Context field that the lookups dereference, then applies the cutout
 * window flags. getSystem picks a branch key, and hasNotchScreen and getNotchHight switch on it to
 * call the matching detection and height helpers. Instances carry no state of their own, so
 * GetNotchHight simply builds a throwaway instance.
 */
package com.melbetec.basketball;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class AndroidTools {

    private static AndroidTools tools = null;

    /**
     * Must be called before the lookups, since they go through the static Context. The height
     * computed here is only logged and then discarded.
     */
    public static void initAppcontext(Activity pActivity) {
        Context = pActivity;
        setAndroidNotch();
        Log.e("fjl", "hitht:" + new AndroidTools().getNotchHight());
    }

    /**
     * Only ever set to true, by hasNotchAtAndrodP, and never cleared in this class. Once a cutout
     * or missing insets have been seen, every later call on API 28+ reports a notch.
     */
    public static boolean isNotchScreen = false;

    public static final String SYS_EMUI = "sys_emui";
    public static final String SYS_MIUI = "sys_miui";
    public static final String SYS_P = "sys_p";

    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    public static final String SYS_FLYME = "sys_flyme";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";
    /**
     * Holds the Activity passed to initAppcontext and is shared by all instances. It stays null
     * until that call.
     */
    private static Activity Context;

    /**
     * Returns false for SYS_FLYME without checking anything. For an unrecognised system, where
     * getSystem returned an empty string, it tries the package-manager feature first and the
     * FtFeature probe second.
     */
    private boolean hasNotchScreen() {

        boolean ret = false;
        String sys = getSystem();
        switch (sys) {
            case SYS_MIUI:
                ret = getMiUiInt();
                break;
            case SYS_EMUI:
                ret = hasNotchAtHuawei();
                break;
            case SYS_FLYME:
                break;
            case SYS_P:
                ret = hasNotchAtAndrodP();
                break;
            default:
                ret = hasNotchAtOPPO() || hasNotchAtVivo();
                break;
        }
        return ret;
    }

    /**
     * Classifies the system into one of the SYS_* keys. On API 28 and later it returns SYS_P
     * without reading any properties. Otherwise the first property group with a value wins, MIUI
     * keys before EMUI keys before the display id check, so a device setting both groups is
     * classed as SYS_MIUI.
     */
    private String getSystem() {
        String systemFrom = SYS_P;
        String SYS = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            SYS = systemFrom;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            try {
                if (getString(KEY_MIUI_VERSION_CODE, null) != null
                        || getString(KEY_MIUI_VERSION_NAME, null) != null
                        || getString(KEY_MIUI_INTERNAL_STORAGE, null) != null) {
                    SYS = SYS_MIUI;
                } else if (getString(KEY_EMUI_API_LEVEL, null) != null
                        || getString(KEY_EMUI_VERSION, null) != null
                        || getString(KEY_EMUI_CONFIG_HW_SYS_VERSION, null) != null) {
                    SYS = SYS_EMUI;
                } else if (getMeizuFlymeOSFlag().toLowerCase().contains("flyme")) {
                    SYS = SYS_FLYME;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_CODE, ""))
                    || !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME, ""))
                    || !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_INTERNAL_STORAGE, ""))) {
                SYS = SYS_MIUI;
            } else if (!TextUtils.isEmpty(getSystemProperty(KEY_EMUI_API_LEVEL, ""))
                    || !TextUtils.isEmpty(getSystemProperty(KEY_EMUI_VERSION, ""))
                    || !TextUtils.isEmpty(getSystemProperty(KEY_EMUI_CONFIG_HW_SYS_VERSION, ""))) {
                SYS = SYS_EMUI;
            } else if (getMeizuFlymeOSFlag().toLowerCase().contains("flyme")) {
                SYS = SYS_FLYME;
            }
        }

        // Stays empty when no group matched or when the pre-API-26 branch threw. Callers then fall
        // into their default cases.
        return SYS;
    }

    private String getMeizuFlymeOSFlag() {
        return getSystemProperty("ro.build.display.id", "");
    }

    /**
     * Calls the static get(String, String) of the hidden SystemProperties class by reflection. Any
     * failure, including a missing class or method, yields defaultValue.
     */
    private String getSystemProperty(String propName, String defaultValue) {
        String value = null;
        Object roSetting = null;

        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method get = classType.getMethod("get", new Class<?>[]
                    {
                            String.class, String.class
                    });
            // roSetting is null because get is static, so no receiver instance is needed.
            value = (String) (get.invoke(roSetting, new Object[]
                    {
                            propName, defaultValue
                    }));
        } catch (Exception ignored) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Same lookup as getSystemProperty, but loaded through the Activity's class loader, so
     * initAppcontext must have run. An IllegalArgumentException is logged and any other exception
     * is swallowed; both return def.
     */
    private String getString(String key, String def) {
        String result = def;
        try {
            Class<?> c = AndroidTools.Context.getClassLoader().loadClass(
                    "android.os.SystemProperties");
            Method get = c.getMethod("get", new Class[]
                    {
                            String.class, String.class
                    });
            result = (String) get.invoke(c, new Object[]
                    {
                            key, def
                    });
        } catch (IllegalArgumentException e) {
            Log.w("fjl", "key超过32个字符");
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Reads the integer property ro.miui.notch through the static getInt, with default 0. Only a
     * value of exactly 1 counts as a notch, so 0, any other value or a reflection failure gives
     * false.
     */
    private boolean getMiUiInt() {
        int result = 0;
        try {
            ClassLoader cl = AndroidTools.Context.getClassLoader();
            @SuppressWarnings("rawtypes") Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes") Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = int.class;
            @SuppressWarnings("unchecked") Method get = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            Log.e("miui", "android hasNotchScreen()+5");
            Object[] params = new Object[2];
            params[0] = "ro.miui.notch";
            params[1] = 0;
            result = (Integer) get.invoke(SystemProperties, params);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        boolean isNotch = result == 1;

        return isNotch;
    }

    /**
     * On API 28+, asks the decor view's root insets for cutout bounding rects and sets the shared
     * flag when at least one exists. Below API 28 it returns the flag as it stands.
     */
    private static boolean hasNotchAtAndrodP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            View decorView = AndroidTools.Context.getWindow().getDecorView();
            if (null == decorView) {
                Log.d("hwj4444", "**null**");
            }
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (null != windowInsets) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (null != displayCutout) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (null != rects) {
                        if (rects.size() > 0) {
                            isNotchScreen = true;
                        }

                    }
                }
            } else {
                // Root insets are null while the view is not yet attached, and that case is also
                // treated as a notch.
                isNotchScreen = true;
                Log.d("hwj333333", "** windowInsets  null  **");
            }
        }
        return isNotchScreen;
    }

    /**
     * Uses the platform status_bar_height dimension as the notch height once a cutout is reported.
     * Returns 0 when there is no notch or the resource id lookup gives 0.
     */
    public int getAndroidPHight() {
        int _result = 0;
        if (hasNotchAtAndrodP()) {
            int resourceId = AndroidTools.Context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                _result = AndroidTools.Context.getResources().getDimensionPixelSize(resourceId);
            }
            Log.d("hwj22222", "**getStatusBarHeight**" + _result);
        }
        return _result;
    }

    /**
     * Acts only when a cutout is reported: it makes the status bar translucent, lets content
     * extend into the short-edge cutout area and hides the navigation and status bars.
     */
    public static void setAndroidNotch() {
        if (hasNotchAtAndrodP()) {
            AndroidTools.Context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams lp = AndroidTools.Context.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // setAttributes is what applies the changed cutout mode to the window; editing lp
            // without it would not take effect.
            AndroidTools.Context.getWindow().setAttributes(lp);
            // The three flags are ORed into the current visibility, so flags already set on the
            // decor view are kept.
            int uiVisibility = AndroidTools.Context.getWindow().getDecorView().getSystemUiVisibility();
            uiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            AndroidTools.Context.getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
            Log.d("hwj0001", "**setAndroidNotch**");
        }
        Log.d("hwj", "**setAndroidNotch**");
    }

    /**
     * Static entry point; a fresh instance works because all state lives in static fields.
     */
    public static int GetNotchHight() {
        return new AndroidTools().getNotchHight();
    }

    //获取刘海高度
    public int getNotchHight() {
        Log.e("fjl", "hitht:12121212");
        // -1 is returned by SYS_FLYME and by any vendor branch whose probe finds no notch. The
        // SYS_P branch returns 0 instead when there is no cutout.
        int ret = -1;
        String sys = getSystem();
        switch (sys) {
            case SYS_MIUI:
                if (getMiUiInt()) {
                    ret = getMiUiHight();
                }
                break;
            case SYS_EMUI:
                if (hasNotchAtHuawei()) {
                    ret = getHuaWeiNotchSize();
                }
                break;
            case SYS_FLYME:
                break;
            case SYS_P:
                ret = getAndroidPHight();
                break;
            default:
                if (hasNotchAtOPPO()) {
                    // A fixed 80 pixels for the package-manager feature case, not scaled by screen
                    // density.
                    ret = 80;
                } else if (hasNotchAtVivo()) {
                    ret = getVivoNotch();
                }
                break;
        }
        return ret;
    }

    /**
     * Calls the static hasNotchInScreen of the vendor utility class by reflection. Any failure,
     * including the class being absent, returns false.
     */
    private boolean hasNotchAtHuawei() {
        try {
            ClassLoader cl = AndroidTools.Context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("123", "hasNotchAtHuawei ClassNotFoundException");
            return false;
        } catch (NoSuchMethodException e) {
            Log.e("123", "hasNotchAtHuawei NoSuchMethodException");
            return false;
        } catch (Exception e) {
            Log.e("123", "hasNotchAtHuawei Exception");
            return false;
        }
    }

    private int getHuaWeiNotchSize() {
        int[] ret = new int[]
                {
                        0, 0
                };
        try {
            ClassLoader cl = AndroidTools.Context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            int[] size = (int[]) get.invoke(HwNotchSizeUtil);
            // Only the second element of the returned size array is used as the height.
            return size[1];
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        }
        // Reached only after an exception, and returns 0.
        return ret[1];
    }

    /**
     * Height comes from a platform dimension resource named notch_height; returns -1 if the
     * resource id lookup gives 0.
     */
    private int getMiUiHight() {
        int resourceId = AndroidTools.Context.getResources().getIdentifier("notch_height", "dimen", "android");
        int result = -1;
        if (resourceId > 0) {
            result = AndroidTools.Context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private boolean hasNotchAtVivo() {
        try {
            ClassLoader cl = AndroidTools.Context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.e("123", "hasNotchAtVivo ClassNotFoundException");
            return false;
        } catch (NoSuchMethodException e) {
            Log.e("123", "hasNotchAtVivo NoSuchMethodException");
            return false;
        } catch (Exception e) {
            Log.e("123", "hasNotchAtVivo Exception");
            return false;
        }
    }

    private static final int VIVO_NOTCH = 0x00000020;//是否有刘海

    private int getVivoNotch() {
        int result = 0;
        // Converts a fixed 32 dp to pixels at the current density; for example 32 dp at density
        // 3.0 gives 96 pixels. The int cast truncates any fraction.
        result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, AndroidTools.Context.getResources().getDisplayMetrics());
        return result;
    }

    /**
     * True when the package manager reports the named system feature; requires Context to be set.
     */
    private boolean hasNotchAtOPPO() {
        return AndroidTools.Context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Works on the given activity instead of the static Context, with no notch check. The
     * attributes are written back unchanged, so only the translucent status flag takes effect.
     */
    public static void setAndroidNotch01(com.unity3d.player.UnityPlayerActivity tmpActivity) {
        tmpActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowManager.LayoutParams lp = tmpActivity.getWindow().getAttributes();
        tmpActivity.getWindow().setAttributes(lp);
    }

    /**
     * Returns the text "true" on API 28 and later and an empty string below, rather than a
     * boolean.
     */
    public static String getMimuAndroidP() {

        String SYS = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            SYS = "true";
            Log.e("SYS", "SYS:" + "true");
        } else {
            SYS = "";
        }

        return SYS;
    }

    private String _getMimuAndroidP() {

        String SYS = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            SYS = "true";
            Log.e("SYS", "SYS:" + "true");
        } else {
            SYS = "";
        }

        return SYS;
    }
}
