/*
 * Base for numbered messages that frame a header and a body into one length-prefixed packet on a
 * stream. Subclasses set number, header and body in their constructors. writeBytes copies number
 * into header.cmdNum, writes a 4-byte placeholder, the header and the body, then fills in the
 * total length. readBytes reads the 4-byte length, loads the rest into a buffer, decodes the
 * header and then the body, and accepts the packet only if the command number and the size match.
 * Both methods return -1 on any failure.
 */
package ft.xwlw.net.message;

import ft.game.net.ByteBuffer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 消息抽象类
 * 
 */
public abstract class MyMessage {
    protected int number;                   /*协议中定义的消息号*/

    protected MessageHeader header;         /*通讯包头*/
    protected MessageBody body;             /*通讯包体*/

    public int getNumber() {
        return this.number;
    }

    /**
     * 字节流解析为Message数据结构
     * 
     * @param in
     */
    public int readBytes(InputStream in) {
        try {
            ByteBuffer buffer = new ByteBuffer(10240, "LITTLE_ENDIAN");
            int byte1 = in.read();
            int byte2 = in.read();
            int byte3 = in.read();
            int byte4 = in.read();
            int packetSize = 0;
            if ("LITTLE_ENDIAN".equals(buffer.getOrder())) {
                // Example: bytes 0x2C 0x00 0x00 0x00 give 44, so 40 bytes follow the prefix.
                packetSize = (byte1 & 0xff) | ((byte2 & 0xff) << 8) | ((byte3 & 0xff) << 16) | ((byte4 & 0xff) << 24);
            } else {
                packetSize = ((byte2 & 0xff) << 16) | ((byte3 & 0xff) << 8) | (byte4 & 0xff) | ((byte1 & 0xff) << 24);
            }

            // Only the low 16 bits of the length are kept. A value of 4 or less leaves no room for
            // a header.
            packetSize = (int) (packetSize & 0xffffL);
            if (packetSize <= 4) {
                return -1;
            }

            packetSize -= 4;
            byte[] buf = new byte[packetSize];
            int offset = 0;
            // InputStream.read may return fewer bytes than asked, so the loop repeats until the
            // whole packet is in. A result of -1 means the stream ended first.
            do {
                int count = in.read(buf, offset, packetSize - offset);
                if (count == -1) {
                    return -1;
                }
                offset += count;
            } while (offset < packetSize);

            buffer.putBytes(buf);
            buffer.resetPosition();

            int lenSum = 0;
            int headerLen = header.readBytes(buffer);
            if (headerLen == -1) {
                return -1;
            }
            lenSum += headerLen;
            MessageRespHeader subHeader = (MessageRespHeader) header;
            // A response with a nonzero result code carries only its header, so the body is left
            // undecoded.
            if ((subHeader == null) || (subHeader.cmdResult == 0)) {
                int bodyLen = body.readBytes(buffer);
                if (bodyLen == -1) {
                    return -1;
                }
                lenSum += bodyLen;
            }
            
            if (!(header.cmdNum == this.getNumber())) {
                return -1;
            }
            // The header and body must account for every byte after the prefix. Any extra or
            // missing bytes reject the packet.
            if (lenSum != packetSize) {
                return -1;
            }
            return lenSum + 4;
        }catch (Exception ex) {
			System.out.print(ex.getMessage());
			return -1;
		}
    }

    /**
     * Message数据结构转字节流
     * 
     * @return int
     */
    public int writeBytes(OutputStream out) {
    	try {
    		ByteBuffer buffer = new ByteBuffer(10240, "LITTLE_ENDIAN");

	        // 占位置，记录整个包的长度
	        buffer.putInt(0);
	
	        // 填充包头
	        header.cmdNum = this.getNumber();
	        int headerLen = header.writeBytes(buffer);
	        if (headerLen == -1) {
	            return -1;
	        }
	        int lenSum = headerLen + 4;
	
	        // 填充包体
	        int bodyLen = body.writeBytes(buffer);
	        if (bodyLen == -1) {
	            return -1;
	        }
	        lenSum += bodyLen;
	
	        // 填充长度
	        int pos = buffer.position();
	        // Overwrites the placeholder with the final total, which counts the 4 prefix bytes
	        // themselves, then moves back to the end before the bytes are sent.
	        buffer.resetPosition();
	        buffer.putInt(lenSum);
	        buffer.resetPosition(pos);
	
	        out.write(buffer.toBytes());
	        out.flush();
	        return lenSum;
    	} catch (Exception ex) {
			System.out.print(ex.getMessage());
			return -1;
		}
    }
    
}
