/*
 * Holds protocol settings as static fields; MAX_RETRY, set to 10, is the only one public.
 */
package com.seltarix.bluetooth.protocol;

public final class Constants
{
    private static boolean logging = false;
    private static boolean verbose = false;
    private static boolean traceEnabled;
    public static int MAX_RETRY = 10;
    private static boolean checksumEnabled = true;
    private static int timeout;
    private static int retryDelay;
}
