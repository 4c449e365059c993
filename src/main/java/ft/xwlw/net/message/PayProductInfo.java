/*
 * Encodes one product as a length-prefixed block. The block holds a 32-bit total that counts
 * itself, then the id, name, describe and currency strings, two 8-byte doubles, a 32-bit coin
 * count, and the type and discount strings. Each string is a 32-bit byte count plus bytes in the
 * platform charset. readBytes returns once the consumed bytes match the total, so it accepts a
 * block that ends after any field and leaves later fields untouched. writeBytes always emits every
 * field. Both return the block size, or -1.
 */
package ft.xwlw.net.message;

import ft.game.net.ByteBuffer;

/**
 * 商品信息
 * 
 */
public class PayProductInfo implements MessageBody {
	public String id;                         /*商品ID*/
	public String name;                       /*商品名*/
	public String describe;                   /*商品描述*/
	public String currency;                   /*币种*/
    public double amount;                     /*商品价格*/
    public double amount_usd;                 /*商品价格*/
    public long coin;                         /*充值成葡萄数量*/
    public String type;                       /*商品类型*/
    public String discount;                   /*折扣*/
    
    @Override
	public int readBytes(ByteBuffer buffer) {
    	try {
    		int allLen = (int) buffer.getUnsignedInt();
	    	if (4 == allLen) {
    			return 4;
    		}
	
	    	// id
	    	int len = 0;
	    	len = (int) buffer.getUnsignedInt();
	    	// Here len counts bytes after the total. A count that turns negative after the int
	    	// cast is rejected, and the id's bytes must fit before the total ends.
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
	        
	        // A block holding only the id ends here: id "p7" gives len 6 and a total of 10.
	        if (len+4 == allLen) {
	        	return len+4;
	        }
	
	    	// name
	    	len += 4;
	    	int subLen = (int) buffer.getUnsignedInt();
	    	if (subLen < 0 || subLen > allLen - len - 4) {
	    		return -1;
	    	}
	    	name = "";
	        if (subLen > 0) {
	        	byte[] bt = new byte[subLen];
	            buffer.getBytes(bt);
	            name = new String(bt);
	            len += subLen;
	        }
	        
	        if (len+4 == allLen) {
	        	return len+4;
	        }
	        
	        // describe
	    	len += 4;
	    	subLen = (int) buffer.getUnsignedInt();
	    	if (subLen < 0 || subLen > allLen - len - 4) {
	    		return -1;
	    	}
	    	describe = "";
	        if (subLen > 0) {
	        	byte[] bt = new byte[subLen];
	            buffer.getBytes(bt);
	            describe = new String(bt);
	            len += subLen;
	        }
	        
	        if (len+4 == allLen) {
	        	return len+4;
	        }
	        
	        // currency
	    	len += 4;
	    	subLen = (int) buffer.getUnsignedInt();
	    	if (subLen < 0 || subLen > allLen - len - 4) {
	    		return -1;
	    	}
	    	currency = "";
	        if (subLen > 0) {
	        	byte[] bt = new byte[subLen];
	            buffer.getBytes(bt);
	            currency = new String(bt);
	            len += subLen;
	        }
	
	        if (len+4 == allLen) {
	        	return len+4;
	        }
	        
	        // amount
	        amount = buffer.getDouble();
	        len += 8;
	        
	        if (len+4 == allLen) {
	        	return len+4;
	        }
	        
	        // amount_usd
	        amount_usd = buffer.getDouble();
	        len += 8;
	        
	        if (len+4 == allLen) {
	        	return len+4;
	        }
	
	        // coin
	        coin = buffer.getUnsignedInt();
	        len += 4;
	        
	        if (len+4 == allLen) {
	        	return len+4;
	        }
	        
	        // type
	    	len += 4;
	    	subLen = (int) buffer.getUnsignedInt();
	    	if (subLen < 0 || subLen > allLen - len - 4) {
	    		return -1;
	    	}
	    	type = "";
	        if (subLen > 0) {
	        	byte[] bt = new byte[subLen];
	            buffer.getBytes(bt);
	            type = new String(bt);
	            len += subLen;
	        }
	        
	        if (len+4 == allLen) {
	        	return len+4;
	        }
	        
	        // discount
	    	len += 4;
	    	subLen = (int) buffer.getUnsignedInt();
	    	if (subLen < 0 || subLen > allLen - len - 4) {
	    		return -1;
	    	}
	    	discount = "";
	        if (subLen > 0) {
	        	byte[] bt = new byte[subLen];
	            buffer.getBytes(bt);
	            discount = new String(bt);
	            len += subLen;
	        }
	        
	        // total length field
	        len += 4;
	        if (len > allLen) {
	        	return -1;
	        }
	        // Skips unknown trailing bytes so the next block in the buffer starts at the right
	        // place. When the sizes are equal, the position does not move.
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
        	// Placeholder for the total, filled in once every field is written.
        	buffer.putInt(0);
        	int len = 4;

	        // id
	    	byte[] bt = id.getBytes();
	    	buffer.putUnsignedInt(bt.length);
	    	buffer.putBytes(bt);
	    	len += bt.length+4;
	    	
	    	// name
	    	bt = name.getBytes();
	    	buffer.putUnsignedInt(bt.length);
	    	buffer.putBytes(bt);
	    	len += bt.length+4;
	    	
	    	// describe
	    	bt = describe.getBytes();
	    	buffer.putUnsignedInt(bt.length);
	    	buffer.putBytes(bt);
	    	len += bt.length+4;
	    	
	    	// currency
	    	bt = currency.getBytes();
	    	buffer.putUnsignedInt(bt.length);
	    	buffer.putBytes(bt);
	    	len += bt.length+4;
	    	
	    	// amount
	    	buffer.putDouble(amount);
	    	len += 8;
	    	
	    	// amount_usd
	    	buffer.putDouble(amount_usd);
	    	len += 8;
	    	
	    	// coin
	    	buffer.putUnsignedInt(coin);
	    	len += 4;
	    	
	    	// type
	    	bt = type.getBytes();
	    	buffer.putUnsignedInt(bt.length);
	    	buffer.putBytes(bt);
	    	len += bt.length+4;
	    	
	    	// discount
	    	bt = discount.getBytes();
	    	buffer.putUnsignedInt(bt.length);
	    	buffer.putBytes(bt);
	    	len += bt.length+4;
	    	    	
	    	// Example: id "p7", empty name, describe and currency, type "a" and an empty discount
	    	// give 4+6+4+4+4+8+8+4+5+4 = 51, which is written at start.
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
