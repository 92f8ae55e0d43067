/*
 * Registry entry for a loaded package, holding its image, static image, firewall ID, name and
 * dependent packages. Length lookups, AID output and deletion by ID are native.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;

public class PackageRegLinked extends Register {
	public static final short 		GC_PHASE_MASK = (short)0x4000 ;
	
	byte[]		baPackage ;
	byte[]		baStaticImage ;
	byte		bID ;
    
  //dependent packages
  PackageRegLinked[] oaDependence;
    
  short sTransientSize;
	
	byte[]		baName ;
	
	PackageRegLinked(byte[] baNew,short sOffset) {
		super(baNew,sOffset);
	}
	
	
	public void unDelete() {
		// Reverses the freeing of the entry's buffer and its linked arrays.
		GSystem.UnFreeObject(getBuffer()) ;
		GSystem.UnFreeObject(oaDependence) ;
		GSystem.UnFreeObject(baStaticImage) ;
		GSystem.UnFreeObject(baName) ;
	}
	
	public short getIdentity(byte[] baBuf, short offset) {
        // Writes the firewall ID, the package length and the transient size, and returns the
        // offset after them.
        baBuf[offset] = bID;
        offset++;
        offset = GSystem.setShort(baBuf, offset, getObjectLength(baPackage));
        offset = GSystem.setShort(baBuf, offset, sTransientSize);
        return offset;
	}
	
	public byte getFireWallID() {
		return bID ;
	}
	
	public void setFireWallId(byte bID_) {
		bID = bID_ ;
	}
	public short getLVAID(byte[] baBuf, short sOffset,byte bLength) {
		short sStatus = super.getStatus(baBuf, sOffset,bLength);
		// When getStatus appended nothing, the offset is returned as it is; otherwise the native
		// call continues from its end, taking the length from offset 3.
		if ( sStatus == sOffset ) {
			return sStatus;
		}
    	
		sOffset = N_GetLVAID(baBuf,sStatus,baBuf[3]);
        
		return sOffset;

}

	
	public static native short getObjectLength(Object arg);
	
	public native short N_GetLVAID(byte []baBuf,short ofst,byte bLen);
	
	public static native void delete(short sID,byte[] targetLoadSuiteAID);
	public static native void deleteCPEntry(byte[] targetLoadSuiteAID);
	
    public native short getInstallReference(short sObjectID);

	
	/**
	 * Deleting does nothing at this level.
	 */
	public void delete() throws ISOException {

	}

	}
