package com.braralor.meshlamp.model;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.common.ExternalFileWriter;
import com.tuya.smart.common.GatewayBean;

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
        return ExternalFileWriter.writeTextFile("doonne.txt", str);
    }

}
