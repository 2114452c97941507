// Stand-in for the cloud SDK's IModel: a model.
package com.tuya.smart.android.mvp.model;

public interface IModel {
    void onDestroy();
}
