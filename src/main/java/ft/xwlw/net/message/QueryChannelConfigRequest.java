/*
 * Request message 1790, whose body carries an auth key, nested device and version blocks, an
 * optional code and a wifi flag. The body is a length-prefixed block: a 32-bit total that counts
 * itself, then the auth key as a count plus bytes, the two nested blocks as each encodes itself,
 * the code in the same string form, and one flag byte. MyMessage frames it with a request header,
 * and header() and body() return the fields cast to their concrete types.
 */
package ft.xwlw.net.message;

import ft.game.net.ByteBuffer;

/**
 * 查询渠道配置
 * 
 */
public class QueryChannelConfigRequest extends MyMessage {
	/**
	 * MyMessage.writeBytes sets cmdNum again from number before sending.
	 */
	public QueryChannelConfigRequest() {
        this.number = 1790;
        this.header = new MessageReqHeader();
        this.header.cmdNum = 1790L;
        this.body = new QueryChannelConfigReqBody();
    }

    public MessageReqHeader header() {
        return (MessageReqHeader) this.header;
    }
    public QueryChannelConfigReqBody body() {
        return (QueryChannelConfigReqBody) this.body;
    }

    /**
     * 查询渠道配置
     * 
     */
    public class QueryChannelConfigReqBody implements MessageBody {
        public String auth_key;       /*授权密钥*/
    	public DeviceInfo device_info;    /*设备信息*/
    	public AppVersionInfo version_info;   /*客户端版本信息*/
        public String code;     /*渠道码，可空*/
        public boolean is_wifi; /*是否是wifi*/

        /**
         * The nested objects start non-null so writeBytes can call them without setup. readBytes
         * replaces them with fresh ones.
         */
        public QueryChannelConfigReqBody() {
        	this.device_info = new DeviceInfo();
        	this.version_info = new AppVersionInfo();
        }

        @Override
		public int readBytes(ByteBuffer buffer) {
        	try {
            	int allLen = (int) buffer.getUnsignedInt();
    	    	if (4 == allLen) {
        			return 4;
        		}
    	
    	    	// auth key
    	    	int len = 0;
    	    	len = (int) buffer.getUnsignedInt();
    	    	// Here len counts bytes after the total. The key must fit after the total and its
    	    	// own count, and a count that turns negative after the int cast is rejected.
    	    	if (len < 0 || len > allLen - 8) {
    	    		return -1;
    	    	}
    	        auth_key = "";
    	        if (len > 0) {
    	        	byte[] bt = new byte[len];
    	            buffer.getBytes(bt);
    	            auth_key = new String(bt);
    	            len += 4;
    	        } else {
    	        	len = 4;
    	        }
    	        
    	        if (len+4 == allLen) {
    	        	return len+4;
    	        }
    	
    	    	// device info
    	    	device_info = new DeviceInfo();
    	    	// Each nested reader reports its own size, or -1 on failure, and that size is
    	    	// added to len as it is.
    	    	int subAllLen = device_info.readBytes(buffer);
    	    	if (subAllLen == -1) {
    	    		return -1;
    	    	}
    	    	len += subAllLen;
    	
    	        if (len+4 == allLen) {
    	        	return len+4;
    	        }
    	        
    	        // version info
    	    	version_info = new AppVersionInfo();
    	    	subAllLen = version_info.readBytes(buffer);
    	    	if (subAllLen == -1) {
    	    		return -1;
    	    	}
    	    	len += subAllLen;
    	    	
    	        if (len+4 == allLen) {
    	        	return len+4;
    	        }
    	        
    	        // code
    	    	len += 4;
    	    	int subLen = (int) buffer.getUnsignedInt();
    	    	if (subLen < 0 || subLen > allLen - len - 4) {
    	    		return -1;
    	    	}
    	    	code = "";
    	        if (subLen > 0) {
    	        	byte[] bt = new byte[subLen];
    	            buffer.getBytes(bt);
    	            code = new String(bt);
    	            len += subLen;
    	        }
    	
    	        if (len+4 == allLen) {
    	        	return len+4;
    	        }
    	        
    	        // is_wifi
    	        is_wifi = buffer.getBoolean();
    	        // The flag is counted as one byte, matching writeBytes.
    	        len += 1;
    	        
    	        if (len+4 == allLen) {
    	        	return len+4;
    	        }
    	        
    	        // edge case
    	        len += 4;
    	        if (len > allLen) {
    	        	return -1;
    	        }
    	        // Skips bytes past the known fields to the block's end. len was raised by 4 first
    	        // so that it includes the total field.
    	        buffer.resetPosition(buffer.position() - len + allLen);
    	        return allLen;
        	} catch (Exception ex) {
        		ex.printStackTrace();
        		return -1;
        	}
    	}

    	@Override
		public int writeBytes(ByteBuffer buffer) {
            try {
            	int start = buffer.position();
            	buffer.putInt(0);
            	int len = 4;

    	        // auth_key
    	    	byte[] bt = auth_key.getBytes();
    	    	buffer.putUnsignedInt(bt.length);
    	    	buffer.putBytes(bt);
    	    	len += bt.length+4;

    	    	// device info
    	    	int subAllLen = device_info.writeBytes(buffer);
    	    	if (subAllLen == -1) {
    	    		return -1;
    	    	}
    	    	len += subAllLen;

    	    	// version info
    	    	subAllLen = version_info.writeBytes(buffer);
    	    	if (subAllLen == -1) {
    	    		return -1;
    	    	}
    	    	len += subAllLen;
    	    	
    	    	// code
    	    	bt = code == null ? new byte[0] : code.getBytes();
    	    	buffer.putUnsignedInt(bt.length);
    	    	buffer.putBytes(bt);
    	    	len += bt.length+4;
    	    	
    	    	// is_wifi
    	    	buffer.putBoolean(is_wifi);
    	    	len += 1;
    	    	    	
    	    	int pos = buffer.position();
    	    	buffer.resetPosition(start);
    	    	buffer.putUnsignedInt(len);
    	    	buffer.resetPosition(pos);
    	    	// Example: key "k", nested blocks of sizes D and V, and a null code give len =
    	    	// 4+5+D+V+4+1 = 14+D+V, which is written at start.
    	    	return len;
            } catch (Exception ex) {
    			ex.printStackTrace();
    			return -1;
    		}
    	}
    }
}
