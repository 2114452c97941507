/*
 * Static helpers that build light-control commands and send them through the Telink light service
 * when it exists and is logged in, or else through AppContext.blueMesh. When neither is available
 * nothing is sent. Most helpers pack their parameters and funnel into sendCommand, which on the
 * mesh path either publishes raw bytes or turns three opcodes into a JSON data-point map. The
 * static map is shared by every call and cleared before each mesh send, and the static callback
 * only logs the outcome.
 */
package com.tuya.smart.common;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.telink.bluetooth.light.Opcode;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.braralor.meshlamp.service.TelinkLightService;

import java.util.Calendar;
import java.util.HashMap;

public class DeviceCommander {
    static HashMap<String, Object> map =new HashMap<>();
    static IControlCallback callback=new IControlCallback() {
        @Override
        public void onError(String errorCode, String errorMessage) {
            Log.i("test_data",""+errorCode+""+errorMessage);
        }

        @Override
        public void onSuccess() {
            Log.i("test_data","onSuccess");
        }
    };
  // Sends directly over the Telink mesh when logged in, otherwise through the Tuya mesh device.
  public static void sendCommand(int dstAddr, byte opcode, byte[] params) {
      if(params!=null) {
          Log.i("", "meshAddress" + dstAddr + "opcode" + opcode + "params=" + ByteHexEncoder.encode(params));
      }
         if(TelinkLightService.Instance()!=null&&TelinkLightService.Instance().isLogin()) {
             TelinkLightService.Instance().sendCommandNoResponse(opcode, dstAddr, params);
         }else if(AppContext.blueMesh!=null){
             map.clear();
             // Addresses strictly between 0x8000 and 0xFFFF always go as raw data, even for mapped
             // opcodes. The raw layout is address high byte, address low byte, opcode, then
             // params: 0x8001 with opcode 0xd0 and {1} gives 80 01 D0 01. Null params publish an
             // empty buffer.
             if(dstAddr<0XFFFF&&dstAddr>0x8000){
                 if(params!=null) {
                     byte[] buffer = new byte[params.length + 3];
                     buffer[0] = (byte) ((dstAddr >> 8) & 0xff);
                     buffer[1] = (byte) (dstAddr & 0xff);
                     buffer[2] = opcode;
                     System.arraycopy(params, 0, buffer, 3, params.length);
                     AppContext.blueMesh.publishRawData(buffer, callback);
                 }else{
                     byte[] buffer= new byte[0];
                     AppContext.blueMesh.publishRawData(buffer,callback);
                 }
             }else if(params!=null&&params.length>0&&(opcode==(byte)0xe2||opcode==(byte)0xd0||opcode==(byte)0xd2)) {
                 // power, brightness and scene commands are mapped to data points
                 switch (opcode) {
                     case (byte) 0xd0:
                         // Only 0 or 1 in params[0] sets data point "1"; any other value leaves
                         // the map empty, and "{}" is still published.
                         if (params[0] == 0) {
                             map.put("1", false);
                         } else if (params[0] == 1) {
                             map.put("1", true);
                         }
                         break;
                     case (byte) 0xd2:
                         map.put("3", params[0]&0xff);
                         break;
                     case (byte) 0xe2:
                         // Reads params[1] to params[8] except index 6, so an 0xe2 command needs
                         // at least nine bytes; the color helpers build exactly nine.
                         map.put("101", params[1]&0xff);
                         map.put("102", params[2]&0xff);
                         map.put("103", params[3]&0xff);
                         map.put("104", params[4]&0xff);
                         map.put("105", params[5]&0xff);
                         map.put("107", params[7]&0xff);
                         map.put("108", params[8]&0xff);
                         break;
                 }
                 // 0xFFFF is sent with broadcastDps. Other addresses are formatted by
                 // MeshAddressFormatter and published to that one target.
                 if(dstAddr==0XFFFF){
                     AppContext.blueMesh.broadcastDps(JSONObject.toJSONString(map),
                             callback);
                 }else{
                     AppContext.blueMesh.publishDps(MeshAddressFormatter.formatAddress(dstAddr), JSONObject.toJSONString(map),
                             callback);
                 }

             }else {
                 if(params!=null) {
                     byte[] buffer = new byte[params.length + 3];
                     buffer[0] = (byte) ((dstAddr >> 8) & 0xff);
                     buffer[1] = (byte) (dstAddr & 0xff);
                     buffer[2] = opcode;
                     System.arraycopy(params, 0, buffer, 3, params.length);
                     AppContext.blueMesh.publishRawData(buffer, callback);
                 }else{
                     byte[] buffer= new byte[0];
                     AppContext.blueMesh.publishRawData(buffer,callback);
                 }
             }

         }
  }
  /**
   * Sends opcode 0xe3 with no params. On the mesh path the three bytes are the big-endian address
   * followed by 0xe3.
   */
  public static void  sendRequestStatus(int meshAddress){
      if(TelinkLightService.Instance()!=null&&TelinkLightService.Instance().isLogin()) {
          TelinkLightService.Instance().sendCommandNoResponse((byte) 0xe3, meshAddress, null);
      }else{
          byte[] buffer = new byte[3];
          if(AppContext.blueMesh != null) {
              map.clear();
              buffer[0] = (byte) ((meshAddress >> 8) & 0xff);
              buffer[1] = (byte) (meshAddress & 0xff);
              buffer[2] = (byte) 0xe3;

              AppContext.blueMesh.publishRawData(buffer,callback);
          }
      }
  }

