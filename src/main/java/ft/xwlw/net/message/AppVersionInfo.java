/*
 * Converts an application's id, language, channel, three-part version and an extra string to and
 * from a MessageBody record. writeBytes lays out a 4-byte total size, the 4-byte id, a
 * length-prefixed language and a length-prefixed channel, three single-byte version parts and a
 * length-prefixed extra string, then fills in the size. readBytes walks the same order and stops
 * as soon as the bytes consumed equal the declared size, so a record that ends after any field
 * still parses.
 */
package ft.xwlw.net.message;

import ft.game.net.ByteBuffer;

public class AppVersionInfo implements MessageBody {
    public long app_id;
    public String app_lang;
    public String channel;
    public short major_version;
    public short minor_version;
    public short revision_version;
    public String ext;

    @Override
    public int readBytes(ByteBuffer bbMsgBody) {
        try {
            // The declared size counts its own 4 bytes, so a size of 4 means no fields follow. Any
            // field not reached keeps whatever value it held before.
            int size = (int)bbMsgBody.getUnsignedInt();
            int read = 4;
            if (4 == size) {
                return 4;
            }

            app_id = bbMsgBody.getUnsignedInt();
            read += 4;
            if (8 == size) {
                return 8;
            }

            int app_lang_size = (int)bbMsgBody.getUnsignedInt();
            app_lang = "";
            read += 4;
            if (app_lang_size > 0) {
                // A string longer than the bytes the declared size still leaves is rejected with
                // -1 before any buffer is allocated for it.
                if (app_lang_size > size - read) {
                    return -1;
                }
                byte[] app_lang_bytes = new byte[app_lang_size];
                bbMsgBody.getBytes(app_lang_bytes);
                app_lang = new String(app_lang_bytes);

                read += app_lang_size;
            }

            if (read == size) {
                return read;
            }

            int channel_size = (int)bbMsgBody.getUnsignedInt();
            channel = "";
            read += 4;
            if (channel_size > 0) {
                if (channel_size > size - read) {
                    return -1;
                }
                byte[] channel_bytes = new byte[channel_size];
                bbMsgBody.getBytes(channel_bytes);
                channel = new String(channel_bytes);

                read += channel_size;
            }

            if (read == size) {
                return read;
            }

            // Each version part is one unsigned byte, so it lands in the short as 0 to 255. The
            // record may end after any of the three parts.
            major_version = bbMsgBody.getUnsignedByte();
            read++;
            if (read == size) {
                return read;
            }

            minor_version = bbMsgBody.getUnsignedByte();
            read++;
            if (read == size) {
                return read;
            }

            revision_version = bbMsgBody.getUnsignedByte();
            read++;
            if (read == size) {
                return read;
            }

            int ext_size = (int)bbMsgBody.getUnsignedInt();
            ext = "";
            read += 4;
            if (ext_size > 0) {
                if (ext_size > size - read) {
                    return -1;
                }
                byte[] ext_bytes = new byte[ext_size];
                bbMsgBody.getBytes(ext_bytes);
                ext = new String(ext_bytes);

                read += ext_size;
            }
            return read;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    @Override
    public int writeBytes(ByteBuffer bbMsgBody) {
        try {
            int posBuf = bbMsgBody.position();

            // A zero reserves the size slot, because the total is known only after every field has
            // been written.
            bbMsgBody.putInt(0);
            int size = 4;

            bbMsgBody.putUnsignedInt(app_id);
            size += 4;

            // Strings are encoded with the platform default charset, the same one readBytes
            // decodes with. A null string makes getBytes throw, which ends in -1.
            byte[] app_lang_bytes = app_lang.getBytes();
            bbMsgBody.putUnsignedInt(app_lang_bytes.length);
            bbMsgBody.putBytes(app_lang_bytes);
            size += 4 + app_lang_bytes.length;

            byte[] channel_bytes = channel.getBytes();
            bbMsgBody.putUnsignedInt(channel_bytes.length);
            bbMsgBody.putBytes(channel_bytes);
            size += 4 + channel_bytes.length;

            bbMsgBody.putUnsignedByte(major_version);
            bbMsgBody.putUnsignedByte(minor_version);
            bbMsgBody.putUnsignedByte(revision_version);
            size += 3;

            byte[] ext_bytes = ext.getBytes();
            bbMsgBody.putUnsignedInt(ext_bytes.length);
            bbMsgBody.putBytes(ext_bytes);
            size += 4 + ext_bytes.length;


            // Example: empty channel and ext with language "en" give 4+4+6+4+3+4 = 25. That size
            // is written at the saved start, and the position is then restored to the end.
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
