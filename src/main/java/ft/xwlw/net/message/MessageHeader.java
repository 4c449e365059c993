/*
 * Declares the three header numbers and leaves their byte layout to subclasses, which read and
 * write them through a ByteBuffer.
 */
package ft.xwlw.net.message;

import ft.game.net.ByteBuffer;

/**
 * 消息头
 */
public abstract class MessageHeader {
    public long cmdReserve;

    public long cmdNum;

    public long cmdSeq;

    /**
     * 从ByteBuffer读消息头
     */
    public abstract int readBytes(ByteBuffer bbHeader);

    /**
     * 写消息头到ByteBuffer
     */
    public abstract int writeBytes(ByteBuffer bbHeader);
}
