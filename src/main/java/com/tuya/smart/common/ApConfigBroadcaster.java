/*
 * Provisions a device in AP mode by sending one encoded frame over UDP again and again.
 * startConfig serializes the ssid, password and token to JSON, wraps the JSON in an AP_CONFIG
 * frame and starts a thread that sends the frame every 2 seconds. stopConfig sets the stop flag
 * and interrupts that thread, which ends the loop and shuts down its Netty event loop group.
 */
package com.tuya.smart.common;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tuya.smart.config.ITuyaAPConfig;
import com.tuya.smart.config.frame.FrameTypeEnum;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;

import java.net.InetSocketAddress;

public class ApConfigBroadcaster implements ITuyaAPConfig {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ApConfigBroadcaster instance;
    private boolean stopped;
    private ApConfigFrame frame;
    private Thread broadcastThread;

    public static ApConfigBroadcaster getInstance(){
         if (instance==null){
             synchronized (ApConfigBroadcaster.class){
                if (instance==null){
                    instance = new ApConfigBroadcaster();
                }
             }
         }
         return instance;
    }

    private ApConfigBroadcaster(){}


    @Override
    public void startConfig(String ssid, String passwd, String token){
        WifiConfigBean bean = new WifiConfigBean();
        bean.setSsid(ssid);
        bean.setPassword(passwd);
        bean.setToken(token);
        // WriteMapNullValue keeps null fields in the JSON as explicit nulls rather than leaving
        // them out.
        frame = FrameEncoder.buildFrame(FrameTypeEnum.AP_CONFIG.type, JSONObject.toJSONString(bean, SerializerFeature.WriteMapNullValue));
        stopped = false;
        broadcastThread = new Thread(new BroadcastTask());
        broadcastThread.start();
    }

    @Override
    public void stopConfig() {
        stopped = true;
        if (broadcastThread!=null)
            broadcastThread.interrupt();
    }

    class BroadcastTask implements Runnable{
        /**
         * Each task owns its own event loop group, which the finally block releases when the loop
         * ends or fails.
         */
        private NioEventLoopGroup group = new NioEventLoopGroup();
        private Bootstrap bootstrap = new Bootstrap();

        public BroadcastTask() {
        }

        @Override
        public void run() {

            try {
                bootstrap.group(group).channel(NioDatagramChannel.class)
                        .option(ChannelOption.SO_BROADCAST,true).handler(new ApConfigChannelHandler());
                // Binds local UDP port 6670; the frame goes to port 6669 on the host named by the
                // tuya.apconfig.host system property, which defaults to 127.0.0.1.
                Channel channel = bootstrap.bind(6670).sync().channel();

                DatagramPacket packet = new DatagramPacket(FrameEncoder.encode(frame),new InetSocketAddress(System.getProperty("tuya.apconfig.host", "127.0.0.1"), 6669));

                // broadcast the config frame every 2 seconds until stopped
                while (!stopped){
                    Log.d("TuyaAPConfig", "send msg");
                    // writeAndFlush releases the packet's buffer after sending, so retain adds a
                    // reference each round to keep the same packet reusable.
                    channel.writeAndFlush(packet.retain()).sync();
                    // An interrupt from stopConfig ends this sleep with an exception, which the
                    // catch absorbs before the group shuts down.
                    Thread.sleep(2000);
                }

                channel.closeFuture().await(50);
            } catch (Throwable e) {
               e.printStackTrace();
            }finally {
                if (group!=null){
                    group.shutdownGracefully();
                }
            }

        }
    }

}
