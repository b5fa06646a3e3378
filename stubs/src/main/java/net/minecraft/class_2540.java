// Stand-in for Minecraft 1.21.1's PacketByteBuf (intermediary class_2540), not served here: only the members the mod and the host console use.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer read from the front: what is written is read back in the same order.
 * Reading past the written bytes throws IndexOutOfBoundsException, as netty does.
 */
public class class_2540 {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    /** Host: an empty buffer. */
    public class_2540() {}

    /** writeString(string, maxLength): UTF-8 after its byte count as a VarInt; refuses more than maxLength chars. */
    public class_2540 method_10788(String string, int maxLength) {
        if (string.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        }
        byte[] encoded = string.getBytes(StandardCharsets.UTF_8);
        this.method_10804(encoded.length);
        this.writeBytes(encoded);
        return this;
    }

    /** readString(maxLength) */
    public String method_10800(int maxLength) {
        int length = this.method_10816();
        if (length < 0 || length > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is not allowed (" + length + ", max " + maxLength * 3 + ")");
        }
        this.need(length);
        String string = new String(this.bytes, this.readerIndex, length, StandardCharsets.UTF_8);
        this.readerIndex += length;
        if (string.length() > maxLength) {
            throw new IllegalStateException("The received string is too long (" + string.length() + ", max " + maxLength + ")");
        }
        return string;
    }

    /** writeVarInt(value): 7 bits a byte, low bits first, at most 5 bytes. */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            this.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        this.writeByte(value);
        return this;
    }

    /** readVarInt() */
    public int method_10816() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = this.readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** writeBoolean(value) */
    public class_2540 method_52964(boolean value) {
        this.writeByte(value ? 1 : 0);
        return this;
    }

    /** netty's readBoolean() */
    public boolean readBoolean() {
        return this.readByte() != 0;
    }

    /** Host: netty's writeInt (4 bytes, big-endian), for the INTEGER codec. */
    public class_2540 writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            this.writeByte(value >>> shift);
        }
        return this;
    }

    /** Host: netty's readInt. */
    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | this.readByte() & 0xFF;
        }
        return value;
    }

    /** Host: netty's writeLong (8 bytes, big-endian), for the UUID codec. */
    public class_2540 writeLong(long value) {
        this.writeInt((int) (value >>> 32));
        return this.writeInt((int) value);
    }

    /** Host: netty's readLong. */
    public long readLong() {
        long high = this.readInt() & 0xFFFFFFFFL;
        return high << 32 | this.readInt() & 0xFFFFFFFFL;
    }

    /** Host: netty's readableBytes (written but not yet read). */
    public int readableBytes() {
        return this.writerIndex - this.readerIndex;
    }

    private void writeByte(int value) {
        if (this.writerIndex == this.bytes.length) {
            this.bytes = Arrays.copyOf(this.bytes, this.bytes.length * 2);
        }
        this.bytes[this.writerIndex++] = (byte) value;
    }

    private void writeBytes(byte[] data) {
        for (byte b : data) {
            this.writeByte(b);
        }
    }

    private byte readByte() {
        this.need(1);
        return this.bytes[this.readerIndex++];
    }

    private void need(int count) {
        if (this.readableBytes() < count) {
            throw new IndexOutOfBoundsException("readerIndex(" + this.readerIndex + ") + length(" + count + ") exceeds writerIndex(" + this.writerIndex + ")");
        }
    }
}
