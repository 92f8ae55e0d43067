/*
 * Reuses the tagged parameter buffer of the modulus-exponent key to hold the five CRT components
 * P, Q, DP1, DQ1 and PQ, each with its own state bit. isInitialized is true only once all five
 * bits, totalling 31, are set. The setters reject negative lengths with ILLEGAL_VALUE, and setting
 * P or Q also feeds the byte count into modulusSize.
 */
package com.seltarix.javacardx.crypto;

import javacard.security.CryptoException;
import javacard.security.RSAPrivateCrtKey;

public class GRSAPrivateCrtKey
  extends GRSAModExpKey
  implements RSAPrivateCrtKey
{
  private static final byte DP1_INITIALIZED = 4;
  private static final byte DQ1_INITIALIZED = 8;
  private static final byte INITIALIZED = 31;
  public static final byte PARAMETER_DP1 = 3;
  public static final byte PARAMETER_DQ1 = 4;
  public static final byte PARAMETER_P = 1;
  public static final byte PARAMETER_PQ = 5;
  public static final byte PARAMETER_Q = 2;
  private static final byte PQ_INITIALIZED = 16;
  private static final byte P_INITIALIZED = 1;
  private static final byte Q_INITIALIZED = 2;
  
  public GRSAPrivateCrtKey(short keySize)
    throws CryptoException
  {
    super(keySize, (byte)6);
    // Makes room for five entries of half the key size plus six bytes each, after the two leading
    // bytes; 1024 bits give (64+6)*5+2 = 352 bytes.
    this.value = new byte[(short)((keySize >> 4) + 3 + 3) * 5 + 2];
  }
  
  private void setModulusSize(short size)
  {
    // modulusSize is 0 after clearKey, so the first of P and Q stores its length as it is.
    if (this.modulusSize == 0) {
      this.modulusSize = size;
    } else {
      // The second of P and Q sets modulusSize to the sum of both lengths with the low bit
      // cleared; for example, 64 and 63 give 126.
      this.modulusSize = (short)(((short)(size + this.modulusSize) >> 1) << 1);
    }
  }
  
  public short getDP1(byte[] buffer, short offset)
  {
    return getParam(buffer, offset, (byte)3, (byte)4);
  }
  
  public short getDQ1(byte[] buffer, short offset)
  {
    return getParam(buffer, offset, (byte)4, (byte)8);
  }
  
  public short getP(byte[] buffer, short offset)
  {
    return getParam(buffer, offset, (byte)1, (byte)1);
  }
  
  public short getPQ(byte[] buffer, short offset)
  {
    return getParam(buffer, offset, (byte)5, (byte)16);
  }
  
  public short getQ(byte[] buffer, short offset)
  {
    return getParam(buffer, offset, (byte)2, (byte)2);
  }
  
  public void setDP1(byte[] buffer, short offset, short length)
  {
    if (length < 0) {
      CryptoException.throwIt((short)1);
    }
    setParam(buffer, offset, length, (byte)3, (byte)4);
  }
  
  public void setDQ1(byte[] buffer, short offset, short length)
  {
    if (length < 0) {
      CryptoException.throwIt((short)1);
    }
    setParam(buffer, offset, length, (byte)4, (byte)8);
  }
  
  public void setP(byte[] buffer, short offset, short length)
  {
    if (length < 0) {
      CryptoException.throwIt((short)1);
    }
    short written = setParam(buffer, offset, length, (byte)1, (byte)1);
    setModulusSize(written);
  }
  
  public void setPQ(byte[] buffer, short offset, short length)
  {
    if (length < 0) {
      CryptoException.throwIt((short)1);
    }
    setParam(buffer, offset, length, (byte)5, (byte)16);
  }
  
  public void setQ(byte[] buffer, short offset, short length)
  {
    if (length < 0) {
      CryptoException.throwIt((short)1);
    }
    short written = setParam(buffer, offset, length, (byte)2, (byte)2);
    setModulusSize(written);
  }
}
