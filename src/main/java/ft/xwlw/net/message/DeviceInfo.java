/*
 * Converts a device description to and from a MessageBody record of nine length-prefixed strings,
 * in this order: id, locale, language, model, os, imei, ip, mac and idfa. writeBytes emits a
 * 4-byte size placeholder, then each string as a 4-byte byte count followed by its bytes, then
 * fills in the total. readBytes consumes the same sequence and returns early once the bytes read
 * equal the declared size. A record may therefore carry only a leading subset of the strings.
 */
package ft.xwlw.net.message;

import ft.game.net.ByteBuffer;

public class DeviceInfo implements MessageBody {
    public String device_id;    //设备uuid
    public String locale;   //系统区域
    public String language; //系统语言
    public String model;    //设备型号
    public String os;       //系统版本
    public String imei;     //设备IMEI
    public String ip;       //IP地址
    public String mac;      //MAC地址
    public String idfa;     //广告标识

    @Override
    public int readBytes(ByteBuffer bbMsgBody) {
        try {
            // The size includes its own 4 bytes. read tracks the bytes consumed so far and is
            // compared against the size after each field.
            int size = (int)bbMsgBody.getUnsignedInt();
            int read = 4;
            if (4 == size) {
                return 4;
            }

            // Every field follows the same pattern: reset it to empty, read the 4-byte count,
            // reject a count larger than the bytes the size still allows, then read and decode
            // that many bytes.
            int device_id_size = (int)bbMsgBody.getUnsignedInt();
            device_id = "";
            read += 4;
            if (device_id_size > 0) {
                // Example: with size 20 and read at 8, only 12 bytes remain, so a count of 16
                // returns -1.
                if (device_id_size > size - read) {
                    return -1;
                }
                byte[] device_id_bytes = new byte[device_id_size];
                bbMsgBody.getBytes(device_id_bytes);
                device_id = new String(device_id_bytes);

                read += device_id_size;
            }

            // Returning here leaves locale and every later field at their previous values, since a
            // field is reset only when its own count is read.
            if (read == size) {
                return read;
            }

            int locale_size = (int)bbMsgBody.getUnsignedInt();
            locale = "";
            read += 4;
            if (locale_size > 0) {
                if (locale_size > size - read) {
                    return -1;
                }
                byte[] locale_bytes = new byte[locale_size];
                bbMsgBody.getBytes(locale_bytes);
                locale = new String(locale_bytes);

                read += locale_size;
            }

            if (read == size) {
                return read;
            }

            // A count of zero leaves the field empty and adds only the 4 count bytes to read.
            int lang_size = (int)bbMsgBody.getUnsignedInt();
            language = "";
            read += 4;
            if (lang_size > 0) {
                if (lang_size > size - read) {
                    return -1;
                }
                byte[] lang_bytes = new byte[lang_size];
                bbMsgBody.getBytes(lang_bytes);
                language = new String(lang_bytes);

                read += lang_size;
            }

            if (read == size) {
                return read;
            }

            int model_size = (int)bbMsgBody.getUnsignedInt();
            model = "";
            read += 4;
            if (model_size > 0) {
                if (model_size > size - read) {
                    return -1;
                }
                byte[] model_bytes = new byte[model_size];
                bbMsgBody.getBytes(model_bytes);
                model = new String(model_bytes);

                read += model_size;
            }

            if (read == size) {
                return read;
            }

            int os_size = (int)bbMsgBody.getUnsignedInt();
            os = "";
            read += 4;
            if (os_size > 0) {
                if (os_size > size - read) {
                    return -1;
                }
                byte[] os_bytes = new byte[os_size];
                bbMsgBody.getBytes(os_bytes);
                os = new String(os_bytes);

                read += os_size;
            }

            if (read == size) {
                return read;
            }

            int imei_size = (int)bbMsgBody.getUnsignedInt();
            imei = "";
            read += 4;
            if (imei_size > 0) {
                if (imei_size > size - read) {
                    return -1;
                }
                byte[] imei_bytes = new byte[imei_size];
                bbMsgBody.getBytes(imei_bytes);
                imei = new String(imei_bytes);
                read += imei_size;
            }

            if (read == size) {
                return read;
            }

            // A count of zero is how an empty string travels, so a field written as "" reads back
            // as "" rather than being skipped.
            int ip_size = (int)bbMsgBody.getUnsignedInt();
            ip = "";
            read += 4;
            if (ip_size > 0) {
                if (ip_size > size - read) {
                    return -1;
                }
                byte[] ip_bytes = new byte[ip_size];
                bbMsgBody.getBytes(ip_bytes);
                ip = new String(ip_bytes);
                read += ip_size;
            }

            if (read == size) {
                return read;
            }

            int mac_size = (int)bbMsgBody.getUnsignedInt();
            mac = "";
            read += 4;
            if (mac_size > 0) {
                if (mac_size > size - read) {
                    return -1;
                }
                byte[] mac_bytes = new byte[mac_size];
                bbMsgBody.getBytes(mac_bytes);
                mac = new String(mac_bytes);
                read += mac_size;
            }

            if (read == size) {
                return read;
            }

            // No early-return check follows the last field. read is returned as it stands, and the
            // buffer is left right after idfa.
            int idfa_size = (int)bbMsgBody.getUnsignedInt();
            idfa = "";
            read += 4;
            if (idfa_size > 0) {
                if (idfa_size > size - read) {
                    return -1;
                }
                byte[] idfa_bytes = new byte[idfa_size];
                bbMsgBody.getBytes(idfa_bytes);
                idfa = new String(idfa_bytes);
                read += idfa_size;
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

            // A zero is written first to reserve the size slot, because its true value is known
            // only after all nine strings are written.
            bbMsgBody.putInt(0);
            int size = 4;

            // Each string is encoded with the platform default charset, matching the decoding in
            // readBytes. A null field makes getBytes throw, and the method then returns -1.
            byte[] device_id_bytes = device_id.getBytes();
            bbMsgBody.putUnsignedInt(device_id_bytes.length);
            bbMsgBody.putBytes(device_id_bytes);
            size += 4 + device_id_bytes.length;

            byte[] locale_bytes = locale.getBytes();
            bbMsgBody.putUnsignedInt(locale_bytes.length);
            bbMsgBody.putBytes(locale_bytes);
            size += 4 + locale_bytes.length;

            byte[] lang_bytes = language.getBytes();
            bbMsgBody.putUnsignedInt(lang_bytes.length);
            bbMsgBody.putBytes(lang_bytes);
            size += 4 + lang_bytes.length;

            byte[] model_bytes = model.getBytes();
            bbMsgBody.putUnsignedInt(model_bytes.length);
            bbMsgBody.putBytes(model_bytes);
            size += 4 + model_bytes.length;

            byte[] os_bytes = os.getBytes();
            bbMsgBody.putUnsignedInt(os_bytes.length);
            bbMsgBody.putBytes(os_bytes);
            size += 4 + os_bytes.length;

            byte[] imei_bytes = imei.getBytes();
            bbMsgBody.putUnsignedInt(imei_bytes.length);
            bbMsgBody.putBytes(imei_bytes);
            size += 4 + imei_bytes.length;

            byte[] ip_bytes = ip.getBytes();
            bbMsgBody.putUnsignedInt(ip_bytes.length);
            bbMsgBody.putBytes(ip_bytes);
            size += 4 + ip_bytes.length;

            byte[] mac_bytes = mac.getBytes();
            bbMsgBody.putUnsignedInt(mac_bytes.length);
            bbMsgBody.putBytes(mac_bytes);
            size += 4 + mac_bytes.length;

            byte[] idfa_bytes = idfa.getBytes();
            bbMsgBody.putUnsignedInt(idfa_bytes.length);
            bbMsgBody.putBytes(idfa_bytes);
            size += 4 + idfa_bytes.length;

            // Example: nine empty strings give a size of 4 + 9*4 = 40. The size is written at the
            // saved start, and the position moves back to the end so that later writes follow this
            // record.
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
