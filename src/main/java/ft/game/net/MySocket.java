/*
 * Opens a TCP connection to the host and port in SDKInstance.gameInfo and performs an encrypted
 * request/response exchange over it. The constructor connects, keys two separate RC4 states from
 * the same key, and records success in connected. call encrypts and writes the serialized request,
 * then reads a 4-byte length header and the rest of the frame, decrypting as it goes, and hands
 * the whole frame to response.readBytes. Callers check connected, call once, then close.
 */
package ft.game.net;

import ft.xwlw.net.message.MyMessage;
import ft.xwlw.sdk.SDKInstance;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class MySocket
{
	private static  String s_serverHost = "";
    private int s_serverPort = 0;
    private final  String s_serverKey = "SERVER_RC4_KEY_PLACEHOLDER";
    private Socket mSocket;
    public boolean connected;
    /**
     * Each direction needs its own cipher because RC4 state advances with every byte; one shared
     * state would put send and receive out of step.
     */
    private MyRC4 mRC4Input = new MyRC4();
    private MyRC4 mRC4Output = new MyRC4();
    public MySocket(){
    	super();
    	
        try {
            
            s_serverHost = SDKInstance.gameInfo.host;
            s_serverPort = SDKInstance.gameInfo.port;
            
            // If the connect throws, key setup is skipped and connected stays false.
            mSocket = new Socket(s_serverHost,s_serverPort);
            mRC4Input.init(s_serverKey);
            mRC4Output.init(s_serverKey);
            this.connected=true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            this.connected=false;
        } catch (IOException e) {
            e.printStackTrace();
            this.connected=false;
        }
    }

	public static void  setHost(String host){
		s_serverHost = host;
	}
    
    public boolean call( MyMessage request, MyMessage response ) {
        try {
            {
                ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream();
                // writeBytes returns the byte count; zero or less counts as failure. The buffer is
                // then encrypted in place before sending.
                int bytes = request.writeBytes(requestBuffer);
                if( bytes>0 ){
                    byte data[] = requestBuffer.toByteArray();
                    mRC4Output.update(data, data, bytes);
                    this.mSocket.getOutputStream().write(data);
                    this.mSocket.getOutputStream().flush();

                    requestBuffer.close();
                } else {
                    throw new Exception("write failed");
                }
            }

            {
                ByteArrayOutputStream messageBuffer = new ByteArrayOutputStream();
                DataInputStream in = new DataInputStream(this.mSocket.getInputStream());
                // bytes counts everything read so far, header included, and drives the loop below.
                int bytes = 4;
                byte data[] = new byte[bytes];
                in.readFully(data, 0, bytes);
                mRC4Input.update(data, data, bytes);
                messageBuffer.write(data);
                // 4字节小端长度头, 只取低16位
                int messageLength = 0;
                messageLength |= data[0]&0xff;
                messageLength |= (data[1]&0xff)<<8;
                messageLength |= (data[2]&0xff)<<16;
                messageLength |= (data[3]&0xff)<<24;
                // Header bytes 0x10 0x02 0x00 0x00 give 0x0210 = 528, the total frame length
                // including the 4-byte header, so 524 more bytes are read.
                messageLength &= 0xffffL;
                int readBytes;
                // A length of 4 or less reads nothing beyond the header. Otherwise chunks of up to
                // 8192 bytes are read until the count reaches the length.
                for( ; messageLength > bytes; bytes += readBytes ){
                    data = new byte[8192];
                    readBytes = in.read(data, 0, 8192);
                    if( readBytes<=0 ) {
                        throw new Exception("read failed");
                    } else {
                        // Chunks are decrypted in arrival order, which keeps the input cipher
                        // state in step with the stream.
                        mRC4Input.update(data, data, readBytes);
                        messageBuffer.write(data, 0, readBytes);
                    }
                }
                ByteArrayInputStream responseBuffer = new ByteArrayInputStream(messageBuffer.toByteArray());
                // The buffer passed to readBytes starts with the 4-byte header, so the message
                // parser sees the whole frame.
                response.readBytes(responseBuffer);
                responseBuffer.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception in either phase, including a short read, ends up here as false.
        return false;
    }

    public void close() {
        try {
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads straight from the raw socket stream, without mRC4Input and without the length framing
     * that call uses.
     */
    public boolean recv( MyMessage response ) {
        try {
            response.readBytes(this.mSocket.getInputStream());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
