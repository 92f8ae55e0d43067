/*
 * Computes and checks 16-byte MACs by driving a CipherAESCBC instance, which is always initialized
 * with mode 2 whichever signature mode is chosen. update passes data with flag 0, while sign and
 * verify pass their last chunk with flag 1 and then read or compare the cipher's chaining value.
 */
package com.seltarix.javacardx.crypto;

import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.Signature;

public class SignatureAES extends Signature
{

  protected CipherAESCBC cipher;
  protected byte mode;
  protected byte transformation;
  private static final short MAC128_LENGTH = 16;
  protected GKey key;

  public SignatureAES(byte transformation, boolean externalAccess) {
    this.cipher = new CipherAESCBC((byte)13, externalAccess);
    this.transformation = transformation;
  }

  public byte getAlgorithm() {
    return this.transformation;
  }

  public short getLength()
    throws CryptoException
  {
    // A missing key gives INVALID_INIT and an unset key gives UNINITIALIZED_KEY; otherwise the
    // length is fixed at 16.
    GKey key = this.cipher.key;
    if (key == null)
      CryptoException.throwIt((short)4);
    if (!key.isInitialized())
      CryptoException.throwIt((short)2);
    return MAC128_LENGTH;
  }

  public void init(Key key, byte mode)
    throws CryptoException
  {
    // Only modes 1 (sign) and 2 (verify) are accepted.
    if ((mode != 1) && (mode != 2))
      CryptoException.throwIt((short)1);
    this.mode = mode;
    this.cipher.init(key, (byte)2);
  }

  public void init(Key key, byte mode, byte[] buffer, short offset, short length)
    throws CryptoException
  {
    if ((mode != 1) && (mode != 2))
      CryptoException.throwIt((short)1);
    this.mode = mode;
    this.cipher.init(key, (byte)2, buffer, offset, length);
  }

  public short sign(byte[] input, short inputOffset, short inputLength, byte[] signature, short signatureOffset)
    throws CryptoException
  {
    if (this.mode != 1)
      CryptoException.throwIt((short)4);
    this.cipher.update(input, inputOffset, inputLength, (byte)1);
    short length = getLength();
    this.cipher.getICV(signature, signatureOffset, length);
    return length;
  }

  public void update(byte[] input, short inputOffset, short inputLength)
    throws CryptoException
  {
    this.cipher.update(input, inputOffset, inputLength, (byte)0);
  }

  public boolean verify(byte[] input, short inputOffset, short inputLength, byte[] signature, short signatureOffset, short signatureLength)
    throws CryptoException
  {
    // The key is checked before the mode, so key errors come first. The ICV is reset after
    // comparing, and a signatureLength other than 16 fails even if the first 16 bytes match.
    short length = getLength();
    if (this.mode != 2)
      CryptoException.throwIt((short)4);
    this.cipher.update(input, inputOffset, inputLength, (byte)1);
    short comparison = this.cipher.compareToICV(signature, signatureOffset, length);
    this.cipher.resetICV();
    return (signatureLength == length) && (comparison == 0);
  }
}
