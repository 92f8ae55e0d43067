/*
 * Runs the card side of a GlobalPlatform secure channel: INITIALIZE UPDATE (openSecureChannel)
 * picks a key set, derives session keys and builds a 28-byte response with the card cryptogram,
 * and EXTERNAL AUTHENTICATE (verifyExternalAuthenticate) checks the host cryptogram and C-MAC and
 * fixes the security level. Later commands go through unwrap, where unwrap_check decides whether
 * unwrap_final must decrypt and MAC-check them. encryptData, decryptData and decryptVerifyKey use
 * the key-encryption key once authentication is done. State is shared through sSecureLevel, the
 * static keys and cipher/MAC engines, OPApplet.oCMContext.sUserID and oSD. Between the two
 * handshake commands the challenges are kept as the ICVs of oMac and oCipher, so INITIALIZE UPDATE
 * must come first.
 */
package com.seltarix.javacard.system;

import android.util.Log;

import com.seltarix.javacardx.crypto.CipherCBC;
import com.seltarix.javacardx.crypto.CipherDES;
import com.seltarix.javacardx.crypto.CipherECB;
import com.seltarix.javacardx.crypto.GDESKey;
import com.seltarix.javacardx.crypto.SignatureDES;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.CardRuntimeException;
import javacard.framework.ISOException;
import javacard.framework.Util;
import javacard.security.KeyBuilder;
import javacard.security.Signature;

import javacardx.crypto.Cipher;

import org.globalplatform.SecureChannel;

import visa.openplatform.OPSystem;
import visa.openplatform.ProviderSecurityDomain;


/**
 * One instance keeps the handshake state in sSecureLevel, while every key and crypto engine is
 * static and shared by all instances.
 */
public class Session implements ProviderSecurityDomain, SecureChannel {
	public final static short MASK_LOGICAL_CHANNEL = (short) 0xfffc;
	/**
	 * Bit flags: SECURE_MESSAGING is tested and cleared in CLA, while INIT_UPDATE_DONE and
	 * EXTERNAL_DONE are OR-ed into sSecureLevel to record how far the handshake got.
	 */
	public final static short SECURE_MESSAGING = (short) 0x0004;
	public final static short EXTERNAL_DONE = (short) 0x0020;
	public final static short INIT_UPDATE_DONE = (short) 0x0010;
	private final static byte CLEAR_SECURE_MESSAGING = (byte) 0xFB;
	/**
	 * 10 diversification bytes, key version and SCP id, 8 bytes of counter and card challenge, and
	 * an 8-byte card cryptogram make 28, filling offsets 5 to 0x20.
	 */
	private final static byte LENGTH_EXPECTED = (byte) 28;
	final static short KEY_LENGTH = 16;
	private final static short CRYPTOGRAM_LENGTH = 8;
	private final static short MAC_LENGTH = 8;
	private final static byte PADDING = (byte) 0x08;
	private final static byte PAD_START = (byte) 0x80;
	private final static short AID_LENGTH = 2;
	public final static byte CHANNEL_NB = (byte) 1;
	/**
	 * Largest ciphertext accepted by unwrap_final, 248 bytes, not counting the 8-byte MAC.
	 */
	private final static short MAX_DATA_SECURE_CHANNEL = 0xF8;
	static final short MAC = (short) 1;
	public static final byte SCP_VALUE_01 = 0x01;
	public static final byte SCP_VALUE_02 = 0x02;

	private final static byte CHANNEL_ERROR = 0x08;
	private static final short OFFSET_CPLC_DATA = 0x07;
	private static final short SIZE_CPLC_DATA = 0x08;
	private static final short OFFSET_DIVERSIFICATION = 0x05;
	private static final short DIVERSIFICATION_CPLC_DATA = 0x0A;
	private static final short INVALID_SECURITY = (short) 0x0002;
	private static final short ENC = (short) 0x0002;
	private static final short MAC_ENC = (short) 3;

	/**
	 * 0 when closed, INIT_UPDATE_DONE after INITIALIZE UPDATE, and EXTERNAL_DONE OR-ed with P1 of
	 * EXTERNAL AUTHENTICATE after it; for example P1 3 gives 0x23.
	 */
	public short sSecureLevel;
	/**
	 * Set to 1 by closeSecureChannel(byte); unwrap_check then sends a secure-messaging CLA on a
	 * closed channel into unwrap_final.
	 */
	public byte bSessionReset;
	private static final short SIZE_RANDOM = 8;
	private static final short VALID_EXTERNAL_AUTH = 0xFC;

	/**
	 * Throws a condition-of-use error unless the channel is 1, the context user id equals
	 * getUserID(), and sSecureLevel shares at least one bit with securityLevel.
	 */
	public synchronized void isOpen(short logicalChannel, short securityLevel) {
		if ((logicalChannel != CHANNEL_NB)
				|| (OPApplet.oCMContext.sUserID != Session.getUserID())
				|| ((sSecureLevel & securityLevel) == 0)) {
			GSystem.throwISOExceptionConditionOfUse();
		}
	}

