package ft.xwlw.net.message;

import ft.game.net.ByteBuffer;

/**
 * MessageBody的读/写以Size作为头，读写自Size得到的总字节数
 * 如 32位无符号整形 size{32} + 主体
 * size = size{32} + 主体
 *
 * return:
 * 成功时，返回读/写的总字节数
 * 失败时，返回-1
 */

public interface MessageBody {
    /**
     * Reading may stop early at the declared size, leaving later fields unchanged.
     */
    int readBytes(ByteBuffer bbMsgBody);
    int writeBytes(ByteBuffer bbMsgBody);
}
