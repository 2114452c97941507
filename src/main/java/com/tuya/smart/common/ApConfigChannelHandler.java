/*
 * Decodes each UDP datagram that arrives on the AP-config channel into an ApConfigFrame and only
 * logs the result; nothing is sent back to the sender.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.common.utils.L;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

/**
 * Reads what comes back on the AP-config UDP port and logs the decoded frame.
 */
public class ApConfigChannelHandler extends SimpleChannelInboundHandler<DatagramPacket> {

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket packet) {
        // A null from decode is logged as "not a frame".
        ApConfigFrame frame = FrameEncoder.decode(packet.content());
        if (frame != null) {
            L.d("ApConfigUDP", "receive from " + packet.sender() + ": " + frame);
        } else {
            L.d("ApConfigUDP", "receive from " + packet.sender() + ": not a frame");
        }
    }

    /**
     * The exception is logged and not passed further down the pipeline.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        L.e("ApConfigUDP", String.valueOf(cause));
    }
}
