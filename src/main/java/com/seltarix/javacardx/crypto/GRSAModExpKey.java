/*
 * Stores an RSA modulus and exponent as tagged entries in one byte buffer. From offset 2, each
 * entry is a tag byte, a two-byte length and the data, with key_buffer_offset marking where the
 * next entry goes. setParam appends an entry, optionally through a key cipher, and ORs a bit mask
 * into state. getParam finds an entry by walking the buffer with seek and refuses to read until
 * its bits are set. Setting a parameter whose bits are already set clears the whole key.
 */
package com.seltarix.javacardx.crypto;

import com.hb.hce.util.HandleData;

import javacard.framework.Util;
import javacard.security.CryptoException;
import javacard.security.RSAPrivateKey;
import javacard.security.RSAPublicKey;
import javacardx.crypto.Cipher;
import javacardx.crypto.KeyEncryption;

public class GRSAModExpKey
  extends GKey
  implements RSAPrivateKey, RSAPublicKey, KeyEncryption
{
  public static final short CHECKSUM_LENGTH = 2;
  private static final byte EXPONENT_INITIALIZED = 15;
  protected static final byte INITIALIZED = 31;
  public static final byte LENGTH_SIZE = 2;
  private static final byte MODULUS_INITIALIZED = 16;
  public static final byte PARAMETER_EXPONENT = 7;
  public static final byte PARAMETER_MODULUS = 6;
  public static final byte TAG_AND_LENGTH = 3;
  public static final byte TAG_SIZE = 1;
  protected Cipher cipher;
  protected short key_buffer_offset;
  protected short modulusSize;
  protected byte state;
  
  /**
   * The size is kept in 16-bit units so sizes up to 4080 bits fit in the info high byte. For
   * example, 1024 bits give 64 and a buffer of ((1024+63)>>6<<4)+8 = 264 bytes. Type 6 leaves the
   * buffer to the subclass.
   */
  public GRSAModExpKey(short keySize, byte keyType)
  {
    setToInitialState();
    this.info = Util.makeShort((byte)(keySize >> 4), keyType);
    if (keyType == 6) {
      return;
    }
    this.value = new byte[(short)(((short)(keySize + 63) >> 6 << 4) + 8)];
  }
  
  public static short GetShort(byte[] buffer, short offset)
  {
    return Util.getShort(buffer, offset);
  }
  
  /** Writes value unsigned, big-endian, into exactly length bytes. */
  public static void SetUnsigned(java.math.BigInteger number, byte[] buffer, short offset, short length)
  {
    byte[] bytes = number.toByteArray();
    // toByteArray may carry a leading sign byte or more bytes than length, so skip keeps only the
    // low-order length bytes. The result is right-aligned over zeros; for example, 255 with length
    // 4 gives 00 00 00 FF.
    int skip = Math.max(0, bytes.length - length);
    Util.arrayFillNonAtomic(buffer, offset, length, (byte)0);
    System.arraycopy(bytes, skip, buffer, offset + length - (bytes.length - skip), bytes.length - skip);
  }
  
  public static void SetShort(byte[] buffer, short offset, short number)
  {
    byte[] bytes = HandleData.shortToByteArray(number);
    // The bytes are written only if they fit before the end of buffer; otherwise nothing is
    // written.
    if (buffer.length - offset >= bytes.length) {
      System.arraycopy(bytes, 0, buffer, offset, bytes.length);
    }
  }
  
  /**
   * Walks the parameters from offset 2 and returns the offset of the length of the one with this
   * tag, or -1.
   */
  public static short seek(short tag, byte[] buffer)
  {
    // Each step jumps over the tag, length and data, so a 128-byte modulus entry at 2 puts the
    // next tag at 133. Zeroed bytes read as tag 0 with length 0, so the walk steps by 3 through
    // them to the end.
    for (short offset = 2; offset < (short)(buffer.length - 2); offset = (short)(offset + 3 + GetShort(buffer, (short)(offset + 1))))
    {
      if (buffer[offset] == tag) {
        return (short)(offset + 1);
      }
    }
    return -1;
  }
  
  public void clearKey()
  {
    setToInitialState();
    super.clearKey();
  }
  
  public short getExponent(byte[] buffer, short offset)
  {
    return getParam(buffer, offset, (byte)7, (byte)15);
  }
  
  public short getLength()
  {
    return this.modulusSize;
  }
  
  public short getOfs(byte tag)
  {
    return seek((short)tag, this.value);
  }
  
  protected short getParam(byte[] buffer, short offset, byte tag, byte stateMask)
  {
    if ((this.state & stateMask) != stateMask) {
      CryptoException.throwIt((short)2);
    }
    short paramOffset = getOfs(tag);
    short paramLength = GetShort(this.value, paramOffset);
    short dataOffset = (short)(paramOffset + 2);
    short copyLength = paramLength;
    if (tag == 7)
    {
      // Leading zero bytes of the exponent are skipped
      for (short i = 0; (i < paramLength) && (this.value[dataOffset] == 0); i++)
      {
        dataOffset++;
        copyLength--;
      }
    }
    Util.arrayCopy(this.value, dataOffset, buffer, offset, copyLength);
    return copyLength;
  }
  
  public short getSize()
  {
    return (short)(Util.makeShort((byte)0, (byte)(this.info >> 8)) << 4);
  }
  
  public short getModulus(byte[] buffer, short offset)
  {
    return getParam(buffer, offset, (byte)6, (byte)16);
  }
  
  public Cipher getKeyCipher()
  {
    return this.cipher;
  }
  
  public boolean isInitialized()
  {
    return this.state == 31;
  }
  
  public boolean exponent_Initialized()
  {
    return (this.state & 0xF) == 15;
  }
  
  protected short setParam(byte[] buffer, short offset, short length, byte tag, byte stateMask)
    throws RuntimeException
  {
    // Writing the same parameter again resets state, offsets and buffer through clearKey, so the
    // new entry lands at offset 2.
    if ((this.state & stateMask) == stateMask) {
      clearKey();
    }
    short tagOffset = this.key_buffer_offset;
    this.value[tagOffset] = tag;
    // Each parameter is stored as tag, two length bytes and the data
    short dataOffset = (short)(tagOffset + 3);
    short written;
    try
    {
      if (this.cipher != null)
      {
        written = this.cipher.doFinal(buffer, offset, length, this.value, dataOffset);
      }
      else
      {
        Util.arrayCopy(buffer, offset, this.value, dataOffset, length);
        written = length;
      }
    }
    catch (CryptoException e)
    {
      CryptoException.throwIt((short)1);
      written = length;
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    // If FactoryCrypto.cryptoControl rejects the result, ILLEGAL_VALUE is thrown before the
    // length, key_buffer_offset or state are updated. The key is cleared first when the written
    // length differs from the input length.
    if (!FactoryCrypto.cryptoControl((byte)7, written, (short)tag))
    {
      if (length != written) {
        clearKey();
      }
      CryptoException.throwIt((short)1);
    }
    SetShort(this.value, (short)(dataOffset - 2), written);
    this.key_buffer_offset = ((short)(written + dataOffset));
    this.state = ((byte)(this.state | stateMask));
    return written;
  }
  
  protected void setToInitialState()
  {
    this.state = NOT_INITIALIZED;
    this.key_buffer_offset = 2;
    this.modulusSize = 0;
  }
  
  public void setExponent(byte[] buffer, short offset, short length)
  {
    setParam(buffer, offset, length, (byte)7, (byte)15);
  }
  
  /**
   * Marks both parameters present without checking them and derives modulusSize from the declared
   * size in bytes.
   */
  public void setInitialized()
  {
    this.modulusSize = ((short)(getSize() >> 3));
    this.state = INITIALIZED;
  }
  
  public void setKeyCipher(Cipher keyCipher)
  {
    this.cipher = keyCipher;
  }
  
  public void setModulus(byte[] buffer, short offset, short length)
  {
    short written = setParam(buffer, offset, length, (byte)6, (byte)16);
    // written is checked against the declared size in bytes, e.g. at most 128 for a 1024-bit key.
    if (written > getSize() >> 3)
    {
      clearKey();
      CryptoException.throwIt((short)1);
    }
    this.modulusSize = ((short)(written + this.modulusSize));
  }
}
