/*
 * Implements a security domain applet. The constructor registers it, builds its command table from
 * the card manager's through initSDCommand, and allocates its context and session. select binds a
 * session and sets the cached command to the first table entry, which process needs before it
 * dispatches. process finds the GINS whose INS byte matches, runs its card-state and security
 * checks, and sends what its process wrote from offset 5. deselect clears that binding and closes
 * the secure channel, and key sets are reached from oKeyRoot through getKeySetByID and getKey.
 */
package com.seltarix.javacard.system;

import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.MultiSelectable;
import javacard.framework.SystemException;
import javacard.framework.Util;
import javacard.security.RandomData;
import javacard.security.Signature;

import visa.openplatform.OPSystem;

public class OPApplet extends Applet implements MultiSelectable {
	
	public static final	short	TRY_COUNTER_INIT     = (short)0xf010 ;
	
	public static final byte SELECTION_DEFAULT_CHANNEL 	= (byte)-1;
	
	public static final byte SELECTION_MULTI_CHANNEL 	= (byte)-4;

	public static final byte SECURE_CHANNEL = 1;

	public static final short CONNECTED_MODE 	= -32768; //0x8000;
	
	public static final byte LPARAM_MIN = 2 ;
	public static final byte LPARAM_DAP = 5 ;
	
	public static byte	bClaMask = -1 ;
	public static byte[]	baContext ;
	public static Signature	oDAPVerify ;
	
	public SDContext	oSDContext ;
	public GINS[]		oaINS ;
	public TLV46		oTLVRoot ;
	public short		sTryCounter ;
	public short		sKeyDAPID ;
	public byte			bSCP ;
	public static CMContext		oCMContext = new CMContext();
	public Session oChannel; 							 
	
	public TLV46 oTagBFOC ;
	public byte[] baTag00CF ;
	public KeySet		oKeyRoot ;
	public short		sC9Value ;
	public byte			bTryLimit ;
	
	public OPApplet() {
	    
	}
	
	public OPApplet(byte[] baBuf,short sOffset) {		
		oSDContext = buildContext();
		// The AID length byte is at sOffset, and the AID follows it.
		register(baBuf, (short)(sOffset+1), baBuf[sOffset]);

		sTryCounter = TRY_COUNTER_INIT  ;
		sOffset = (short)GSystem.getSelected().getProperties() ;
	
		initSDCommand((short)11, sOffset) ;
		// Bit 7 of the registry properties picks the allocation mode for the session: clear gives
		// 2, set gives 1, and only mode 1 reads sC9Value from the install parameters.
		sOffset = (short)(sOffset&0x80);
		sOffset = (short)(sOffset==0?2:1);
		if ( (sOffset&SECURE_CHANNEL) != 0 ) {
			sC9Value = Util.getShort(baBuf, (short)(GemTLV.getLVAPDU((short)4)+2)) ;
		}
		GSystem.setAllocationMode((byte)sOffset);
		oChannel = buildSession() ;
		GSystem.setAllocationMode((byte)0) ;
		
		bSCP = 2 ; // scp02
	}
	
	public static void initDAPObject() {
		GSystem.setJcreEntryPoint();
		GSystem.baDAP = new byte[150];
	}

	public static void copyAPDUToAPDU(short	srcOff, short dstOff, short len, APDU oAPDU) {
		byte[] byteAPDUBuffer = oAPDU.getBuffer();
		// System.arraycopy copies correctly when source and destination overlap in the same
		// buffer.
		System.arraycopy(byteAPDUBuffer, srcOff, byteAPDUBuffer, dstOff, len);

	}