  /**
   * Same transport choice as sendCommand but without the data-point mapping. On the mesh path null
   * params send nothing rather than an empty buffer.
   */
  public static void  sendCommandLocal(int meshAddress, byte operation, byte[] params){
      if(TelinkLightService.Instance()!=null&&TelinkLightService.Instance().isLogin()) {
          TelinkLightService.Instance().sendCommandNoResponse(operation, meshAddress, params);
      }else{
          if(AppContext.blueMesh != null) {
              map.clear();
              if(params!=null) {
                  byte[] buffer = new byte[params.length + 3];
                  buffer[0] = (byte) ((meshAddress >> 8) & 0xff);
                  buffer[1] = (byte) (meshAddress & 0xff);
                  buffer[2] = operation;
                  System.arraycopy(params, 0, buffer, 3, params.length);
                  AppContext.blueMesh.publishRawData(buffer,callback);
              }
          }
      }
  }

  /**
   * Forwards dstAddr, opcode and params to sendCommand unchanged.
   */
  public static void sendCommandWithFlag(int dstAddr,byte opcode, byte[] params,boolean ifUseSaveOptions){
      sendCommand(dstAddr,opcode,params);
  }
  /**
   * Packs the color into nine bytes: 9, red, green, blue, three zero bytes, 1, 7. Each channel
   * keeps only its low eight bits, and sendColorNoFlag differs only in the 0 at index 7.
   */
  public static void sendColorWithFlag(int dstAddr,byte opcode, BitmapUtils.HsvColor color){
      byte red=(byte)color.getRed();
      byte green=(byte)color.getGreen();
      byte blue=(byte)color.getBlue();
      byte warm=0;
      byte cold=0;
      byte brightness=0;
      sendCommand(dstAddr,opcode,new byte[]{9,red,green,blue,warm,cold,brightness,1,7});
  }  public static void sendColorNoFlag(int dstAddr,byte opcode, BitmapUtils.HsvColor color){
      byte red=(byte)color.getRed();
      byte green=(byte)color.getGreen();
      byte blue=(byte)color.getBlue();
      byte warm=0;
      byte cold=0;
      byte brightness=0;
      sendCommand(dstAddr,opcode,new byte[]{9,red,green,blue,warm,cold,brightness,0,7});
  }

  public static void sendCtrlFf(int meshAddress){
      sendCommand(meshAddress,Opcode.BLE_GATT_OP_CTRL_FF.getValue(), new byte[]{});
  }
  /**
   * Seven bytes sent to 0xFFFF with opcode 0xe4: the year as two bytes low byte first, then month
   * plus one since Calendar months start at 0, then day, hour, minute and second.
   */
  public static void sendCurrentTime(){

      Calendar ca= Calendar.getInstance();
      byte[] datas=new byte[]{
              (byte)((ca.get(Calendar.YEAR) >> 0) & 0xFF),
              (byte)((ca.get(Calendar.YEAR) >> 8) & 0xFF),
              (byte)(ca.get(Calendar.MONTH)+1),
              (byte)(ca.get(Calendar.DAY_OF_MONTH)),
              (byte)(ca.get(Calendar.HOUR_OF_DAY)),
              (byte)(ca.get(Calendar.MINUTE)),
              (byte)(ca.get(Calendar.SECOND))
      };
      sendCommand(0xFFFF,(byte)0xe4,datas);
  }

