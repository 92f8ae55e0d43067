package com.seltarix.javacard.system;

import javacard.framework.ISO7816;
import javacard.framework.ISOException;

/**
 * INITIALIZE UPDATE command: opens the secure channel of the selected security domain.
 */
public class InitUpdate extends ExterAuth {
	public static final short	CODE = (short)0x0150 ;
	
	public InitUpdate() {
		sINS = CODE ;
	}
	
	public synchronized short process(byte baBuf[], short sLen) {
		OPApplet 	oSD = GINS.getSD() ;
		Session 	oChannel = oSD.oChannel ;
		
		// With a nonzero user ID and keys present, the previous session is reset and this domain's
		// own channel becomes current before the channel opens.
		if ( OPApplet.oCMContext.sUserID != 0 && oSD.oKeyRoot != null ) {
			oSD.oSDContext.oSession.resetSecurity() ;
			oChannel.oSD = oSD ;
			oSD.oSDContext.oSession = oChannel ;
			
			OPApplet.setSD(oSD) ;
		}
		
        getSecureChannel().openSecureChannel(GSystem.oAPDU);
 
		sLen = (short)baBuf[4] ;
		
		return sLen ;
	}
	
	/**
	 * Only CLA '80' is accepted.
	 * @param cla
	 * @throws ISOException
	 */
	public void checkSecurity(short	cla) throws ISOException {
		// -128 is CLA '80' as a signed byte.
		if ( cla != -128 ) ISOException.throwIt(ISO7816.SW_CLA_NOT_SUPPORTED);
		return ;
	}
}