	@Override
	public synchronized void closeSecureChannel(byte logicalChannel)
			throws CardRuntimeException {
		// Either handshake bit is enough, so a channel stopped after INITIALIZE UPDATE can be
		// closed too.
		isOpen((short) logicalChannel, (short) (INIT_UPDATE_DONE | EXTERNAL_DONE));
		// Only the ENC and MAC session keys are cleared here; oKeyKek and oKeyVerify keep their
		// values.
		oKeyMac.clearKey();
		oKeyAuthEnc.clearKey();
		CMContext oCMContext = OPApplet.oCMContext;
		
		sSecureLevel = 0;
		oCMContext.sUserID = 0;
		bSessionReset = 0x01;
	}

	/**
	 * Unlike the channel variant, this does nothing when no handshake bit is set, clears all four
	 * keys and leaves bSessionReset alone.
	 */
	public synchronized void closeSecureChannel() throws CardRuntimeException {
		if ((OPApplet.oCMContext.sUserID == Session.getUserID())
				&& ((sSecureLevel & (INIT_UPDATE_DONE | EXTERNAL_DONE)) != 0)) {
			oKeyMac.clearKey();
			oKeyAuthEnc.clearKey();
			oKeyKek.clearKey();
			oKeyVerify.clearKey();
			CMContext oCMContext = OPApplet.oCMContext;

			sSecureLevel = 0;
			oCMContext.sUserID = 0;
		}
	}


	/**
	 * Used for the card and host cryptograms in both paths and for the C-MAC on the SCP01 path;
	 * oMac_scp2 carries the SCP02 C-MAC chain.
	 */
	public static SignatureDES oMac = (SignatureDES) Signature.getInstance((byte) 6,
			true);

	/**
	 * 192 bits is the three-key triple DES length; this key is loaded by decryptVerifyKey, and the
	 * three 128-bit keys below receive the derived session keys.
	 */
	public static GDESKey oKeyVerify = (GDESKey) KeyBuilder.buildKey((byte) 1,
			(short) 192, false);
	public static GDESKey oKeyMac = (GDESKey) KeyBuilder.buildKey((byte) 1,
			(short) 128, false);
	public static GDESKey oKeyAuthEnc = (GDESKey) KeyBuilder.buildKey((byte) 1,
			(short) 128, false);
	public static GDESKey oKeyKek = (GDESKey) KeyBuilder.buildKey((byte) 1,
			(short) 128, false);
	public static SignatureDES oMac_scp2 = (SignatureDES) Signature.getInstance((byte) 20, true);

	/**
	 * Third master key of the selected key set, as returned by the second session-key derivation;
	 * it holds the SCP02 sequence counter and is the key passed to getCipher for KEK work.
	 */
	public CoreDES oKEK;
	public OPApplet oSD;
	/**
	 * ECB engine for keys whose sAlgo is not -126; oCipher is the CBC engine, also used for
	 * command decryption and SCP02 derivation.
	 */
	public static CipherECB oDerivation = (CipherECB) Cipher.getInstance(
			(byte) 5, true);
	public static CipherCBC oCipher = (CipherCBC) Cipher.getInstance((byte) 1,
			true);

	/**
	 * Scratch areas in the APDU buffer: 0xE0 holds challenges and cryptograms, 0xF0 derived key
	 * bytes, and 0x21 the derivation data just past the 28-byte response.
	 */
	private static final short OFFSET_RANDOM_ICV = 0xE0;

	private final static short OFFSET_RANDOM_SESSION_KEY = 0x21;


	private static final short STAG_SIZE = (short) 0x02;
	private static final short OFFSET_HR_CARD_CRYPTO = 0x09;
	private final static short OFFSET_CRYPTOGRAM = 0x19;
	private static final short OFFSET_STAG = 0x0F;
	private static final short OFFSET_CR = 0x11;
	private static final short OFFSET_KEK = 0xF0;
	private final static short OFFSET_COPY_AID = 0x21;

	/**
	 * Returns the shared ECB engine, or the CBC engine when the key's sAlgo is -126, already
	 * initialised with the key and mode.
	 */
	public static CipherDES getCipher(CoreDES oWorkKey, byte cMode) {
		CipherDES oCipher;
		oCipher = oDerivation;
		if (oWorkKey.sAlgo == (short) -126) {
			oCipher = Session.oCipher;
		}
		oCipher.init(oWorkKey, cMode);
		return oCipher;
	}

	public static short getUserID() {
		return 0;
	}

	/**
	 * A context id other than getUserID() and other than 0 raises a condition-of-use error;
	 * otherwise the id is set to getUserID().
	 */
	public static void setUserID() {
		CMContext oCMContext = OPApplet.oCMContext;
		short sTempAID = oCMContext.sUserID;
		if (sTempAID != Session.getUserID()) {
			if (sTempAID != 0) {
				GSystem.throwISOExceptionConditionOfUse();
			}
		}
		oCMContext.sUserID = Session.getUserID();
	}


