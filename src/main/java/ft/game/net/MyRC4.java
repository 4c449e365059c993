/*
 * Implements an RC4-style stream cipher. init builds a 256-entry permutation from a key, and
 * update XORs each byte with the next keystream byte while advancing two indices, so encrypting
 * and decrypting are the same call. State carries over between update calls, so one instance must
 * see one byte stream in order; MySocket keeps one instance per direction.
 */
package ft.game.net;

public class MyRC4
{
	private byte []m_sbox;
	private int m_index_i;
	private int m_index_j;
	
	public MyRC4(){
		m_sbox = new byte[256];
		m_index_i = 0;
		m_index_j = 0;
	}
	
	public void init( String password ){
		MyMD5 md5 = new MyMD5();
		byte []data = md5.md5_bytes(password);
		// Swaps bytes 7 and 13 of the first digest before hashing it again, so the cipher key is
		// not a plain double hash of the password.
		byte t=data[7];
		data[7]=data[13];
		data[13]=t;
		data = md5.md5_bytes(data);
		init(data);
	}
	
	public void init( byte []password ){
    	// An empty key leaves the previous permutation and indices untouched.
    	if(password.length>0)
    	{
    		int i, j;
    		byte t;

    		m_index_i = m_index_j = 0;
    		for( i = 0; i < 256; i++ )
    			m_sbox[i] = (byte) i;
    		for( i = j = 0; i < 256; i++ )
    		{
    			int k = password[i % password.length];
    			t = m_sbox[i];
    			j = (j + t + k) & 0xFF;
    			m_sbox[i] = m_sbox[j];
    			m_sbox[j] = t;
    		}
    	}
	}
	
	public void update( byte []input,byte[]ouput, int size ){
    	int lx;
    	byte t;
    	int pos = 0;
    	while((size--)>0)
    	{
    		m_index_i = (m_index_i + 1) & 0xFF;
    		m_index_j = (m_index_j + m_sbox[m_index_i]) & 0xFF;
    		t = m_sbox[m_index_i];
    		m_sbox[m_index_i] = m_sbox[m_index_j];
    		m_sbox[m_index_j] = t;
    		lx = (m_sbox[m_index_i] + m_sbox[m_index_j]) & 0xFF;
    		ouput[pos] = (byte) (m_sbox[lx] ^ input[pos]);
    		pos++;
    	}
		return;
	}
}
