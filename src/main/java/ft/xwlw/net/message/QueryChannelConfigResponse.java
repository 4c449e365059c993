/*
 * Response message 1791, carrying channel parameters, product lists, language pairs, an entry
 * server endpoint, a forum address and an enabled flag. The body is a length-prefixed block in
 * this wire order: the parameter list, the product list, the entry server string, a 16-bit port,
 * the language list, the forum string, the enabled byte and the extension list. Each list is a
 * 32-bit count followed by elements that each encode their own size. Each string is a 32-bit byte
 * count plus bytes. In this readBytes, len includes the total field from the start, so its checks
 * compare len with the total directly.
 */
package ft.xwlw.net.message;

import ft.game.net.ByteBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询渠道配置
 * 
 */
public class QueryChannelConfigResponse extends MyMessage {
	/**
	 * Because the number and cmdNum are both 1791, MyMessage.readBytes rejects a packet whose
	 * header carries any other number.
	 */
	public QueryChannelConfigResponse() {
        this.number = 1791;
        this.header = new MessageRespHeader();
        this.header.cmdNum = 1791L;
        this.body = new QueryChannelConfigRespBody();
    }

    public MessageRespHeader header() {
        return (MessageRespHeader)this.header;
    }
    public QueryChannelConfigRespBody body() {
        return (QueryChannelConfigRespBody)this.body;
    }

    /**
     * 查询渠道配置响应消息
     * 
     */
    public class QueryChannelConfigRespBody implements MessageBody {
    	public List<KVPair> channel_params;   /*渠道参数*/
    	public List<PayProductInfo> channel_products;    /*渠道商品列表*/
    	public List<PayProductExtInfo> channel_products_ext;    /*渠道商品扩展信息列表*/
    	public List<KVPair> app_langs;    /*语言版本*/
        public String entryserver_ip;         /*入口服务器地址*/
        public int entryserver_port;          /*端口号*/
        public String bbs_url;          /*论坛地址*/
        public boolean is_enable;          /*渠道是否开启*/

        /**
         * The lists start empty and non-null so writeBytes can emit zero counts without setup.
         */
        public QueryChannelConfigRespBody() {
        	this.channel_params = new ArrayList<KVPair>();
        	this.channel_products = new ArrayList<PayProductInfo>();
        	this.channel_products_ext = new ArrayList<PayProductExtInfo>();
        	this.app_langs = new ArrayList<KVPair>();
        }

