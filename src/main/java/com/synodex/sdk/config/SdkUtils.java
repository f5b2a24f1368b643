/*
 * Static helpers used across the config package. They cover Android context lookups (app label,
 * assets, manifest meta-data, network state, screen metrics), string normalization that treats
 * null and the text "null" as empty, and JSON getters that tolerate nulls and fall back to
 * defaults. For example, isBlank decides whether manifest endpoints override the built-in ones,
 * and optJsonObject and optInt read server replies in LogUploadTask.
 */
package com.synodex.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import org.json.JSONObject;

public class SdkUtils {

    public static String getAppName(Context context) {
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return appName;
    }

    /**
     * Returns null when the asset is missing or unreadable. The stream is closed on every path.
     */
    public static String readAsset(Context context, String fileName, String encoding) {
        InputStream in = null;
        String tempStr = null;
        try {
            in = context.getResources().getAssets().open(fileName);
            tempStr = readText(in, encoding);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // do not worry about this when closing
                }
            }
        }
        return tempStr;
    }

    /**
     * Does not close in; the caller owns it. An unsupported encoding name throws.
     */
    public static String readText(InputStream in, String encoding) throws Exception {
        StringBuffer sb = new StringBuffer();
        Reader r = new InputStreamReader(in, encoding);
        int length = 0;
        char[] buf = new char[1024];
        while ((length = r.read(buf)) != -1) {
            sb.append(buf, 0, length);
        }
        return sb.toString();
    }

    /**
     * Returns "" when the key is absent or holds another type, such as a Float. A Boolean becomes
     * "1" or "0", and an Integer its decimal text. A String is trimmed, with the text "null"
     * turned into "". For example, android:value="true" is stored as a Boolean and returned as
     * "1".
     */
    public static String getMetaData(Context context, String key) {
        String result = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    Object oval = applicationInfo.metaData.get(key);
                    if (oval instanceof String) {
                        result = SdkUtils.trimOrEmpty(applicationInfo.metaData.getString(key));
                    } else if (oval instanceof Boolean) {
                        result = ((Boolean) oval).booleanValue() ? "1" : "0";
                    } else if (oval instanceof Integer) {
                        result = String.valueOf(oval);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns false when there is no active network, and also on any exception, such as a
     * SecurityException without the network-state permission.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static int getScreenHeightDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final float density = dm.density;
        // The result is truncated, not rounded. For example, 1920 px at density 3.0 gives 640 dp.
        int dpHeight = (int) (dm.heightPixels / density);
        return dpHeight;
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final float density = dm.density;
        // Adding 0.5f rounds positive values to the nearest pixel. For example, 3 dp at density
        // 1.75 is 5.25, plus 0.5 is 5.75, which gives 5; 10 dp at 1.5 is 15.5, which gives 15.
        int retval = (int) (dp * density + 0.5f);
        return retval;
    }

    /**
     * Null, whitespace-only text and the text "null" all count as blank.
     */
    public static boolean isBlank(String str) {
        String target = trimOrEmpty(str);
        return (target == null || "".equals(target.trim()));
    }

    /**
     * Only an exact lowercase "null" is checked, and that check happens before trimming. So " null
     * " is trimmed to "null" and returned as it is.
     */
    public static String trimOrEmpty(String str) {
        if (str == null || "null".equals(str)) {
            return "";
        }
        return str.trim();
    }

    /**
     * Runs the getprop shell command and returns the first line of its output, or null on an
     * IOException. The process is destroyed in finally.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        InputStreamReader isr = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + propName);
            isr = new InputStreamReader(p.getInputStream());
            input = new BufferedReader(isr);
            line = input.readLine();
            return line;
        } catch(IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch(Exception e) {
                    // do not worry about this when closing
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
    }

    public static Object optObject(JSONObject json, String key) {

        try {
            if (json != null) {
                if (json.has(key)) {
                    return json.get(key);
                }
            }
        } catch (Exception e) {
            // do nothing
        }

        return null;
    }

    /**
     * Returns 0 both for a missing key and for a value that is not a number, so callers cannot
     * tell those from a real 0. LogUploadTask therefore treats a missing status as a failure.
     */
    public static int optInt(JSONObject json, String key) {

        try {
            if (json != null) {
                if (json.has(key)) {
                    return json.getInt(key);
                }
            }
        } catch (Exception e) {
            // do nothing
        }

        return 0;
    }

    public static String optString(JSONObject json, String key) {

        try {
            if (json != null) {
                if (json.has(key)) {
                    return json.getString(key);
                }
            }
        } catch (Exception e) {
            // do nothing
        }

        return null;
    }

    public static JSONObject optJsonObject(JSONObject json, String key) {

        try {
            if (json != null) {
                if (json.has(key)) {
                    return json.getJSONObject(key);
                }
            }
        } catch (Exception e) {
            // do nothing
        }

        return null;
    }

    /**
     * A null list or a null element throws NullPointerException.
     */
    public static final int[] toIntArray(List<Integer> list) {
        int[] ret = new int[list.size()];
        int i = 0;
        for (Integer e : list) {
            ret[i++] = e.intValue();
        }

        return ret;
    }

    /**
     * Null or non-numeric text gives 0. For example, "x" gives 0, so a malformed retry prefix in
     * LogUploadTask restarts the count at 0.
     */
    public static int parseIntOrZero(String value) {
        if (value == null) {
            return 0;
        }

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Always returns a new array, and both null and empty input give an empty array.
     */
    public static int[] copyArray(int[] array) {
        if (array == null || array.length == 0) {
            return new int[0];
        }

        int[] newArray = new int[array.length];
        System.arraycopy(array, 0, newArray, 0, array.length);
        return newArray;
    }

}
