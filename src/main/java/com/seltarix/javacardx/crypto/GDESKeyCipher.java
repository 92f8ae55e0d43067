/*
 * Extends the DES key so the incoming key bytes can first be decrypted by an optional key cipher
 * set through setKeyCipher. setKey decrypts into the key buffer at offset 2 and then runs
 * keyUpdate over that same region to set the flag. With no cipher, or a cipher of another class,
 * the raw input is copied instead.
 */
package com.seltarix.javacardx.crypto;

import javacard.security.CryptoException;
import javacardx.crypto.Cipher;
import javacardx.crypto.KeyEncryption;

public class GDESKeyCipher
  extends GDESKey
  implements KeyEncryption
{
  public static final short CHECKSUM_LENGTH = 2;
  public static final short CHECKSUM_OFFSET = 0;
  private static final byte INITIALIZED = 1;
  public static final short KEY_OFFSET = 2;
  public static final short RANDOM_LENGTH = 4;
  protected Cipher cipher;
  
  public GDESKeyCipher(short keyLength, byte keyType)
    throws CryptoException
  {
    super(keyLength, keyType);
  }
  
  public Cipher getKeyCipher()
  {
    return this.cipher;
  }
  
  public void setKey(byte[] keyData, short offset)
    throws CryptoException
  {
    short length = (short)(getSize() >> 3);
    byte[] source = this.value;
    short sourceOffset;
    try
    {
      // With a key cipher the key is decrypted straight into the key buffer
      sourceOffset = 2;
      if (this.cipher == null)
      {
        source = keyData;
        sourceOffset = offset;
      }
      else if ((this.cipher instanceof CipherDES))
      {
        byte algorithm = this.cipher.getAlgorithm();
        if ((algorithm != 3) && (algorithm != 7)) {
          this.cipher.doFinal(keyData, offset, length, this.value, (short)2);
        } else {
          // For algorithm codes 3 and 7 the ciphertext is read as one 8-byte block longer than the
          // key, e.g. 24 bytes for a 128-bit key.
          this.cipher.doFinal(keyData, offset, (short)(length + 8), this.value, (short)2);
        }
      }
      else if ((this.cipher instanceof CipherRSA))
      {
        // The input length is the length reported by the RSA cipher's key; a plaintext longer than
        // the DES key is rejected.
        if (this.cipher.doFinal(keyData, offset, ((CipherRSA)this.cipher).key.getLength(), this.value, (short)2) > length) {
          CryptoException.throwIt((short)1);
        }
      }
      else
      {
        source = keyData;
        sourceOffset = offset;
      }
    }
    catch (Exception e)
    {
      CryptoException.throwIt((short)1);
      sourceOffset = offset;
    }
    keyUpdate(source, sourceOffset, length);
  }
  
  public void setKeyCipher(Cipher keyCipher)
  {
    this.cipher = keyCipher;
  }
}