	public void unwrap_final(byte logicalChannel, APDU oAPDU)
			throws CardRuntimeException {
		try {
			isOpen(logicalChannel, EXTERNAL_DONE);
			// Authenticated with neither MAC nor ENC, so the command passes through untouched.
			if (sSecureLevel == EXTERNAL_DONE) {
				return;
			}
			byte[] baAPDU = oAPDU.getBuffer();

			// Lc counts the 8-byte MAC, so Lc 0x18 leaves 16 data bytes; an Lc below 8 makes
			// sDataLen negative and is rejected below.
			short sMacLen = (short) (baAPDU[4] & 0x00FF);
			short sDataLen = (short) (sMacLen - MAC_LENGTH);
			byte bDataAllowed = (byte) 1;
			if (sDataLen > MAX_DATA_SECURE_CHANNEL) {
				bDataAllowed = (byte) 0;
			}
			if (sMacLen < MAC_LENGTH) {
				bDataAllowed = (byte) 0;
			}

			// Encrypted data must be a whole number of DES blocks
			if ((sSecureLevel & ENC) != 0 && (short) (sDataLen % 8) != 0) {
				bDataAllowed = (byte) 0;
			}

			if (bDataAllowed == (byte) 0) {
				ISOException.throwIt((short) 0x6982);
			} else {
				if(sDataLen != 0 && (sSecureLevel & ENC) != 0){
				// Decrypts in place with the ENC session key; the non-SCP02 path writes one byte
				// earlier, so the first plaintext byte lands on Lc and is read back as the clear
				// length.
				oCipher.init(oKeyAuthEnc, (byte) 1);
				oCipher.doFinal(baAPDU, (short) 5, sDataLen, baAPDU, 
						((SCP_VALUE_02 == this.getSCP()) ? (short) 5 : (short) 4));
			
				if(SCP_VALUE_02 == this.getSCP()){
					// Strip the 0x80 padding marker and its trailing zeros
					short sPadPos = sDataLen;
					short sIndex = 0; 
					while ((PAD_START != baAPDU[(short)(4 + sPadPos)]) && (sIndex  != (PADDING - 1))){
						sIndex++;
						sPadPos--;
					}
					baAPDU[4]  = (byte)(sPadPos - 1);
				}
				
				short sClearLen = (short) (baAPDU[4] & 0x00FF);
				// Moves the MAC so it sits right after the clear data, where the check below reads
				// it at sDataLen + 5 once sDataLen is the clear length.
				OPApplet.copyAPDUToAPDU((short) (sDataLen + 5), (short) (sClearLen + 5), MAC_LENGTH, APDU.apdu);
				baAPDU[4] = (byte)(sClearLen + PADDING);
				sDataLen = sClearLen;
				}
				if (SCP_VALUE_02 == this.getSCP()) {
					final SignatureDES oMac2 = Session.oMac_scp2;
					short sMacOffset = (short) (sDataLen + 5);
					// After the check the verifier is restarted and fed this MAC, so the next
					// command's verification starts from it.
					oMac2.verifyAndKeepICV(baAPDU, sMacOffset);	
					Session.oMac_scp2.init(oKeyMac, (byte) 2);
					Session.oMac_scp2.update(baAPDU, sMacOffset, MAC_LENGTH);
				} else {
					oMac.verifyAndKeepICV(baAPDU, (short) (sDataLen + 5));
				}
				// Clears the secure-messaging bit and sets Lc to the clear length, so the applet
				// sees a plain command.
				baAPDU[0] &= ~SECURE_MESSAGING;
				baAPDU[4] = (byte) sDataLen;
			}
		} catch (CardRuntimeException ex) {
			closeSecureChannel(CHANNEL_NB);
			throw ex;
		}
	}

	@Override
	public void unwrap(byte logicalChannel, APDU oAPDU)
			throws CardRuntimeException {
		// Resets the static SignatureDES flag before any MAC work, as the other handshake entry
		// points do.
		SignatureDES.des_8bytekey = (byte) 0;
		byte[] baBuffer = oAPDU.getBuffer();
		short sStatus = unwrap_check(baBuffer, logicalChannel);
		if (sStatus != 0) {
			unwrap_final(logicalChannel, oAPDU);
		}
	}


