/*
 * Converts lamp settings between fastjson trees and Java beans. It covers day/night schedules,
 * alarms, gateways, device ids, group ids and color presets, and most formats have a writer and a
 * parser that must keep the same key spellings. Alarms come in three key vocabularies: long keys
 * with description and date ("id", "hour", "Min", "desc", "Mon", "day"), compact long keys with
 * "GroId", and short keys ("Id", "H", "Mi", "GD", "M", "D"). The envelope helpers wrap an alarm
 * array under "data" with a "desc" tag, and the envelope parsers unwrap that text and hand it to
 * the matching parser. Every method is static and keeps no state between calls.
 */
package com.tuya.smart.common;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDataJson {
    /**
     * Empty or null text yields a bean with default field values. Otherwise each field is read
     * from the matching key, and a missing integer key reads as 0 through getIntValue. The
     * mixed-case "DayisOpen" and "nightisOpen" keys must stay identical to the ones
     * dayNightConfigToJson writes, or the open flags are lost on a round trip.
     */
    public static DayNightConfig parseDayNightConfig(String data) {

        DayNightConfig daynight = new DayNightConfig();
        if (!TextUtils.isEmpty(data)) {

            final JSONObject jsonObject = JSON.parseObject(data);
            daynight.dayStartHours = jsonObject.getIntValue("dayStartHours");
            daynight.dayStartMinute = jsonObject.getIntValue("dayStartMinute");
            daynight.dayDurTime = jsonObject.getIntValue("dayDurTime");
            daynight.nightStartHours = jsonObject.getIntValue("nightStartHours");
            daynight.nightStartMinute = jsonObject.getIntValue("nightStartMinute");
            daynight.nightDurTime = jsonObject.getIntValue("nightDurTime");
            daynight.dayIsOpen = jsonObject.getBoolean("DayisOpen");
            daynight.nightIsOpen = jsonObject.getBoolean("nightisOpen");

        }

        return daynight;
    }


    /**
     * A null bean yields an empty object rather than null, so callers can always serialize the
     * result.
     */
    public static JSONObject dayNightConfigToJson(DayNightConfig bean) {
        JSONObject jsonObject = new JSONObject();
        if (bean != null) {
            jsonObject.put("dayStartHours", bean.dayStartHours);
            jsonObject.put("dayStartMinute", bean.dayStartMinute);
            jsonObject.put("dayDurTime", bean.dayDurTime);
            jsonObject.put("nightStartHours", bean.nightStartHours);
            jsonObject.put("nightStartMinute", bean.nightStartMinute);
            jsonObject.put("nightDurTime", bean.nightDurTime);
            jsonObject.put("DayisOpen", bean.dayIsOpen);
            jsonObject.put("nightisOpen", bean.nightIsOpen);

        }

        return jsonObject;
    }

    /**
     * Writes the full long-key form, including "desc", "Mon" and "day", which parseAlarms reads
     * back. Entries are visited by valueAt index, so the array follows the SparseArray's ascending
     * key order, not insertion order.
     */
    public static JSONArray alarmsToJson(SparseArray<AlarmBean> beanSparseArray) {
        JSONArray jsonArray;
        if (beanSparseArray == null) {
            jsonArray = new JSONArray();
            return jsonArray;
        }
        if (beanSparseArray.size() == 0) {
            jsonArray = new JSONArray();
            return jsonArray;
        }
        jsonArray = new JSONArray();
        for (int x = 0; x < beanSparseArray.size(); x++) {
            AlarmBean alarmBean = beanSparseArray.valueAt(x);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", alarmBean.id);
            jsonObject.put("hour", alarmBean.hour);
            jsonObject.put("Min", alarmBean.min);
            jsonObject.put("status", alarmBean.status);
            jsonObject.put("Dur", alarmBean.dur);
            jsonObject.put("desc", alarmBean.desc);
            jsonObject.put("mode", alarmBean.mode);
            jsonObject.put("GroId", alarmBean.groId);
            jsonObject.put("Mon", alarmBean.mon);
            jsonObject.put("day", alarmBean.day);
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }


    /**
     * Builds a map keyed by alarm id, so a later element with the same id replaces an earlier one.
     * "GroId" is not read here, so groId keeps the bean's default value.
     */
    public static SparseArray<AlarmBean> parseAlarms(String alarmData) {
        SparseArray<AlarmBean> beanSparseArray = new SparseArray<>();
        if (!TextUtils.isEmpty(alarmData)) {
            JSONArray jsonArray = JSON.parseArray(alarmData);
            for (int x = 0; x < jsonArray.size(); x++) {
                AlarmBean alarmBean = new AlarmBean();
                alarmBean.hour = -1;
                alarmBean.min = -1;
                JSONObject jsonObject = jsonArray.getJSONObject(x);
                alarmBean.id = jsonObject.getIntValue("id");
                alarmBean.hour = jsonObject.getIntValue("hour");
                alarmBean.min = jsonObject.getIntValue("Min");
                alarmBean.status = jsonObject.getBoolean("status");
                alarmBean.dur = jsonObject.getIntValue("Dur");
                alarmBean.desc = jsonObject.getString("desc");
                // Only a zero "Dur" triggers the date check. The check can only switch status off,
                // never on.
                if (alarmBean.dur == 0) {
                    // a one-shot alarm is only active on its own date
                    alarmBean.mon = jsonObject.getIntValue("Mon");
                    alarmBean.day = jsonObject.getIntValue("day");
                    // Calendar.MONTH counts from zero, hence the +1 to compare with a stored 1 to
                    // 12 month. For example, with Mon=3 and day=14, status survives only on 14
                    // March: on 15 March the day test clears it, and in April the month test does.
                    if (alarmBean.mon != (Calendar.getInstance().get(Calendar.MONTH) + 1)) {
                        alarmBean.status = false;
                    } else {
                        if (alarmBean.day != (Calendar.getInstance().get(Calendar.DATE))) {
                            alarmBean.status = false;
                        }
                    }
                }

                // Seconds since midnight. For example, hour 7 and Min 30 give 7*3600 + 30*60 =
                // 27000.
                alarmBean.timeSeconds = alarmBean.hour * 3600 + alarmBean.min * 60;
                alarmBean.mode = jsonObject.getIntValue("mode");
                beanSparseArray.put(alarmBean.id, alarmBean);
            }
        }

        return beanSparseArray;
    }


    /**
     * Same as alarmsToJson but without "desc", "Mon" and "day". The remaining keys are exactly the
     * ones parseGroupAlarms reads, and the "GroId" key is what makes parseShortAlarms route this
     * text to that parser.
     */
    public static JSONArray alarmsToCompactJson(SparseArray<AlarmBean> beanSparseArray) {
        JSONArray jsonArray;
        if (beanSparseArray == null) {
            jsonArray = new JSONArray();
            return jsonArray;
        }
        if (beanSparseArray.size() == 0) {
            jsonArray = new JSONArray();
            return jsonArray;
        }
        jsonArray = new JSONArray();
        for (int x = 0; x < beanSparseArray.size(); x++) {
            AlarmBean alarmBean = beanSparseArray.valueAt(x);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", alarmBean.id);
            jsonObject.put("hour", alarmBean.hour);
            jsonObject.put("Min", alarmBean.min);
            jsonObject.put("status", alarmBean.status);
            jsonObject.put("Dur", alarmBean.dur);
            jsonObject.put("mode", alarmBean.mode);
            jsonObject.put("GroId", alarmBean.groId);

            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }


    /**
     * Short-key form read back by parseShortAlarms. It matches alarmListToJson field for field but
     * takes a SparseArray, so the output is ordered by id.
     */
    public static JSONArray alarmsToShortJson(SparseArray<AlarmBean> beanSparseArray) {
        JSONArray jsonArray;
        if (beanSparseArray == null) {
            jsonArray = new JSONArray();
            return jsonArray;
        }
        if (beanSparseArray.size() == 0) {
            jsonArray = new JSONArray();
            return jsonArray;
        }
        jsonArray = new JSONArray();
        for (int x = 0; x < beanSparseArray.size(); x++) {
            AlarmBean alarmBean = beanSparseArray.valueAt(x);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Id", alarmBean.id);
            jsonObject.put("H", alarmBean.hour);
            jsonObject.put("Mi", alarmBean.min);
            jsonObject.put("S", alarmBean.status);
            jsonObject.put("W", alarmBean.dur);
            jsonObject.put("MD", alarmBean.mode);
            jsonObject.put("GD", alarmBean.groId);
            jsonObject.put("M", alarmBean.mon);
            jsonObject.put("D", alarmBean.day);
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Text without the substring "[{" yields an empty map, so an empty array "[]" also gives no
     * alarms. The choice between formats is a plain substring test on the whole text, not a check
     * of each element's keys.
     */
    public static SparseArray<AlarmBean> parseShortAlarms(String alarmData) {
        Log.i("MeshLampData", "空数据");
        SparseArray<AlarmBean> beanSparseArray = new SparseArray<>();
        if (!TextUtils.isEmpty(alarmData)) {
            if (alarmData.contains("[{")) {
                Log.i("MeshLampData", alarmData + "1...1");

                // data in the long key format is handled by the group parser
                if (alarmData.contains("GroId")){
                    beanSparseArray = parseGroupAlarms(alarmData);
                }
                else {
                    JSONArray jsonArray = JSON.parseArray(alarmData);
                    for (int x = 0; x < jsonArray.size(); x++) {
                        AlarmBean alarmBean = new AlarmBean();
                        alarmBean.hour = -1;
                        alarmBean.min = -1;
                        JSONObject jsonObject = jsonArray.getJSONObject(x);

                        // Short keys map one to one onto the fields written by alarmsToShortJson
                        // and alarmListToJson. Unlike parseAlarms, no date check is applied, so
                        // "S" is taken as stored even for a zero "W".
                        alarmBean.id = jsonObject.getIntValue("Id");
                        alarmBean.hour = jsonObject.getIntValue("H");
                        alarmBean.min = jsonObject.getIntValue("Mi");
                        alarmBean.status = jsonObject.getBoolean("S");
                        alarmBean.dur = jsonObject.getIntValue("W");
                        alarmBean.mode = jsonObject.getIntValue("MD");
                        alarmBean.mon = jsonObject.getIntValue("M");
                        alarmBean.day = jsonObject.getIntValue("D");

                        alarmBean.timeSeconds = alarmBean.hour * 3600 + alarmBean.min * 60;
                        alarmBean.groId = jsonObject.getIntValue("GD");
                        // As in the other alarm parsers, a repeated id overwrites the earlier
                        // entry.
                        beanSparseArray.put(alarmBean.id, alarmBean);
                    }
                }
            }

        }

        return beanSparseArray;
    }


    /**
     * Short-key writer for a list. Output keeps the list's order, and duplicate ids are all
     * written, unlike the SparseArray variant.
     */
    public static JSONArray alarmListToJson(List<AlarmBean> alarmBeanList) {
        JSONArray jsonArray;
        if (alarmBeanList == null) {
            jsonArray = new JSONArray();
            return jsonArray;
        }
        if (alarmBeanList.size() == 0) {
            jsonArray = new JSONArray();
            return jsonArray;
        }
        jsonArray = new JSONArray();
        for (int x = 0; x < alarmBeanList.size(); x++) {
            AlarmBean alarmBean = alarmBeanList.get(x);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Id", alarmBean.id);
            jsonObject.put("H", alarmBean.hour);
            jsonObject.put("Mi", alarmBean.min);
            jsonObject.put("S", alarmBean.status);
            jsonObject.put("W", alarmBean.dur);
            jsonObject.put("MD", alarmBean.mode);
            jsonObject.put("GD", alarmBean.groId);
            jsonObject.put("M", alarmBean.mon);
            jsonObject.put("D", alarmBean.day);
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Reads only the compact key set written by alarmsToCompactJson, leaving desc, mon and day at
     * their defaults. Input must contain "[{" or the result is empty.
     */
    public static SparseArray<AlarmBean> parseGroupAlarms(String alarmData) {
        SparseArray<AlarmBean> beanSparseArray = new SparseArray<>();
        if (!TextUtils.isEmpty(alarmData)) {
            if (alarmData.contains("[{")){
                JSONArray jsonArray = JSON.parseArray(alarmData);
                for (int x = 0; x < jsonArray.size(); x++) {
                    AlarmBean alarmBean = new AlarmBean();
                    JSONObject jsonObject = jsonArray.getJSONObject(x);
                    alarmBean.id = jsonObject.getIntValue("id");
                    alarmBean.hour = jsonObject.getIntValue("hour");
                    alarmBean.min = jsonObject.getIntValue("Min");
                    alarmBean.status = jsonObject.getBoolean("status");
                    alarmBean.dur = jsonObject.getIntValue("Dur");
                    alarmBean.mode = jsonObject.getIntValue("mode");
                    alarmBean.timeSeconds = alarmBean.hour * 3600 + alarmBean.min * 60;

                    alarmBean.groId = jsonObject.getIntValue("GroId");
                    beanSparseArray.put(alarmBean.id, alarmBean);
                }
            }

        }

        return beanSparseArray;
    }

    /**
     * Text containing "gatewayId" anywhere is not parsed and gives an empty map, as does empty
     * text. Entries are keyed by "gateway_net_id", so two gateways with the same net id collapse
     * to the last one.
     */
    public static Map<String, GatewayBean> parseGateways(String data) {
        Map<String, GatewayBean> gateWayHashMap = new HashMap<>();
        if (!TextUtils.isEmpty(data)&&!data.contains("gatewayId")) {
            JSONArray jsonArray = JSON.parseArray(data);
            for (int x = 0; x < jsonArray.size(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);
                GatewayBean gatewayBean = new GatewayBean();
                gatewayBean.gateCreateTime = jsonObject.getIntValue("gate_create_time");
                gatewayBean.gatewayMeshId = jsonObject.getIntValue("gateway_mesh_id");
                gatewayBean.gatewayNetId = jsonObject.getString("gateway_net_id");
                gateWayHashMap.put(gatewayBean.gatewayNetId,gatewayBean);
            }

        }

        return gateWayHashMap;
    }

    /**
     * Returns an empty string, not "[]", for a null or empty map. parseGateways treats that empty
     * string as empty input. Array order follows the map's entry iteration order.
     */
    public static String gatewaysToJson(Map<String, GatewayBean> map) {
        String data = "";

        if (map != null) {
            if (map.size() != 0) {
                JSONArray jsonArray = new JSONArray();
                for (Map.Entry<String, GatewayBean> gatewayEntry : map.entrySet()) {
                    JSONObject jsonObject = new JSONObject();
                    GatewayBean gatewayBean = gatewayEntry.getValue();
                    jsonObject.put("gateway_mesh_id",gatewayBean.gatewayMeshId);
                    jsonObject.put("gate_create_time",gatewayBean.gateCreateTime);
                    jsonObject.put("gateway_net_id",gatewayBean.gatewayNetId);
                    jsonArray.add(jsonObject);
                }

                data = jsonArray.toString();
            }


        }

        return data;
    }

    /**
     * The id serves as both key and value, so duplicate ids collapse into one entry and the result
     * is ordered by id.
     */
    public static SparseArray<Integer> parseDeviceIds(String data) {
        SparseArray<Integer> mDevIdArray = new SparseArray<>();
        if (!TextUtils.isEmpty(data)) {
            JSONArray jsonArray = JSON.parseArray(data);
            for (int x = 0; x < jsonArray.size(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);
                int id = jsonObject.getIntValue("id");
                mDevIdArray.put(id, id);
            }

        }

        return mDevIdArray;
    }

    /**
     * Writes the stored values, which parseDeviceIds sets equal to their keys. Null or empty input
     * gives "" rather than "[]".
     */
    public static String deviceIdsToJson(SparseArray<Integer> mDevId) {
        String data = "";
        if (mDevId == null) {
            return data;
        }
        if (mDevId.size() == 0) {
            return data;
        }
        JSONArray jsonArray = new JSONArray();
        for (int x = 0; x < mDevId.size(); x++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", mDevId.valueAt(x));
            jsonArray.add(jsonObject);
        }
        data = jsonArray.toString();
        return data;
    }

    /**
     * Long-key form with "desc" and "GroId" but no "Mon" or "day". When parseAlarms reads it, mon
     * and day default to 0, so any one-shot entry (Dur 0) would fail its date check and come back
     * disabled.
     */
    public static JSONArray alarmListToDeviceJson(List<AlarmBean> alarmBeanList) {
        JSONArray jsonArray;
        if (alarmBeanList == null) {
            jsonArray = new JSONArray();
            return jsonArray;
        }
        if (alarmBeanList.size() == 0) {
            jsonArray = new JSONArray();
            return jsonArray;
        }
        jsonArray = new JSONArray();
        for (int x = 0; x < alarmBeanList.size(); x++) {
            AlarmBean alarmBean = alarmBeanList.get(x);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", alarmBean.id);
            jsonObject.put("hour", alarmBean.hour);
            jsonObject.put("Min", alarmBean.min);
            jsonObject.put("status", alarmBean.status);
            jsonObject.put("Dur", alarmBean.dur);
            jsonObject.put("desc", alarmBean.desc);
            jsonObject.put("mode", alarmBean.mode);
            jsonObject.put("GroId", alarmBean.groId);
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }



    /**
     * Reports only the entry count, written as a string under "Num". The array must be non-null,
     * since size() is called on it directly.
     */
    public static JSONObject alarmCountToJson(SparseArray<AlarmBean> beanSparseArray){
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("desc", "DevAlarm");
        jsonObject.put("Num", Integer.toString(beanSparseArray.size()));

        return jsonObject;
    }

    /**
     * Wraps the device-format array under "data" with the "DevAlarm" tag. The nested array stays a
     * JSON array, not a string.
     */
    public static JSONObject devAlarmListEnvelope(List<AlarmBean> beanList){
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("desc", "DevAlarm");
        jsonObject.put("data", DeviceDataJson.alarmListToDeviceJson(beanList));

        return jsonObject;
    }

    /**
     * Wraps the short-key array under the "GroAlarm" tag. The short keys contain no "GroId" text,
     * so parseShortAlarmEnvelope parses this output with the short-key branch.
     */
    public static JSONObject groAlarmListEnvelope(List<AlarmBean> beanList){
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("desc", "GroAlarm");
        jsonObject.put("data", DeviceDataJson.alarmListToJson(beanList));

        return jsonObject;
    }

    /**
     * The nested "data" value is fetched as JSON text and parsed again by parseAlarms. A missing
     * "data" key gives null, which parseAlarms treats as empty input and answers with an empty
     * map.
     */
    public static SparseArray<AlarmBean> parseAlarmEnvelope(String text){
        JSONObject jsonObject = JSON.parseObject(text);

        final String data = jsonObject.getString("data");

        return DeviceDataJson.parseAlarms(data);
    }

    /**
     * Same unwrapping as parseAlarmEnvelope, but the text goes to parseShortAlarms. That parser
     * accepts both the short-key output of groAlarmListEnvelope and the compact output of
     * groAlarmsToJson.
     */
    public static SparseArray<AlarmBean> parseShortAlarmEnvelope(String text){
        JSONObject jsonObject = JSON.parseObject(text);

        final String data = jsonObject.getString("data");

        return DeviceDataJson.parseShortAlarms(data);
    }

    /**
     * Returns the envelope as a string with compact alarms under "data". A non-empty result
     * contains "GroId", so parseShortAlarmEnvelope sends it to parseGroupAlarms. An empty one
     * serializes as "[]" and parses back to no alarms.
     */
    public static String groAlarmsToJson(SparseArray<AlarmBean> beanSparseArray){

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("desc", "GroAlarm");
        jsonObject.put("data", DeviceDataJson.alarmsToCompactJson(beanSparseArray));

        return jsonObject.toString();
    }

    /**
     * Unlike parseDeviceIds, this keeps document order and duplicates because it appends to a
     * list. A missing "id" reads as 0.
     */
    public static List<Integer> parseGroupIds(String data) {
        List<Integer> groupId = new ArrayList<>();
        if (!TextUtils.isEmpty(data)) {
            JSONArray jsonArray = JSON.parseArray(data);
            for (int x = 0; x < jsonArray.size(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);
                int id = jsonObject.getIntValue("id");
                groupId.add(id);
            }

        }
        return groupId;
    }

    /**
     * Counterpart of parseGroupIds. Null or empty input gives "" rather than "[]".
     */
    public static String groupIdsToJson(List<Integer> mKeyList) {
        String data = "";
        if (mKeyList == null) {
            return data;
        }
        if (mKeyList.size() == 0) {
            return data;
        }
        JSONArray jsonArray = new JSONArray();
        for (int x = 0; x < mKeyList.size(); x++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", mKeyList.get(x));
            jsonArray.add(jsonObject);
        }
        data = jsonArray.toString();
        return data;
    }

    /**
     * Null entries are skipped, so a non-empty array holding only nulls yields "[]" rather than
     * "".
     */
    public static String colorLumpsToJson(SparseArray<ColorLumpBean> colorLumpSparseArray) {
        String data = "";
        if (colorLumpSparseArray == null) {
            return data;
        }
        if (colorLumpSparseArray.size() == 0) {
            return data;
        }
        JSONArray jsonArray = new JSONArray();
        for (int x = 0; x < colorLumpSparseArray.size(); x++) {
            ColorLumpBean colorLump = colorLumpSparseArray.valueAt(x);
            JSONObject jsonObject = new JSONObject();
            if ( colorLump!=null){
                jsonObject.put("color_id", colorLump.colorId);
                jsonObject.put("color_name", colorLump.colorName);
                jsonObject.put("color_values", colorLump.colorValues);
                jsonObject.put("color_time", colorLump.colorTime);
                jsonArray.add(jsonObject);
            }

        }
        data = jsonArray.toJSONString();
        return data;
    }

    /**
     * Null array elements are skipped. Presets are keyed by "color_id", so a repeated id keeps the
     * last one, and "color_time" is read as a long to match the value colorLumpsToJson writes.
     */
    public static SparseArray<ColorLumpBean> parseColorLumps(String colorLumpData) {
        SparseArray<ColorLumpBean> colorLumpSparseArray = new SparseArray<>();
        if (!TextUtils.isEmpty(colorLumpData)) {
            JSONArray jsonArray = JSON.parseArray(colorLumpData);
            for (int x = 0; x < jsonArray.size(); x++) {
                JSONObject jsonObject = jsonArray.getJSONObject(x);
                if (jsonObject!=null){
                    ColorLumpBean colorLump = new ColorLumpBean();
                    colorLump.colorId = jsonObject.getIntValue("color_id");
                    colorLump.colorName = jsonObject.getString("color_name");
                    colorLump.colorValues = jsonObject.getIntValue("color_values");
                    colorLump.colorTime = jsonObject.getLongValue("color_time");
                    colorLumpSparseArray.put(colorLump.colorId,colorLump);
                }
            }

        }

        return colorLumpSparseArray;
    }
}
