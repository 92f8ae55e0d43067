/*
 * Stores a DES key in one byte buffer: a two-byte checksum area at offset 0, the key from offset 2
 * and an initialized flag in the last byte. Every setter ends in keyUpdate, which writes the flag
 * only after the key bytes are copied, and getKey reads the key only while that flag is set.
 */
package com.seltarix.javacardx.crypto;

import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.DESKey;

public class GDESKey
  extends GKey
  implements DESKey
{
  public static final short CHECKSUM_LENGTH = 2;
  public static final short CHECKSUM_OFFSET = 0;
  private static final byte INITIALIZED = 1;
  public static final short KEY_OFFSET = 2;
  public static final short RANDOM_LENGTH = 4;
  
  /**
   * keyLength arrives in bits and is turned into bytes. For example, 128 gives 16, so types 1 and
   * 2 get a transient buffer of 19 bytes with keyType as its memory kind, and other types get a
   * persistent one of 23 bytes with four extra bytes before the flag.
   */
  public GDESKey(short keyLength, byte keyType)
    throws CryptoException
  {
    keyLength = (short)(keyLength >> 3);
    if ((keyType == 2) || (keyType == 1))
    {
      this.value = JCSystem.makeTransientByteArray((short)(1 + (2 + keyLength)), keyType);
      this.info = Util.makeShort((byte)keyLength, keyType);
      return;
    }
    this.value = new byte[(short)(1 + (2 + keyLength + 4))];
    this.info = Util.makeShort((byte)keyLength, keyType);
  }
  
  public void setInitialized() {}
  
  public void clearKey()
  {
    if ((byte)this.info == 3) {
      this.value[((short)(this.value.length - 1))] = NOT_INITIALIZED;
    }
    super.clearKey();
  }
  
  public short getLength()
  {
    return 0;
  }
  
  public byte getKey(byte[] keyData, short offset)
  {
    short length = (short)(getSize() >> 3);
    if (!isInitialized()) {
      CryptoException.throwIt((short)2);
    }
    GetSecureKey(this.value, (short)2, keyData, offset, length);
    return (byte)length;
  }
  
  public boolean isInitialized()
  {
    return this.value[((short)(this.value.length - 1))] == INITIALIZED;
  }
  
  public void setKey(byte[] keyData, short offset)
    throws CryptoException
  {
    short length = (short)(getSize() >> 3);
    try
    {
      keyUpdate(keyData, offset, length);
      return;
    }
    catch (CryptoException e)
    {
      CryptoException.throwIt((short)1);
    }
  }
  
  /**
   * Builds a 24-byte image at the start of the key buffer, so the buffer must hold at least 24
   * bytes. Sixteen bytes give K1 K2 K1, 8 bytes fall through to give K1 K1 K1, and 24 bytes go
   * straight to setKey.
   */
  public void setKeyAsTriple(byte[] keyData, short offset, short length)
    throws CryptoException
  {
    switch (length)
    {
    default: 
      ISOException.throwIt((short)27264);
      return;
    case 24: 
      setKey(keyData, offset);
      return;
    case 8: 
      // A single DES key is repeated into all three key parts
      Util.arrayCopyNonAtomic(keyData, offset, this.value, (short)8, (short)8);
    case 16: 
      Util.arrayCopyNonAtomic(keyData, offset, this.value, (short)0, length);
      Util.arrayCopyNonAtomic(keyData, offset, this.value, (short)16, (short)8);
    }
    setKey(this.value, (short)0);
  }
  
  public void keyUpdate(byte[] keyData, short offset, short length)
    throws CryptoException
  {
    SetSecureKey(keyData, offset, this.value, (short)2, length);
    this.value[((short)(this.value.length - 1))] = INITIALIZED;
  }
}
