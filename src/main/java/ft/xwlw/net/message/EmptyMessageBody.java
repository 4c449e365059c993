/*
 * Serves as the body of messages that carry nothing: neither method touches the buffer, and both
 * report zero bytes, with no size header.
 */
package ft.xwlw.net.message;

import ft.game.net.ByteBuffer;

/**
 * 消息主体为空时使用
 */
public class EmptyMessageBody implements MessageBody {
    @Override
    public int readBytes(ByteBuffer bbMsgBody) {
        return 0;
    }

    @Override
    public int writeBytes(ByteBuffer bbMsgBody) {
        return 0;
    }
}
