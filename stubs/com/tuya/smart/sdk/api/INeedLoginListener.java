// Stand-in for the cloud SDK's INeedLoginListener: told when the session is no longer valid.
package com.tuya.smart.sdk.api;

import android.content.Context;

public interface INeedLoginListener {
    void onNeedLogin(Context context);
}
