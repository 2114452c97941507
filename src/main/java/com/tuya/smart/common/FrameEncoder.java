package com.tuya.smart.common;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * Pairing frames sent over UDP. Layout, ints 4 bytes big-endian: head 0x000055AA, sequence,
 * type, length of the rest (data + crc + tail), data, CRC32 of everything before it, tail
 * 0x0000AA55.
 */
public class FrameEncoder {
    private static final int HEAD = 0x000055AA;
    private static final int TAIL = 0x0000AA55;
    /**
     * The sequence is shared by all frames and starts at 0, so the first frame gets 1.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    public static ApConfigFrame buildFrame(int type, String data) {
        ApConfigFrame frame = new ApConfigFrame();
        frame.setType(type);
        frame.setData(data.getBytes(Charset.forName("UTF-8")));
        // The length counts the data plus the 4-byte CRC and the 4-byte tail: 5 data bytes give
        // 13.
        frame.length = frame.data.length + 8;
        frame.sequence = sequence.incrementAndGet();
        return frame;
    }

    public static ByteBuf encode(ApConfigFrame frame) {
        // The 16 header bytes come first (head, sequence, type, length), then the data.
        byte[] head = ByteUtil.concat(ByteUtil.toBytes(HEAD), ByteUtil.toBytes(frame.sequence),
                ByteUtil.toBytes(frame.getType()), ByteUtil.toBytes(frame.length), frame.getData());
        CRC32 crc = new CRC32();
        // The CRC covers the header too, not only the data.
        crc.update(head);
        // CRC32 is an unsigned 32-bit value, and the cast keeps its low 4 bytes.
        return Unpooled.wrappedBuffer(ByteUtil.concat(head, ByteUtil.toBytes((int) crc.getValue()), ByteUtil.toBytes(TAIL)));
    }

    /**
     * A received frame, or null when it is not a whole frame with a right CRC.
     */
    public static ApConfigFrame decode(ByteBuf buf) {
        byte[] bytes = new byte[buf.readableBytes()];
        // getBytes with an index does not move the reader index, so the buffer is left unread for
        // the caller.
        buf.getBytes(buf.readerIndex(), bytes);
        // 24 is the 16-byte header plus the 8-byte CRC and tail, the size of a frame with no data.
        if (bytes.length < 24 || ByteUtil.bytesToInt(bytes, 0) != HEAD || ByteUtil.bytesToInt(bytes, bytes.length - 4) != TAIL) {
            return null;
        }
        CRC32 crc = new CRC32();
        // The CRC is taken over everything but the last 8 bytes, as in encode.
        crc.update(bytes, 0, bytes.length - 8);
        if ((int) crc.getValue() != ByteUtil.bytesToInt(bytes, bytes.length - 8)) {
            return null;
        }
        ApConfigFrame frame = new ApConfigFrame();
        frame.sequence = ByteUtil.bytesToInt(bytes, 4);
        frame.setType(ByteUtil.bytesToInt(bytes, 8));
        // The data size comes from the buffer size. This field is stored as read.
        frame.length = ByteUtil.bytesToInt(bytes, 12);
        byte[] data = new byte[bytes.length - 24];
        System.arraycopy(bytes, 16, data, 0, data.length);
        frame.setData(data);
        return frame;
    }
}
