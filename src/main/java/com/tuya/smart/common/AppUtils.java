/*
 * Static helpers for a mesh lamp app: free device-id lookup, weekday bitmaps, colour conversion,
 * preferences, locale, screen metrics, toasts, sounds, view animations, a rate limiter, and byte
 * encoders for alarm times and Wi-Fi setup packets. Some methods read the static appContext, which
 * the constructor or setContext must set first; others use AppContext.context and
 * AppContext.mainHandler instead. Toasts and delayed click re-enabling are posted to
 * AppContext.mainHandler, so they run on that handler's thread. getScreenSize reads the shared
 * displayMetrics field, which only the constructor, pxToDp and dpToPx assign. pidToType and
 * typeToPid translate between product-id strings and the 16-bit type codes that buildFunctionItems
 * inspects.
 */
package com.tuya.smart.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.braralor.meshlamp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class AppUtils {
    /**
     * Lookup table of nine bytes read only through getTableByte, which returns 0 for any index
     * outside 0..8.
     */
    private static byte[] codeTable = new byte[]{(byte) 241, (byte) 242, (byte) 243, (byte) 244, (byte) 245,
            (byte) 246, (byte) 247, (byte) 248, (byte) 249};

    /**
     * Shared metrics cache, filled by the constructor and refreshed by pxToDp and dpToPx;
     * getScreenSize reads whatever was stored last.
     */
    private static DisplayMetrics displayMetrics;
    /**
     * Context behind the preference, string and sound helpers; it stays null until the constructor
     * or setContext runs.
     */
    public static Context appContext;

    /**
     * Sets both statics, so constructing one instance is enough to prepare the helpers that read
     * appContext or displayMetrics.
     */
    public AppUtils(Context con) {
        appContext = con;
        displayMetrics = appContext.getResources().getDisplayMetrics();
    }

    public static void setContext(Context con) {
        appContext = con;
    }

    /**
     * 获取一个devId列表中可以用的 devId
     * @return int Address
     * 如果返回-1 表示没有空闲的id
     */
    public synchronized static int nextFreeId(SparseArray<DeviceBean> mDeviceArray) {
        // Scans keys 1 through 253 in order and returns the first with no entry, so the lowest
        // free id wins; for example keys 1 and 2 taken gives 3. It returns -1 when all are used,
        // and because the method is synchronized on the class, two callers cannot run the scan at
        // the same time.
        int x = 0x01; // 从 1 开始查找
        while (x < 254) {
            if (mDeviceArray.get(x & 0xFF) == null) {
                return x;
            }
            x++;
        }
        return -1;
    }

    /**
     * Convert weekcount val to bitmap
     */
    public static int[] expandWeekBits(int weekcount) {
        int[] weekData = new int[7];
        // A negative count returns all zeros; otherwise bit i becomes day i, so 5 (binary 101)
        // gives {1,0,1,0,0,0,0} and bits above 6 are ignored.
        if (weekcount < 0) {
            return weekData;
        }
        for (int i = 0; i < weekData.length; i++) weekData[i] = (weekcount >> i) % 2;

        return weekData;
    }

    /**
     * Convert bitmap weekData[7] to val
     */
    public static int packWeekBits(int[] weekData) {
        int num = 0;
        // Inverse of expandWeekBits: day i adds 2^i, so {1,0,1,0,0,0,0} gives 1 + 4 = 5.
        for (int i = 0; i < weekData.length; i++) num += weekData[i] * (1 << i);
        return num;
    }

    /**
     * Returns an empty string when no account was stored in the "user" preferences file.
     */
    public static String getSavedAccount() {
        SharedPreferences tempPre = appContext.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        return tempPre.getString("account", "");
    }

    public static List<FunctionItem> buildFunctionItems(int deviceType) {
        List<FunctionItem> functionItemList = new ArrayList<>();
        // The high byte of the type picks the list: 0xA407 >> 8 is 0xA4, which gets only the alarm
        // (id 7) and day-night (id 6) items, while every other type gets all eight ids 0 to 7. In
        // the long list, ids 5 and 4 and ids 7 and 6 are added in swapped order, so list position
        // does not match id.
        if (((deviceType) >> 8) == 0xA4 || ((deviceType) >> 8) == 0xA5 || ((deviceType) >> 8) == 0xA6) {
            FunctionItem mDayAndNight = new FunctionItem(appContext.getString(R.string.dayAndNight), R.drawable.icon_scene_day_night, 6);
            FunctionItem mAlarm = new FunctionItem(appContext.getString(R.string.alarm), R.drawable.icon_scene_timing, 7);
            functionItemList.add(mAlarm);
            functionItemList.add(mDayAndNight);
        } else {
            FunctionItem mBreathItem = new FunctionItem(AppContext.context.getString(R.string.breath_mode), R.drawable.icon_scene_breathe, 0);
            FunctionItem mCameraItem = new FunctionItem(AppContext.context.getString(R.string.camera_color), R.drawable.icon_secen_camera, 1);
            FunctionItem mMusicItem = new FunctionItem(AppContext.context.getString(R.string.music), R.drawable.icon_scene_music, 2);
            FunctionItem mShakeItem = new FunctionItem(AppContext.context.getString(R.string.shake), R.drawable.icon_sence_shake, 3);
            FunctionItem mChildColorItem = new FunctionItem(AppContext.context.getString(R.string.child_color), R.drawable.icon_interaction_baby_love_color, 4);
            FunctionItem mEggsItem = new FunctionItem(AppContext.context.getString(R.string.hit_eggs), R.drawable.icon_interaction_bounce, 5);
            FunctionItem mDayAndNight = new FunctionItem(AppContext.context.getString(R.string.dayAndNight), R.drawable.icon_scene_day_night, 6);
            FunctionItem mAlarm = new FunctionItem(AppContext.context.getString(R.string.alarm), R.drawable.icon_scene_timing, 7);
            functionItemList.add(mBreathItem);
            functionItemList.add(mCameraItem);
            functionItemList.add(mMusicItem);
            functionItemList.add(mShakeItem);
            functionItemList.add(mEggsItem);
            functionItemList.add(mChildColorItem);
            functionItemList.add(mAlarm);
            functionItemList.add(mDayAndNight);
        }

        return functionItemList;
    }

    public static boolean isCloudMesh() {
        // True only when the stored user account differs from one fixed name and the current
        // mesh's name differs from another fixed name.
        return !"MeshLamp".equals(PrefsStore.getUserAccount()) && !"Fulife".equals(AppContext.getMeshController().getCurrentMesh().name);
    }

    public static boolean isAlarmPast(AlarmBean alarmBean) {
        // An alarm in any other month than the current one counts as past.
        if (alarmBean.mon == (Calendar.getInstance().get(Calendar.MONTH)) + 1) {
            // Both times become minutes counted from day 0 of the month: day 5 at 10:30 is 5*1440
            // + 630 = 7830. Now at day 5 10:31 is 7831, so the alarm is past; in the same minute
            // it is not.
            int setTimeData = alarmBean.day * 24 * 60 + alarmBean.hour * 60 + alarmBean.min;
            int currTimeData = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) * 24 * 60 + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
            // True when the current time is strictly after the alarm time.
            return (currTimeData - setTimeData) > 0;
        }
        else
            return true;
    }

    /**
     * Get height of navigation bar
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension, so the height stays 0.
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * check whether the device has neither a hardware menu key nor a back key
     */
    public static boolean hasNoNavigationKeys(Context activity) {
        boolean hasMenuKey =
                ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey =
                KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // True only when the device reports neither a permanent menu key nor a back key.
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * 是否是空链表或数组
     * @param mList
     * @return
     */
    public static boolean isEmpty(List mList) {
        return mList == null || mList.size() == 0;
    }

    /////////////////////////////////////////////////////////////
    //         Color convert functions
    /////////////////////////////////////////////////////////////

    /**
     * Change rgb data to float[] hsb
     */
    public static float[] rgbToHsb(int rgbR, int rgbG, int rgbB) {
        // These checks run only when Java assertions are enabled; otherwise out-of-range channels
        // go straight into the arithmetic.
        assert rgbR >= 0 && rgbR <= 255;
        assert rgbG >= 0 && rgbG <= 255;
        assert rgbB >= 0 && rgbB <= 255;

        int[] rgb = new int[]{rgbR, rgbG, rgbB};
        // Sorting a copy gives max and min while the original channel values stay available for
        // the hue branches; brightness and saturation end up in 0..1.
        Arrays.sort(rgb);
        int max = rgb[2];
        int min = rgb[0];

        final float hsbB = max / 255.0f;
        final float hsbS;
        // Black has max 0, so saturation is set to 0 here to avoid dividing by zero.
        if (max == 0)
            hsbS = 0;
        else
            hsbS = (max - min) / (float) max;

        float hsbH = 0.0f;
        if (max == min) {
            // gray: hue is undefined, keep 0
            hsbH = 0.0f;
        } else if (max == rgbR && rgbG >= rgbB) {
            // Red is largest and green is at least blue, so hue falls in 0..60; (255,0,0) gives 0.
            hsbH = (rgbG - rgbB) * 60f / (max - min) + 0;
        } else if (max == rgbR && rgbG < rgbB) {
            // Red is largest but blue exceeds green, so 360 is added to keep hue positive:
            // (255,0,128) gives -128*60/255 + 360, about 329.9.
            hsbH = (rgbG - rgbB) * 60f / (max - min) + 360;
        } else if (max == rgbG) {
            // Green largest centres hue on 120, blue largest on 240; (0,0,255) gives 240.
            hsbH = (rgbB - rgbR) * 60f / (max - min) + 120;
        } else if (max == rgbB) {
            hsbH = (rgbR - rgbG) * 60f / (max - min) + 240;
        }
        return new float[]{hsbH, hsbS, hsbB};
    }

    /**
     * 点击时 View 放缩
     * @param v View
     */
    public static void pulseView(final View v) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 1.2f);
        ObjectAnimator ob = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 1.2f);
        oa.setDuration(150).start();
        ob.setDuration(150).start();
        // The listener on the X animator starts the shrink back from 1.2 to 1.0 on both axes once
        // the 150 ms grow finishes.
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                final ObjectAnimator oa = ObjectAnimator.ofFloat(v, "scaleX", 1.2f, 1.0f);
                final ObjectAnimator ob = ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1.0f);
                oa.setDuration(150).start();
                ob.setDuration(150).start();
            }
        });
    }

    public static void showToastById(final int strId) {
        // Posting to the main handler lets background threads call this, because the Toast is
        // built and shown on that handler's thread.
        AppContext.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.context, AppContext.context.getString(strId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(final String message) {
        AppContext.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void putIntPref(String filename, String key, int value) {
        SharedPreferences preferences = appContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // apply() writes asynchronously, so a read right after still sees the new value in memory.
        editor.apply();
    }

    public static int getIntPref(String filename, String key) {
        SharedPreferences preferences = appContext.getSharedPreferences(filename, Context.MODE_PRIVATE);
        // -1 is returned for a missing key, and getCurrentLocale treats -1 as unset.
        return preferences.getInt(key, -1);
    }

    /**
     * 设置语言
     * @param languageType
     */
    public static void setLanguage(Resources resources, String languageType) {
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // A null languageType throws here, and any unmatched string leaves the configuration
        // locale unchanged.
        if (languageType.equals("english"))
            configuration.locale = Locale.ENGLISH;
        else if (languageType.equals("chinese"))
            configuration.locale = Locale.CHINA;
        else if (languageType.equals("hongkong"))
            configuration.locale = Locale.TAIWAN;
        else if (languageType.equals("nederland"))
            configuration.locale = new Locale("nl", "BE");

        // Configuration.getLocales exists from API 24, so the log line is limited to those
        // versions.
        if (Build.VERSION.SDK_INT >= 24) {
            Log.i("TestData" ,configuration.getLocales().toString());
        }

        // Pushes the changed locale into these Resources, which then resolve strings in that
        // locale.
        resources.updateConfiguration(configuration, dm);
    }

    /**
     * 获取当前locale
     * @return
     */
    public static Locale getCurrentLocale() {
        int type = AppUtils.getIntPref(LocalStorageKeys.localDataKey, LocalStorageKeys.localTypeKey);
        Locale locale;
        // Values 1 to 4 select fixed locales; the -1 returned for an unset key and any other value
        // fall back to the system default.
        switch (type) {
            case 1:
                locale = Locale.ENGLISH;
                break;
            case 2:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 3:
                locale = Locale.TAIWAN;
                break;
            case 4:
                locale = new Locale("nl", "BE");
                break;
            default:
                locale = Locale.getDefault();
                break;
        }
        return locale;
    }

    /**
     * 获取屏幕的宽度
     *
     * @param context
     *
     * @return
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 获取屏幕的高度
     *
     * @param context
     *
     * @return
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static final double pxToDp(final double px) {
        // Refreshes the shared displayMetrics before dividing; with density 2.0, 48 px gives 24
        // dp.
        displayMetrics = AppContext.context.getResources().getDisplayMetrics();
        return px / displayMetrics.density;
    }

    public static final double dpToPx(final double dp) {
        displayMetrics = AppContext.context.getResources().getDisplayMetrics();
        return dp * displayMetrics.density;
    }

    /**
     * 获取屏幕的大小
     *
     * @return
     */
    public static final Point getScreenSize() {
        // Depends on displayMetrics having been set by the constructor, pxToDp or dpToPx; before
        // that the field is null.
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public static String getStringById(int strId) {
        return appContext.getResources().getString(strId);
    }

    public static void playSound(int resId) {
        MediaPlayer player = MediaPlayer.create(appContext, resId);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Resets and releases the player when playback ends, so each call creates and frees its
        // own MediaPlayer.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                player.reset();
                player.release();
            }
        });
        player.start();
    }

    public static int pidToType(String devPID) {
        int type;
        // Maps each known product id to a type code whose high byte buildFunctionItems reads.
        switch (devPID) {
            case "EyQGSwdx":
                type = (0xA000);
                break;
            case "n1TAKU5w":
                type = (0xA001);
                break;
            case "bFNwcPcp":
                type = (0xA002);
                break;
            case "AJm11jSA":
                type = (0xA003);
                break;
            case "V8K5WL0u":
                type = (0xA004);
                break;
            case "KALrul9E":
                type = (0xA005);
                break;
            case "luOgRBki":
                type = (0xA006);
                break;
            case "WpxLr9zT":
                type = (0xA007);
                break;
            case "aoJCeTvV":
                type = (0xA008);
                break;
            case "YAhBXijN":
                type = (0xA009);
                break;
            case "PZHkBekC":
                type = (0xA00A);
                break;
            case "ZSAc7A7z":
                type = (0xA00B);
                break;
            case "qSFGMkGn":
                type = (0xA00C);
                break;
            case "CsnMINlG":
                type = (0xA00D);
                break;
            // Two ids map to 0xA00D, and typeToPid returns only the first of them for that code.
            case "RUNmGyX5":
                type = (0xA00D);
                break;
            case "QVl25iVM":
                type = (0xA020);
                break;
            case "T9OqQVDG":
                type = (0xA021);
                break;
            case "QkQM0fba":
                type = (0xA022);
                break;
            case "g8U9gh3q":
                type = (0xA422);
                break;
            case "scDU6Kiu":
                type = (0xA407);
                break;
            case "nB7usj5d":
                type = (0xA011);
                break;
            case "pYQu292X":
                type = (0xC100);
                break;
            case "YI2Qn8VB":
                type = (0xA010);
                break;
            case "OvLH07fU":
                type = (0xC001);
                break;
            case "7uLr0vnf":
                type = (0xC000);
                break;
            // Unknown ids fall back to 0xA008.
            default:
                type = 0xA008;
                break;
        }
        return type;
    }

    public static String typeToPid(int type) {
        String mPid;
        switch (type) {
            case (0xA000):
                mPid = "EyQGSwdx";
                break;
            case (0xA001):
                mPid = "n1TAKU5w";
                break;
            case (0xA002):
                mPid = "bFNwcPcp";
                break;
            case (0xA003):
                mPid = "AJm11jSA";
                break;
            case (0xA004):
                mPid = "V8K5WL0u";
                break;
            case (0xA005):
                mPid = "KALrul9E";
                break;
            case (0xA006):
                mPid = "luOgRBki";
                break;
            case (0xA007):
                mPid = "WpxLr9zT";
                break;
            case 0xA008:
                mPid = "aoJCeTvV";
                break;
            case 0xA009:
                mPid = "YAhBXijN";
                break;
            case 0xA00A:
                mPid = "PZHkBekC";
                break;
            case 0xA00B:
                mPid = "ZSAc7A7z";
                break;
            case 0xA00C:
                mPid = "qSFGMkGn";
                break;
            // Reverse of pidToType, so a code from there normally returns its original id.
            case 0xA00D:
                mPid = "CsnMINlG";
                break;
            case 0xA010:
                mPid = "YI2Qn8VB";
                break;
            case 0xA011:
                mPid = "nB7usj5d";
                break;
            case 0xA020:
                mPid = "QVl25iVM";
                break;
            case 0xA021:
                mPid = "T9OqQVDG";
                break;
            case 0xA022:
                mPid = "QkQM0fba";
                break;
            case 0xA407:
                mPid = "scDU6Kiu";
                break;
            case 0xA422:
                mPid = "g8U9gh3q";
                break;
            case 0xC000:
                mPid = "7uLr0vnf";
                break;
            case 0xC001:
                mPid = "OvLH07fU";
                break;
            case 0xC100:
                mPid = "pYQu292X";
                break;
            // Unknown codes fall back to the id that pidToType maps to 0xA000, so a round trip
            // through both methods does not keep the unknown code.
            default:
                mPid = "EyQGSwdx";
                break;
        }
        return mPid;
    }

    public static String formatTwoDigits(int time) {
        // Pads single digits with a leading zero, so 5 gives "05" and 12 gives "12"; -1 gives an
        // empty string, and other negatives come out as "0" followed by the number.
        return (time < 10) ? (time == -1 ? "" : "0" + time) : Integer.toString(time);
    }

    public static String formatTime12h(int hours, int minutes) {
        String data = "";
        // Either value being -1 yields an empty string.
        if (hours != -1 && minutes != -1) {
            //判断为上午or下午
            if (hours >= 0 && hours < 12) {
                // Midnight shows as 12: 0:05 gives "12:05 AM".
                data = formatTwoDigits(hours == 0 ? 12 : hours) + ":" + formatTwoDigits(minutes) + " AM";
            }
            else {
                // Noon stays 12 and later hours drop by 12: 12:00 gives "12:00 PM" and 13:07 gives
                // "01:07 PM".
                data = formatTwoDigits(hours == 12 ? 12 : (hours - 12)) + ":" + formatTwoDigits(minutes) + " PM";
            }
        }
        return data;
    }

    public static byte getTableByte(int index) {
        // Any index outside 0..8, negative included, returns 0.
        if (index >= 0 && index < codeTable.length) {
            return codeTable[index];
        } else {
            //默认返回0
            return (byte) 0;
        }
    }

    public static byte[] buildTimeBytes(int hour, int min) {
        byte[] timeByte = new byte[5];
        // Layout is month (1 to 12), day, hour, minute, second. The current hour and minute are
        // stored first so the check that follows can compare them with the alarm time.
        timeByte[0] = (byte) ((Calendar.getInstance().get(Calendar.MONTH)) + 1);
        timeByte[1] = (byte) (Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        timeByte[2] = (byte) (Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        timeByte[3] = (byte) (Calendar.getInstance().get(Calendar.MINUTE));
        timeByte[4] = (byte) (Calendar.getInstance().get(Calendar.SECOND));
        //判断闹钟时间比当前时间早还是晚
        if (hour * 60 + min < timeByte[2] * 60 + timeByte[3]) {
            //早，则天++
            // Tomorrow's month and day, so the last day of a month goes on to the 1st of the next.
            Calendar tomorrow = Calendar.getInstance();
            // Runs when the alarm time is earlier than the current time, for example 07:00 (420
            // minutes) against 22:00 (1320) on 31 January, which moves the date to 1 February. An
            // alarm at the current minute keeps today's date.
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            timeByte[0] = (byte) (tomorrow.get(Calendar.MONTH) + 1);
            timeByte[1] = (byte) tomorrow.get(Calendar.DAY_OF_MONTH);
        }
        // Hour and minute are overwritten with the alarm time, while the seconds byte keeps the
        // current second.
        timeByte[2] = (byte) hour;
        timeByte[3] = (byte) min;
        return timeByte;
    }

    public static void disableClickFor(final View view, int delay) {
        // Blocks clicks now and restores them after delay milliseconds through the main handler.
        view.setClickable(false);
        AppContext.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, delay);
    }

    public static final class ViewAnimations {


        /**
         * Shared config used by playPulse: scale 1, duration scale 1, one run.
         */
        private static final AnimConfig defaultConfig = new AnimConfig();

        /**
         * Mutable settings read by createAnimation each time it runs, including when the listener
         * restarts the set.
         */
        public static final class AnimConfig {
            public float scale = 1.0f;
            public float durationScale = 1.0f;
            /**
             * Number of runs; a negative value, such as ValueAnimator.INFINITE, repeats until
             * cancelled, and 0 makes createAnimation return an empty set.
             */
            public int repeatCount = 1;
            public boolean enabled = true;


            public AnimConfig() {
                super();
            }

            public AnimConfig setDurationScale(float durationScale) {
                this.durationScale = durationScale;
                return this;
            }
        }

        /**
         * 添加脉冲动画
         * @param view 要添加动画的视图
         * @return 动画实例
         */
        public static AnimatorSet playPulse(View view) {
            // Selector 33 is 0x21, which turns on the pulse (0x01) and alpha (0x20) effects
            // together.
            return createAnimation(view, 33, defaultConfig);
        }

        /**
         * 添加动画
         * @param view      要添加动画的视图
         * @param selector  选择必要的动画效果
         * @param conf      动画配置参数
         * @return 动画实例
         */
        public static AnimatorSet createAnimation(final View view, final int selector, final AnimConfig conf) {
            final AnimatorSet anim = new AnimatorSet();
            // Selector 0 or a repeat count of 0 returns an empty, unstarted set.
            if (selector == 0 || !(conf.repeatCount > 0 || conf.repeatCount == ValueAnimator.INFINITE)) {
                return anim;
            }
            // Each step lasts 256 ms times the duration scale, so 0.5 gives 128 ms.
            long dur = (long) (256F * conf.durationScale);
            final LinkedList<Animator> phase1Anims = new LinkedList<>();
            final LinkedList<Animator> phase2Anims = new LinkedList<>();
            final LinkedList<Animator> phase3Anims = new LinkedList<>();

            // Tests bits 0 to 5 of the selector, but only bits 0x01, 0x02 and 0x20 add animators;
            // each effect splits its motion into up to three phases that run one after another.
            for (int idx = 0; idx < 6; ++idx) {
                switch ((1 << idx) & selector) {
                    case 0x01: {
                        // Pulse animation
                        phase1Anims.add(ObjectAnimator.ofFloat(view, "scaleY", 1.0F, 1.0618F * conf.scale).setDuration(dur));
                        phase1Anims.add(ObjectAnimator.ofFloat(view, "scaleX", 1.0F, 1.0618F * conf.scale).setDuration(dur));
                        phase2Anims.add(ObjectAnimator.ofFloat(view, "scaleY", 1.0618F * conf.scale, 1.0F).setDuration(dur));
                        phase2Anims.add(ObjectAnimator.ofFloat(view, "scaleX", 1.0618F * conf.scale, 1.0F).setDuration(dur));
                        break;
                    }
                    case 0x02: {
                        // Shake animation
                        phase1Anims.add(ObjectAnimator.ofFloat(view, "rotation", 0.0F, 0.0F + -15F * conf.scale).setDuration(dur));
                        phase2Anims.add(ObjectAnimator.ofFloat(view, "rotation", 0.0F + -15F * conf.scale, 0.0F + 15F * conf.scale).setDuration(dur));
                        phase3Anims.add(ObjectAnimator.ofFloat(view, "rotation", 0.0F + 15F * conf.scale, 0.0F).setDuration(dur));
                        break;
                    }
                    case 0x20: {
                        // Alpha animation
                        phase1Anims.add(ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.768F / conf.scale).setDuration(dur));
                        phase2Anims.add(ObjectAnimator.ofFloat(view, "alpha", 0.768F / conf.scale, 1.0F).setDuration(dur));
                        break;
                    }
                }
            }
            anim.playTogether(phase1Anims);
            anim.playTogether(phase2Anims);
            anim.playTogether(phase3Anims);
            // The first animator of phase 2 starts after the first of phase 1, and the
            // playTogether calls make the rest of each phase start with its first animator; the
            // same link puts phase 3, used only by shake, after phase 2.
            if (phase2Anims.size() > 0 && phase1Anims.size() > 0) {
                anim.play(phase2Anims.get(0)).after(phase1Anims.get(0));
            }
            if (phase3Anims.size() > 0 && phase2Anims.size() > 0) {
                anim.play(phase3Anims.get(0)).after(phase2Anims.get(0));
            }
            // The interpolator and target are set on the whole set, so they apply to every
            // animator added above.
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setTarget(view);
            anim.addListener(new Animator.AnimatorListener() {
                private int repeatCounter = 0;
                private boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restarts the set until the run count is reached: with repeatCount 2 the
                    // first end raises the counter to 1 and restarts, and the second end stops. A
                    // cancel always falls through to the reset branch.
                    if (!cancelled && (conf.repeatCount < 0 || ++repeatCounter < conf.repeatCount)) {
                        anim.start();
                    } else { // We're done or cancelled, reset the view & clear animations
                        // Puts scale, rotation or alpha back to its resting value for each effect
                        // the selector turned on, so the view does not stay at a mid-animation
                        // value.
                        for (int idx = 0; idx < 6; ++idx) {
                            switch (selector & (1 << idx)) {
                                case 0x01: {
                                    // Pulse
                                    view.setScaleX(1.0F);
                                    view.setScaleY(1.0F);
                                    break;
                                }
                                case 0x02: {
                                    // Shake
                                    view.setRotation(0.0F);
                                    break;
                                }
                                case 0x20: {
                                    // Alpha Fade
                                    view.setAlpha(1.0F);
                                    break;
                                }
                            }
                        }
                        // Phase 3 animators keep their target here; only phase 1 and 2 animators
                        // and the loop variable have it cleared.
                        for (Animator anim : phase1Anims) {
                            anim.setTarget(null);
                        }
                        for (Animator anim : phase2Anims) {
                            anim.setTarget(null);
                        }
                        anim.setTarget(null);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Marks the run as cancelled before reusing the end logic, so the view is
                    // reset and the set is not restarted.
                    cancelled = true;
                    onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            return anim;
        }
    }

    /**
     * android限流工具类. (限制事件的发生频率)
     */
    public static class RateLimiter {
        /**
         * Time of the last accepted event in milliseconds; tryAcquire compares it with the minimum
         * gap.
         */
        private long lastTime = 0;
        private long minGap = 0;

        public RateLimiter(long msMiniGap) {
            if (msMiniGap < 0) {
                throw new IllegalArgumentException(
                        RateLimiter.class.getSimpleName() + " Must init with a msGap >= 0");
            }
            minGap = msMiniGap;
            // Starting one gap in the past lets the first tryAcquire succeed at once.
            lastTime = System.currentTimeMillis() - minGap;
        }

        public synchronized boolean tryAcquire() {
            long currMS = System.currentTimeMillis();
            // With a 500 ms gap, calls at t and t+300 give true and false, then t+500 gives true;
            // only accepted calls move lastTime forward.
            if (currMS - lastTime >= minGap) {
                lastTime = currMS;
                return true;
            } else {
                return false;
            }
        }
    }

    public static byte[] buildWifiConfigPacket(String token, String SSID, String password) {
        byte[] tokenData = token.getBytes();
        byte[] SSIDData = SSID.getBytes();
        byte[] passwordData = password.getBytes();
        // The nine extra bytes are the two header bytes, a length byte and a type byte for each of
        // the three fields, and the trailing checksum; strings are encoded with the platform
        // default charset.
        byte[] data = new byte[tokenData.length + SSIDData.length + passwordData.length + 9];
        data[0] = 0x00;
        // Byte 1 holds the length minus the two header bytes. Each length is stored in one byte,
        // so values above 255 wrap.
        data[1] = (byte) (data.length - 2);

        // SSID field: length byte (data length + 1, counting the type byte), type 0x01, then the
        // data from index 4. With a 2-byte SSID this is bytes 2 to 5.
        data[2] = (byte) (SSIDData.length + 1);
        data[3] = 0x01;
        System.arraycopy(SSIDData, 0, data, 4, SSIDData.length);

        // Password field follows the SSID: with a 2-byte SSID and 4-byte password, the length 5
        // goes at 6, type 0x02 at 7, data at 8 to 11.
        data[SSIDData.length + 4] = (byte) (passwordData.length + 1);
        data[SSIDData.length + 5] = 0x02;
        System.arraycopy(passwordData, 0, data, SSIDData.length + 6, passwordData.length);

        // Token field comes last: in the same example, a 2-byte token puts length 3 at 12, type
        // 0x03 at 13 and data at 14 to 15.
        data[passwordData.length + 6 + SSIDData.length] = (byte) (tokenData.length + 1);
        data[passwordData.length + 7 + SSIDData.length] = 0x03;
        System.arraycopy(tokenData, 0, data, SSIDData.length + passwordData.length + 8, tokenData.length);

        byte validValues = 0x00;
        // The checksum is the XOR of every byte from index 1 up to the byte before it, so byte 0
        // is not covered; in the 17-byte example it covers indices 1 to 15 and is stored at 16.
        for (int x = 1; x < data.length - 1; x++) validValues ^= (byte) data[x];
        data[data.length - 1] = validValues;
        return data;
    }

}
