/*
 * Encrypts and decrypts byte arrays with a 64-bit block cipher built on a 128-bit key, combining
 * addition mod 2^16, XOR and multiplication modulo 65537. SDBIEncryptData pads the message,
 * expands the key with genEnckey and runs cip on each 8-byte block on its own. SDBIDecryptData
 * runs the same cip with subkeys rebuilt by genDeckey, then strips the padding. Words are 16-bit
 * big-endian values converted by byte2short and short2byte.
 */
package com.alderel;

public class Sdbi{
	private final int MAX_IM = 0x10001;/* 乘法模数 2^16+1 */
	private final int MAX_TEXT_LEN = 2048;
	private final int MAX_BLOCK_LEN = 4096;

	private int outZeroLength = 0;

	/* 字节变短整型 */
	public short[] byte2short(byte[] inData)
	{
		// Pairs bytes big-endian, for example 0x12,0x34 becomes 0x1234; an odd trailing byte is
		// dropped. Masking the low byte stops its sign bit from spilling into the high half.
		int j = inData.length/2;
		int k = 0;
		short[] outData = new short[j];

		for (int i = 0; i < j; i++)
		{
			outData[i] = (short)((inData[k] << 8) + (0x0ff & inData[k + 1]));
			k += 2;
		}
		return outData;
	}
	/* 字短整型变字节 */
	public byte[] short2byte(short[] inData)
	{
		int j = inData.length;
		int k = 0;
		byte[] outData = new byte[j * 2];
		for (int i = 0; i < j; i++)
		{
			
			outData[k++] = (byte)((inData[i] & 0x0ffff) >>> 8);
			outData[k++] = (byte)inData[i];
		}
		return outData;
	}
	/* SDBI基本计算单元，对符合要求的明文字节数组进行加密，输出为长度合法的密文字节数组。 */
	byte[] cip(byte[] indata, byte[] key)
	{
		int i;
		short x1, x2, x3, x4;
		short t1, t2, x5;
		int point = 0;
		short[] t_indata = new short[4];
		short[] t_outdata = new short[4];
		short[] t_key = new short[64];

		t_indata = byte2short(indata);
		t_key = byte2short(key);
		/* Sdbi8 Rounds */
		x1 = t_indata[0];
		x2 = t_indata[1];
		x3 = t_indata[2];
		x4 = t_indata[3];

		for (i = 0; i < 8; i++)
		{		
			x1 = mul(x1, t_key[point]);
			x2 = (short) (x2 + t_key[point + 1]);
			x3 = (short) (x3 + t_key[point + 2]);
			x4 = mul(x4, t_key[point + 3]);

			x5 = (short) (x1 ^ x3);
			t2 = mul(x5, t_key[point + 4]);
			t1 = (short) (t2 + (x2 ^ x4));

			t1 = mul(t1, t_key[point + 5]);
			t2 = (short) (t1 + t2);
			x1 ^= t1;
			x4 ^= t2;
			t2 ^= x2;
			x2 = (short) (x3 ^ t1);
			x3 = t2;

			point += 6;
		}

		// x3 and x2 trade places here to undo the swap made at the end of the last round.
		t_outdata[0] = mul(x1, t_key[point]);
		t_outdata[1] = (short) (x3 + t_key[point + 1]);
		t_outdata[2] = (short) (x2 + t_key[point + 2]);
		t_outdata[3] = mul(x4, t_key[point + 3]);

		
		return short2byte(t_outdata);
	}

