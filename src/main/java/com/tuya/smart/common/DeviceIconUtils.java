/*
 * Maps a numeric device type and a connection status to a drawable icon id, and a device type to a
 * localized display name. Both methods split the type into a family byte, read with type >> 8, and
 * a model byte, read with type & 0xFF. Families 0xA0 to 0xA6 share one model table, 0xC0 is
 * matched on the full type, 0xC1 draws the gateway icon, and any other family falls to a default.
 * The icon and name lookups are separate switches, so a new model needs a case in each, and
 * neither method keeps state between calls.
 */
package com.tuya.smart.common;

import android.content.Context;

import static com.telink.bluetooth.light.ConnectionStatus.OFF;
import static com.telink.bluetooth.light.ConnectionStatus.OFFLINE;
import static com.telink.bluetooth.light.ConnectionStatus.ON;

import com.braralor.meshlamp.R;

/**
 * Holds only static methods and no fields.
 */
public class DeviceIconUtils {

    /**
     * Picks the icon in two steps: the family byte chooses a branch, then for lights the model
     * byte chooses an icon set, and the status picks its on, off or offline variant. id starts as
     * the unknown-light on icon and keeps it wherever a branch assigns nothing. Example: type
     * 0xA30C with status OFF gives family 0xA3, model 0x0C and so the GU10 off icon. device is
     * dereferenced at once, so it must not be null.
     */
    public static int getDeviceIcon(DeviceBean device) {
        // Returned unchanged for family 0xB0 and for 0xC0 types other than 0xC000, 0xC001 and
        // 0xC002.
        int id = R.drawable.icon_device_unknow_light_on;
        // The shift keeps every bit above the low byte, so a type wider than 16 bits, such as
        // 0x1A000, gives 0x1A0 and reaches the default branch.
        switch (device.type>> 8) {
            // The seven light families share one model table; which of them the type carries does
            // not change the icon.
            case 0xA0 :
            case 0xA1 :
            case 0xA2 :
            case 0xA3 :
            case 0xA4 :
            case 0xA5 :
            case 0xA6 :
                // Only the low byte is compared, so 0xA501 and 0xA001 both resolve to the
                // droplight icons.
                switch (device.type & 0xFF) {
                    case 0x00  :
                        // Each model block tests ON, then OFF, then OFFLINE; any other status
                        // value also gets the offline icon, so the last two branches give the same
                        // result.
                        if(device.status == ON){
                            id = R.drawable.icon_device_lightwiths_light_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_lightwiths_light_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_lightwiths_light_offline;
                        }else{
                            id = R.drawable.icon_device_lightwiths_light_offline;
                        }
                        // Every case ends in break; dropping one would let the next model's block
                        // run and overwrite id with its icon.
                        break;
                    case 0x01  :
                        if(device.status == ON){
                            id = R.drawable.icon_device_droplight_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_droplight_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_droplight_offline;
                        }else{
                            id = R.drawable.icon_device_droplight_offline;
                        }
                        break;
                    case 0x02  :
                        if(device.status == ON){
                            id = R.drawable.icon_device_tarck_light_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_tarck_light_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_tarck_light_offline;
                        }else{
                            id = R.drawable.icon_device_tarck_light_offline;
                        }
                        break;
                    case 0x03  :
                        if(device.status == ON){
                            id = R.drawable.icon_device_table_lamp_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_table_lamp_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_table_lamp_offline;
                        }else{
                            id = R.drawable.icon_device_table_lamp_offline;
                        }
                        break;
                    case 0x04  :
                        if(device.status == ON){
                            id = R.drawable.icon_device_pane_lamp_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_pane_lamp_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_pane_lamp_offline;
                        }else{
                            id = R.drawable.icon_device_pane_lamp_offline;
                        }
                        break;
                    case 0x05  :
                        if(device.status == ON){
                            id = R.drawable.icon_device_desklamp_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_desklamp_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_desklamp_offline;
                        }else{
                            id = R.drawable.icon_device_desklamp_offline;
                        }
                        break;
                    case 0x06  :
                        if(device.status == ON){
                            id = R.drawable.icon_device_ceiling_light_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_ceiling_light_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_ceiling_light_offline;
                        }else{
                            id = R.drawable.icon_device_ceiling_light_offline;
                        }
                        break;
                    // Model 0x07 draws the same ceiling-light icons as 0x06, although
                    // getDeviceName gives the two different strings.
                    case 0x07  :
                        if(device.status == ON){
                            id = R.drawable.icon_device_ceiling_light_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_ceiling_light_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_ceiling_light_offline;
                        }else{
                            id = R.drawable.icon_device_ceiling_light_offline;
                        }
                        break;
                    case 0x08  :
                        if(device.status == ON){
                            id = R.drawable.icon_device_a_bulb_light_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_a_bulb_light_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_a_bulb_light_offline;
                        }else{
                            id = R.drawable.icon_device_a_bulb_light_offline;
                        }
                        break;
                    case 0x09  :
                        if(device.status == ON){
                            id = R.drawable.icon_device_candle_light_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_candle_light_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_candle_light_offline;
                        }else{
                            id = R.drawable.icon_device_candle_light_offline;
                        }
                        break;
                    case 0x0A :
                        if(device.status == ON){
                            id = R.drawable.icon_device_br_light_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_br_light_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_br_light_offline;
                        }else{
                            id = R.drawable.icon_device_br_light_offline;
                        }
                        break;
                    case 0x0B :
                        if(device.status == ON){
                            id = R.drawable.icon_device_glamp_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_glamp_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_glamp_offline;
                        }else{
                            id = R.drawable.icon_device_glamp_offline;
                        }
                        break;
                    case 0x0C :
                        if(device.status == ON){
                            id = R.drawable.icon_device_gu10_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_gu10_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_gu10_offline;
                        }else{
                            id = R.drawable.icon_device_gu10_offline;
                        }
                        break;
                    case 0x0D :
                        if(device.status == ON){
                            id = R.drawable.icon_devive_mr16_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_devive_mr16_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_devive_mr16_offline;
                        }else{
                            id = R.drawable.icon_devive_mr16_offline;
                        }
                        break;
                    case 0x0E :
                        if(device.status == ON){
                            id = R.drawable.icon_device_par_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_par_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_par_offline;
                        }else{
                            id = R.drawable.icon_device_par_offline;
                        }
                        break;
                    // The model codes skip 0x0F and 0x13 to 0x1F; those fall to the default branch
                    // and show the unknown-light icon.
                    case 0x10 :
                        if(device.status == ON){
                            id = R.drawable.icon_device_scene_light_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_scene_light_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_scene_light_offline;
                        }else{
                            id = R.drawable.icon_device_scene_light_offline;
                        }
                        break;
                    case 0x11 :
                        if(device.status == ON){
                            id = R.drawable.icon_device_gimbal_spot_light_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_gimbal_spot_light_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_gimbal_spot_light_offline;
                        }else{
                            id = R.drawable.icon_device_gimbal_spot_light_offline;
                        }
                        break;
                    // Models 0x20, 0x21 and 0x22 are the only ones above 0x12 with icons of their
                    // own; 0x23 and higher use the default branch.
                    case 0x20 :
                        if(device.status == ON){
                            id = R.drawable.icon_device_t5t8_light_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_t5t8_light_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_t5t8_light_offline;
                        }else{
                            id = R.drawable.icon_device_t5t8_light_offline;
                        }
                        break;
                    case 0x21 :
                        if(device.status == ON){
                            id = R.drawable.icon_device_t5t8_integral_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_t5t8_integral_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_t5t8_integral_offline;
                        }else{
                            id = R.drawable.icon_device_t5t8_integral_offline;
                        }
                        break;
                    case 0x22 :
                        if(device.status == ON){
                            id = R.drawable.icon_device_canister_light_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_canister_light_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_canister_light_offline;
                        }else{
                            id = R.drawable.icon_device_canister_light_offline;
                        }
                        break;
                    // Model 0x12, for example device type 0xA012, is the special-shaped lamp.
                    case 0x12:
                        if(device.status == ON){
                            id = R.drawable.icon_device_special_light_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_special_light_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_special_light_offline;
                        }else{
                            id = R.drawable.icon_device_special_light_offline;
                        }
                        break;
                    // Model 0xFF is listed on its own but yields the same unknown-light icons as
                    // the default branch below.
                    case 0xFF :
                        if(device.status == ON){
                            id = R.drawable.icon_device_unknow_light_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_unknow_light_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_unknow_light_offline;
                        }else{
                            id = R.drawable.icon_device_unknow_light_offline;
                        }
                        break;
                    // Any unlisted model, for example 0xA015 with status ON, ends here with the
                    // unknown-light on icon.
                    default :
                        if(device.status == ON){
                            id = R.drawable.icon_device_unknow_light_on;
                        }else if(device.status == OFF){
                            id = R.drawable.icon_device_unknow_light_off;
                        }else if(device.status == OFFLINE) {
                            id = R.drawable.icon_device_unknow_light_offline;
                        }else{
                            id = R.drawable.icon_device_unknow_light_offline;
                        }
                        break;
                }
                break;
            // Controllers compare the whole type, not the model byte; 0xC000, 0xC001 and 0xC002
            // each get their own icon set, and any other 0xC0xx code, such as 0xC005, keeps the
            // initial unknown-light on icon.
            case 0xC0://远程控制按键
                if (device.type == 0xC000){
                    if(device.status == ON){
                        id = R.drawable.icon_device_remote_control_on;
                    }
                    else if(device.status == OFF){
                        id =R.drawable.icon_device_remote_control_off;
                    }
                    else {
                        id = R.drawable.icon_device_remote_control_offline;
                    }
                }
                else if (device.type == 0xC001){//面板开关
                    if(device.status == ON){
                        id = R.drawable.icon_device_panel_switch_on;
                    }
                    else if(device.status == OFF){
                        id =R.drawable.icon_device_panel_switch_off;
                    }
                    else {
                        id = R.drawable.icon_device_panel_switch_offline;
                    }
                }
                else if (device.type == 0xC002){//Key Switch
                    if(device.status == ON){
                        id = R.drawable.icon_device_key_switch_on;
                    }
                    else if(device.status == OFF){
                        id =R.drawable.icon_device_key_switch_off;
                    }
                    else {
                        id = R.drawable.icon_device_key_switch_offline;
                    }
                }
                break;
            // This family assigns nothing, so it keeps the unknown-light on icon whatever the
            // status.
            case 0XB0://灯
                break;
            // The whole 0xC1 family matches, not only 0xC100, and all four status branches assign
            // the same gateway icon, so a gateway looks alike on, off or offline.
            case 0XC1 ://网关
                if(device.status == ON){
                    id = R.drawable.icon_device_gateway_on;
                }else if(device.status == OFF){
                    id = R.drawable.icon_device_gateway_on;
                }else if(device.status == OFFLINE) {
                    id = R.drawable.icon_device_gateway_on;
                }else{
                    id = R.drawable.icon_device_gateway_on;
                }
                break;
            // Unknown families get the unknown-light off icon, unlike 0xB0 and unmatched
            // controller codes, which keep the on variant.
            default:
                id = R.drawable.icon_device_unknow_light_off;
                break;
        }
        // id always holds a drawable resource id, since it starts with one and every branch
        // assigns another.
        return id;
    }