	@Override
	public void verifyExternalAuthenticate(byte bLogicalChannel, APDU oAPDU)
			throws CardRuntimeException {
		SignatureDES.des_8bytekey = (byte) 0;
		try {
			isOpen(bLogicalChannel, INIT_UPDATE_DONE);
			byte[] baAPDU = oAPDU.getBuffer();
			// P1 may only use its low two bits, and 2 alone (ENC without MAC) is refused, leaving
			// 0, 1 or 3.
			byte bLevel = baAPDU[2];
			if (((short) (bLevel & MASK_LOGICAL_CHANNEL) != 0)
					|| (bLevel == ENC)) {
				GSystem.throwISOExceptionIncorrectP1P2();
			}
			if (baAPDU[3] != 0) {
				GSystem.throwISOExceptionIncorrectP1P2();
			}
			if (baAPDU[4] != (CRYPTOGRAM_LENGTH + MAC_LENGTH)) {
				GSystem.throwISOExceptionWrongLength();
			}
																										
			// Clears the channel bits of CLA so the header covered by the MAC check carries no
			// channel number.
			baAPDU[0] &= 0xfc;

			// Reads back the host challenge and the counter plus card challenge that
			// openSecureChannel stored as ICVs, placing them at 0xE8 and 0xE0.
			oCipher.getICV(baAPDU, (short) (OFFSET_RANDOM_ICV + 8));
			
			SignatureDES oMac = Session.oMac;
			oMac.getICV(baAPDU, OFFSET_RANDOM_ICV);
			// Expected host cryptogram over the saved challenges
			oMac.sign(baAPDU, OFFSET_RANDOM_ICV, (short) 16,
					baAPDU, OFFSET_RANDOM_ICV);
			
			// Forces SCP02 before choosing the C-MAC verifier.
			oSD.bSCP = SCP_VALUE_02;
			if(SCP_VALUE_02 == this.getSCP()){
				oMac = Session.oMac_scp2;	
			}

			oMac.init(oKeyMac, (byte) 2);

			// The host cryptogram sits at offsets 5 to 12 and must match the value just computed.
			if (Util.arrayCompare(baAPDU, OFFSET_RANDOM_ICV, baAPDU,
							(short) 5, CRYPTOGRAM_LENGTH) != 0) {
				GSystem.throwISOExceptionCryptoNotVerified();
			}
			// The C-MAC follows the cryptogram at offset 13, which is why Lc must be 16.
			oMac.verifyAndKeepICV(baAPDU, (short) 13);
			
			if(SCP_VALUE_02 == this.getSCP()){
				// Advances the sequence counter on the third key, the same key INITIALIZE UPDATE
				// read the counter from, then restarts the verifier with the header and
				// cryptogram.
				oKEK.incCounter();
				oMac.init(oKeyMac, (byte) 2);
				oMac.update(baAPDU, (short) 0, (short) 13);
			}

			// Success restores the try counter to its limit and records the level chosen in P1.
			oSD.setTryCounter(oSD.bTryLimit);
			sSecureLevel = (short) (EXTERNAL_DONE | bLevel);
		} catch (CardRuntimeException ex) {
			closeSecureChannel(CHANNEL_NB);
			throw ex;
		}
	}

	@Override
	public short processSecurity(APDU oAPDU) throws ISOException {
		byte[] baAPDU = oAPDU.getBuffer();
		// Only CLA 0x80 and 0x84 are served once the channel bits are masked.
		byte bChannel = (byte) (baAPDU[0] & 0xfc);
		if ((bChannel == -128) || (bChannel == -124)) {

			switch (baAPDU[1]) {
			// EXTERNAL AUTHENTICATE
			case (byte) 0x82:
				if ((baAPDU[0] & 0x04) != 0x04) {
					ISOException.throwIt((short) 0x6E00);
				}
				oAPDU.setIncomingAndReceive();
				// Above card manager state 7 the command must ask for C-MAC in P1 bit 0.
				if (OPSystem.getCardManagerState() > 7 && (baAPDU[2] & 0x01) == 0) {
					GSystem.throwISOExceptionConditionOfUse();
				}
				this.verifyExternalAuthenticate(CHANNEL_NB, oAPDU);
				return (short) 1;
			// INITIALIZE UPDATE
			case (byte) 0x50:
				oAPDU.setIncomingAndReceive();
				this.openSecureChannel(oAPDU);
				// openSecureChannel leaves Lc at 28, so this returns the response length.
				return (short) baAPDU[4];

			default:
				ISOException.throwIt((short) 0x6D00);
			}
		} else {
			ISOException.throwIt((short) 0x6E00);
		}
		return (short) 1;
	}

	/**
	 * Returns 1 when unwrap_final must process the command and 0 when it passes as is; with level
	 * 0 outside INIT_UPDATE_DONE, a secure-messaging CLA is refused while sSecureLevel is
	 * non-zero.
	 */
	public short unwrap_check(byte[] baBuffer, byte bSecurity)
			throws ISOException {
		try {
			byte bLevel = getSecurityLevel();
			boolean bSecuredRawAPDU = (bLevel == 0) && (sSecureLevel != INIT_UPDATE_DONE);
			if (bSecuredRawAPDU) {
				if ((baBuffer[0] & 0x04) != 0) {
					if (sSecureLevel != 0) {
						ISOException.throwIt((short) 0x6982);
					} else if (bSessionReset != 0) {
						return 1;
					}
				}
			} else {
				if ((baBuffer[0] & 0x04) != 0) {
					// Level -128 means authenticated without MAC or ENC, so a wrapped command is
					// refused.
					if (bLevel == -128) {
						ISOException.throwIt((short) 0x6985);
					}
					// Callers pass the logical channel here, and only channel 1 is accepted.
					if (bSecurity != 1) {
						ISOException.throwIt((short) 0x6982);
						return 1;
					}
					return 1;
				}
				// A plain CLA is only accepted when the level is authenticated without MAC or ENC.
				if (bLevel != -128) {

					ISOException.throwIt((short) 0x6985);
					return 1;
				}
			}
			return 0;
		} catch (ISOException ex) {
			closeSecureChannel(CHANNEL_NB);
			throw ex;
		}
	}