	/*一轮加解密 */
	byte[] sdbiOneRound(byte[] indata, byte[] key)
	{
		// Runs all eight rounds; encryption and decryption differ only in which subkey schedule is
		// passed in.
		return cip(indata, key);
	}
	/********************************* 密钥扩展 **********************************/
	/* 由用户密钥生成加密子密钥 */
	byte[] genEnckey(byte[] inkey)
	{
		short i;
		short k = 0;
		short[] t_inkey = new short[8];
		short[] t_enkey_array = new short[52 + 4];
		short[] p;
		int point = 0;

		t_inkey = byte2short(inkey);
		for (i = 0; i < 8; i++)
		{
			t_enkey_array[k++] = t_inkey[i];
		}

		// p aliases the output array, so each group of eight is derived from the group written
		// just before it.
		p = t_enkey_array;

		/* 生成密钥 */
		for (i = 0; i < 6; i++)
		{
			// Each new word joins the low 7 bits of one word with the top 7 of the next, so the
			// group is the previous 128 bits rotated left by 25.
			t_enkey_array[k++] = (short)(( p[point + 1] << 9) | ( (p[point + 2] & 0x0ffff) >>> 7));
			t_enkey_array[k++] = (short)(( p[point + 2] << 9) | ( (p[point + 3] & 0x0ffff) >>> 7));
			t_enkey_array[k++] = (short)(( p[point + 3] << 9) | ( (p[point + 4] & 0x0ffff) >>> 7));
			t_enkey_array[k++] = (short)(( p[point + 4] << 9) | ( (p[point + 5] & 0x0ffff) >>> 7));
			t_enkey_array[k++] = (short)(( p[point + 5] << 9) | ( (p[point + 6] & 0x0ffff) >>> 7));
			t_enkey_array[k++] = (short)(( p[point + 6] << 9) | ( (p[point + 7] & 0x0ffff) >>> 7));
			t_enkey_array[k++] = (short)(( p[point + 7] << 9) | ( (p[point + 0] & 0x0ffff) >>> 7));
			t_enkey_array[k++] = (short)(( p[point + 0] << 9) | ( (p[point + 1] & 0x0ffff) >>> 7));

			point += 8;
		}

		return short2byte(t_enkey_array);
	}
	/* 由加密子密钥生成解密子密钥 */
	byte[] genDeckey(byte[] encKey)
	{
		short i;
		short k = 0;

		short[] t_enkey_array = new short[64];
		short[] t_dekey_array = new short[64];
		int point = 0;

		t_enkey_array = byte2short(encKey);
		// Index 46 holds the last round's two multiply-add keys; the output-step keys at 48 to 51
		// are read from it by offset.
		point += 46; /* 4*11+2; */

		t_dekey_array[k++] = inv(t_enkey_array[point + 2]);
		t_dekey_array[k++] = (short) -t_enkey_array[point + 3];
		t_dekey_array[k++] = (short) -t_enkey_array[point + 4];
		t_dekey_array[k++] = inv(t_enkey_array[point + 5]);
		t_dekey_array[k++] = t_enkey_array[point + 0];
		t_dekey_array[k++] = t_enkey_array[point + 1];
		point -= 6;

		for (i = 0; i < 7; i++)
		{
			t_dekey_array[k++] = inv(t_enkey_array[point + 2]);
			// Inner rounds swap the two additive keys to match the x2/x3 swap in cip; the first
			// and last groups keep the order.
			t_dekey_array[k++] = (short) -t_enkey_array[point + 4];
			t_dekey_array[k++] = (short) -t_enkey_array[point + 3];
			t_dekey_array[k++] = inv(t_enkey_array[point + 5]);
			t_dekey_array[k++] = t_enkey_array[point + 0];
			t_dekey_array[k++] = t_enkey_array[point + 1];

			if (i != 6)
			{
				point -= 6;
			}
		}

		t_dekey_array[k++] = inv(t_enkey_array[0]);
		t_dekey_array[k++] = (short) -t_enkey_array[1];
		t_dekey_array[k++] = (short) -t_enkey_array[2];
		t_dekey_array[k++] = inv(t_enkey_array[3]);

		return short2byte(t_dekey_array);
	}
	/*求逆元*/
	short inv(short xin)
	{
		int r, t, q, b1, b2, n1, n2;

		// Zero stands for 65536, which equals -1 mod 65537 and is its own inverse.
		if (xin == 0)
		{
			b2 = 0;
		}
		else
		{
			n1 = MAX_IM;
			n2 = xin & 0x0ffff;
			b2 = 1;
			b1 = 0;

			// Extended Euclid: for xin=2, q=32768 gives b2=-32768, plus 65537 yields 32769, and
			// 2*32769 mod 65537 is 1.
			do
			{
				r = (n1 % n2);
				q = (n1 / n2);
				if (r == 0)
				{
					if (b2 < 0)
					{
						b2 += MAX_IM;
					}
				}
				else
				{
					n1 = n2;
					n2 = r;
					t = b2;
					b2 = b1 - q * b2;
					b1 = t;
				}
			} while (r != 0);

		}
		return (short) b2;
	}
	/* 乘法运算 */
	short mul(short a, short b)
	{
		int t;
		short r, tl, sm;
		if (a == 0)
		{
            // A zero operand means 65536, which is -1 mod 65537, so the product is 65537-b, whose
            // low 16 bits equal 1-b.
            t = 1 - (b & 0x0ffff);
            r = (short) (t & 0x0ffff);

            return r;
		}
		else if (b == 0)
		{
            t = 1 - (a & 0x0ffff);
            r = (short) (t & 0x0ffff);
            return r;	
		}
		else
		{
			t = a & 0x0ffff;
			// The product can exceed the int range, but the 32-bit pattern is exact, so the
			// unsigned shift still gives the true high half.
			t *= b & 0x0ffff;
            tl = (short) (t & 0x0ffff);

			sm = (short) (t >>> 16);
			r = (short) ((tl & 0x0ffff) - (sm & 0x0ffff));
			// hi*65536+lo is congruent to lo-hi; on borrow adding 65537 wraps to +1. For 256*256,
			// lo=0 and hi=1 give 0, meaning 65536.
			if ( (tl & 0x0ffff) < (sm & 0x0ffff) )
			{
				r++;
			}
		}
		return r;
	}

