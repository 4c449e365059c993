/*
 * Reads and writes the response header as the three shared header fields (unsigned 32-bit), then
 * the signed result code, 16 bytes each way. MyMessage decodes the body only when the result code
 * is zero.
 */
package ft.xwlw.net.message;

import ft.game.net.ByteBuffer;

/**
 * 通讯应答包头
 * 
 */
public class MessageRespHeader extends MessageHeader{
	public int cmdResult;                     /*命令执行结果码0表示成功*/
	
	@Override
	public int readBytes(ByteBuffer buffer){
		this.cmdNum = buffer.getUnsignedInt();
		this.cmdSeq = buffer.getUnsignedInt();
		this.cmdReserve = buffer.getUnsignedInt();
		this.cmdResult = buffer.getInt();
		
		return 4*4;
	}
	
	@Override
	public int writeBytes(ByteBuffer buffer){
		buffer.putUnsignedInt(this.cmdNum);
		buffer.putUnsignedInt(this.cmdSeq);
		buffer.putUnsignedInt(this.cmdReserve);
		buffer.putInt(this.cmdResult);
		
		return 4*4;
	}
}
