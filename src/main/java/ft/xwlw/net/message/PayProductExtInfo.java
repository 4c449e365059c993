/*
 * Encodes product extension data as a block: a 32-bit total that counts itself, then three
 * strings. Each string is a 32-bit byte count followed by bytes in the platform charset. readBytes
 * returns as soon as the consumed bytes reach the total, so a shorter block leaves later fields
 * unchanged. It also skips trailing bytes beyond the known fields. writeBytes writes every field
 * and fills in the total at the end.
 */
package ft.xwlw.net.message;

import ft.game.net.ByteBuffer;

/**
 * 商品信息扩展
 * 
 */
public class PayProductExtInfo implements MessageBody {
	public String id;                         /*商品ID*/
	public String cp_product_id;              /*CP商品ID*/
    public String history_discount;           /*历史折扣*/

    @Override
	public int readBytes(ByteBuffer buffer) {
    	try {
    		int allLen = (int) buffer.getUnsignedInt();
	    	// A total of 4 is an empty block with no fields.
	    	if (4 == allLen) {
    			return 4;
    		}
	
	    	// id
	    	int len = 0;
	    	len = (int) buffer.getUnsignedInt();
	    	// Here len counts bytes after the total. A count that turns negative after the int
	    	// cast is rejected, and the id must fit after the two 4-byte fields.
	    	if (len < 0 || len > allLen - 8) {
	    		return -1;
	    	}
	        id = "";
	        if (len > 0) {
	        	byte[] bt = new byte[len];
	            buffer.getBytes(bt);
	            id = new String(bt);
	            len += 4;
	        } else {
	        	len = 4;
	        }
	        
	        // Example: id "A1", an empty cp id and a one-byte discount give a total of 19. The
	        // reads reach len 6, then 10, then 15, and 15+4 matches.
	        if (len+4 == allLen) {
	        	return len+4;
	        }
	        
	        // cp product id
	    	len += 4;
	    	int subLen = (int) buffer.getUnsignedInt();
	    	if (subLen < 0 || subLen > allLen - len - 4) {
	    		return -1;
	    	}
	        cp_product_id = "";
	        if (subLen > 0) {
	        	byte[] bt = new byte[subLen];
	            buffer.getBytes(bt);
	            cp_product_id = new String(bt);
	            len += subLen;
	        }
	        
	        if (len+4 == allLen) {
	        	return len+4;
	        }
	        
	        // history discount
	    	len += 4;
	    	subLen = (int) buffer.getUnsignedInt();
	    	if (subLen < 0 || subLen > allLen - len - 4) {
	    		return -1;
	    	}
	    	history_discount = "";
	        if (subLen > 0) {
	        	byte[] bt = new byte[subLen];
	            buffer.getBytes(bt);
	            history_discount = new String(bt);
	            len += subLen;
	        }
	        
	        if (len+4 == allLen) {
	        	return len+4;
	        }
	        
	        // edge case
	        len += 4;
	        if (len > allLen) {
	        	return -1;
	        }
	        // Skips any bytes the total claims beyond the known fields. For example, a total of 23
	        // with 19 consumed moves the position ahead 4.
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
        	// The start is saved so the 4-byte placeholder can be overwritten with the real total
        	// afterwards.
        	int start = buffer.position();
        	buffer.putInt(0);
        	int len = 4;

	        // id
	    	byte[] bt = id.getBytes();
	    	buffer.putUnsignedInt(bt.length);
	    	buffer.putBytes(bt);
	    	len += bt.length+4;
	    	
	    	// cp product id
	    	bt = cp_product_id.getBytes();
	    	buffer.putUnsignedInt(bt.length);
	    	buffer.putBytes(bt);
	    	len += bt.length+4;
	    	
	    	// history discount
	    	bt = history_discount.getBytes();
	    	buffer.putUnsignedInt(bt.length);
	    	buffer.putBytes(bt);
	    	len += bt.length+4;
	    	    	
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
