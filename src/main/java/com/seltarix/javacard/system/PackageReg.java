/*
 * Package registry entry that may be deleted only while the card manager state is 1, and otherwise
 * fails with a condition-of-use status.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;

import visa.openplatform.OPSystem;

public class PackageReg extends PackageRegLinked {
	public static final byte	DEFAULT_ID = 0 ;
	
	PackageReg(byte[] baNew,short sOffset) {
		super(baNew,sOffset);
	}
	
	public void delete() throws ISOException {
		if( OPSystem.getCardManagerState() != 1){
			GSystem.throwISOExceptionConditionOfUse();
		}

		super.delete();
	}
	
}
