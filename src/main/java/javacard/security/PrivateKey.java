/*
 * Marker for the private half of a key pair; it adds nothing to Key.
 */
package javacard.security;

public interface PrivateKey extends Key {
}
