/*
 * Wraps the Des block routines for hex-string callers. Each cipher method converts key and data
 * with PubUtils.StrToHex, fits the key to 8 or 16 bytes, cuts the data into 8-byte blocks, pads a
 * short last block, runs every block through the shared Des instance and returns the output as
 * hex. The single-key method uses DES_Block; the others use DES2_Block with a 16-byte key, and the
 * CBC method chains blocks through an IV. Mac and Mac_ANSX99 pass the whole job to Des.
 */
package com.seltarix.icm.icmlib.utils;

import com.seltarix.icm.icmlib.asp.Des;

public class DesEncrypt {
	/**
	 * Shared by every method of this instance, including the MAC calls.
	 */
	Des des;

	public DesEncrypt() {
		this.des = new Des();
	}

	public String DesEncryptOrDecyrpt( String indata, String sk, boolean dire)
	{
	  byte[] ibytKey = PubUtils.StrToHex(sk);
	  byte[] ibytData = PubUtils.StrToHex(indata);
	  byte[] FF={(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
	int  iBlocks;
	int  iTR;
	int i;
	  byte[] skey=new byte[8];
	  byte[] obtyData; 
  // Keys longer than 8 bytes are cut to 8; shorter ones are padded with 0xFF, so a 5-byte key gets
  // FF FF FF in bytes 5 to 7.
  if(ibytKey.length>=8)
	  Memcpy(skey,ibytKey,0,0,8);
	else if(ibytKey.length<8)
	  {
		Memcpy(skey,ibytKey,0,0,ibytKey.length);
		Memcpy(skey,FF,ibytKey.length,0,8-ibytKey.length);
	  }
	
	// Output length rounds up to whole blocks: 11 data bytes give iBlocks 1, iTR 3 and a 16-byte
	// result.
	iBlocks = (ibytData.length) / 8; 
	iTR = (ibytData.length) - 8*iBlocks; 
	if (iTR != 0) 
	{
		obtyData = new byte[8*(iBlocks + 1)]; 
	}
	else
		 obtyData = new byte[8*iBlocks]; 
	 
	// mbtyData2 holds each input block and lng receives each block result; their starting contents
	// are overwritten before use.
	byte[] lng= {0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08}; 
	byte[] mbtyData2={0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08}; 
	
	
	for(i=0;i<iBlocks;i++)   
	{
		Memcpy(mbtyData2,ibytData,0,i*8,8);
		des.DES_Block(skey,mbtyData2,lng,dire);
		Memcpy(obtyData,lng,i*8,0,8);
	}
	// The iTR leftover bytes are padded with 0xFF, and the result lands at offset ibytData.length
	// - iTR, which equals 8*iBlocks.
	if (iTR != 0) 
				{
					Memcpy(mbtyData2,ibytData,0,ibytData.length -iTR,iTR);
					Memcpy(mbtyData2,FF,iTR,0,8 - iTR);
					des.DES_Block(skey,mbtyData2,lng,dire);
					Memcpy(obtyData,lng,ibytData.length - iTR,0,8);
				}
	return PubUtils.HexTostr(obtyData);
	}
	
	
	public String Des2EncryptOrDecyrpt(String indata, String sk, boolean dire)
	  {
	    byte[] ibytKey = PubUtils.StrToHex(sk);
	    byte[] ibytData = PubUtils.StrToHex(indata);
	    byte[] FF={(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
	    int  iBlocks;
	    int  iTR;
	    int i;
	    byte[] skey=new byte[16];
	    byte[] obtyData; 
		// Same scheme as the single-key method, but with a 16-byte key padded with 0xFF and
		// DES2_Block for each block.
		if(ibytKey.length>=16)
	    Memcpy(skey,ibytKey,0,0,16);
		else if(ibytKey.length<16) 
	    {
	      Memcpy(skey,ibytKey,0,0,ibytKey.length);
	      for(i=ibytKey.length;i<16;i++) skey[i]=(byte) 0xFF;
	    }
	    
		iBlocks = (ibytData.length) / 8; 
		iTR = (ibytData.length) - 8*iBlocks;
		
		if (iTR != 0) 
		{
			obtyData = new byte[8*(iBlocks + 1)]; 
		}
		else
			 obtyData = new byte[8*iBlocks]; 
		 
		byte[] lng= {0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08}; 
		byte[] mbtyData2={0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};
		
		for(i=0;i<iBlocks;i++)   
		{
			Memcpy(mbtyData2,ibytData,0,i*8,8);
			des.DES2_Block(skey,mbtyData2,lng,dire);
			Memcpy(obtyData,lng,i*8,0,8);
		}
		
		if (iTR != 0) 
		{
			Memcpy(mbtyData2,ibytData,0,ibytData.length -iTR,iTR);
			Memcpy(mbtyData2,FF,iTR,0,8 - iTR);
			des.DES2_Block(skey,mbtyData2,lng,dire);
			Memcpy(obtyData,lng,ibytData.length - iTR,0,8);
		}
		

		return PubUtils.ByteArrayToHex(obtyData);
  }
	
	public String Des3EncryptOrDecyrpt(String indata, String sk, boolean dire)
	  {
		byte[] ibytKey = PubUtils.StrToHex(sk);
		byte[] ibytData = PubUtils.StrToHex(indata);
		// IV supplies the padding bytes 0x80 then zeros, for a short key and for the last data
		// block: a 3-byte tail becomes those bytes plus 80 00 00 00 00.
		final byte IV[] = { -128, 0, 0, 0, 0, 0, 0, 0 };
	    int  iBlocks;
	    int  iTR;
	    int i;
	    byte[] skey=new byte[16];
	    byte[] obtyData; 
		if(ibytKey.length>=16)
	    Memcpy(skey,ibytKey,0,0,16);
		else if(ibytKey.length<16) 
	    {
	      Memcpy(skey,ibytKey,0,0,ibytKey.length);
	      Memcpy(skey,IV,ibytKey.length,0,16 - ibytKey.length);
	    }
	    
		iBlocks = (ibytData.length) / 8; 
		iTR = (ibytData.length) - 8*iBlocks;
		
		if (iTR != 0) 
		{
			obtyData = new byte[8*(iBlocks + 1)]; 
		}
		else
			 obtyData = new byte[8*iBlocks]; 
		 
		byte[] lng= {0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08}; 
		byte[] mbtyData2={0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};
		
		for(i=0;i<iBlocks;i++)   
		{
			Memcpy(mbtyData2,ibytData,0,i*8,8);
			des.DES2_Block(skey,mbtyData2,lng,dire);
			Memcpy(obtyData,lng,i*8,0,8);
		}
		
		if (iTR != 0) 
		{
			Memcpy(mbtyData2,ibytData,0,ibytData.length -iTR,iTR);
			Memcpy(mbtyData2,IV,iTR,0,8 - iTR);
			des.DES2_Block(skey,mbtyData2,lng,dire);
			Memcpy(obtyData,lng,ibytData.length - iTR,0,8);
		}
		return PubUtils.ByteArrayToHex(obtyData);
  }
	
	
	public String Des3EncryptOrDecyrptCBC(String indata,String ivData, String sk, boolean dire)
	{
		byte[] ibytKey = PubUtils.StrToHex(sk);
		byte[] ibytData = PubUtils.StrToHex(indata);
		final byte IV[] = { -128, 0, 0, 0, 0, 0, 0, 0 };
		
		// Only the first 8 bytes of ivData become the starting chaining value; fewer than 8 throws
		// ArrayIndexOutOfBoundsException.
		byte[] twivData = PubUtils.StrToHex(ivData);
		byte[] ivData1 = {0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};
		Memcpy(ivData1,twivData,0,0,8);
		
		int  iBlocks;
	    int  iTR;
	    int i;
	    byte[] skey=new byte[16];
	    byte[] obtyData; 
		if(ibytKey.length>=16)
	    Memcpy(skey,ibytKey,0,0,16);
		else if(ibytKey.length<16) 
	    {
	      Memcpy(skey,ibytKey,0,0,ibytKey.length);
	      Memcpy(skey,IV,ibytKey.length,0,16 - ibytKey.length);
	    }
	    
		iBlocks = (ibytData.length) / 8; 
		iTR = (ibytData.length) - 8*iBlocks;
		
		if (iTR != 0) 
		{
			obtyData = new byte[8*(iBlocks + 1)]; 
		}
		else
			 obtyData = new byte[8*iBlocks]; 
		 
		byte[] lng= {0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08}; 
		byte[] mbtyData2={0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};
		
		for(i=0;i<iBlocks;i++)   
		{
			// With dire true, the input block is XORed into the chaining value before the block
			// call, and the output becomes both the result and the next chaining value.
			if(dire == true)
			{
				Memcpy(mbtyData2,ibytData,0,i*8,8);
				for (int j = 0; j < 8; j++) {						
					ivData1[j] ^= mbtyData2[j];
				}
				des.DES2_Block(skey,ivData1,lng,dire);
				Memcpy(ivData1,lng,0,0,8);
				Memcpy(obtyData,lng,i*8,0,8);
			}
			else
			{
				// With dire false, the block is processed first and XORed with the previous
				// chaining value, then this input block becomes the next chaining value; that copy
				// must come after the output is written, since ivData1 holds the result until
				// then.
				Memcpy(mbtyData2,ibytData,0,i*8,8);
				des.DES2_Block(skey,mbtyData2,lng,dire);
				for (int j = 0; j < 8; j++) {
					ivData1[j] ^= lng[j];
				}
				Memcpy(obtyData,ivData1,i*8,0,8);
				Memcpy(ivData1,mbtyData2,0,0,8);
			}
		}
		
		if (iTR != 0) 
		{
			// The tail is padded with 0x80 then zeros and follows the same chaining branch as full
			// blocks.
			Memcpy(mbtyData2,ibytData,0,ibytData.length -iTR,iTR);
			Memcpy(mbtyData2,IV,iTR,0,8 - iTR);
			if(dire == true)
			{
				for (int j = 0; j < 8; j++) {
					ivData1[j] ^= mbtyData2[j];
				}
				des.DES2_Block(skey,ivData1,lng,dire);
				Memcpy(obtyData,lng,ibytData.length - iTR,0,8);
			}
			else
			{
				des.DES2_Block(skey,mbtyData2,lng,dire);
				for (int j = 0; j < 8; j++) {
					ivData1[j] ^= lng[j];
				}
				Memcpy(obtyData,ivData1,ibytData.length - iTR,0,8);
			}
		}
		return PubUtils.ByteArrayToHex(obtyData);
	}
	
	
	
	
	public String Mac(String sValue, String skey, String ivData) {
		return PubUtils.ByteArrayToHex(this.des.MAC(PubUtils.StrToHex(skey), PubUtils.StrToHex(sValue), PubUtils.StrToHex(ivData)));
	}
	
	public String Mac_ANSX99(String sValue, String skey, String ivData) {
		return PubUtils.ByteArrayToHex(this.des.MAC_ANSI_X99(PubUtils.StrToHex(skey), PubUtils.StrToHex(sValue), PubUtils.StrToHex(ivData)));
	}

	/**
	 * A null or empty PIN returns null; otherwise the PIN text goes through PubUtils.StringToHex
	 * and then Mac with fixed key and IV strings.
	 */
	public String PinToMac(String sPin) {
		if (sPin != null) {
			if(sPin.length() == 0)
			{
				return null;
			}
		}
		else
		{
			return null;
		}
			return this.Mac(PubUtils.StringToHex(sPin), "0000000000000000","0000000000000000");
	}
	
	// Copies iLen bytes from baSrc[iSrcstart..] into baDest[iDeststart..]
	private static void Memcpy(byte[] baDest ,byte[] baSrc,int iDeststart,int iSrcstart,int iLen)
	{
		for(int i=0;i<iLen;i++)
		{
			baDest[iDeststart+i] = baSrc[iSrcstart+i];
		}
	}
	
	
	public static void main(String[] args) {
		DesEncrypt desEncrypt = new DesEncrypt();
		String strtr = desEncrypt.Mac_ANSX99("301F311CAC130BB8D611A89C336E05F89A6E48BBC6EE269C", "0000000000000000", "85ef4f753905d284");
		System.out.println(strtr);
		String strtw  = desEncrypt.Des3EncryptOrDecyrpt("151337ADE788CA1A", "cb60c11ba8c9d58adc26d8e35eeca313", false);
		System.out.println(strtw);
		String strth  = desEncrypt.Des3EncryptOrDecyrptCBC("1122334455667788", "151337ADE788CA1A", "cb60c11ba8c9d58adc26d8e35eeca313", false);
		System.out.println(strth);
	}
}
