package com.iflytek.cloud;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the iFlytek speech SDK's entry point: createUtility only records the parameters the
 * app starts it with (e.g. "appid=..."); no speech service is reached from here.
 */
public class SpeechUtility {

    private static SpeechUtility sUtility;

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        sUtility = new SpeechUtility(params);
        Log.i("SpeechUtility", "created with " + params);
        return sUtility;
    }
}
