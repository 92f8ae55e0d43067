/*
 * Answers GET DATA by first looking up the requested tag in the security domain's TLV chain. When
 * no entry there yields data, it builds one of four objects: the key information template E0, the
 * sequence counter C1, the CF object or the card manager state 9F70. process drives the lookup,
 * buildTagE0 calls buildKeyInformation once per key set, and that method calls convertKeyType once
 * per key. Every response is written from offset 5 of the APDU buffer, and the returned length
 * counts bytes from there. With CLA 00 most built objects come back as bare values, while other
 * CLAs also get the tag and length.
 */
package com.seltarix.javacard.system;

import com.seltarix.javacardx.crypto.GKey;

import javacard.framework.Util;

import visa.openplatform.OPSystem;

/**
 * GET DATA command (INS 'CA').
 * 	P2 = 'E0' key information template
 * 	P2 = 'C1' sequence counter
 * 	P2 = 'CF'
 * 	P1P2 = '9F70' card manager state
 */
public class GetData extends PutData {
	public static final short	CODE = (short)0x00ca;
	
	public GetData() {
		sINS = CODE ;
	}
	
	public synchronized short process(byte[] baBuf,short p2plc) {
		OPApplet oSD = GINS.getSD();
		TLV46	oTLV = oSD.oTLVRoot ;
		
		p2plc = checkP1P2Lc(baBuf,p2plc) ;
		// p2plc now holds P1P2 as returned by checkP1P2Lc; these two P1P2 values and the two P2
		// values below are refused before any lookup.
		if ( p2plc == (short)0x9f66 || p2plc == (short)0x9f67 ) {
			GSystem.throwISOExceptionDataNotFound() ;
		}
		
		byte	bP2 = (byte)( p2plc & 0xff ) ;
		if ( bP2 == 0x4F || bP2 == (byte)0xCD ) {
			GSystem.throwISOExceptionDataNotFound() ;
		}
		
		short	sLe = 0 ;
		// With CLA 84 the byte at offset 4 (Lc) must be zero, so this form carries no command
		// data.
		if ( baBuf[0] == (byte)0x84 ) {
			if ( baBuf[4] != 0 ) {
				GSystem.throwISOExceptionWrongLength() ;
			}
		}
		
		// Each getValue writes at offset 5 and returns an end offset, so zero means no match, and
		// an end of 12 gives a 7-byte response.
		while (true) {
			if ( oTLV == null ) {
				// Built objects are tried only after the chain runs out; a zero length from
				// buildTagE0 or buildTagC1 falls through to the checks below.
				if ( baBuf[2] == 0 && baBuf[3] == (byte)0xe0 ) {
					sLe = buildTagE0(baBuf) ;
					if ( sLe != 0 ) {
						return sLe ;
					}
				}
				
				if ( baBuf[2] == 0 && baBuf[3] == (byte)0xc1 ) {
					sLe = buildTagC1(baBuf) ;
					if ( sLe != 0 ) {
						return sLe ;
					}
				}
				
				if ( p2plc == (short)0x00cf ) {
					baBuf[5] = (byte)0xcf ;
					baBuf[6] = 10 ;
					int	tempLen = 0;
					// With CLA 00 the value is copied over the CF and length bytes just written,
					// giving a bare 10-byte value; any other CLA shifts the value by two and keeps
					// the header, for 12 bytes.
					if ( baBuf[0] != 0 ) {	// extend length
						tempLen = 2 ;
					}
					if ( oSD.baTag00CF != null ) {
						Util.arrayCopyNonAtomic(oSD.baTag00CF, (short)3, baBuf, (short)(5+tempLen), (short)10) ;
					} else {
						// Without a stored CF object the value is assembled: 8 bytes from baCPLC
						// at offset 13 go to value offset 2, then the last two bytes of the
						// selected registry entry's buffer go to value offset 0.
						byte[]	components = TLVCM.baCPLC ;
						short	index = 13 ;
						Util.arrayCopy(components, index, baBuf, (short)(7+tempLen), (short)8) ;
						
						components = GSystem.getSelected().getBuffer();
						index = (short)(components.length-2) ;
						Util.arrayCopyNonAtomic(components, index, baBuf, (short)(5+tempLen), (short)2) ;
					}
					
					sLe = 10 ;
					sLe += tempLen  ;
				} else if ( baBuf[2] == (byte)0x9f && baBuf[3] == (byte)0x70 ) {
					// CLA 00 returns the state byte alone; other CLAs return 9F 70 01 and the
					// state, 4 bytes in all.
					if ( baBuf[0] == 0 ) {
						baBuf[5] = OPSystem.getCardManagerState();
						sLe = 1 ;
					} else {
						baBuf[5]=(byte)0x9f ;
						baBuf[6]=(byte)0x70 ;
						baBuf[7]= 1 ;
						baBuf[8] = OPSystem.getCardManagerState();
						sLe = 4 ;
					}
				} else {
					GSystem.throwISOExceptionDataNotFound() ;
				}
				
				break ;
			}
			
			sLe = oTLV.getValue(baBuf, (short)5);
			if ( sLe != 0 ) {
				sLe = (short)(sLe-5) ;
				break ;
			}
			
			oTLV = oTLV.oNext ;
		}
		
		return sLe ; 
	}
	
