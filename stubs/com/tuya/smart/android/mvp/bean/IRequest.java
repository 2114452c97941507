// Stand-in for the cloud SDK's IRequest: marker of a request bean.
package com.tuya.smart.android.mvp.bean;

public interface IRequest {
}
