package com.seltarix.icm.hcelib.EDV3AppPack;

import android.nfc.cardemulation.HostApduService;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;

/**
 * Handlers report every outcome, success included, by throwing ISOException with the status word,
 * so code after a throwIt never runs.
 */
public class EDV3App extends HostApduService {
	
	public byte[] ramByte;
	public short[] ramShort;
	/**
	 * ramShort1[0] is the MF offset of the current DF, and DF header fields are read relative to
	 * it (LCS at +7, state at +11).
	 */
	public short[] ramShort1;
	
	// file system image
	public static byte[] MF;
	
	// C9 state flags; C9_Flag[2] is the NC flag checked by checkNC
	public byte[] C9_Flag;
	// Random[0] holds the length, the random bytes follow
	public byte[] Random;
	public AID selectedAID;
	
	// copy of the FCI response kept for later sending
	public byte[] buffer;

	// KeyPurviewEffective[0] is set on select from the current DF's key entry
	public byte[] KeyPurviewEffective;

	public boolean cmEP;

	// SELECT: P1 = 00 selects by FID, P1 = 04 selects by AID
    public void CMD_00A4(byte[] stack, APDU adpu, byte pri) {
        byte[] cmdBuffer=adpu.getBuffer();
        byte flag=cmdBuffer[3];
        // P1 and P2 are read as one short. Only 0000 (by FID) and 0400, 0402 or 0404 (by AID with
        // P2 00, 02 or 04) pass.
        short fID = Util.getShort(cmdBuffer, (short)2);
        
        short fileAddr;
        short RS_tmp;
        ramByte[1] = 0;
        if (cmdBuffer[0] !=0x00) 
        {
            ISOException.throwIt((short)0x6E00);
        }
        else if (fID != 0x0000 && fID != 0x0400 && fID != 0x0402 && fID != 0x0404) 
        {
            ISOException.throwIt((short)0x6A86);
        }
        if (cmdBuffer[2] == 0x00) //select by FID
        { 
            if (cmEP && (MF[9] & 1) == 1) {
                ISOException.throwIt((short)0x6A86);
            }
            if (cmdBuffer[4] != 2) {
                ISOException.throwIt((short)0x6700);
            }
            // When pri is nonzero the command data is already in the buffer and is not received
            // again.
            if (pri == 0) {
                adpu.setIncomingAndReceive();
            }
            short selectFID = Util.getShort(cmdBuffer, (short)5);
            if (selectFID == 0) {
                ISOException.throwIt((short)0x6A82);
            }
            // The current DF is searched first (mode 0). On a miss it is kept in RS_tmp and the
            // search moves to ramShort1[4] with mode 3, so a failed select can restore it.
            short foundAddr = searchFileAddrByFID(selectFID, (byte)0);
        	if (foundAddr == -1) {
                RS_tmp = ramShort1[0];
                ramShort1[0] = ramShort1[4];
                fileAddr = searchFileAddrByFID(selectFID, (byte)3);
            } else {
                fileAddr = foundAddr;
                RS_tmp = 0;
            }
        } else if (cmdBuffer[2] == 0x04) //select by AID
        { 
            if (pri == 0) {
                adpu.setIncomingAndReceive();
            }

            if (cmdBuffer[4] < 5 || cmdBuffer[4] > 16) //length of AID
            {
                ISOException.throwIt((short)0x6700);
            }
            
            selectedAID = JCSystem.getAID();
            // selecting this application again returns to it
            if ((selectedAID.partialEquals(cmdBuffer, (short) (5), cmdBuffer[4])) && (Util.getShort(MF, ramShort[0]) == 0)
            ){
                cmdBuffer[0] = 0x6F;
                cmdBuffer[2] = (byte) 0x84;
                cmdBuffer[3] = (byte) JCSystem.getAID().getBytes(cmdBuffer, (short) 4);
                // This is the offset just past the AID. With a 7-byte AID it is 11, the A5 03 88
                // 01 01 tail fills 11..15, 16 bytes are sent and the FCI length byte is 14.
                short RSP_tmp1 = (short)(byte)(cmdBuffer[3] + 4);
                cmdBuffer[RSP_tmp1] = (byte) 0xA5;
                cmdBuffer[(short)(RSP_tmp1 + 1)] = 3;
                cmdBuffer[(short)(RSP_tmp1 + 2)] = (byte) 0x88;
                cmdBuffer[(short)(RSP_tmp1 + 3)] = 1;
                cmdBuffer[(short)(RSP_tmp1 + 4)] = (byte) 1;
                RSP_tmp1 += 5;
                cmdBuffer[1] = (byte) (RSP_tmp1 - 2);//total length
                // The response reports the state of the root, so ramShort1[0] goes back to 0
                // before the state byte is read.
                if (ramShort1[0] != 0) {
                    ramShort1[0] = 0;
                }
                ramByte[5] = MF[(short) (ramShort1[0] + 11)];//state value
                adpu.setsendbytesLen((short)0, RSP_tmp1);
                
                ISOException.throwIt((short)0x9000);
                return;
            } 
            // With P2 = 02 the previous DF is kept in ramShort1[2]. Other P2 values retry from the
            // current DF when the search from ramShort1[4] finds nothing.
            if (flag == (byte)0x02) {
                RS_tmp = ramShort1[0];
                ramShort1[0] = ramShort1[4];
                ramShort1[2] = RS_tmp;
                fileAddr = searchFileAddrByAID(cmdBuffer, (short) 5, cmdBuffer[4], flag, (byte)0);
            } else {
                RS_tmp = ramShort1[0];
                ramShort1[0] = ramShort1[4];
                fileAddr = searchFileAddrByAID(cmdBuffer, (short) 5, cmdBuffer[4], flag, (byte)0);
                if (fileAddr == -1) {
                    ramShort1[0] = RS_tmp;
                    fileAddr = searchFileAddrByAID(cmdBuffer, (short) 5, cmdBuffer[4], flag, (byte)0);
                }
            }
        } else {
            ISOException.throwIt((short)0x6A86);
            return;
        }
        // file not found: status word depends on the LCS of the current DF
        if (fileAddr == -1)
        {
            // The DF that was current before the search is restored, so a failed select leaves it
            // unchanged.
            ramShort1[0] = RS_tmp;
            if ((MF[(short) (ramShort1[0] + 7)] & 3) == 2) //LCS
            {
                ISOException.throwIt((short)0x9303);
            } else if ((MF[(short) (ramShort1[0] + 7)] & 3) == 1) {
                ISOException.throwIt((short)0x6A81);
            }
            ISOException.throwIt((short)0x6A82);
        }
       
        short typeOffset = (short) (fileAddr + 2);
        // Both type bits set means a DF. Exactly 0x30 gets the short FCI with the SFI, and other
        // DF types get 9F08 and 9F0C inside A5.
        if (((short) MF[typeOffset] & 0x30) == 0x30) { // DF selected, build FCI
            if (Util.getShort(MF, (short) (ramShort1[0] + 38)) == 0) {
                KeyPurviewEffective[0] = 0;
            } else {
                KeyPurviewEffective[0] = 1;
            }
            this.setSelectRamVar();
            cmdBuffer[0] = 0x6F;
            cmdBuffer[2] = (byte)0x84;

            // The name length is at +10 and the name at +16. Every later offset depends on
            // cmdBuffer[3].
            cmdBuffer[3] = MF[(short)(fileAddr + 10)];
            Util.arrayCopyNonAtomic(MF,(short)(fileAddr + 16),cmdBuffer,(short) (4), (short)cmdBuffer[3]);//copy dfname
            cmdBuffer[cmdBuffer[3] + 4] = (byte)0xA5;
            if (MF[typeOffset] == 0x30) {
                short RSP_tmp1 = (short)(byte)(cmdBuffer[3] + 4);
                cmdBuffer[(short)(RSP_tmp1 + 1)] = 3;
                cmdBuffer[(short)(RSP_tmp1 + 2)] =(byte)0x88;
                cmdBuffer[(short)(RSP_tmp1 + 3)] = 1;
                cmdBuffer[(short)(RSP_tmp1 + 4)] = (byte)(MF[(short)(fileAddr + 0x0C)]&0X1F);//sfi
                // The bytes after 6F are 84, the length, the name and A5 03 88 01 sfi, which is
                // name length + 7.
                cmdBuffer[1] =(byte) (4 + cmdBuffer[3] + 3);
                // The length byte is signed, so masking with 0xFF keeps lengths above 127
                // positive.
                adpu.setsendbytesLen((short)0,(short)(cmdBuffer[1] + 2 & 0xFF));
                ISOException.throwIt((short)0x9000);
                return;
            }
            ramByte[5] = MF[(short) (ramShort1[0] + 11)];
            short lcsOffset = (short) (fileAddr + 7);
            if ((MF[lcsOffset] & 3) == 2) {
                ISOException.throwIt((short)0x9303);
            }
            // The A5 length starts at 4 for 9F08 01 02. The 9F0C tag and its length add 3, and its
            // value adds the record length below.
            cmdBuffer[cmdBuffer[3] + 5] = 4;
            Util.setShort(cmdBuffer, (short) (cmdBuffer[3] + 6), (short)0x9F08);
            cmdBuffer[cmdBuffer[3] + 8] = 1;
            Util.setShort(cmdBuffer, (short) (cmdBuffer[3] + 10), (short)0x9F0C);
            if (cmEP) {
                Util.setShort(cmdBuffer, (short) (cmdBuffer[3] + 10), (short)0x9F0C);
            }
            // The short at DF + 52 is the record address. -1 means no record, which gives 9F0C
            // with length 0 and an A5 length of 7.
            short recordAddr = Util.getShort(MF, (short) (fileAddr + 40 + 12));
            if (recordAddr == -1) {
                cmdBuffer[(short) (cmdBuffer[3] + 9)] = 2;
                cmdBuffer[(short) (cmdBuffer[3] + 12)] = 0;
                cmdBuffer[(short) (cmdBuffer[3] + 5)] += 3;
            } else {
                cmdBuffer[(short) (cmdBuffer[3] + 9)] = 2;
                cmdBuffer[(short) (cmdBuffer[3] + 12)] = MF[(short) (recordAddr + 3 + 1)];
                Util.arrayCopy(MF, (short) (recordAddr + 18), cmdBuffer, (short) (cmdBuffer[3] + 13),
                        (short) cmdBuffer[(short) (cmdBuffer[3] + 12)]);
                cmdBuffer[(short) (cmdBuffer[3] + 5)] += cmdBuffer[(short) (cmdBuffer[3] + 12)] + 3;
            }
            // This counts 84, its length byte, the name, A5 and its length byte (name length + 4),
            // plus the A5 content.
            cmdBuffer[1] = (byte) (cmdBuffer[3] + 4 + cmdBuffer[(short) (cmdBuffer[3] + 5)]);
            // LCS 1 still builds the FCI but ends with 6A81. When bit 7 of the protocol byte is
            // clear, the FCI is copied to buffer and ramByte[1] marks it pending.
            if ((MF[lcsOffset] & 3) == 1) {
                if ((APDU.getProtocol() & ~0x7F) == -128) {
                    if (adpu != null) {
                        adpu.setsendbytesLen((short)0, (short)(cmdBuffer[1] + 2 & 0xFF));
                    }
                } else {
                    // keep the response to be sent later
                    ramByte[1] = 1;
                    Util.arrayCopyNonAtomic(cmdBuffer, (short)0, this.buffer, (short)0, (short)(cmdBuffer[1] + 2 & 0xFF));
                }
                ISOException.throwIt((short)0x6A81);
                return;
            }
            adpu.setsendbytesLen((short)0, (short)(cmdBuffer[1] + 2 & 0xFF));
            ISOException.throwIt((short)0x9000);
            return;
        }

        {
            // For an EF, a nonzero pri ends with 9000 before the LCS and type checks.
            if (pri != 0) {
                ISOException.throwIt((short)0x9000);
                return;
            }
            if ((MF[(short) (ramShort1[0] + 7)] & 3) == 2) {
                ISOException.throwIt((short)0x9303);
            } else if ((MF[(short) (ramShort1[0] + 7)] & 3) == 1) {
                ISOException.throwIt((short)0x6A81);
            }
            // While MF[9] bit 0 is set, files with type bit 3 are reported as not found.
            if ((MF[typeOffset] & 0x08) == 0x08 && (MF[9] & 0x01) == 0x01)
             {
                ISOException.throwIt((short)0x6A82);
            }
            ISOException.throwIt((short)0x9000);
        }
    }

