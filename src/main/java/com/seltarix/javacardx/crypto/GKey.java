/*
 * Base of the card key classes: a byte buffer holding the key and a short info that packs the size
 * in bytes into its high byte and the key type into its low byte. getSize and getType unpack that
 * short, and subclasses decide the buffer layout.
 */
package com.seltarix.javacardx.crypto;

import javacard.framework.Util;

public abstract class GKey
{
  protected static final byte NOT_INITIALIZED = 0;
  public static final byte PARAMETER_MESSAGE = 8;
  public static final byte PARAMETER_RESULT = 9;
  protected byte[] value;
  protected short info;
  
  protected GKey(short keySize)
  {
    this.info = Util.makeShort((byte)(keySize >> 3), (byte)0);
  }
  
  protected static native boolean checkChecksum(byte[] buffer, byte keyType, short length);
  
  protected static native void updateChecksum(byte[] buffer, byte keyType, short length);
  
  protected GKey() {}
  
  public void clearKey()
  {
    // Zeroes the whole buffer, including any flag bytes that subclasses keep in it.
    Util.arrayFillNonAtomic(this.value, (short)0, (short)this.value.length, (byte)0);
  }
  
  public byte[] getKeyBuffer()
  {
    return this.value;
  }
  
  public abstract short getLength();
  
  public short getSize()
  {
    // The high byte is read unsigned and scaled back to bits; info 0x1003 gives 16 bytes, so 128
    // bits.
    return (short)(Util.makeShort((byte)0, (byte)(this.info >> 8)) << 3);
  }
  
  public byte getType()
  {
    return (byte)this.info;
  }
  
  public abstract boolean isInitialized();
  
  public static void GetSecureKey(byte[] source, short sourceOffset, byte[] destination, short destinationOffset, short length)
  {
    System.arraycopy(source, sourceOffset, destination, destinationOffset, length);
  }
  
  public static void SetSecureKey(byte[] source, short sourceOffset, byte[] destination, short destinationOffset, short length)
  {
    System.arraycopy(source, sourceOffset, destination, destinationOffset, length);
  }
}