	@Override
	public short unwrap(byte[] baABuffer, short sArrOff, short sIsoBufferOff)
			throws ISOException {
		// The offsets are ignored; the command in GSystem.oAPDU is processed, and Lc + 5 is
		// returned, e.g. 15 for 10 clear bytes.
		short sStatus = unwrap_check(baABuffer, CHANNEL_NB);
		if (sStatus != 0) {
			unwrap_final(CHANNEL_NB, GSystem.oAPDU);
		}
		return (short) ((baABuffer[4] & 0x00FF) + 5);
	}

	public void checkSecurityDomainState() {
		Log.e("hjs", "dd");
	}

	@Override
	public synchronized short decryptData(byte[] baBuffer, short sParamsOffset,
			short sParamsLength) {
		// Refused unless GSystem.isJcreEntryPoint accepts the buffer.
		if (!GSystem.isJcreEntryPoint(baBuffer)) {
			ISOException.throwIt((short) 0x6982);
		}
		checkSecurityDomainState();
		if ((sSecureLevel & EXTERNAL_DONE) == 0) {
			ISOException.throwIt((short) 0x6985);
		}
		// Data must be whole 8-byte blocks; it is decrypted in place, with SCP02 swapping in the
		// derived oKeyKek.
		if (((short) (sParamsLength % 8) != 0)) {
			ISOException.throwIt((short) 0x6700);
		}
		CipherDES oCipher = getCipher(oKEK, (byte) 1);
		if (SCP_VALUE_02 == this.getSCP()) {
			oCipher.key = oKeyKek;
		}
		sParamsLength = oCipher.doFinal(baBuffer, sParamsOffset,
				sParamsLength, baBuffer, sParamsOffset);
		return sParamsLength;
	}

	@Override
	public synchronized short encryptData(byte[] baBuffer, short sParamsOffset,
			short sParamsLength) {
		// Unlike decryptData there is no block-length test, and a missing authentication yields
		// 0x6982 instead of 0x6985.
		checkSecurityDomainState();
		if ((sSecureLevel & EXTERNAL_DONE) == 0) {
			ISOException.throwIt((short) 0x6982);
		}
		CipherDES oCipher = getCipher(oKEK, (byte) 2);
		if (SCP_VALUE_02 == this.getSCP()) {
			oCipher.key = oKeyKek;
		}
		sParamsLength = oCipher.doFinal(baBuffer, sParamsOffset,
				sParamsLength, baBuffer, sParamsOffset);
		return sParamsLength;
	}

	@Override
	public void resetSecurity() {
		try {
			closeSecureChannel();
		} catch (Exception ex) {
		}
	}

@Override
public byte getSecurityLevel() {
	byte bLevel = 0;
	if ((sSecureLevel & ENC) != 0) {
		bLevel |= 2;
	}
	if ((sSecureLevel & MAC) != 0) {
		bLevel |= 1;
	}
	if ((sSecureLevel & EXTERNAL_DONE) != 0) {
		bLevel |= (byte) -128;
	}
	return bLevel;

}

    @Override
    public boolean decryptVerifyKey(byte bLogicalChannel, APDU oAPDU, short sOpt) throws CardRuntimeException {
		byte[] baAPDU = oAPDU.getBuffer();
		final GDESKey oKey = oKeyVerify;
		isOpen((short)bLogicalChannel, EXTERNAL_DONE);
			
		CipherDES oCipher = getCipher(this.oKEK, (byte) 1);

		if(SCP_VALUE_02 == this.getSCP()){
			oCipher.key = oKeyKek;
			
		}
		short sVerifyLength = bLogicalChannel;
		short sOffsetTmp  = sOpt;
		try {	
			// The length byte is read signed, and the key is decrypted in place with the KEK, or
			// with oKeyKek under SCP02.
			sVerifyLength = (short) baAPDU[(short)(sOffsetTmp + 1)];

			byte bType = baAPDU[sOffsetTmp];
			sOffsetTmp = (short)(sOffsetTmp + 2);

			oCipher.doFinal(baAPDU, sOffsetTmp, sVerifyLength, baAPDU, sOffsetTmp);

			// Type 0x80 returns true once decrypted, without loading or checking a key.
			if(bType == (byte) 0x80) {		
				return true;
			}								

			// Any other type loads the clear bytes into oKeyVerify as a triple DES key; any
			// Throwable in this block becomes a wrong-data error.
			oKey.setKeyAsTriple(baAPDU, sOffsetTmp, sVerifyLength);

		}catch(Throwable e) {
			GSystem.throwISOExceptionWrongData();
		}

			sOffsetTmp = (short)(sOffsetTmp + sVerifyLength);
			// Key check value must be 3 bytes long
			if(baAPDU[sOffsetTmp] != 0x03) {
				GSystem.throwISOExceptionWrongData();
				}									

				// Encrypts with the new key and returns true when doFinalICV over the 3
				// check-value bytes yields 0.
				Session.oCipher.init(oKey, (byte) 2);

				short sTempLength = (short) 3;
				
				return Session.oCipher.doFinalICV(baAPDU, (short)(sOffsetTmp + 1), sTempLength) == (short)0;
    }