        @Override
		public int readBytes(ByteBuffer buffer) {
        	try {
            	int allLen = (int) buffer.getUnsignedInt();
    	    	if (4 == allLen) {
        			return 4;
        		}
    	
    	    	// channel params
    	    	int len = 4;
    	    	int size = (int) buffer.getUnsignedInt();
    	        len += 4;
    	        // A count larger than the bytes left is rejected before any element is built, so a
    	        // corrupt count cannot drive a long loop.
    	        if (size < 0 || size > allLen - len) {
    	        	return -1;
    	        }
    	        // Clearing first means a reused body holds only this packet's elements, and index
    	        // i always points at the element just added.
    	        channel_params.clear();
    	        for (int i = 0; i < size; i ++){
    	        	channel_params.add(new KVPair());
        			int subAllLen = channel_params.get(i).readBytes(buffer);
        			if (subAllLen == -1) {
        				return -1;
        			}
        			len += subAllLen;
    	        }
    	        // A block that ends after any field is accepted, and the later fields keep their
    	        // previous values.
    	        if (len == allLen) {
    	        	return len;
    	        }
    	
    	    	// products
    	        size = (int) buffer.getUnsignedInt();
    	        len += 4;
    	        if (size < 0 || size > allLen - len) {
    	        	return -1;
    	        }
    	        channel_products.clear();
    	        for (int i = 0; i < size; i ++){
    	        	channel_products.add(new PayProductInfo());
        			int subAllLen = channel_products.get(i).readBytes(buffer);
        			if (subAllLen == -1) {
        				return -1;
        			}
        			len += subAllLen;
    	        }

    	        if (len == allLen) {
    	        	return len;
    	        }
    	        
    	        // entryserver_ip
    	    	int subLen = 0;
    	    	subLen = (int) buffer.getUnsignedInt();
    	    	// A string's bytes plus its 4-byte count must fit in what the total leaves after
    	    	// len.
    	    	if (subLen < 0 || subLen > allLen - len - 4) {
    	    		return -1;
    	    	}
    	        entryserver_ip = "";
    	        if (subLen > 0) {
    	        	byte[] bt = new byte[subLen];
    	            buffer.getBytes(bt);
    	            entryserver_ip = new String(bt);
    	            // subLen becomes the string's full wire size, count included, before it is
    	            // added to len.
    	            subLen += 4;
    	        } else {
    	        	subLen = 4;
    	        }
    	        len += subLen;
    	        
    	        if (len == allLen) {
    	        	return len;
    	        }
    	        
    	        // entryserver_port
    	        entryserver_port = buffer.getUnsignedShort();
    	        len += 2;
    	        
    	        if (len == allLen) {
    	        	return len;
    	        }
    
    	    	// lang params
    	        size = (int) buffer.getUnsignedInt();
    	        len += 4;
    	        if (size < 0 || size > allLen - len) {
    	        	return -1;
    	        }
    	        app_langs.clear();
    	        for (int i = 0; i < size; i ++){
    	        	app_langs.add(new KVPair());
        			int subAllLen = app_langs.get(i).readBytes(buffer);
        			if (subAllLen == -1) {
        				return -1;
        			}
        			len += subAllLen;
    	        }

    	        if (len == allLen) {
    	        	return len;
    	        }
    	        
    	        // bbs_url
    	    	subLen = 0;
    	    	subLen = (int) buffer.getUnsignedInt();
    	    	if (subLen < 0 || subLen > allLen - len - 4) {
    	    		return -1;
    	    	}
    	        bbs_url = "";
    	        if (subLen > 0) {
    	        	byte[] bt = new byte[subLen];
    	            buffer.getBytes(bt);
    	            bbs_url = new String(bt);
    	            subLen += 4;
    	        } else {
    	        	subLen = 4;
    	        }
    	        len += subLen;
    	        
    	        if (len == allLen) {
    	        	return len;
    	        }
    	        
    	        // is_enable
    	        is_enable = buffer.getBoolean();
    	        len += 1;
    	        
    	        if (len == allLen) {
    	        	return len;
    	        }

    	        // products_ext
    	        size = (int) buffer.getUnsignedInt();
    	        len += 4;
    	        if (size < 0 || size > allLen - len) {
    	        	return -1;
    	        }
    	        channel_products_ext.clear();
    	        for (int i = 0; i < size; i ++){
    	        	channel_products_ext.add(new PayProductExtInfo());
	    			int subAllLen = channel_products_ext.get(i).readBytes(buffer);
	    			if (subAllLen == -1) {
	    				return -1;
	    			}
	    			len += subAllLen;
    	        }
    	        
    	        if (len == allLen) {
    	        	return len;
    	        }

    	        // edge case
    	        if (len > allLen) {
    	        	return -1;
    	        }
    	        // Skips trailing bytes beyond the known fields so the caller's position lands at
    	        // the block's end.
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

            	// channel params
            	buffer.putUnsignedInt(channel_params.size());
            	len += 4;
    	        for (int i = 0; i < channel_params.size(); i ++){
        			int subAllLen = channel_params.get(i).writeBytes(buffer);
        			if (subAllLen == -1) {
        				return -1;
        			}
        			len += subAllLen;
    	        }
    	        
    	        // products
            	buffer.putUnsignedInt(channel_products.size());
            	len += 4;
    	        for (int i = 0; i < channel_products.size(); i ++){
        			int subAllLen = channel_products.get(i).writeBytes(buffer);
        			if (subAllLen == -1) {
        				return -1;
        			}
        			len += subAllLen;
    	        }
                	
    	        // entryserver_ip 
    	    	byte[] bt = entryserver_ip.getBytes();
    	    	buffer.putUnsignedInt(bt.length);
    	    	buffer.putBytes(bt);
    	    	len += bt.length+4;
    	
    	    	// entryserver_port
    	    	buffer.putUnsignedShort(entryserver_port);
    	    	len += 2;
    	
    	    	// products_lang
            	buffer.putUnsignedInt(app_langs.size());
            	len += 4;
    	        for (int i = 0; i < app_langs.size(); i ++){
        			int subAllLen = app_langs.get(i).writeBytes(buffer);
        			if (subAllLen == -1) {
        				return -1;
        			}
        			len += subAllLen;
    	        }
    	
    	        // bbs_url
    	    	bt = bbs_url.getBytes();
    	    	buffer.putUnsignedInt(bt.length);
    	    	buffer.putBytes(bt);
    	    	len += bt.length+4;
    	
    	    	// is_enable
    	    	buffer.putBoolean(is_enable);
    	    	len += 1;
    	    	
    	    	// products_ext
            	buffer.putUnsignedInt(channel_products_ext.size());
            	len += 4;
    	        for (int i = 0; i < channel_products_ext.size(); i ++){
        			int subAllLen = channel_products_ext.get(i).writeBytes(buffer);
        			if (subAllLen == -1) {
        				return -1;
        			}
        			len += subAllLen;
    	        }

    	    	// Example: empty lists, entry server "ab", port 80 and an empty forum string give
    	    	// 4+4+4+6+2+4+4+1+4 = 33. readBytes walks the same bytes back to len 33 after the
    	    	// extension count.
    	    	int pos = buffer.position();
    	    	buffer.resetPosition(start);
    	    	buffer.putUnsignedInt(len);
    	    	buffer.resetPosition(pos);
    	    	return len;
            } catch (Exception ex) {
    			ex.printStackTrace();
    			return -1;
    		}
    	}
    }
}
