/*
 * Keeps a byte array with one position shared by reads and writes, and a limit that records the
 * furthest byte written. Writes grow the array as needed and move the limit. Reads may not pass
 * the limit and throw IndexOutOfBoundsException instead. A message is written, then resetPosition
 * rewinds to read it back or toBytes copies it out. Multi-byte numbers are split and joined by
 * putNumber and getNumber in the chosen byte order.
 */
package ft.game.net;

import java.util.Arrays;

/**
 * A growable byte buffer with one read/write position, in the byte order it is given
 * ("LITTLE_ENDIAN", else big endian).
 */
public class ByteBuffer {
    private byte[] data;
    private int position;
    /**
     * The end of the written data; it only grows, even when the position is moved back and values
     * are rewritten.
     */
    private int limit;
    private final String order;
    private final boolean littleEndian;

    public ByteBuffer(int capacity, String order) {
        // Capacities below 16, including zero or negative ones, start at 16.
        this.data = new byte[Math.max(capacity, 16)];
        this.order = order;
        // Any other order string, null included, means big endian.
        this.littleEndian = "LITTLE_ENDIAN".equals(order);
    }

    public String getOrder() {
        return order;
    }

    public int position() {
        return position;
    }

    public void resetPosition() {
        position = 0;
    }

    public void resetPosition(int position) {
        // Not range-checked; a position beyond the limit makes the next write skip over zero
        // bytes, which then count as written.
        this.position = position;
    }

    /** The bytes written so far. */
    public byte[] toBytes() {
        // The copy ends at the limit, not at the position, so it includes bytes after a rewound
        // position.
        return Arrays.copyOf(data, limit);
    }

    private void ensure(int count) {
        if (position + count > data.length) {
            // Doubles, or grows to the exact need if doubling is too small: capacity 16 at
            // position 14 writing 4 bytes becomes 32.
            data = Arrays.copyOf(data, Math.max(data.length * 2, position + count));
        }
    }

    private void putNumber(long value, int size) {
        ensure(size);
        for (int i = 0; i < size; i++) {
            // For size 4, big endian writes shift 24 first, so 0x01020304 gives 01 02 03 04;
            // little endian starts at shift 0 and gives 04 03 02 01.
            int shift = 8 * (littleEndian ? i : size - 1 - i);
            // The cast keeps the low 8 bits, so values wider than the size are cut without an
            // error.
            data[position + i] = (byte) (value >>> shift);
        }
        position += size;
        limit = Math.max(limit, position);
    }

    private long getNumber(int size) {
        // A read is checked against the written data, not the array capacity, so it never returns
        // unwritten bytes.
        if (position + size > limit) {
            throw new IndexOutOfBoundsException("read past the end: " + position + "+" + size + ">" + limit);
        }
        long value = 0;
        for (int i = 0; i < size; i++) {
            int shift = 8 * (littleEndian ? i : size - 1 - i);
            // Masking with 0xffL stops a byte such as 0x80 from sign-extending into the higher
            // bits.
            value |= (data[position + i] & 0xffL) << shift;
        }
        position += size;
        return value;
    }

    public void putInt(int value) {
        putNumber(value, 4);
    }

    public int getInt() {
        // The cast restores the sign: bytes ff ff ff ff read as 4294967295 and become -1.
        return (int) getNumber(4);
    }

    public void putUnsignedInt(long value) {
        putNumber(value, 4);
    }

    public long getUnsignedInt() {
        // Read as a long, so ff ff ff ff stays 4294967295.
        return getNumber(4);
    }

    public void putUnsignedShort(int value) {
        putNumber(value, 2);
    }

    public int getUnsignedShort() {
        // Two bytes give 0 to 65535, which always fits in an int.
        return (int) getNumber(2);
    }

    public void putUnsignedByte(short value) {
        putNumber(value, 1);
    }

    public short getUnsignedByte() {
        // One byte gives 0 to 255.
        return (short) getNumber(1);
    }

    public void putBoolean(boolean value) {
        putNumber(value ? 1 : 0, 1);
    }

    public boolean getBoolean() {
        // Any non-zero byte reads as true.
        return getNumber(1) != 0;
    }

    public void putDouble(double value) {
        // The double is stored as its 8 IEEE 754 bits, so it reads back bit for bit.
        putNumber(Double.doubleToLongBits(value), 8);
    }

    public double getDouble() {
        return Double.longBitsToDouble(getNumber(8));
    }

    public void putBytes(byte[] bytes) {
        // Raw bytes are copied as given, with no length prefix and no byte order.
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, position, bytes.length);
        position += bytes.length;
        limit = Math.max(limit, position);
    }

    /** Fills the array from the buffer. */
    public void getBytes(byte[] bytes) {
        if (position + bytes.length > limit) {
            throw new IndexOutOfBoundsException("read past the end: " + position + "+" + bytes.length + ">" + limit);
        }
        System.arraycopy(data, position, bytes, 0, bytes.length);
        position += bytes.length;
    }
}