  /**
   * Opcode D0 with params 1,0,0 for on or 0,0,0 for off. Because params[0] is 0 or 1, the mesh
   * path maps it to data point "1".
   */
  public static void  setPower(int meshAddress, boolean isOn){
      byte[] params = new byte[3];
      params[0] = (byte)(isOn?0x01:0x00);
      params[1] = (byte)0x00;
      params[2] = (byte)0x00;
      sendCommand(meshAddress,Opcode.BLE_GATT_OP_CTRL_D0.getValue(),params);
  }
    public static void  sendCtrlDa(int meshAddress){
        sendCommand(meshAddress,Opcode.BLE_GATT_OP_CTRL_DA.getValue(), new byte[]{});
    }
    /**
     * Levels up to 3 send empty params, which the mesh path publishes as raw data. Higher levels
     * keep only their low byte, so 300 becomes 44.
     */
    public static void setBrightness(int meshAddress, int brightness) {
        if(brightness<=3) {
            sendCommand(meshAddress,Opcode.BLE_GATT_OP_CTRL_D2.getValue(), new byte[]{});
        }else{
            sendCommand(meshAddress,Opcode.BLE_GATT_OP_CTRL_D2.getValue(), new byte[]{(byte)brightness});
        }
    }
    /**
     * The leading 0x01 here is the only difference from removeFromGroup's 0x00. The group id
     * follows low byte first, so group 0x8001 gives 01 01 80.
     */
    public static void addToGroup(int address, int group) {
        byte[] data={0x01,(byte)(group&0xff),(byte)(group>>8&0xff)};
        sendCommand(address, Opcode.BLE_GATT_OP_CTRL_D7.getValue(),data);
    }
    public static void removeFromGroup(int address, int group) {
        byte[] data={0x00,(byte)(group&0xff),(byte)(group>>8&0xff)};
        sendCommand(address, Opcode.BLE_GATT_OP_CTRL_D7.getValue(),data);
    }

    public static void sendCtrlD7(int dstAddr) {
        sendCommand(dstAddr,Opcode.BLE_GATT_OP_CTRL_D7.getValue(), new byte[]{});
}
    public static void sendCtrlD0(int dstAddr) {
        sendCommand(dstAddr,Opcode.BLE_GATT_OP_CTRL_D0.getValue(), new byte[]{});
    }

  public static void sendCtrlC7(int dstAddr) {
      // Calls the Telink service directly, so TelinkLightService.Instance must be non-null; there
      // is no mesh fallback.
      TelinkLightService.Instance().sendCommandNoResponse((byte)0xC7, dstAddr, new byte[]{});
  }
    public static void sendCtrlEa(int dstAddr) {
        sendCommand(dstAddr,Opcode.BLE_GATT_OP_CTRL_EA.getValue(), new byte[]{});
    }
    // Sends the data in numbered 9-byte chunks; the last chunk carries the 0x80 flag and is zero-padded.
    public static void sendSegmentedData(int dstAddr, byte[] params) {
        // segmentCount full chunks are numbered from 0, and each is followed by a one-second sleep
        // on the calling thread. One more chunk with 0x80 set in its index byte carries the
        // remainder. For 20 bytes, chunks 0 and 1 carry bytes 0 to 17 and chunk 0x82 carries bytes
        // 18 and 19 then zeros. A length that is a multiple of 9, including 0, ends with an
        // all-zero flagged chunk.
        if(params!=null) {
          int segmentCount=params.length/9;
            for (int i = 0; i <=segmentCount; i++) {
                byte [] buff=new byte[10];
                if(i<segmentCount){
                    buff[0] = (byte) (i);
                    System.arraycopy(params, i * 9, buff, 1, 9);
                    sendCommand(dstAddr, (byte) 0xfe, buff);
                    try {
                        Thread.currentThread().sleep(1*1000 );
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else{
                    buff[0]=(byte)(i|0x80);
                    for (int j=1;j<10;j++){
                        // i*9+j <= length keeps the source index i*9+j-1 within params.
                        if((i*9+j)<=params.length) {
                            buff[j] = params[j - 1+i*9];
                        }else{
                            buff[j]=0;
                        }
                    }
                    sendCommand(dstAddr, (byte) 0xfe, buff);
                }

            }
        }
    }
    public static void sendCtrlDd(int dstAddr) {
        sendCommand(dstAddr,Opcode.BLE_GATT_OP_CTRL_DD.getValue(),new byte[]{});
    }
}
