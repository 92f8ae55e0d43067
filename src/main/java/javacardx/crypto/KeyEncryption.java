/*
 * Lets a key hold a Cipher for its incoming value; GAESKeyCipher implements it.
 */
package javacardx.crypto;

public interface KeyEncryption {
    void setKeyCipher(Cipher keyCipher);

    Cipher getKeyCipher();
}
