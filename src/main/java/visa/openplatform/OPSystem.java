package visa.openplatform;

import com.seltarix.javacard.system.GSystem;
import com.seltarix.javacard.system.TLVCM;

import javacard.framework.APDU;
import javacard.framework.CardRuntimeException;
import javacard.framework.Util;

/**
 * 功能描述 : 卡管理器状态、全局PIN 与 ATR 的操作
 */

public final class OPSystem {

	/** Applet state: blocked **/
	public static final byte    APPLET_BLOCKED = 127;

	/** Applet state: installed **/
	public static final byte    APPLET_INSTALLED = 3;

	/** Applet state: locked **/
	public static final byte    APPLET_LOCKED = -1; // 0xFF

	/** Applet state: personalized **/
	public static final byte    APPLET_PERSONALIZED = 15;

	/** Applet state: selectable **/
	public static final byte    APPLET_SELECTABLE = 7;

 	/** The Card manager state is locked. **/
	public static final byte    CARD_LOCKED = 127;
 
   /** The Card manager state is OP_READY. **/
	public static final byte    CARD_OP_READY = 1;

	/** Card manager state for Post-Personalization **/
    /** The Card manager state is secured. */
	public static final byte    CARD_SECURED = 0x0F;
	
	/** Card manager state for Dead Card **/
	/** The Card manager state is terminated. */
	private static final byte   CARD_TERMINATED = -1; // 0xFF

	/** The Card manager state is initialized. **/
	public static final byte    INITIALIZED = 7;

	/** Package state: loaded **/
	public static final byte    PACKAGE_LOADED = 1;
	
	/**
	 * The maximum length of historical bytes
	 */
	private static final byte MAX_HIST_BYTES = 15;
	
	/**
	 * The length of ATR
	 */
	private static final byte ATR_SIZE = 16;
	/**
	 * Offset of the ATR length
	 */
	private static final byte ATR_LENGTH = 0;
	/**
	 * Offset of the ATR data
	 */
	private static final byte ATR_DATA = 1;
	
	/** atr array */
	private static byte[] baATR;
	
	/**
	 * This class can't be instantiated
	 */
	private OPSystem () {}
	
	/**
	 * Copy CPLC data from card manager into the APDU buffer
	 * @param apdu output APDU
	 * @param buffLength offset in the APDU buffer to store output
	 * @param offset offset of the CPLC data
	 * @param bufferSize the number of bytes to copy
	 */
	public static void getCPLCData(APDU apdu, short buffLength, short offset, short bufferSize) {
		Util.arrayCopy(TLVCM.baCPLC, (short)(offset + 3),apdu.getBuffer(), buffLength,bufferSize);
 
	}
	
	/**
	 * Lock card manager
	 *  
	 * @return boolean returns true if state of card has changed
	 */
	public static boolean lockCardManager() {
		return false;
	}

	/**
	 * Terminate card manager
	 * 
	 * @return boolean returns true if state of card has changed
	 */
	public static boolean terminateCardManager() {
		return false;
	}

	/**
	 * Verify the global PIN
	 * 
	 * @param apdu APDU containing the GlobalPIN
	 * @param offset the starting offset of GlobalPIN in the apdu
	 * @return if match, return true; or return false
	 */
	public static boolean verifyPin(APDU apdu, short offset) {
		   return false;
	}
	
	public static boolean setPin(APDU apdu, short offset) {
		return false;
	 }

	/**
	 * Get the current number of remaining tries for presenting the global PIN.
	 *
	 * @return byte
	 */
	public static byte getTriesRemaining() {
		   return  GSystem.globalPIN.getTriesRemaining();
	}
	/**
	 * Set Card Manager state
	 *  
	 * @param state byte state to set
	 * 
	 * @return boolean returns true if state of card has changed
	 */
	private static boolean setCardManager(short state) {
		return false;
	}

	/**
	 * @return ProviderSecurityDomain
	 */
	public static ProviderSecurityDomain getSecurityDomain()
			throws CardRuntimeException {
		return null;
	}	
	
	/**
	 * Get the Card manager state
	 * 
	 * @return byte state of the card
	 */
	public static byte getCardManagerState() {
		return GSystem.bCardManagerState;
	}
	
	/**
	 * Get the content state of the card
	 *  
	 * @return byte content state of the card
	 */
	public static byte getCardContentState() throws CardRuntimeException {
		return 0;
	}
	
	/**
	 * set the content state of the card
	 * 
	 * @param   cardContentState content state to set
	 *  
	 *  @return True if the setting is ok
	 */
	public static boolean setCardContentState(byte cardContentState) throws CardRuntimeException {
		return false;
	}
	
	/**
	 * Set the ATR historical bytes
	 *  
	 * @return True if the setting is ok
	 */
	public static boolean setATRHistBytes(byte[] histBuffer, short histBufferOffset, byte histBufferLength) {
		return false;
	}
	
	/**
	 * Build ATR.
	 */
	private static void builATRBuffer() {
		baATR = new byte[ATR_SIZE];
		setATR(baATR);
	}
	/**
	 * Set ATR 
	 * 
	 * @param atr array of ATR bytes
	 */
	private static native void setATR(byte[] atr);
}
