/*
 * Holds one key set as a chain of CoreKey objects and links sets into a list through oNext, with
 * sID packing the version, the key count and a current flag. setValue fills the chain from PUT KEY
 * data, possibly across several commands that share SDContext.sFlag. It creates keys through
 * OPKeyBuilder and addElement where the chain is too short.
 */
package com.seltarix.javacard.system;

import com.seltarix.javacardx.crypto.FactoryCrypto;

import javacard.framework.ISOException;
import javacard.framework.JCSystem;

public class KeySet {
	public static final short	CLEAR_VERSION_UPDATE = (short)0x7fff ;
	public static final short	MASK_CLEAR_CURRENT = (short)0x7fff ;
	public static final short	MASK_CURRENT = (short)0x8000 ;
	public static final short	MASK_KEY_NUMBER = (short)0xff00 ;
	
	public KeySet	oNext ;
	
	public short	sID = (short)0xff00 ;	/* bit 0-7 : Key set ID (Key Version) ;
												bit 8-14: number of keys
												bit 15: current set */
	
	public CoreKey	oRoot ;
	
	public KeySet getElement(short sID) {
		KeySet	oKSet = this ;
		
		for ( ; ; ) {
			// Only the low byte of each sID is compared, sign-extended, so set 0x8301 matches
			// argument 1, and version 0x85 matches only -123.
			if ( sID == (byte)oKSet.sID ) {
				return oKSet ;
			}
			
			oKSet = oKSet.oNext ;
			if ( oKSet == null ) {
				return null ;
			}
		}

	}
	
	public CoreKey getCoreKey(short sSubSN) {
		CoreKey oKey = oRoot ;
		
		// Positions are 1-based; a position of zero or below, or one past the end, returns null.
		short sIndex = 1 ;		
		for ( ; ; sIndex++ ) {
			if ( sIndex == sSubSN || oKey == null ) {
				return oKey ;
			}
			oKey = oKey.getNext() ;
		}
	}
	
	public void addElement(CoreKey oKey) {
		if ( oRoot == null ) {
			oRoot = oKey ;
			return;
		}
		
		CoreKey oKeyOld = oRoot ;
		for ( ; ; ) {
			CoreKey oNext = oKeyOld.getNext() ;
			if ( oNext != null ) {
				oKeyOld = oNext ;
			} else {
				break ;
			}
		}
		
		oKeyOld.setNext(oKey);
	}
	
	public short checkCounter(byte[] baBuf, short sLen) {
		return 0;
	}
	
	public short getCounter(byte[] baBuf, short sOff) {
		return 0;
	}
	
	public void setCounter(byte[] baBuf, short sOff, short sData) {
		return;
	}
	
	/**
	 * Sets the key components of this key set from the command data.
	 * @param baBuf
	 * @param sLen end of the command data
	 * @param oCtx
	 * @return
	 * @throws ISOException
	 */
	public synchronized short setValue(byte[] baBuf, short sLen, SDContext oCtx) throws ISOException{
		CoreKey 	oCKey ;
		short		sOffset ;
		short		sIndex = oCtx.sFlag ;
		Session		oSession = GINS.getSecureChannel() ;
		
		// A negative sFlag marks the first command of a sequence: bit 15 is cleared to give the
		// starting key index, and byte 5 carries the key version, so key data starts at offset 6.
		if ( sIndex < 0 ) {
			sIndex &= 0x7fff ;
			if ( baBuf[5] != 0 || oRoot != null ) {
				if ( baBuf[5] < 0 && !PutKey.isSpeedPersoEnabled() ) {
					GSystem.throwISOExceptionWrongData() ;
				}
				
				if ( baBuf[5] != 0 ) {	// set id
					sID = (short)(baBuf[5] + (short)(sID&0xff00));
				}
			} else {
				GSystem.throwISOExceptionWrongData() ;
			}
			baBuf[5] = (byte)sID ;
			sOffset = (short)6 ;
		} else {
			sOffset = (short)5 ;
		}
		// The data start offset is kept in byte 4 and returned at the end.
		baBuf[4] = (byte)sOffset ;
		
		// P1 bit 7 means more commands follow; a positive sID then gets bit 15 set until the last
		// command arrives.
		if ( baBuf[2] < 0 && sID > 0 ) {
			sID = (short)(sID|0xffff8000);
		}
		
		oCKey = getCoreKey(sIndex) ;
		short	sCount = 0 ;
		while ( sOffset < sLen ) {
			byte	bType = baBuf[sOffset] ;
			// An FF type byte ends the key list, and type 0 skips an existing key but may not
			// create one.
			if ( bType == (byte)0xff ) {
				sOffset++ ;
				break ;
			}
			
			if ( oCKey == null ) {
				// A new key may not go past the count held in bits 8-14.
				if ( sIndex > (byte)(sID>>8&0x7f) || bType == 0 ) {
					GSystem.throwISOExceptionWrongData() ;
				}
				oCKey = OPKeyBuilder(baBuf,sOffset) ;
				addElement(oCKey);
			}
			sIndex++;
			sCount++;
			
			if ( bType != 0 ) {
				sOffset = oCKey.setValue(baBuf,sOffset,oSession) ;
			} else {
				sOffset++ ;
			}
			
			oCKey = oCKey.getNext() ;
		}
		
		// The components must end exactly at sLen.
		if ( sOffset != sLen ) {
			GSystem.throwISOExceptionWrongData() ;
		}
		
		if ( sCount == 1 && baBuf[3] < 0 ) {
			GSystem.throwISOExceptionWrongData() ;
		}
		
		if ( baBuf[2] > -1 ) {
			if ( sID > -256 ) {
				// Example: version 1 on a fresh set gives sID FF01 (-255); three keys from index 1
				// end at sIndex 4, so sID becomes 0x0301.
				sID = (short)((short)((short)(sIndex-1)<<8)+(byte)sID);
			} else if ( sID < 0 ) {
				sID = (short)(sID&0x7fff);
			}
		} else {
			// Otherwise the next index is stored, so the following command continues from it.
			oCtx.sFlag = sIndex ;	// to next value
		}
		
	    if( !PutKey.isSpeedPersoEnabled()) {
	    	JCSystem.commitTransaction(); 
	    }
		
		return (short)baBuf[4] ;
	}
	
	public CoreKey OPKeyBuilder(byte[] baBuf, short sOffset)
	{
		// The length byte is in bytes, so 0x10 gives 128 bits.
		short		sKeyLength = (short)((short)(baBuf[(short)(sOffset+1)]&0xff)<<3) ;
		CoreKey		oCKey ;
		// The type is compared as a signed byte, so 80 to 82 build a CoreDES, while 83 to FF and
		// 00 to 7F build a CoreRSAPublic after the crypto control check, which fails with 9484.
		if ( baBuf[sOffset] > (byte)0x82 ) {
			if ( !FactoryCrypto.cryptoControl((byte)3, sKeyLength, (short)4)) {
				ISOException.throwIt((short)0x9484);
			}

			oCKey = new CoreRSAPublic(sKeyLength) ;
		} else {
			oCKey = new CoreDES(sKeyLength) ;
		}
	
		return oCKey ;
	}
}