	public static void processRandom(byte[] baBuf, short ofst, short len) {
		// fill with bytes from the secure random generator
		if ( len > 0 ) {
			// A length of zero or below leaves the buffer untouched.
			RandomData.getInstance(RandomData.ALG_SECURE_RANDOM).generateData(baBuf, ofst, len);
		}
	}
	/**
	 * Manage default command agent here.
	 * 
	 */
	public synchronized void process(APDU oAPDU) throws ISOException {
		byte[] 		baBuf = GSystem.buffer ;
		GINS		oEntry = oSDContext.oINS ;
		
		// The last matched command is cached in the context; a different INS resets the context
		// and searches the table from index 0, and running past its end becomes INS not supported.
		if ( (byte)oEntry.sINS != baBuf[1] ) {
			oSDContext.reset();
			for ( short sIndex = 0 ; ; sIndex++ ) {
				try {
					GINS oEntryNew = oaINS[sIndex] ;
					if ( (byte)oEntryNew.sINS == baBuf[1] ) {
						oEntry = oEntryNew ;
						oSDContext.oINS = oEntry ;
						break ;
					}
				} catch ( RuntimeException e ) {
					ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
				}
			}
		}
		
		try {
			short	sCla = (short)(baBuf[ISO7816.OFFSET_CLA]&bClaMask) ;
			// CLA 84 and table entries whose code exceeds 0x100 take command data; if none
			// arrives, only CLA 80 or 84 pass, and codes below 0x200 are then refused for security
			// status.
			if ( sCla == (short)-124 || oEntry.sINS > 0x100 ) {
				if ( oAPDU.setIncomingAndReceive() == 0 ) {
					if ( sCla != (short)-124 && sCla != (short)-128 ) {
						 ISOException.throwIt( ISO7816.SW_CLA_NOT_SUPPORTED);
					}
					
					if ( oEntry.sINS < (short)0x200 ) {
						ISOException.throwIt(ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED);
					}
				}
			}
			
			// Card state is checked before CLA security, and only then does the entry run.
			oEntry.isCardTerminated() ;
			oEntry.checkSecurity(sCla) ;
			short sLen = oEntry.process(baBuf, (short)(baBuf[ISO7816.OFFSET_LC]&0xff) );

			oAPDU.setOutgoingAndSend(ISO7816.OFFSET_CDATA, sLen);
		} catch ( ISOException oExp ) {
			// On a status word, the entry's reset decides how many bytes still go out before the
			// exception is rethrown.
			short sLen = oEntry.reset(oSDContext,oExp.getReason());
			oAPDU.setOutgoingAndSend(ISO7816.OFFSET_CDATA, sLen);
			throw oExp ;
		} catch(SystemException se) {
			short reason = se.getReason();
			if(reason == SystemException.NO_RESOURCE ||
					reason == SystemException.NO_TRANSIENT_SPACE)
				ISOException.throwIt(ISO7816.SW_FILE_FULL);
			
			throw se;
		}

	}

	public boolean select() {
        synchronized(this) {
			oSDContext.sOTAFlag = CONNECTED_MODE ;
			Session oChannelSelected;
			// Unless the card content state is 15, the global secure channel is used; otherwise
			// this domain's own session is bound to it.
			if ( OPSystem.getCardContentState() != 15 ) {
				oChannelSelected = GSystem.getSecureChannel() ;
	        }else{
	        	oChannelSelected = oChannel;
	        	oChannelSelected.oSD = this;
			} 
			
			oSDContext.oSession = oChannelSelected;
			setSD(this) ;
			oSDContext.oINS = oaINS[0] ;
		}

		return true;
	}


	public synchronized void deselect() {
		Session	oChannelSelected = oSDContext.oSession ;	
		oSDContext.oINS = null ;
		oSDContext.sOTAFlag = 0;
		// Any failure while closing the channel is ignored, and that also skips the context reset.
		try {
			oChannelSelected.closeSecureChannel(SECURE_CHANNEL);
			oSDContext.reset();
		} catch (Exception e) {
		}
	}

	public synchronized void deselect(boolean state){
		if( state == false){
			deselect();
		} else {
			Session	oChannelSelected = oSDContext.oSession ;
			// With true, the channel is closed only when the card manager user matches the session
			// user.
			if(oCMContext.sUserID == Session.getUserID()){
				oChannelSelected.closeSecureChannel(SECURE_CHANNEL);
			}
		} 
	}

