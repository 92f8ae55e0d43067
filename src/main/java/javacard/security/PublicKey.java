/*
 * Marker for the public half of a key pair; it adds nothing to Key.
 */
package javacard.security;

public interface PublicKey extends Key {
}