    /**
     * Builds the name from the same family and model bytes, reading strings from the resources of
     * the given context. Each path either appends one string to the empty start value or replaces
     * it, so the result holds at most one name. Example: 0xA60C gives family 0xA6, model 0x0C and
     * the GU10 spot light string. The method is synchronized, so concurrent callers run one at a
     * time, though it touches no shared fields.
     */
    public static synchronized String getDeviceName(int deviceType,Context context) {
        String s = "";
        // Same split as getDeviceIcon, but names come from their own table, so a model's string
        // key and its icon are chosen independently.
        switch (deviceType >> 8) {
            case 0xA0 :
            case 0xA1 :
            case 0xA2 :
            case 0xA3 :
            case 0xA4 :
            case 0xA5 :
            case 0xA6 :
                switch (deviceType & 0xFF) {
                    case 0x00  :
                        s += context.getString(R.string.light_lightswith);
                        break;
                    case 0x01  :
                        s += context.getString(R.string.light_droplight);
                        break;
                    case 0x02  :
                        s += context.getString(R.string.light_track_lighting);
                        break;
                    case 0x03  :
                        s += context.getString(R.string.light_floor_lamp);
                        break;
                    case 0x04  :
                        s += context.getString(R.string.light_panel_light);
                        break;
                    case 0x05  :
                        s += context.getString(R.string.light_table_lamp);
                        break;
                    case 0x06  :
                        s += context.getString(R.string.light_ceiling_lamp);
                        break;
                    case 0x07  :
                        s += context.getString(R.string.light_vlz_b);
                        break;
                    case 0x08  :
                        s += context.getString(R.string.light_a_bulb);
                        break;
                    case 0x09  :
                        s += context.getString(R.string.light_b_candle_light);
                        break;
                    case 0x0A :
                        s += context.getString(R.string.light_br_light);
                        break;
                    case 0x0B :
                        s += context.getString(R.string.light_g_bulb);
                        break;
                    case 0x0C :
                        s += context.getString(R.string.light_gu10_led_spot_light);
                        break;
                    case 0x0D :
                        s += context.getString(R.string.light_mr16_led_spot_light);
                        break;
                    case 0x0E :
                        s += context.getString(R.string.light_par_light);
                        break;

                    // Models 0x0F and 0x13 to 0x1F have no name case either and end in the default
                    // branch below.
                    case 0x10 :
                        s += context.getString(R.string.scene_light);
                        break;
                    case 0x11 :
                        s += context.getString(R.string.gimbal_light);
                        break;
                    case 0x20 :
                        s += context.getString(R.string.light_t5_t8_tube);
                        break;
                    case 0x21 :
                        s += context.getString(R.string.light_t5_t8_integration);
                        break;
                    case 0x22 :
                        s += context.getString(R.string.light_down_light);
                        break;
                    case 0x12:
                        s += context.getString(R.string.special_shaped_lamp);
                        break;
                    // Unknown light models get the literal English word light, not a localized
                    // resource.
                    default :
                        s += "light";
                        break;
                }
                break;
            // Only 0xC000 and 0xC001 are named; every other 0xC0xx type leaves s untouched, so the
            // caller receives an empty name.
            case 0xC0 ://控制按键//远程控制器
                if (deviceType == 0xC000){
                    s = context.getString(R.string.hand_control);
                }
                else if (deviceType == 0xC001){//面板开关
                    s = context.getString(R.string.switch_panel);
                }
                break;
            // Only the exact type 0xC100 gets the Gateway string, read through getResources;
            // 0xC101 and other 0xC1 codes return an empty name while getDeviceIcon still draws
            // them as gateways.
            case 0XC1 ://网关
                if (deviceType == 0xC100){
                    s = context.getResources().getString(R.string.Gateway);
                }
                break;
            // Any other family, including 0xB0, is named light whatever its model byte.
            default:
                s = "light";
                break;
        }
        return s;
    }

}
