package org.globalplatform;

/**
 * An applet that takes personalisation data handed on by its security domain (STORE DATA).
 */
public interface Application {
    void processData(byte[] baBuffer, short sOffset, short sLength);
}