    public synchronized void finalDAPVerify(byte[] baDAP, short dapOff, short dapLen){

    }

	public synchronized boolean select(boolean state){
		select();
		return true;
	}
	
	public void setTryCounter(byte value) {
		// A try limit below 1 keeps the counter unchanged, and setNonAtomic here does nothing.
		if ( bTryLimit < 1 ) {
			// try limit 0 won't reset try counter
			return ;
		}
		
		setNonAtomic(value) ;
	}
	
	public void setNonAtomic(byte val) {
		return ;
	}
	
	public static void buildDAPSignature(byte DAPresult) {
		
	}
	
	/**
	 * To get key set
	 * @param sID
	 * @return
	 */
	public KeySet getKeySetByID(short sID) {
		KeySet	oSet = oKeyRoot.getElement(sID) ;
		if ( oSet == null ) {
			// 6A88 is thrown when no set has the requested ID byte.
			ISOException.throwIt((short)0x6a88);	
		}
		
		return oSet ;
	}
	
	public CoreKey getKey(short sID,short sSubSN) {
		KeySet		oSet = getKeySetByID(sID) ;
		CoreKey		oKey = oSet.getCoreKey(sSubSN) ;
		if ( oKey == null ) {
			GSystem.throwISOExceptionDataNotFound() ;
		}
		
		return oKey ;
	}
	
	/**
	 * Builds the command table of this security domain from the card manager's.
	 * @param cmIns
	 * @param form
	 */
	public synchronized void initSDCommand(short cmIns, short form){
		OPApplet 	oCM = (OPApplet)RegistryMgr.getCardManager().oApplet;
		GINS[] 		oaCMINS = oCM.oaINS ;
		short		sLenOld = (short)oaCMINS.length ;
		GINS[] 		oaNew ;
		short		sLen = (short)0 ;
		
		// Example: 11 card manager commands give 13 slots, or 14 when bit 1 of form is set.
		sLen += (short)(cmIns+1) ; //by instruction count
		sLen++ ;
		form = (short)(form&2);
		if ( form != 0 ) {
			sLen++ ;
		}
		
		oaNew = new GINS[sLen] ;
		sLen = (short)oaNew.length ;
		
		// Slots 4 to 6 are new objects for this domain; slots 0 to 3 and the last four come from
		// the card manager, with its entries 8 and 12 placed after slot 6.
		oaNew[6] = (GINS)putKeyBuilder() ;
		oaNew[5] = (GINS)new PutData();
		oaNew[4] = (GINS)new SetStatus();
		if ( form != 0 ) {
			oaNew[7] = oaCMINS[8] ;
			oaNew[8] = oaCMINS[12] ;
		} else {
			oaNew[7] = oaCMINS[12] ;
		}
		
		//copy from start
		for ( short i=3; i>=0 ; i-- ) {
			oaNew[i] = oaCMINS[i] ;
		}
		
		// copy the last four entries
		for ( short i = 4 ; i > 0 ; i-- ) {
			oaNew[(short)(sLen-i)] = oaCMINS[(short)(sLenOld-i)] ;
		}
		
		oaINS = oaNew ;
	}
	
	public SDContext buildContext() {
		GSystem.setAllocationMode((byte)2) ;
		SDContext oCtx = new SDContext();
		GSystem.setAllocationMode((byte)0) ;

		return oCtx ;
	}
	
	public Session buildSession() {
		Session	oRet = new Session();
		
		return oRet ;
	}
	
	public KeySet keySetBuilder() {
		KeySet	oRet = new KeySet() ;
	    
	    return oRet ;
	}
	
	public PutKey putKeyBuilder() {
		PutKey oPutKey= new PutKey();
		
		return oPutKey;
	}

	/** The security domain whose commands run now (GINS.getSD). */
	static OPApplet oCurrentSD ;

	/**
	 * Records the domain whose commands run now; select calls this.
	 */
	public static short setSD(OPApplet oSD) {
		oCurrentSD = oSD ;
		return 0 ;
	}
	
	native short _getFireWallID_object() ;
	

}