	// GET CHALLENGE: returns 4 or 8 random bytes
    public void CMD_0084(APDU adpu) {
        byte[] cmdBuffer = adpu.getBuffer();
        if (cmdBuffer[0] != (byte) 0x00) //check to see cla byte valid or not 
        {
            ISOException.throwIt((short)0x6E00);
        }
        else if (cmdBuffer[2] != 0x00 || cmdBuffer[3] != 0x00) //P1 and P2 shall be zero
        {
            ISOException.throwIt((short)0x6A86);
        }
        else if (cmdBuffer[4] != 0x04 && cmdBuffer[4] != 0x08) {
            ISOException.throwIt((short)0x6700);//wrong le field
        }
        else 
        {
            ProduceRandom((short)cmdBuffer[4]);
            ramByte[4] = 1;
            Util.arrayCopyNonAtomic(Random,(short)1,cmdBuffer,(short)0,(short)Random[0]);
            adpu.setsendbytesLen((short)0, Random[0]);
            ISOException.throwIt((short)0x9000);
            
            return;
        }
    }

	// resets ramShort1[0] and ramShort1[1] when bit 2 of MF[9] is set and bit 0 is clear
    public void  CMD_800A(APDU adpu){
    	byte[] cmdBuffer=adpu.getBuffer();
    	if(cmdBuffer[0]!=(byte)0x80){
    		ISOException.throwIt((short)0x6E00);
    	}
    	else if(cmdBuffer[2] != 0x00 || cmdBuffer[3]!=0x02){
    		ISOException.throwIt((short)0x6A86);
    	}
    	else if(cmdBuffer[4]!=0x00)
    	{
    		ISOException.throwIt((short)0x6700);
    	}
    	else if(((byte)((short)MF[9] >> 2 & 0x01)==0x01) && ((MF[9] & 0x01) == 0x00))
    	{		
    		// The transaction makes both resets apply together or not at all.
    		JCSystem.beginTransaction();				            
    		ramShort1[0] = 0;
            ramShort1[1] = 0;
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x9000);
    	}
    	else
    	{
    		ISOException.throwIt((short)0x6982);
    	}
    }
    
    //check that the new code is made of BCD digits

    public boolean checkNC(byte[] NewPin,short offset,short NCLength)
    {
    	// NCLength counts bytes of two BCD digits each, so 2 to 6 bytes hold 4 to 12 digits. Any
    	// content passes while C9_Flag[2] is nonzero.
    	if(NCLength<2||NCLength>6)
    	{
    		return false;
    	}
    	else if(C9_Flag[2] == 0){
    		for(short i=0;i < ((short)(NCLength -1));i++)
    		{
    			if ((short)(NewPin[(short)(offset+i)] & 0xF0) > 0x90 || (short)(NewPin[(short)(offset+i)] & 0x0F) > 0x09)
    			{
    				return false;
    			}
    		}
    		// In the last byte the high nibble must be a digit and the low nibble a digit or F.
    		// For example, 12 34 5F passes and 12 3A fails.
    		if ((NewPin[(short)(offset+NCLength-1)] & 0xF0) > 0x90
                    || ((NewPin[(short)(offset+NCLength-1)] & 0x0F) == 0x0F
                    ? NCLength == 1
                    : (NewPin[(short)(offset+NCLength-1)] & 0x0F) > 0x09))
    			{
    				return false;
    			}
    	}
    	return true;
    }
    
    // copies the key info from the buffer into the key area of MF
    public void installKey(short masterfileAddr, byte tag, byte kidStatus, byte[] KeyInfo, short KeyPos)
    {
        // The key count is at DF + 9, and the key area runs from DF + 18 to DF + 18 plus the short
        // at DF + 3.
        short keyNums = (short)(MF[(short)(masterfileAddr + 9)] & 0xFF);
        short keyPos = (short)(masterfileAddr + 18);
        short asymkeylength = (short)(Util.getShort(MF, (short)(masterfileAddr + 3)) + keyPos);

        // Error paths commit before throwing, so a transaction must be open on entry. The success
        // path leaves the commit to the caller.
        if(cmEP  && (MF[9] & 0x01) == 0x01){
            short recordNo = getRecordByKID(tag, kidStatus);
            if (recordNo != (short)-1 && recordNo != (short)-2)
            {
                JCSystem.commitTransaction();
                ISOException.throwIt((short)0x6900);
            }
            else
            {
              for(short i=0;i < keyNums;i++){
            	  keyPos += (short)(2 + MF[keyPos]);
              }
              if ((short)( asymkeylength - keyPos) < (short)(KeyInfo[KeyPos] +1 ))//space is not enough for the key
              {
                  JCSystem.commitTransaction();
                  ISOException.throwIt((short)0x6A84);
              }
              MF[keyPos] = (byte)(KeyInfo[KeyPos] + 1);
              MF[(short)(keyPos + 1)] = tag;
              MF[(short)(keyPos + 2)] = kidStatus;
              Util.arrayCopy(KeyInfo, (short)(KeyPos + 2), MF, (short)(keyPos + 3), (short)(KeyInfo[KeyPos] - 1));
            }
        }else{     	
        	// Each entry is a length byte followed by that many bytes, so the next entry is at
        	// keyPos + 1 + length.
        	short tmpn=0;
            for(short i=0;i < keyNums;i++){
          	  tmpn =(short)(keyPos +1+ MF[keyPos]);
          	  keyPos = tmpn;
            }

        //find the pos to copy KeyInfo to MF
        if ((short)(asymkeylength- keyPos) < (short)(KeyInfo[KeyPos] + 2 ))//space is not enough for the key
        {
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6A84);
        }
        // A key with the same tag and kidStatus already present is rejected with 6900.
        if(getRecordByKID(tag, kidStatus) == (short)-1 || getRecordByKID(tag, kidStatus) == (short)-2){
      	  // no such key yet
        }
        else
        {
        	JCSystem.commitTransaction();
        	ISOException.throwIt((short)0x6900);
        }
        MF[keyPos] = (byte)(KeyInfo[KeyPos] + 1);
        MF[(short)(keyPos + 1)] = tag;
        MF[(short)(keyPos + 2)] = kidStatus;
        
        // remember the position of key 0x25 in the current DF
        if((((short)(ramByte[5]&~0x09)) == 0x10) && ((tag & 0x3F) == 0x25) && (kidStatus == (byte)0x01)){
      	  Util.setShort(MF, (short)(ramShort1[0] + 40 + 14), keyPos);
        }
        else if(((tag & 0x3F) == 0x25) && (kidStatus == (byte)0x00) && (C9_Flag[4] == (byte)0x00)){
        	Util.setShort(MF, (short)(ramShort1[0] + 40 + 14), keyPos);
        	}
        else if(((tag & 0x3F) == 0x25) && (kidStatus == (byte)0x01) && (C9_Flag[4] == (byte)0x01)){
          	  Util.setShort(MF, (short)(ramShort1[0] + 40 + 14), keyPos);
        }
        Util.arrayCopy(KeyInfo, (short)(KeyPos + 2), MF, (short)(keyPos + 3), (short)(KeyInfo[KeyPos] - 1));
        }
        // The key count grows by one on both paths.
        MF[(short)(masterfileAddr + 9)]++;
    }
    
    
}
