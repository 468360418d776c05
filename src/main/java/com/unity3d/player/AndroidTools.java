/*
 * Detects whether the screen has a notch (display cutout) and how tall it is, and switches the
 * window into cutout-aware fullscreen mode. initAppcontext must run before the notch methods: it
 * stores the activity in a static field that they all read, then applies the window flags.
 * getSystem picks a vendor tag from the API level and from system properties read by reflection,
 * and hasNotchScreen and getNotchHight dispatch on that tag to per-vendor probes. Instances hold
 * no fields, so the static wrappers create a throwaway instance, and the API 28 probe keeps its
 * answer in the shared static isNotchScreen.
 */
package com.unity3d.player;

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
    /**
     * Activity stored by initAppcontext; the probes read resources, the window, the package
     * manager or the class loader through it, so it must be set before any of them runs.
     */
    private static Activity Context = null;
    private static AndroidTools tools = null;
    /**
     * Properties whose presence marks a MIUI build; the three EMUI keys below play the same role
     * for EMUI.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";
    /**
     * Vendor tags returned by getSystem; SYS_P means API 28 or later, whatever the vendor, and an
     * unmatched device yields an empty string.
     */
    public static final String SYS_MIUI = "sys_miui";
    public static final String SYS_EMUI = "sys_emui";
    public static final String SYS_FLYME = "sys_flyme";
    public static final String SYS_P = "sys_p";
    /**
     * Feature id passed to FtFeature.isFeatureSupport to ask whether the screen has a notch.
     */
    private static final int VIVO_NOTCH = 32;
    /**
     * Written only by hasNotchAtAndrodP and only ever set to true, so once a notch is seen it
     * stays reported for the rest of the process.
     */
    public static boolean isNotchScreen = false;

    /**
     * Order matters: the activity is stored first because setAndroidNotch and getNotchHight both
     * read it.
     */
    public static void initAppcontext(Activity activity) {
        Context = activity;
        setAndroidNotch();
        Log.e("fjl", "hitht:" + new AndroidTools().getNotchHight());
    }

    /**
     * For an unrecognised vendor the default branch tries the OPPO feature flag first, then the
     * vivo probe.
     */
    private boolean hasNotchScreen() {
        String system = getSystem();
        switch (system) {
            case SYS_P:
                return hasNotchAtAndrodP();
            case SYS_EMUI:
                return hasNotchAtHuawei();
            case SYS_FLYME:
                return false;
            case SYS_MIUI:
                return getMiUiInt();
            default:
                return hasNotchAtOPPO() || hasNotchAtVivo();
        }
    }

    /**
     * Checks run in a fixed order, API 28 first, then MIUI, EMUI and Flyme, so a device matching
     * several gets the first tag.
     */
    private String getSystem() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return SYS_P;
        }
        // On API 25 and below a property counts as present when getString returns non-null, and
        // any exception makes the result an empty string; newer releases use getSystemProperty and
        // require a non-empty value.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            try {
                if (getString(KEY_MIUI_VERSION_CODE, null) != null
                        || getString(KEY_MIUI_VERSION_NAME, null) != null
                        || getString(KEY_MIUI_INTERNAL_STORAGE, null) != null) {
                    return SYS_MIUI;
                }
                if (getString(KEY_EMUI_API_LEVEL, null) != null
                        || getString(KEY_EMUI_VERSION, null) != null
                        || getString(KEY_EMUI_CONFIG_HW_SYS_VERSION, null) != null) {
                    return SYS_EMUI;
                }
                // Flyme is recognised by the word flyme anywhere in the build display id, compared
                // in lower case.
                return getMeizuFlymeOSFlag().toLowerCase().contains("flyme") ? SYS_FLYME : "";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else if (!TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_CODE, "")) || !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME, "")) || !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_INTERNAL_STORAGE, ""))) {
            return SYS_MIUI;
        } else {
            if (!TextUtils.isEmpty(getSystemProperty(KEY_EMUI_API_LEVEL, "")) || !TextUtils.isEmpty(getSystemProperty(KEY_EMUI_VERSION, "")) || !TextUtils.isEmpty(getSystemProperty(KEY_EMUI_CONFIG_HW_SYS_VERSION, ""))) {
                return SYS_EMUI;
            }
            return getMeizuFlymeOSFlag().toLowerCase().contains("flyme") ? SYS_FLYME : "";
        }
    }

    private String getMeizuFlymeOSFlag() {
        return getSystemProperty("ro.build.display.id", "");
    }

    /**
     * Calls the hidden SystemProperties.get through reflection; any failure, such as a missing
     * class or method, returns defaultValue.
     */
    private String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class, String.class);
            return (String) method.invoke(cls, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Same lookup as getSystemProperty, but the class comes from the activity's class loader; an
     * IllegalArgumentException is logged as a key-length warning and defaultValue is returned.
     */
    private String getString(String key, String defaultValue) {
        try {
            Class<?> cls = Context.getClassLoader().loadClass("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class, String.class);
            return (String) method.invoke(cls, key, defaultValue);
        } catch (IllegalArgumentException e) {
            Log.w("fjl", "key超过32个字符");
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Reads the integer property ro.miui.notch with default 0; only the value 1 means a notch, so
     * 0, any other number or a reflection failure gives false.
     */
    private boolean getMiUiInt() {
        int result;
        try {
            Class<?> cls = Context.getClassLoader().loadClass("android.os.SystemProperties");
            Method method = cls.getMethod("getInt", String.class, int.class);
            Log.e("miui", "android hasNotchScreen()+5");
            result = (Integer) method.invoke(cls, "ro.miui.notch", 0);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            result = 0;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            result = 0;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            result = 0;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            result = 0;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            result = 0;
        }
        return result == 1;
    }

    /**
     * Takes the height from the framework dimension notch_height in pixels, or returns -1 when
     * that resource does not exist.
     */
    private int getMiUiHight() {
        int identifier = Context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (identifier > 0) {
            return Context.getResources().getDimensionPixelSize(identifier);
        }
        return -1;
    }

    /**
     * Asks the Huawei HwNotchSizeUtil class through reflection; a missing class or method, or any
     * other error, reports no notch.
     */
    private boolean hasNotchAtHuawei() {
        try {
            try {
                Class<?> cls = Context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                return (Boolean) cls.getMethod("hasNotchInScreen").invoke(cls);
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
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * HwNotchSizeUtil.getNotchSize returns an int array whose element 1 is used as the height; any
     * failure returns 0.
     */
    private int getHuaWeiNotchSize() {
        int height;
        int[] defaultSize = {0, 0};
        try {
            try {
                Class<?> cls = Context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                height = ((int[]) cls.getMethod("getNotchSize").invoke(cls))[1];
            } catch (ClassNotFoundException e) {
                Log.e("test", "getNotchSize ClassNotFoundException");
                return defaultSize[1];
            } catch (NoSuchMethodException e) {
                Log.e("test", "getNotchSize NoSuchMethodException");
                return defaultSize[1];
            } catch (Exception e) {
                Log.e("test", "getNotchSize Exception");
                return defaultSize[1];
            }
            return height;
        } catch (Throwable e) {
            return defaultSize[1];
        }
    }

    /**
     * Queries vivo's FtFeature with VIVO_NOTCH; every failure path returns false.
     */
    private boolean hasNotchAtVivo() {
        try {
            try {
                Class<?> cls = Context.getClassLoader().loadClass("android.util.FtFeature");
                return (Boolean) cls.getMethod("isFeatureSupport", int.class).invoke(cls, VIVO_NOTCH);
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
        } catch (Throwable e) {
            return false;
        }
    }

    private int getVivoNotch() {
        // 32dp at density 3.0 gives 96 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f, Context.getResources().getDisplayMetrics());
    }

    /**
     * OPPO devices advertise a notch through a system feature flag instead of a property.
     */
    private boolean hasNotchAtOPPO() {
        return Context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Below API 28 nothing is checked and the cached field is returned, false unless an earlier
     * call set it.
     */
    private static boolean hasNotchAtAndrodP() {
        DisplayCutout displayCutout;
        List<Rect> boundingRects;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = Context.getWindow().getDecorView();
            if (decorView == null) {
                Log.d("hwj4444", "**null**");
            }
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            // getRootWindowInsets gives null while the view is not attached, and that case is
            // counted as a notch.
            if (rootWindowInsets == null) {
                isNotchScreen = true;
                Log.d("hwj333333", "** windowInsets  null  **");
            } else if ((displayCutout = rootWindowInsets.getDisplayCutout()) != null && (boundingRects = displayCutout.getBoundingRects()) != null && boundingRects.size() > 0) {
                isNotchScreen = true;
            }
        }
        return isNotchScreen;
    }

    /**
     * Uses the status bar height as the notch height: 0 when no notch is found or when the
     * status_bar_height resource is missing.
     */
    public int getAndroidPHight() {
        if (!hasNotchAtAndrodP()) {
            return 0;
        }
        int result = 0;
        int identifier = Context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            result = Context.getResources().getDimensionPixelSize(identifier);
        }
        Log.d("hwj22222", "**getStatusBarHeight**" + result);
        return result;
    }

    /**
     * Only changes the window when the API 28 probe reports a notch; otherwise it just logs.
     */
    public static void setAndroidNotch() {
        if (hasNotchAtAndrodP()) {
            // Translucent status lets content draw beneath the status bar.
            Context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams attributes = Context.getWindow().getAttributes();
            // SHORT_EDGES lets the window extend into the cutout area along the short screen
            // edges.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            Context.getWindow().setAttributes(attributes);
            // Adds layout-fullscreen, fullscreen and hide-navigation flags to the current ones
            int systemUiVisibility = Context.getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            Context.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            Log.d("hwj0001", "**setAndroidNotch**");
        }
        Log.d("hwj", "**setAndroidNotch**");
    }

    /**
     * Static entry point for callers without an instance; the new instance shares all state
     * through the static fields.
     */
    public static int GetNotchHight() {
        return new AndroidTools().getNotchHight();
    }

    /**
     * Returns a pixel height, with -1 for no notch on the vendor paths, while the API 28 path
     * returns 0 instead.
     */
    public int getNotchHight() {
        Log.e("fjl", "hitht:12121212");
        String system = getSystem();
        switch (system) {
            case SYS_P:
                return getAndroidPHight();
            case SYS_EMUI:
                // Huawei asks for the size only after hasNotchInScreen confirms a notch.
                return hasNotchAtHuawei() ? getHuaWeiNotchSize() : -1;
            case SYS_FLYME:
                return -1;
            case SYS_MIUI:
                if (getMiUiInt()) {
                    return getMiUiHight();
                }
                return -1;
            default:
                // OPPO gets a fixed 80 pixels whatever the density, vivo gets 32 dp converted to
                // pixels, and anything else gets -1.
                return hasNotchAtOPPO() ? 80 : hasNotchAtVivo() ? getVivoNotch() : -1;
        }
    }

    /**
     * Adds only translucent status; the attributes are read and written back without change.
     */
    public static void setAndroidNotch01(UnityPlayerActivity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * Same check as getMimuAndroidP, usable only from inside the class.
     */
    private String _getMimuAndroidP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.e("SYS", "SYS:" + true);
            return "true";
        }
        return "";
    }

    /**
     * Gives the string true on API 28 or later and an empty string below it.
     */
    public static String getMimuAndroidP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Log.e("SYS", "SYS:" + true);
            return "true";
        }
        return "";
    }
}
