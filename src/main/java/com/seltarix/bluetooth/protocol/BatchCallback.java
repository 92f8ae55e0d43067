package com.seltarix.bluetooth.protocol;

/** Marks a reader that takes a list of device slots at once (configure). */
public interface BatchCallback
{
}