	byte[] getEncKey(byte[] key)
	{
		return genEnckey(key);
	}
	byte[] getDecKey(byte[] key)
	{
		return genDeckey(genEnckey(key));
	}
	byte[] padding(byte[] in)
	{

		int inlen = in.length;
		int yu = inlen % 8;
		// Always adds 1 to 8 bytes: 0x01 followed by zeros, so an 8-byte input grows to 16.
		int padlength = 8 - yu;
		int i = 0;

		byte[] out = new byte[inlen + padlength];

		byte[] bpad = new byte[padlength];

		bpad[0] = (byte) 0x01;
		for (i = 1; i < padlength; i++)
		{
			bpad[i] = (byte) 0x00;
		}

		System.arraycopy(in,0,out,0,inlen);
		System.arraycopy(bpad,0,out,inlen,padlength);


		return out;
	}
	byte[] unpadding(byte[] in) throws Exception
	{
		int inLen = in.length;
		int i=inLen-1;
		int j=0;
		byte[] out;
		// Looks for the 0x01 marker only among the last eight bytes and fails if none is found
		// there.
		while(true)
		{
			if (in[i] != (byte)0x01)
			{
				i--;
			}
			else
			{
				break;
			}
			j++;
			if(j>=8)
			{
				throw new Exception("解密错误");
			}
		}
		out= new byte[i];
		System.arraycopy(in,0,out,0,i);
		return out;
	}

	/*
	 * SDBI加解密
	 */
	public byte[] SDBIEncryptData(byte[] msg,byte[] key)
	{
		byte[] msgTmp;
		byte[] msg1 = null;
		byte[] ret = null;
		byte[] retTmp = null;
		byte[] sk = null;
		int i;
		int msgLength;
		
		msgTmp = padding(msg);
		msgLength = msgTmp.length;

		ret = new byte[msgLength];
		sk= getEncKey(key);

		// Blocks are encrypted independently, so equal plaintext blocks produce equal ciphertext
		// blocks.
		for (i = 0; i < msgLength; i += 8)
		{
			msg1 = new byte[8];

			System.arraycopy(msgTmp,i,msg1,0,8);
			retTmp = sdbiOneRound(msg1,sk);
			System.arraycopy(retTmp,0,ret,i,8);
		}
		return ret;
	}
	public byte[] SDBIDecryptData(byte[] msg,byte[] key) throws Exception
	{
		byte[] msg1 = null;
		byte[] ret = null;
		byte[] retTmp = null;
		byte[] sk = null;
		int i;
		int msgLength;
		
		msgLength = msg.length;

		ret = new byte[msgLength];
		sk= getDecKey(key);

		// The input length must be a multiple of 8, or the copy of the last block throws.
		for (i = 0; i < msgLength; i += 8)
		{
			msg1 = new byte[8];

			System.arraycopy(msg,i,msg1,0,8);
			retTmp = sdbiOneRound(msg1,sk);
			System.arraycopy(retTmp,0,ret,i,8);
		}
		return unpadding(ret);
	}
}
