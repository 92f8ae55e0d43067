package com.seltarix.icm.icmlib;

/** Marker of the library's app-data constants (no member is read). */
public interface AppDataConstant {
}