	/**
	 * CLA '80' and '00' need no further security check.
	 * @param cla
	 */
	public synchronized void checkSecurity(short cla) {
		// cla arrives sign-extended, so -128 is CLA 80.
		if ( cla == -128 || cla == 0 ) {
			return ;
		}
		super.checkSecurity(cla);
	}
	
	/**
	 * Writes one 'C0' key information entry per key of the key set.
	 * @param oSet
	 * @param baBuf
	 * @param sOffset
	 * @return offset after the written data
	 */
	short buildKeyInformation(KeySet oSet,byte[] baBuf,short sOffset) {
		// Each key adds C0 04, its 1-based position, the set ID byte, the converted type and its
		// size in bytes, so a 128-bit key has a size byte of 16 and three keys take 18 bytes.
		CoreKey	oKey = oSet.oRoot ;
		
		if ( (byte)oSet.sID != (byte)0x73 ) {
			byte	bCount = 1 ;
			while( oKey != null ) {
				baBuf[sOffset++] = (byte)0xc0 ; // key information tag 'C0'
				baBuf[sOffset++] = 4 ;
				baBuf[sOffset++] = bCount++ ;  // offset in key set
				baBuf[sOffset++] = (byte)oSet.sID ;
				
				baBuf[sOffset++] = convertKeyType(oKey.getType());
				baBuf[sOffset++] = (byte)(oKey.getSize()/8) ;
				oKey = oKey.getNext() ;
			}
		} else {
			// A set whose ID byte is 73 gives one 8-byte entry for its first key only: length 6,
			// then an extra A0 byte and the low byte of the short at offset 134 of that key's
			// buffer.
			baBuf[sOffset++] = (byte)0xc0 ; // key information tag 'C0'
			baBuf[sOffset++] = 6 ;
			baBuf[sOffset++] = (byte)1 ;	// key offset
			baBuf[sOffset++] = (byte)oSet.sID ;
			baBuf[sOffset++] = convertKeyType(oKey.getType());
			baBuf[sOffset++] = (byte)(oKey.getSize()/8) ;
			
			baBuf[sOffset++] = (byte)0xa0 ;
			baBuf[sOffset++] = (byte)Util.getShort(((GKey)oKey).getKeyBuffer(), (short)(134)) ;
			
			oKey.getNext() ;
		}
		
		return sOffset ;
	}

