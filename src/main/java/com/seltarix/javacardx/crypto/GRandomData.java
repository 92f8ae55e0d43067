/*
 * Supplies random bytes from one shared SecureRandom; the algorithm byte is stored but does not
 * change the output.
 */
package com.seltarix.javacardx.crypto;

import java.security.SecureRandom;

import javacard.security.CryptoException;
import javacard.security.RandomData;

public class GRandomData
  extends RandomData
{
  private static final SecureRandom SECURE_RANDOM = new SecureRandom();
  byte algorithm;
  
  public GRandomData(byte algorithm)
    throws CryptoException
  {
    this.algorithm = algorithm;
  }
  
  public static void makeRandom(byte[] buffer, short offset, short length, byte algorithm)
  {
    // Each byte is drawn separately as a value from 0 to 255.
    for (short i = 0; i < length; i++) {
      buffer[(short)(offset + i)] = (byte)SECURE_RANDOM.nextInt(256);
    }
  }
  
  public void generateData(byte[] buffer, short offset, short length)
  {
    // A zero length is rejected; a negative length passes this check and writes nothing.
    if (length == 0) {
      CryptoException.throwIt((short)1);
    }
    makeRandom(buffer, offset, length, this.algorithm);
  }
  
  public void setSeed(byte[] seed, short offset, short length)
  {
    // The seed is only range-checked; it does not feed the generator
    byte first = seed[offset];
    if (length != 0)
    {
      byte last = seed[((short)(offset + length - 1))];
    }
  }
}
