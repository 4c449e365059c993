/*
 * Reads and writes the request header as five unsigned 32-bit fields in a fixed order: the three
 * shared header fields, then the source account and the session, 20 bytes each way.
 */
package ft.xwlw.net.message;

import ft.game.net.ByteBuffer;

/**
 * 通讯请求包头
 * 
 */
public class MessageReqHeader extends MessageHeader{
	public long cmdSrcId;              /*源用户帐号ID*/
	public long cmdSession;            /*源用户会话ID*/

	@Override
	public int readBytes(ByteBuffer buffer) {
		this.cmdNum = buffer.getUnsignedInt();
		this.cmdSeq = buffer.getUnsignedInt();
		this.cmdReserve = buffer.getUnsignedInt();
		this.cmdSrcId = buffer.getUnsignedInt();
		this.cmdSession = buffer.getUnsignedInt();

		// The fixed 20 is added by MyMessage into the packet length it checks or writes.
		return 4*5;
	}

	@Override
	public int writeBytes(ByteBuffer buffer) {
		buffer.putUnsignedInt(this.cmdNum);
		buffer.putUnsignedInt(this.cmdSeq);
		buffer.putUnsignedInt(this.cmdReserve);
		buffer.putUnsignedInt(this.cmdSrcId);
		buffer.putUnsignedInt(this.cmdSession);

		return 4*5;
	}
}
