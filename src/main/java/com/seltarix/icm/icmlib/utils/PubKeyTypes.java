package com.seltarix.icm.icmlib.utils;

/** Marker of the key type constants (no member is read). */
public interface PubKeyTypes {
}