    /**
     * Unlike getCipher this picks the CBC engine regardless of sAlgo.
     */
    public static CipherDES getCipher_SCP2(CoreDES oWorkKey, byte cMode) {
	    CipherDES oCipher = Session.oCipher;
	    oCipher.init(oWorkKey, cMode);
	    return oCipher;
    }

    /**
     * Encrypts the 16 derivation bytes at 0x21 with the master key into 0xF0, loads them into oKey
     * and returns the next key of the set, so chained calls walk ENC, MAC, then the third key.
     */
    public static CoreDES setSessionKey_SCP2(CoreDES oMasterKey, GDESKey oKey, byte[] baAPDU) {

	    getCipher_SCP2(oMasterKey, (byte) 2).doFinal(baAPDU, OFFSET_RANDOM_SESSION_KEY, (short) 16, baAPDU, OFFSET_KEK);
	    oKey.setKey(baAPDU, OFFSET_KEK);

	    oMasterKey = (CoreDES) oMasterKey.oNext;
	    return oMasterKey;
    }

    /**
     * Same as setSessionKey_SCP2, but with the cipher chosen by getCipher.
     */
    public static CoreDES setSessionKey(CoreDES oMasterKey, GDESKey oKey, byte[] baAPDU) {

	    getCipher(oMasterKey, (byte) 2).doFinal(baAPDU, OFFSET_RANDOM_SESSION_KEY, (short) 16, baAPDU, OFFSET_KEK);
	    oKey.setKey(baAPDU, OFFSET_KEK);
	    oMasterKey = (CoreDES) oMasterKey.oNext;
	    return oMasterKey;
    }

public byte getSCP()
{
return oSD.bSCP;
}

@Override
public synchronized short openSecureChannel(APDU oAPDU) throws CardRuntimeException {
    byte[] oAPDUBuffer = oAPDU.getBuffer();
    KeySet oKeySet;
    oKeySet =     oSD.oKeyRoot;
    short sInitUpdaState = 0;
    SignatureDES.des_8bytekey = (byte) 0;
    // Scratch copy of the buffer for the derivation; it is copied back after the keys are set.
    byte[]  baInitialDesData = new byte[256];
    // The SCP value is set before it is tested.
    oSD.bSCP = SCP_VALUE_02;
    if (SCP_VALUE_02 == this.getSCP()) {

			sInitUpdaState = openSecureChannel_SCP02(oAPDU);
    } else {

	// Low byte must be at least 1 and equal the negated high byte; 0xFD03 gives 3 and 0xFFFD, i.e.
	// -3, so it passes.
	short sTryCounter = oSD.sTryCounter;
	byte bTryCounter = (byte) sTryCounter;

	if ((bTryCounter < 1)
	|| (bTryCounter != (short) -(sTryCounter >> 8))) 
	{
	    GSystem.throwISOExceptionCryptoNotVerified();
	}

	// P1 is the key version; 0 selects the last key set in the list.
	short sKeyId = (short) oAPDUBuffer[2];
	if (sKeyId < 0) {
	    GSystem.throwISOExceptionIncorrectP1P2();
	}

	if (oAPDUBuffer[4] != CRYPTOGRAM_LENGTH) {
	    GSystem.throwISOExceptionWrongLength();
	}

	// Claims the context for getUserID(), or fails when another id holds it.
	setUserID();

	// Fills the 8 card random bytes at 0x11, which the response returns.
	OPApplet.processRandom(oAPDUBuffer,
		OFFSET_CR, SIZE_RANDOM);
	
	try {
		if (sKeyId != 0) {
			oKeySet = oKeySet.getElement(sKeyId);
		} else {
			while (oKeySet.oNext != null) {
				oKeySet = oKeySet.oNext;
			}
		}
		CoreKey oMasterKey;
		
		oMasterKey = oKeySet.oRoot;
		short i = (short) 1;
		// Walks P2 - 1 keys forward, and a missing key gives an incorrect-P1P2 error.
		while(i <= (short) (oAPDUBuffer[3] - 1)){
			if (oMasterKey == null) {
				GSystem.throwISOExceptionIncorrectP1P2();
			}
			oMasterKey = oMasterKey.getNext();
			i++;
		}
		System.arraycopy(oAPDUBuffer, 0, baInitialDesData, 0, oAPDUBuffer.length);

		// Derives the ENC then the MAC session key, leaving oKEK on the third master key.
		oKEK = setSessionKey(setSessionKey((CoreDES) oKeySet.oRoot, oKeyAuthEnc, baInitialDesData),
				oKeyMac, baInitialDesData);

		// A third key with sAlgo 0 ends here with 0 and no response built.
		if (oKEK.sAlgo == 0) {
			return sInitUpdaState;
		}
	} catch (NullPointerException ex) {
	    GSystem.throwISOExceptionDataNotFound();
	} catch (ClassCastException ex) {
	    GSystem.throwISOExceptionConditionOfUse();
	}

	System.arraycopy(baInitialDesData, 0, oAPDUBuffer, 0, oAPDUBuffer.length);

	OPApplet.copyAPDUToAPDU(OFFSET_DIVERSIFICATION, OFFSET_HR_CARD_CRYPTO, CRYPTOGRAM_LENGTH, APDU.apdu);
	OPApplet.copyAPDUToAPDU(OFFSET_HR_CARD_CRYPTO, OFFSET_RANDOM_ICV, (short) 16, APDU.apdu);

	oMac.init(oKeyAuthEnc, (byte) 1);

	oMac.sign(oAPDUBuffer, OFFSET_HR_CARD_CRYPTO, (short) 16
			, oAPDUBuffer, OFFSET_CRYPTOGRAM);

	// Key version and SCP id follow the 10 diversification bytes.
	oAPDUBuffer[OFFSET_STAG] = (byte) oKeySet.sID;
	oAPDUBuffer[OFFSET_STAG + 1] = SCP_VALUE_01;
	if (this.oSD.baTag00CF != null) {
		Util.arrayCopyNonAtomic(this.oSD.baTag00CF, (short) 3, oAPDUBuffer,
				OFFSET_DIVERSIFICATION, DIVERSIFICATION_CPLC_DATA);
	
	} else {
		OPSystem.getCPLCData(oAPDU, OFFSET_CPLC_DATA, DIVERSIFICATION_CPLC_DATA, SIZE_CPLC_DATA);
		byte[] aa = AID.Aid.getAid();
		
		Util.arrayCopyNonAtomic(aa, (short)(aa.length - AID_LENGTH),
				oAPDUBuffer, OFFSET_DIVERSIFICATION,
				AID_LENGTH);
	}
	oAPDUBuffer[4] = (LENGTH_EXPECTED);

	// Each INITIALIZE UPDATE lowers the try counter; only a passed EXTERNAL AUTHENTICATE restores
	// it.
	oSD.setTryCounter((byte) ((byte)oSD.sTryCounter - 1));
	sSecureLevel = INIT_UPDATE_DONE;

	// Prepares the decryption engine and stores the challenges as ICVs for
	// verifyExternalAuthenticate.
	oCipher.init(oKeyAuthEnc, (byte) 1);
	oMac.setICV(oAPDUBuffer, OFFSET_RANDOM_ICV);
	oCipher.setICV(oAPDUBuffer, (short) (OFFSET_RANDOM_ICV + 8));

	sInitUpdaState = 1;
    }

    return sInitUpdaState;
}

/**
 * The SCP02 path: key version must lie in 0 to 0x6F, P2 must be 0 and Lc 8.
 */
public synchronized short openSecureChannel_SCP02(APDU oAPDU)
	 throws CardRuntimeException {
		byte[] oAPDUBuffer = oAPDU.getBuffer();
		KeySet oKeySet = oSD.oKeyRoot;

		SignatureDES.des_8bytekey = (byte) 0;

		short sTryCounter = oSD.sTryCounter;
		byte bTryCounter = (byte) sTryCounter;

		if ((bTryCounter < 1) || (bTryCounter != (short) -(sTryCounter >> 8))) {
		 	GSystem.throwISOExceptionCryptoNotVerified();
		}
		if ((short) oAPDUBuffer[2] > (short) 0x6F) {
			GSystem.throwISOExceptionIncorrectP1P2();
		}

		short sKeyId = (short) oAPDUBuffer[2];

		if (sKeyId < 0) {
			GSystem.throwISOExceptionIncorrectP1P2();
		}
		if (oAPDUBuffer[3] != 0) {
			GSystem.throwISOExceptionIncorrectP1P2();
		}

		if (oAPDUBuffer[4] != CRYPTOGRAM_LENGTH) {
			GSystem.throwISOExceptionWrongLength();
		}

		OPApplet.processRandom(oAPDUBuffer, OFFSET_CR, SIZE_RANDOM);

		byte[] baChallenges = null;

		try {
			// P1 0 picks the last key set, any other value the set with that version.
			if (sKeyId == 0) {
				while (oKeySet.oNext != null) {
					oKeySet = oKeySet.oNext;
				}
			} else {
				oKeySet = oKeySet.getElement(sKeyId);
			}

			// The sequence counter is kept by the third key of the set
			if (sKeyId != 0) {
				Util.setShort(oAPDUBuffer, OFFSET_CR,
						((CoreDES) oKeySet.oRoot.getNext().getNext()).getCounter());
			} else {
				// With P1 0, a last set lacking a third key leaves oKeySet null, and the next
				// dereference ends in the data-not-found handler.
				while (true) {
					try {
						Util.setShort(oAPDUBuffer, OFFSET_CR,
								((CoreDES) oKeySet.oRoot.getNext().getNext()).getCounter());
						break;
					} catch (NullPointerException ex) {
						oKeySet = oKeySet.oNext;
						if (oKeySet == null) {
							break;
						}
					}
				}
			}

			// Derivation data: constant (0x0182 ENC, 0x0101 MAC, 0x0181 DEK) || sequence counter || zeros
			Util.arrayFillNonAtomic(oAPDUBuffer, OFFSET_RANDOM_SESSION_KEY, (short) 16, (byte) 0x00);
			// The counter bytes are taken from OFFSET_CR, where setShort placed them over the
			// first two random bytes.
			oAPDUBuffer[OFFSET_RANDOM_SESSION_KEY] = 0x01;
			oAPDUBuffer[OFFSET_RANDOM_SESSION_KEY + 1] = (byte) 0x82;
			oAPDUBuffer[OFFSET_RANDOM_SESSION_KEY + 2] = oAPDUBuffer[OFFSET_CR];
			oAPDUBuffer[OFFSET_RANDOM_SESSION_KEY + 3] = oAPDUBuffer[OFFSET_CR + 1];
			// Returns the MAC master key, which the next call uses.
			oKEK = setSessionKey_SCP2((CoreDES) oKeySet.oRoot, oKeyAuthEnc, oAPDUBuffer);

			oAPDUBuffer[OFFSET_RANDOM_SESSION_KEY + 1] = 0x01;
			oKEK = setSessionKey_SCP2(oKEK, oKeyMac, oAPDUBuffer);

			byte[] baHostChallenge = new byte[CRYPTOGRAM_LENGTH];
			// The host challenge is saved because the diversification data later overwrites
			// offsets 5 to 14.
			Util.arrayCopyNonAtomic(oAPDUBuffer, (short) 5, baHostChallenge, (short) 0, CRYPTOGRAM_LENGTH);
			baChallenges = new byte[baHostChallenge.length + 8];

			// Builds host challenge, counter and card challenge as 16 bytes at offset 49.
			Util.arrayCopyNonAtomic(baHostChallenge, (short) 0, oAPDUBuffer, (short) 49, (short) baHostChallenge.length);
			Util.arrayCopyNonAtomic(oAPDUBuffer, OFFSET_CR, oAPDUBuffer,
					(short) ((short) baHostChallenge.length + 49), SIZE_RANDOM);
			Util.arrayCopyNonAtomic(oAPDUBuffer, (short) 49, baChallenges, (short) 0, (short) baChallenges.length);

			final SignatureDES oMac2 = Session.oMac_scp2;
			oMac2.init(oKeyMac, (byte) 1);
			oMac2.sign(oAPDUBuffer, (short) 49, (short) baChallenges.length, oAPDUBuffer, OFFSET_RANDOM_ICV);

			// The third master key derives the session DEK into oKeyKek.
			oAPDUBuffer[OFFSET_RANDOM_SESSION_KEY + 1] = (byte) 0x81;
			setSessionKey_SCP2(oKEK, oKeyKek, oAPDUBuffer);
		}
			catch (NullPointerException ex) {
						GSystem.throwISOExceptionDataNotFound();
			} catch (ClassCastException ex) {
						GSystem.throwISOExceptionConditionOfUse();
			}
		
		OPApplet.copyAPDUToAPDU(OFFSET_CR, OFFSET_RANDOM_ICV, (short) 16, APDU.apdu);

		// Card cryptogram over host challenge || sequence counter || card challenge
		oMac.init(oKeyAuthEnc, (byte) 1);
		// Signs the 16 bytes at 49 with the session ENC key, putting the card cryptogram at 0x19
		// to 0x20.
		oMac.sign(oAPDUBuffer, (short) 49, (short) 16, oAPDUBuffer,  OFFSET_CRYPTOGRAM);

		oAPDUBuffer[OFFSET_STAG] = (byte) oKeySet.sID;
		oAPDUBuffer[OFFSET_STAG + 1] = SCP_VALUE_02;

		// Diversification data is bytes 3 to 12 of the stored tag when present, else CPLC data
		// plus the last two bytes of the selected AID buffer.
		if (this.oSD.baTag00CF != null) {
			Util.arrayCopyNonAtomic(this.oSD.baTag00CF, (short) 3, oAPDUBuffer,
					OFFSET_DIVERSIFICATION, DIVERSIFICATION_CPLC_DATA);
		} else {
			OPSystem.getCPLCData(oAPDU, OFFSET_CPLC_DATA, DIVERSIFICATION_CPLC_DATA, SIZE_CPLC_DATA);
			byte[] aBuffer2 = GSystem.getSelected().getBuffer();
			short a2 = (short) (aBuffer2.length - AID_LENGTH);
			Util.arrayCopyNonAtomic(aBuffer2, a2, oAPDUBuffer, OFFSET_DIVERSIFICATION, AID_LENGTH);
		}
		// Sets the response length, lowers the try counter and marks the handshake as half done.
		oAPDUBuffer[4] = (LENGTH_EXPECTED);
		oSD.setTryCounter((byte)((byte)oSD.sTryCounter - 1));
		sSecureLevel = INIT_UPDATE_DONE;


		oCipher.init(oKeyAuthEnc, (byte) 1);
		// Stores counter plus card challenge (offset 57) and host challenge (offset 49) as ICVs;
		// verifyExternalAuthenticate reads them back to rebuild the host cryptogram input.
		oMac.setICV(oAPDUBuffer, (short) 57);
		oCipher.setICV(oAPDUBuffer, (short) 49);


	return 1;
}

@Override
public short wrap(byte[] baBuffer, short sOffset, short sLength) throws ArrayIndexOutOfBoundsException, ISOException {
	return sLength;
}

}
