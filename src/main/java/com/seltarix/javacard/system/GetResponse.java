/*
 * Checks GET RESPONSE and returns length 0: it refuses a protocol value with any bit at 0x80 or
 * above, a nonzero P1P2 or a nonzero Lc.
 */
package com.seltarix.javacard.system;

import javacard.framework.APDU;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;

public class GetResponse extends GINS {
	public static final short	CODE = (short)0x00c0 ;

	public GetResponse() {
		sINS = CODE ;
	}
	
	public short process(byte[] baBuf, short sLen) {
		synchronized( this ) {
			if ( ( APDU.getProtocol() & 0xffffff80) != 0 ) {
				ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED) ;
			}
			
			if ( baBuf[2] != 0 || baBuf[3] != 0 ) {
				GSystem.throwISOExceptionIncorrectP1P2() ;
			}
			
			if ( sLen != 0 ) {
				GSystem.throwISOExceptionWrongLength() ;
			}
		}
		
		return 0;
	}
}
