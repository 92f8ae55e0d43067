/*
 * Handles STORE DATA blocks. When bit 0x100 of the context flag is clear, the data field is parsed
 * as a sequence of DGIs or 0070 templates and validated in a first pass. A second pass then
 * rewrites the APDU buffer in place so that each object looks like a PUT DATA command, or like a
 * PUT KEY command for key DGIs. Each rewritten command goes to the matching handler, and the
 * buffer is restored after each key. When the flag bit is set, the whole block goes to the
 * application in appregSD instead. The low byte of the flag acts as the block counter checked
 * against P2.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;

import org.globalplatform.Application;

public class StoreData extends PutData {
	
	public static final short CODE = (short) 0x01E2;

	
	public static final short DGI_00CF = (short) 0x00CF;
	public static final short DGI_8F01 = (short) 0x8F01;
	public static final short DGI_0102 = (short) 0x0102;
	public static final short DGI_7F01 = (short) 0x7F01;
	public static final short TAG_9F70 = (short) 0x9F70;
	public static final short DGI_9102 = (short) 0x9102;	
	public static final short DGI_0070 = (short) 0x0070;
	
	public static final byte TAG_IIN = 0x42;
	public static final byte TAG_CIN = 0x45;
	public static final byte TAG_AID = 0x4F;
	public static final byte TAG_9F = (byte) 0x9F;
	public static final byte LONGTAG_MASK = (byte) 0x1F;
	public static final byte MASK_LAST_BLOCK = (byte) 0x80;
	
	public static final byte TAG_70 = 0x70;
	public static final byte TAG_CARD_DATA = (byte) 0x66;
	
	public StoreData() {
		sINS = CODE;		
	}

	@Override
	public synchronized short process(byte[] baAPDU, short apduLen) {
		
		CMContext oCMContext = OPApplet.oCMContext;
		OPApplet sd = GINS.getSD();	
		AppletReg rSelected = GSystem.getSelected();
		boolean bMoreBlock;
		
		// P2 must equal the block number held in the low byte of the flag.
		if (baAPDU[ISO7816.OFFSET_P2] != (byte) (oCMContext.sFlag & 0xFF))
			GSystem.throwISOExceptionIncorrectP1P2();
		
		bMoreBlock = ((short) (baAPDU[ISO7816.OFFSET_P1] & 0x80) == (short) 0x80);
		
		// Local parsing requires at least one tag-and-length header (3 bytes) in the data field.
		if ((short)(oCMContext.sFlag & 0x100) != 0x100) {
			if ((baAPDU[ISO7816.OFFSET_LC] & 0xFF) < 3)	// tag and length, at least
				GSystem.throwISOExceptionWrongLength();

			short apduOffset = 5;
			byte hasTemplate = 0;				// set once a 70 template was found
			byte sLen = 0;						// number of data objects to process
			byte mode = 0;						// 1: DGI, 2: 70 template
			short nTag;
			byte btTagLen;
		
			while (true) {
			
				nTag = Util.getShort(baAPDU, apduOffset);
				btTagLen = baAPDU[(short)(apduOffset+2)];
				
				switch(nTag) {
				case StoreData.DGI_00CF:
				case StoreData.DGI_8F01:
				case StoreData.DGI_7F01:
				case StoreData.TAG_9F70:
				case StoreData.DGI_9102:
				case StoreData.DGI_0102:
					
					// A lone first object, with no template seen, must fill the data field
					// exactly: Lc = 3 + its length byte. 8F01 and 9102 are exempt, because 8F01 is
					// followed by its 7F01 and 9102 uses a two-byte long-form length.
					if( hasTemplate == 0 && 
						nTag != StoreData.DGI_8F01 && 
						nTag != StoreData.DGI_9102
					) {
						if( apduOffset == 5 ) {				
							if( baAPDU[ISO7816.OFFSET_LC] != (short) (3+baAPDU[7])) {
								GSystem.throwISOExceptionWrongData();
							}
						}					
					}
					
					// check the TLV length must be correct
					if( nTag == StoreData.DGI_00CF && btTagLen != 10 || 
						nTag == StoreData.DGI_8F01 && btTagLen != 48 || 
						nTag == StoreData.DGI_7F01 && btTagLen != 12 || 
						nTag == StoreData.TAG_9F70 && btTagLen != 1 || 
						nTag == StoreData.DGI_9102 && btTagLen != -127 && btTagLen != -125
					) {
						GSystem.throwISOExceptionWrongData();
					}
					
					if( nTag == StoreData.DGI_0102 ) {
						if( btTagLen != 6 ||
							baAPDU[(short)(apduOffset+3)] != (byte)(0) || 
							0x73 != baAPDU[(short)(apduOffset+4)] || 
							(byte)0xA1 != baAPDU[(short)(apduOffset+5)] || 
							(byte)0x80 != baAPDU[(short)(apduOffset+6)] || 
							(byte)0xA0 != baAPDU[(short)(apduOffset+7)]
						) {
							GSystem.throwISOExceptionWrongData();										
						} else {
							short sCheckOffset = (short)(apduOffset + 8);
							
							if( 1 != baAPDU[sCheckOffset] && 3 != baAPDU[sCheckOffset] ) {
								GSystem.throwISOExceptionWrongData();										
							}
						}
					}
					
					// For 9102, the byte 130 past the tag start must be 3 when the length byte is
					// 0x81. It must be 01 00 01 when the length byte is 0x83.
					if( nTag == StoreData.DGI_9102 &&
						btTagLen == (byte) 0x81 &&
						baAPDU[ (short) ( apduOffset + 130 ) ] != 3
					) {
						GSystem.throwISOExceptionWrongData();		
					}
	
					if( nTag == StoreData.DGI_9102 &&
						btTagLen == (byte) 0x83 &&
						( baAPDU[ (short) ( apduOffset + 130 ) ] != 1 ||
						  baAPDU[ (short) ( apduOffset + 131 ) ] != 0 ||
						  baAPDU[ (short) ( apduOffset + 132 ) ] != 1			
						)
					) {
						GSystem.throwISOExceptionWrongData();		
					}
					
					// applets other than the Card Manager need privilege 0x40 to load this key
					if( 
						rSelected != RegistryMgr.getCardManager() && 
						nTag == StoreData.DGI_9102
					) {
						if( ( rSelected.getProperties() & 0x40 ) == 0x00 ) {
							ISOException.throwIt( (short) 0x6A81 );
						}
						
						if( sd.oKeyRoot == null ) {
							GSystem.throwISOExceptionConditionOfUse();
						}
					}
	
					// Leaves apduOffset on the second tag byte, so the next byte is always the
					// length for both DGIs and 0070.
					apduOffset ++;
					mode = 1;
					break;
					
				// Matched as the two-byte value 0x0070, so the object starts with bytes 00 70.
				case StoreData.TAG_70:
					apduOffset ++;
					hasTemplate = 1;
					mode = 2;
					break;
				default:
					GSystem.throwISOExceptionDataNotFound();
				}
				
				short apduOffsetLen;				// pointer to the length field
				short apduOffsetEnd;				// pointer to the end of data field
				
				apduOffsetLen = (short)(apduOffset + 1);
				
				if( ( baAPDU[apduOffsetLen] & 0xFF ) < 1 ) {
					GSystem.throwISOExceptionWrongData();	
				}
				
				// apduOffsetEnd is the index of the object's last value byte. Example: a 10-byte
				// 00CF at offset 5 gives 10 + 6 + 1 = 17. That object ends the data field when Lc
				// = 17 - 4 = 13.
				apduOffsetEnd = (short)( (baAPDU[apduOffsetLen] & 0xFF) + apduOffset + 1 );
				
				if( (baAPDU[4] & 0xFF) < (short) (apduOffsetEnd-4) ) {
					GSystem.throwISOExceptionWrongData();	
				}
				
				// 7F01 is not counted because the 8F01 handler consumes it together with 8F01.
				if( nTag != StoreData.DGI_7F01 ) {
					++ sLen;
				}
				
				// The second pass starts only once the last object ends exactly at the end of the
				// data field. Otherwise parsing resumes after the current object.
				if( (baAPDU[4] & 0xFF) == (short) (apduOffsetEnd-4) ) {
					
					short apduOffsetCur = 5;		// pointer to the current tags
					
					while( sLen != 0 ) {
						
						// mode holds the kind of the last parsed object, and it selects the branch
						// for every object in this pass.
						if( mode != 1 ) {
							
							if( mode == 2 && hasTemplate == 1 ) {
								
								// After the copy, Lc holds the template length and the template
								// content starts at offset 5, where apduOffsetCur already points.
								short apduOffsetTmp = (short)(apduOffsetCur + 2);
								byte byTemplateLen = baAPDU[apduOffsetTmp];
								
								// move the template content so that it starts at the Lc position
								Util.arrayCopyNonAtomic(baAPDU, apduOffsetTmp, baAPDU, (short) 4, (short) (1 + byTemplateLen & 0xFF));
								
								while( byTemplateLen != 0 ) {
									
									if( baAPDU[apduOffsetCur] == (byte) 0xC1 ||
										baAPDU[apduOffsetCur] == (byte) 0xE0 ||
										baAPDU[apduOffsetCur] == (byte) 0xC0 ||
										baAPDU[apduOffsetCur] == (byte) 0xCF
									) {
										GSystem.throwISOExceptionWrongData();
									} else if( baAPDU[apduOffsetCur] == StoreData.TAG_AID ) {
										short sAidLenOffset = (short)(apduOffsetCur + 1);
										
										if( baAPDU[sAidLenOffset] < 5 || baAPDU[sAidLenOffset] > 16 ) {
											GSystem.throwISOExceptionWrongData();
										}
									}
									
									// For a multi-byte tag (low five bits all set), the first tag
									// byte goes into P1 and is dropped from the remaining template
									// length. For a single-byte tag, P1 is 0.
									if( ( baAPDU[apduOffsetCur] & StoreData.LONGTAG_MASK ) == StoreData.LONGTAG_MASK ) {
										baAPDU[2] = baAPDU[apduOffsetCur];
										apduOffsetCur++;
										byTemplateLen--;
									} else {
										baAPDU[2] = 0;
									}
									
									// sObjLen covers the tag byte, the length byte and the value.
									// It must fit within the bytes left in the template.
									short sObjLen = (short)(baAPDU[(short)(apduOffsetCur+1)] + 2 & 0xFF);
									
									if( sObjLen < 2 || sObjLen > (short)(byTemplateLen & 0xFF) ) {
										GSystem.throwISOExceptionWrongData();
									}
									
									// Moving the object to offset 3 turns the tag byte into P2,
									// the length into Lc and the value into the data at offset 5.
									// This gives PUT DATA a normal command layout.
									Util.arrayCopyNonAtomic(baAPDU, apduOffsetCur, baAPDU, (short)3, sObjLen);
									
									super.process(baAPDU, (short) baAPDU[4]);
									
									apduOffsetCur += sObjLen;
									byTemplateLen -= (byte) sObjLen;
									
									if( byTemplateLen < 0 ) {
										GSystem.throwISOExceptionWrongData();
									}
								}
								
								apduOffsetCur += 3;
								--sLen;
								continue;
							}
							
							baAPDU[2] = 0;
							
						} else {
							
							// Sets the Card Manager state from the one value byte. 4 bytes are
							// consumed: 2 tag, 1 length, 1 value.
							if( Util.getShort(baAPDU, apduOffsetCur) == TAG_9F70 ) {
								
								byte bState = baAPDU[(short)(apduOffsetCur+3)];
								
								if( bState == 1 || 
										bState == 7 || 
										bState == 15 || 
										bState == 127 ||
										bState == -1
								) {
									GSystem.setCardManagerState( bState );
								}
								else {
									GSystem.throwISOExceptionIncorrectP1P2();
								}			
								
								apduOffsetCur += 4;
								--sLen;
								continue;
							}
							
							if( Util.getShort(baAPDU, apduOffsetCur) == DGI_9102 ) {
								
								// The buffer is saved so it can be restored after PutKey
								// overwrites the header and data. The key component length is read
								// from the last byte of the data field.
								byte[] baTmp = new byte[ 256 ];
								short sCopyLen = (short)(5 + apduLen);
								
								Util.arrayCopyNonAtomic(baAPDU, (short) 0, baTmp, (short)0, sCopyLen );
								
								byte byKeyComponentLen = baAPDU[(short) (4 + baAPDU[4]&0xFF)];
								
								// prepare PUT KEY header
								baAPDU[ISO7816.OFFSET_INS] = (byte)(0xD8);			
								baAPDU[ISO7816.OFFSET_P1] = (byte)(0);
								baAPDU[ISO7816.OFFSET_P2] = (byte)(0x01);
								// Lc counts the 3 structure bytes, 128 copied bytes, the A0 tag
								// and length, and the component. Example: a 3-byte component gives
								// Lc 136, ending the data at 4 + 136 = 140.
								int iLc = 133 + byKeyComponentLen;
								baAPDU[ISO7816.OFFSET_LC] = (byte) iLc;
								
								// Key Structure
								baAPDU[ISO7816.OFFSET_CDATA] = (byte)(0x73);
								baAPDU[(short)(ISO7816.OFFSET_CDATA+1)] = (byte)(0xA1);
								baAPDU[(short)(ISO7816.OFFSET_CDATA+2)] = (byte)(0x80);
								
								// public key component: 128 bytes
								Util.arrayCopyNonAtomic(baTmp, (short) 8, baAPDU, (short) 8, (short) 128);
								
								baAPDU[(short) 136] = (byte)(0xA0);		// tag
								baAPDU[(short) 137] = byKeyComponentLen;	// length
								Util.arrayCopyNonAtomic(baTmp, (short) 136, baAPDU, (short) 138, (short) byKeyComponentLen );
								
								new PutKey().process(baAPDU, (short) ((short) baAPDU[4] & 0xFF));
								
								// recover data
								Util.arrayCopyNonAtomic(baTmp, (short) (0), baAPDU, (short)(0), sCopyLen );
								
								apduOffsetCur += (short) iLc;
								--sLen;
								continue;
							}				
							
							if( Util.getShort(baAPDU, apduOffsetCur) == DGI_8F01 ) {
								
								byte[] baTmp = new byte[ 256 ];
								byte[] baKcv = new byte[ 9 ];
								short sCopyLen = (short)(5 + apduLen);
								
								Util.arrayCopyNonAtomic(baAPDU, (short) 0, baTmp, (short)0, sCopyLen );
								
								short sTagLenOffset = (short)(apduOffsetCur + 2);
								byte byTagLen = baAPDU[sTagLenOffset];
								
								// three key values of equal length
								if( (byte)( byTagLen % 3) != 0 ) {
									GSystem.throwISOExceptionWrongData();
								}
								
								// byMode is the length of each of the three keys, 16 when the DGI
								// length is 48.
								byte byMode = (byte)(baAPDU[sTagLenOffset] / 3);
								
								// With 8F01 at offset 5, its value runs from 8 to 55, so 7F01 must
								// start at 56. Its length is at 58, followed by the key version,
								// key identifier and key type, and then nine check-value bytes
								// from 62.
								short apduOffsetTmp = (short)(apduOffsetCur + 48);
								
								if( Util.getShort(baAPDU, (short) (apduOffsetTmp+3)) != (short) 0x7F01 ) {
									GSystem.throwISOExceptionWrongData();
								}
								
								byte Lc = baAPDU[(short) (apduOffsetTmp+5)];
								
								Util.arrayCopyNonAtomic(baAPDU, (short)(apduOffsetTmp+9), baKcv, (short)0, (short)9);
								
								if( Lc != 12 ) {
									GSystem.throwISOExceptionWrongData();							
								}
								
								// reconstruct data						
								baAPDU[ISO7816.OFFSET_INS] = (byte)(0xD8);			
								baAPDU[ISO7816.OFFSET_P1] = baTmp[(short)(baTmp[sTagLenOffset] + apduOffsetCur + 6)];
								// A key version above 0x6F, ignoring bit 7, is refused.
								if( (baAPDU[ISO7816.OFFSET_P1] & 0x7F) > 0x6F ) {
									GSystem.throwISOExceptionWrongData();									
								}
								baAPDU[ISO7816.OFFSET_P2] = (byte)(0x81);
								// 0x43 = 1 + 3 × (16 + 6): one leading byte plus three blocks of
								// key type, length, 16-byte value, 0x03 and 3 check-value bytes.
								baAPDU[ISO7816.OFFSET_LC] = (byte)(0x43);
								
								baAPDU[ISO7816.OFFSET_CDATA] = baTmp[(short)(baTmp[sTagLenOffset] + apduOffsetCur + 7)];
								byte byKeyType = baTmp[(short)(baTmp[sTagLenOffset] + apduOffsetCur + 8)];
								
								// Key Structure: type, length, value, KCV length, KCV
								for(byte j=0;j<3;j++) {
									// Each key block is byMode + 6 bytes long, so with 16-byte
									// keys the blocks start at offsets 6, 28 and 50.
									short sKeyOffset = (short)((byMode + 6) * j);
									baAPDU[(short)(6 + sKeyOffset)] = byKeyType;
									baAPDU[(short)(7 + sKeyOffset)] = byMode;
									short sValueOffset = (short)(8 + sKeyOffset);
									Util.arrayCopyNonAtomic(baTmp, (short) (apduOffsetCur + 3 + j * byMode), baAPDU, sValueOffset, (short) byMode );
									baAPDU[(short)(sValueOffset + byMode)] = (byte)(0x03);
									Util.arrayCopyNonAtomic(baKcv, (short) (3*j), baAPDU, (short)(9 + sKeyOffset + byMode), (short) 3 );							
								}
								
								new PutKey().process(baAPDU, (short) baAPDU[ISO7816.OFFSET_LC]);
								
								// recover data
								Util.arrayCopyNonAtomic(baTmp, (short) (0), baAPDU, (short)(0), sCopyLen );
								
								// Skips both objects together: 3 + 48 for 8F01 and 3 + 12 for
								// 7F01, 66 bytes in all.
								apduOffsetCur = (short)((short)(byTagLen + Lc + 6) + apduOffsetCur);
								--sLen;
								continue;							
							}
							
							// For a plain DGI, the first tag byte goes into P1. The copy below
							// then puts the second tag byte in P2, the length in Lc and the value
							// at offset 5. Example: 00CF gives P1 0x00, P2 0xCF and Lc 10.
							baAPDU[2] = baAPDU[apduOffsetCur];
							apduOffsetCur++;
						}
						
						Util.arrayCopyNonAtomic(baAPDU, apduOffsetCur, baAPDU, (short)3, (short)(baAPDU[(short)(1+apduOffsetCur)]+2) );
						
						super.process(baAPDU, (short) baAPDU[4]);
						
						// baAPDU[4] now holds this object's length. Skipping it plus 2 passes the
						// second tag byte, the length byte and the value.
						apduOffsetCur = (short)(apduOffsetCur + baAPDU[4] + 2);
						
						--sLen;
					}
					// Leaves the outer parsing loop once the second pass has consumed every
					// counted object.
					break;
				}
				
				apduOffset = (short)(apduOffsetEnd + 1);
			}
					
		}		
		else {
			
			// Any failure in the application clears the whole flag, including the block counter
			// and bit 0x100, before rethrowing.
			try {
				((Application) ((AppletReg) (oCMContext.appregSD)).oApplet).processData( baAPDU, (short)5, apduLen );			
			} catch( ISOException ex ) {
				oCMContext.sFlag = 0x00;
				throw ex;
			}		
		}

		// With P1 bit 7 set, the block counter is reset to 0. Otherwise it is incremented, which
		// sets the P2 required for the next block.
		if (bMoreBlock) {
			oCMContext.sFlag &= ~0xFF;
			
		} else {
			oCMContext.sFlag ++;
		}
		
		return 0;
	}

}
