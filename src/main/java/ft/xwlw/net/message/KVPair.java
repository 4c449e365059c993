/*
 * Converts one key string and one value string to and from a MessageBody record: a 4-byte total
 * size, then each string as a 4-byte byte count followed by its bytes. On success readBytes ends
 * at the declared size, skipping any trailing bytes, and returns that size.
 */
package ft.xwlw.net.message;

import ft.game.net.ByteBuffer;

public class KVPair implements MessageBody {
    public String key;
    public String value;

    @Override
    public int readBytes(ByteBuffer bbMsgBody) {
        try {
            // A size of 4 means the pair is empty, and key and value are then left unchanged.
            int size = (int)bbMsgBody.getUnsignedInt();
            int read = 4;
            if (4 == size) {
                return 4;
            }

            int key_size = (int)bbMsgBody.getUnsignedInt();
            key = "";
            read += 4;
            if (key_size > 0) {
                if (key_size > size - read) {
                    return -1;
                }
                byte[] key_bytes = new byte[key_size];
                bbMsgBody.getBytes(key_bytes);
                key = new String(key_bytes);

                read += key_size;
            }

            if (read == size) {
                return read;
            }

            int value_size = (int)bbMsgBody.getUnsignedInt();
            value = "";
            read += 4;
            if (value_size > 0) {
                if (value_size > size - read) {
                    return -1;
                }
                byte[] value_bytes = new byte[value_size];
                bbMsgBody.getBytes(value_bytes);
                value = new String(value_bytes);

                read += value_size;
            }
            // Catches a value count header that runs past the declared size. For example, size 10
            // with read at 8 before the count gives 12. Without this check the skip below would
            // move the position backwards.
            if (read > size) {
                return -1;
            }
            // Skips trailing bytes this class does not parse, so the next pair starts at the right
            // offset.
            bbMsgBody.resetPosition(bbMsgBody.position() - read + size);
            // Example: size 20 with key "ab" and value "cd" reads 16 bytes, so the position moves
            // 4 bytes further and 20 is returned.
            return size;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    @Override
    public int writeBytes(ByteBuffer bbMsgBody) {
        try {
            int posBuf = bbMsgBody.position();

            bbMsgBody.putInt(0);
            int size = 4;

            byte[] key_bytes = key.getBytes();
            bbMsgBody.putUnsignedInt(key_bytes.length);
            bbMsgBody.putBytes(key_bytes);
            size += 4 + key_bytes.length;

            byte[] value_bytes = value.getBytes();
            bbMsgBody.putUnsignedInt(value_bytes.length);
            bbMsgBody.putBytes(value_bytes);
            size += 4 + value_bytes.length;

            int posBufEnd = bbMsgBody.position();
            bbMsgBody.resetPosition(posBuf);
            bbMsgBody.putUnsignedInt(size);
            bbMsgBody.resetPosition(posBufEnd);

            return size;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }
}
