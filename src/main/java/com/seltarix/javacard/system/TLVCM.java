/*
 * Writes personalization data into the shared static byte array baCPLC. Each accepted tag maps to
 * its own fixed 8-byte window. The AID tag goes to the Card Manager registry entry, and all other
 * tags are passed to the base class.
 */
package com.seltarix.javacard.system;

import javacard.framework.ISOException;
import javacard.framework.Util;

public class TLVCM extends GemTLV {

	public static final short TAG_CPLC = (short) 0x9F7F;
	public static final short TAG_INIT = (short) 0x0102;
	public static final short TAG_FABINIT = (short) 0x9F6B;
	public static final short TAG_PRE_PERSO = (short) 0x9F67;
	public static final short TAG_PERSO = (short) 0x9F66;
	public static final short TAG_AID = 0x4F;

	public static final short INIT_OFFSET = 13;
	public static final short INIT_LENGTH = 8;

	public static final short FABINIT_OFFSET = 21;
	public static final short FABINIT_LENGTH = 8;

	public static final short PRE_PERSO_OFFSET = 29;
	public static final short PRE_PERSO_LENGTH = 8;

	public static final short PERSO_OFFSET = 37;
	public static final short PERSO_LENGTH = 8;

	public static final short SIZE = PERSO_OFFSET + PERSO_LENGTH;

	public static final short CPLC_INIT_SIZE = 18;

	public static final short OFFSET_CPLC_DATA = 3;

	public static byte[] baCPLC;

	public TLVCM() {

		// Every instance uses the same static buffer, so writes through any instance show up in
		// all of them.
		baTLV = baCPLC;
		return;
	}

	@Override
	protected short setValue(byte[] baTLV, short sLen) throws ISOException {

		short nTag = Util.getShort(baTLV, (short) 2);
		short sOffset = INIT_OFFSET;
		short sLimit = INIT_LENGTH;

		switch (nTag) {
		case TAG_PERSO:

			sOffset = PERSO_OFFSET;
			sLimit = PERSO_LENGTH;
			break;

		case TAG_PRE_PERSO:

			sOffset = PRE_PERSO_OFFSET;
			sLimit = PRE_PERSO_LENGTH;
			break;

		// The length limit stays at INIT_LENGTH here, which also equals FABINIT_LENGTH (8).
		case TAG_FABINIT:

			sOffset = FABINIT_OFFSET;
			break;

		case TAG_AID:

			return RegistryMgr.getCardManager().setAID(baTLV, (short) 4);

		case TAG_INIT:

			break;

		default:

			return super.setValue(baTLV, sLen);
		}

		// The value length must equal the window size exactly. Example: tag 9F66 with 8 bytes
		// writes baCPLC[37..44].
		if (sLen != sLimit)
			GSystem.throwISOExceptionWrongData();

		// The value starts at offset 5, after a 2-byte tag at offset 2 and a length byte at offset
		// 4. The return value is the end offset, for example 45 (SIZE) for the PERSO window.
		return Util.arrayCopy(baTLV, (short) 5, baCPLC, sOffset,
				sLen);
	}

}
