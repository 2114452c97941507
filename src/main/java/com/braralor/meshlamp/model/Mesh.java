/*
 * Holds one mesh network's settings as public fields and can write its name and password to a
 * private app file as a small JSON text, together with a fixed version number and command entry.
 * The other fields are not part of the written text.
 */
package com.braralor.meshlamp.model;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.braralor.meshlamp.application.LitecrystalApplication;
import com.tuya.smart.common.GatewayBean;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

public class Mesh implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String netId;
    public String password;
    public String factoryName;
    public String factoryPassword;
    public String deviceTable;
    public String groupTable;
    public String createTime;
    public String showName;
    public String mAlarmStr;
    public Map<String, GatewayBean> gatewayData;

    public boolean saveOrUpdate() {
        JSONObject jo = new JSONObject();
        jo.put("meshNetName",name);
        jo.put("meshNetPassword", password);
        jo.put("meshNetVersion ", 2);
        jo.put("meshNetCommand ","shareNetwork");
        String str = jo.toJSONString();
        // The text holds the mesh password, so it goes to the app's private files, not to shared storage.
        try {
            // MODE_PRIVATE replaces any earlier contents, so the file holds only the latest mesh
            // written; an IOException from opening or writing makes the method return false.
            FileOutputStream fos = LitecrystalApplication.getApp().openFileOutput("doonne.txt", Context.MODE_PRIVATE);
            fos.write(str.getBytes());
            fos.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

}