	/**
	 * Builds the key information template (tag 'E0').
	 * @param baBuf
	 * @return response length
	 */
	public short buildTagE0(byte[] baBuf) {
		OPApplet	oSD = GINS.getSD() ;
		KeySet		oSet = oSD.oKeyRoot ;
		// A domain with no key set answers with an empty C0 entry, unless the card manager is the
		// selected application.
		boolean		isNullKey = (oSet == null && GSystem.getSelected() != RegistryMgr.getCardManager()) ;
		short		sLe ;
		
		// With CLA 00 entries start at offset 5 with no E0 header; other CLAs reserve offsets 5
		// and 6 for tag E0 and its length, which is filled in at the end.
		if ( baBuf[0] == 0 ) {
			if ( isNullKey ) {
				baBuf[5]=(byte)0xc0 ;
				baBuf[6] = 0 ;
				return 2;
			}

			sLe = 5 ;
		} else {
			baBuf[5]=(byte)0xe0 ;
			if ( isNullKey ) {	// null data
				baBuf[6] = 2 ;
				baBuf[7] = (byte)0xc0 ;
				baBuf[8] = 0 ;
				return 4;
			}
			
			sLe = 7 ;
		}
		
		// to new key
		while ( oSet.oNext != null ) {
			oSet = oSet.oNext;
		}
		sLe = buildKeyInformation(oSet,baBuf,sLe) ;
		
		// The second pass lists each set whose sID is not negative, whose ID byte is not 73 and
		// which has a successor, so the tail is not repeated; the third pass then appends the
		// ID-73 sets.
		oSet = oSD.oKeyRoot ;
		while ( oSet != null ) {
			if ( oSet.sID < 0 ) {
				oSet = oSet.oNext ;
				continue ;
			}
			if ( (byte)oSet.sID != (byte)0x73 && oSet.oNext != null ) {
				sLe = buildKeyInformation(oSet,baBuf,sLe) ;
			}
			
			oSet = oSet.oNext ;
		}
		
		oSet = oSD.oKeyRoot ;
		while ( oSet != null ) {
			if ( oSet.sID < 0 ) {
				oSet = oSet.oNext ;
				continue ;
			}
			
			if ( (byte)oSet.sID == (byte)0x73 ) {
				sLe = buildKeyInformation(oSet,baBuf,sLe) ;
			}
			oSet = oSet.oNext ;
		}
		
		if ( baBuf[0] != 0 ) {
			// Example: with CLA 80 and one set of three keys, writing ends at offset 25, so the
			// template length is 25-7 = 18 and 20 bytes are returned.
			baBuf[6] = (byte)(sLe-5-2) ;
		}
		
		return (short)(sLe-5) ;
	}
	
	/**
	 * Builds the sequence counter (tag 'C1') of the newest key set.
	 * @param baBuf
	 * @return response length
	 */
	public short buildTagC1(byte[] baBuf)  {
		KeySet		oSet = GINS.getSD().oKeyRoot ;
		boolean		isNullKey = (oSet == null && GSystem.getSelected() != RegistryMgr.getCardManager()) ;
		short		sLen = 5 ;
		short		sLe = 2 ;
		
		// C1 02 is written at offsets 5 and 6 first; with CLA 00, sLen drops back to 5 so the
		// counter overwrites them and 2 bytes are returned, otherwise the counter follows at 7 and
		// 4 bytes go out.
		baBuf[sLen] = (byte)0xc1 ;
		sLen++ ;
		baBuf[sLen] = 2 ;
		sLen++ ;
		if ( baBuf[0] == 0 ) {
			sLen = 5 ;
		} else {
			sLe = 4 ;
		}
		
		if (isNullKey) {
			baBuf[sLen] = 0 ;
			baBuf[sLen+1] = 0 ;
			return sLe ;
		}
		
		while ( oSet.oNext != null ) {
			oSet = oSet.oNext ;
		}
		// The counter is read from the third key of the newest set, cast to CoreDES.
		short	sCounter = ((CoreDES)oSet.oRoot.getNext().getNext()).getCounter() ;
		Util.setShort(baBuf, sLen, sCounter) ;
		
		return sLe ;
	}
	
	byte convertKeyType(byte b) {
		// Type 3 maps to 80, type 4 keeps the initial -95 (byte A1), and any other type yields 0.
		byte	bType = -95 ;
		switch ( b ) {
			case 3:
				bType = (byte)0x80 ;
				break ;
			case 4:
				break ;
			default:
				return 0 ;
		}
		
		return bType ;
	}
}
