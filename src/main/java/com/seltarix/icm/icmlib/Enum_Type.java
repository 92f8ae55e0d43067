package com.seltarix.icm.icmlib;

/** Marker of the library's type constants (no member is read). */
public interface Enum_Type {
}
