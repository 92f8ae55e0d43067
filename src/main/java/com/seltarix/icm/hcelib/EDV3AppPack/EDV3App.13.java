package com.seltarix.icm.hcelib.EDV3AppPack;

import android.nfc.cardemulation.HostApduService;
import javacard.framework.APDU;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;

public class EDV3App extends HostApduService {

	public static byte[] MF;
	public short[] ramShort;
	public short[] ramShort1;
	public byte[] ramByte;
	public byte[] ramByte1;

	public byte[] machineNUM;
	public byte[] init;
	public byte[] overDrawLimit;
	public byte[] balance;
	public byte[] transSum;
	public byte[] dateandTime;
	public byte[] buffer;
	public byte[] buffer1;
	public byte[] capp_cache_num;

	public byte[] g_tradeFlag;
	public byte[] transNO;
	public byte[] tillTransNO;
	public byte[] MAC_BUF;
	public boolean cmEP;
	private byte[] PurchaseKey;
	
	
	private byte[] tokenKey;

	
	/**
	 * Handles the debit completion for P1 01 (offline, state 05 or 09) and P1 03 (online, state
	 * 02), and always ends by throwing a status word, 9000 included, so callers must catch
	 * ISOException even on success.
	 */
	public void CMD_8054(APDU apdu) {
		short fcbaddr;
		byte[] buffer = apdu.getBuffer();
		byte cmd_CLA=(byte)buffer[0];
		byte cmd_P1=(byte)buffer[2];
		byte cmd_P2=(byte)buffer[3];
		byte cmd_Lc=(byte)buffer[4];
		byte[] temp=new byte[8];
		fcbaddr=(short)Util.getShort(MF,(short)(ramShort1[0]+(short)40));
		if(cmd_CLA!= (byte)(0x80&0xFF))
			ISOException.throwIt((short)0x6E00);
		if(cmd_P2!=0)
			ISOException.throwIt((short)0x6A86);
		Util.arrayFillNonAtomic(init, (short)0, (short)8, (byte)0);
		switch(cmd_P1){
			case (byte)(0x01&0xFF) :
				if(cmd_Lc != 15)
					ISOException.throwIt((short)0x6700);
				apdu.setIncomingAndReceive();				
				// Lc 15 lays out as terminal transaction number at 5..8, date and time at 9..15
				// and the host MAC at 16..19; the MAC goes to MAC_BUF[8] so the card's own result
				// at MAC_BUF[0] can be compared against it.
				Util.arrayCopyNonAtomic(buffer,(short)5, tillTransNO,(short)0,(short)4);
				Util.arrayCopyNonAtomic(buffer,(short)9, dateandTime, (short)0, (short)7);
				Util.arrayCopyNonAtomic(buffer,(short)16, MAC_BUF, (short)8,(short)4);
				if(ramByte[3] != (byte)(0x05&0xFF) && ramByte[3] != (byte)(0x09&0xFF))
					ISOException.throwIt((short)0X6901);
				else {
					Util.arrayFillNonAtomic(PurchaseKey, (short)0, (short)16,(byte)0);
					FindpurchaseKey();
					SESKEYOffline();
					if(((ramByte[5]&(byte)(8&0xFF)) == (byte)(8&0xFF)) && (g_tradeFlag[(short)0] == (byte)0x01)) 
						api_getMAC1Offline();
					else
						MAC1Offline();
				}
				if(Util.arrayCompare(MAC_BUF,(short) 8, MAC_BUF,(short)0, (short)4) != 0){
					// On a MAC mismatch the counter decrement and lock bit are committed before
					// throwing, because a transaction still open when an exception leaves the
					// applet is aborted and the writes would be lost.
					JCSystem.beginTransaction(); 
					if(MF[(short)(fcbaddr+6)]!= (byte)0x00)
						if(ramByte[3] != (byte)(0x09&0xFF))
							if(DeduceCounter(fcbaddr, (byte)0)== (byte)0){
								// The counter reached zero, so bit 0 of this byte is set before
								// the 6985 is reported.
								MF[(short)(ramShort1[0] + 7)]|=(byte)(1&0xFF);
								JCSystem.commitTransaction();
								ISOException.throwIt((short)0x6985);
							}
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x9302);
				}
				MAC2Offline();
				Util.arrayCopyNonAtomic(MAC_BUF,(short)0,MAC_BUF,(short)8,(short)4);
				// Offset 54 in the application control area holds the TAC key address; 0xFFFF or
				// 0xFFFE there means it is looked up by key ID 0x25 and the index in ramByte[2].
				short keyAddr=Util.getShort(MF,(short)(ramShort1[0]+(short)40+(short)14));
				if(keyAddr==(short)0xFFFF ||keyAddr ==(short)0xFFFE)
				{
					keyAddr=getRecordByKID((byte)(0x25&0xFF),ramByte[2]);
					if (keyAddr!=(short)0xFFFF){
						keyAddr=getRecordByKID((byte)(0x25&0xFF),ramByte[2]);
						if(keyAddr==(short)0xFFFE)
							ISOException.throwIt((short)0x9403);
					}
					else
						ISOException.throwIt((short)0x9403);
				}
				CalculateTACSESKEY(keyAddr);
				TACOffline();
				FourBytesSub(balance, transSum, balance);
				short privatetransNO;
				privatetransNO=(short)(Util.getShort(transNO,(short)0));
				// The two-byte counter wraps from 0xFFFF back to 0x0000.
				privatetransNO+=1;
				Util.setShort(transNO,(short)0,privatetransNO);									
				JCSystem.beginTransaction();
				if(ramByte[3]==(byte)(0x09&0xFF)) {
						// write the cached application records: SFI, record number, length, data
						byte fileSFI;
						byte capp_session_num;
						short fileAddr;
						// Cached entries start at offset 30; an entry of length 10 advances ofs by
						// 3 + 10 = 13.
						short ofs=(byte)30;
						for(capp_session_num=0;capp_session_num<capp_cache_num[(short)0];capp_session_num++){
							fileSFI=this.buffer[(short)(ofs+0)];
							fileAddr=searchFileAddrBySFI(fileSFI, (byte)1);
							if(fileAddr==(short)(0xFFFF)){
							// Committing before the 6A82 keeps the records already written by
							// earlier loop passes.
							JCSystem.commitTransaction();
							ISOException.throwIt((short)0x6A82);
							}
							updateVarRecord(fileAddr,(short)this.buffer[(short)(ofs+1)],this.buffer,(short)(ofs+3),(short)(0x00FF&this.buffer[(short)(ofs+2)]));
							ofs+=3+(0x00FF&this.buffer[(short)(ofs+2)]);
						}
						capp_cache_num[(short)0]=0x00;
				}
				RestoreCounter(fcbaddr,(byte)0);
				api_AppendHLHTDetail();
				GetEDEPETBalance(ramByte[6],(byte)0x01, (byte)0);
				ProduceTransProof(MAC_BUF,(short)8,MAC_BUF,(short)0);
				fcbaddr=Util.getShort(MF,(short)(ramShort1[0]+(short)40+(short)4));
				if(fcbaddr==(short)0xFFFF){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A82);
				}
				// File data starts 18 bytes after the file control block.
				fcbaddr+=18;
				if(ramByte[6] == (byte)0x00)		
					Util.arrayCopy(this.buffer,(short)0,MF,fcbaddr,(short)20);
				else
					Util.arrayCopy(this.buffer,(short)8,MF,(short)(fcbaddr + (short) 8),(short)(20-8));
				if(ramByte[6] == (byte)0x00){
					Util.arrayCopyNonAtomic(balance,(short)0,temp,(short)0,(short)4);
					// The 8-byte block is the 4-byte balance, 0x80, then three zero bytes,
					// encrypted with tokenKey before it is stored.
					temp[4] =(byte)(-128&0xFF);
					Util.arrayFillNonAtomic(temp,(short)5,(short)3,(byte)0);
					DEA_Encrypt_tran(temp,(short)0,(short)8,tokenKey,(short)0,(short)0);
					updataSQL("Balance",temp);
				}
				JCSystem.commitTransaction();
				ramByte[3] = (byte)0x00;
				// The 8-byte response is MAC_BUF[0..3] followed by MAC_BUF[8..11].
				Util.arrayCopyNonAtomic(MAC_BUF,(short)0,buffer,(short)0,(short)4);
				Util.arrayCopyNonAtomic(MAC_BUF,(short)8,buffer,(short)4,(short)4);
				apdu.setsendbytesLen((short)0, (short)8);
				break;
			case (byte)(0x03&0xFF) :
				if(cmd_Lc != 11)
					ISOException.throwIt((short)0x6700);
				apdu.setIncomingAndReceive();
				Util.arrayCopyNonAtomic(buffer,(short)5, dateandTime, (short)0, (short)7);
				if(ramByte[3] != (byte)(0x02&0xFF))
					ISOException.throwIt((short)0X6901);
				MAC2Online();
				if(Util.arrayCompare(buffer, (short)12, MAC_BUF,(short)0, (short)4) != 0){
					ramByte[3]=(byte)0x00;
					JCSystem.beginTransaction();
					if(MF[(short)(fcbaddr+6)]!= (byte)0x00)
							if(DeduceCounter(fcbaddr, (byte)0)== (byte)0){
								MF[(short)(ramShort1[0] + 7)]|=(byte)(1&0xFF);
								JCSystem.commitTransaction();
								ISOException.throwIt((short)0x6985);
							}
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x9302);
				}
				FourBytesSub(balance, transSum, balance);	
				MAC3Online();
				privatetransNO=(short)(Util.getShort(transNO,(short)0));
				privatetransNO+=1;
				Util.setShort(transNO,(short)0,privatetransNO);				
				JCSystem.beginTransaction();
				RestoreCounter(fcbaddr,(byte)0);
				ProduceTransDaily();
				GetEDEPETBalance(ramByte[6],(byte)0x01, (byte)1);
				ProduceTransProof(MAC_BUF,(short)0,init,(short)0);
				Util.arrayCopyNonAtomic(balance,(short)0,temp,(short)0,(short)4);
				temp[4]=(byte)(-128&0xFF);
				Util.arrayFillNonAtomic(temp,(short)5,(short)3,(byte)0);
				DEA_Encrypt_tran(temp,(short)0,(short)8,tokenKey,(short)0,(short)0);
				updataSQL("Balance",temp);
				fcbaddr=Util.getShort(MF,(short)(ramShort1[0]+(short)40+(short)4));
				if(fcbaddr==(short)0xFFFF){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A82);
				}
				fcbaddr+=18;
				if(ramByte[6] == (byte)0x00)
					Util.arrayCopy(this.buffer,(short)0,MF, fcbaddr,(short)20);
				else
					Util.arrayCopy(this.buffer,(short)8,MF, (short) (fcbaddr + (short) 8),(short)(20-8));
				JCSystem.commitTransaction();
				ramByte[3] = (byte)0x00;
				Util.arrayCopyNonAtomic(MAC_BUF,(short)0,buffer,(short)0,(short)4);
				apdu.setsendbytesLen((short)0, (short)4);
				break;
			default : 
				ISOException.throwIt((short)0x6A86);
		}
		ISOException.throwIt((short) 0x9000);
	}

	/**
	 * Accepts P1 P2 00 00, or 07 02 when cmEP is set, with Lc 14: amount at 5..7, date and time at
	 * 8..14, host MAC at 15..18; state must be 06.
	 */
	public void CMD_8058(APDU apdu) {
		short fcbaddr=0;
		byte[] buffer = apdu.getBuffer();
		byte[] temp=new byte[8];
		byte cmd_CLA=(byte)buffer[0];
		byte cmd_P1=(byte)buffer[2];
		byte cmd_P2=(byte)buffer[3];
		byte cmd_Lc=(byte)buffer[4];
		if(cmd_CLA!=(byte)-128)
			ISOException.throwIt((short)0x6E00);
		fcbaddr=searchFileAddrByFID((short)0,(byte)1);
		Util.arrayFillNonAtomic(init, (short)0, (short)8, (byte)0);
		if(!cmEP) {
			if(cmd_P1!=0 ||cmd_P2!=0)
				ISOException.throwIt((short)0x6A86);
		}
		else
			if(cmd_P1!=0x07 ||cmd_P2!=0x02)
				ISOException.throwIt((short)0x6A86);
		if(cmd_Lc!=(byte)0x0E)
			ISOException.throwIt((short)0x6700);
		apdu.setIncomingAndReceive();
		if(ramByte[3] != (byte)(6&0xFF))
				ISOException.throwIt((short)0X6901);
		// The 3-byte amount is zero-extended to 4 bytes, so it never exceeds 0xFFFFFF.
		transSum[0] = (byte)0x00;
		Util.arrayCopyNonAtomic(buffer,(short)5,transSum,(short)1,(short)3);
		Util.arrayCopyNonAtomic(buffer,(short)8,dateandTime,(short)0,(short)7);
		if((arrayCompare(balance,(short)0,overDrawLimit,(short)0,(short)4))!=-1)
			{
				// Overdraft is taken out before the credit is added; the result must not overflow
				// and must not exceed the 4-byte cap at MF[ramShort[1]].
				FourBytesSub(balance,overDrawLimit,balance);
				if(!FourBytesAdd(balance,transSum,balance,(short)0)
					|| arrayCompare(balance,(short)0,MF,ramShort[1],(short)4)==1)
					ISOException.throwIt((short)0x6985);
			}
		else
		{
				// Here the balance holds the outstanding overdraft; with balance 30 and limit 50
				// the outstanding 20 must not exceed the amount, and an amount of 100 leaves a
				// balance of 80.
				FourBytesSub(overDrawLimit,balance,balance);
				if(arrayCompare(balance,(short)0,transSum,(short)0,(short)4)==1)
					ISOException.throwIt((short)0x9401);
				FourBytesSub(transSum,balance , balance);
		}
		Util.arrayCopyNonAtomic(transSum,(short)0,overDrawLimit,(short)0,(short)4);
		Util.arrayCopyNonAtomic(transSum,(short)1,this.buffer,(short)0,(short)3);
		this.buffer[(short)3] = ramByte[0];
		Util.arrayCopyNonAtomic(machineNUM,(short)0,this.buffer,(short)4,(short)6);
		Util.arrayCopyNonAtomic(dateandTime,(short)0,this.buffer,(short)10,(short)7);
		// MAC input is 17 bytes: amount 3, transaction type 1, terminal number 6, date and time 7.
		DEA_MAC(init,this.buffer, (short) 0,(short)17,(short)0,(byte)(1&0xFF));
		if(Util.arrayCompare(buffer, (short)15, MAC_BUF,(short)0, (short)4) != 0){
			JCSystem.beginTransaction();
			if(MF[(short)(fcbaddr + 6)]!= (byte)0x00)
					if(DeduceCounter(fcbaddr, (byte)0)== (byte)0){
						MF[(short)(ramShort1[0] + 7)]|=(byte)(1&0xFF);
						JCSystem.commitTransaction();
						ISOException.throwIt((short)0x6985);
					}
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x9302);
		}
		short keyAddr=Util.getShort(MF,(short)(ramShort1[0]+(short)40+(short)14));
		// Unlike the debit path, only 0xFFFF triggers the lookup by key ID here.
		if(keyAddr==(short)0xFFFF)
		{
			keyAddr=getRecordByKID((byte)(0x25&0xFF),ramByte[2]);
			if (keyAddr==(short)(0xFFFF)||keyAddr ==(short)(0xFFFE))
				ISOException.throwIt((short)0x9403);
		}
		CalculateTACSESKEY(keyAddr);
		Util.arrayCopyNonAtomic(balance,(short)0,this.buffer,(short)0,(short)4);
		Util.arrayCopyNonAtomic(transNO,(short)0,this.buffer,(short)4,(short)2);
		Util.arrayCopyNonAtomic(transSum,(short)1,this.buffer,(short)6,(short)3);
		this.buffer[(short)9] = ramByte[0];
		Util.arrayCopyNonAtomic(machineNUM,(short)0,this.buffer,(short)10,(short)6);
		Util.arrayCopyNonAtomic(dateandTime,(short)0,this.buffer,(short)16,(short)7);
		// TAC input is 23 bytes: balance 4, transaction number 2, amount 3, type 1, terminal
		// number 6, date and time 7.
		DEA_MAC(init,this.buffer, (short) 0,(short)23,(short)0,(byte)(1&0xFF));
		short privatetransNO;
		privatetransNO=(short)(Util.getShort(transNO,(short)0));
		privatetransNO+=1;
		Util.setShort(transNO,(short)0,privatetransNO);
		JCSystem.beginTransaction();
		RestoreCounter(fcbaddr,(byte)0);
		ProduceTransDaily();
		GetEDEPETBalance(ramByte[6],(byte)0x01, (byte)1);
		Util.arrayCopyNonAtomic(balance,(short)0,temp,(short)0,(short)4);
		temp[4]=(byte)(-128&0xFF);
		Util.arrayFillNonAtomic(temp,(short)5,(short)3,(byte)0);
		DEA_Encrypt_tran(temp,(short)0,(short)8,tokenKey,(short)0,(short)0);
		updataSQL("Balance",temp);
		ProduceTransProof(init,(short)0,MAC_BUF,(short)0);
		fcbaddr= Util.getShort(MF,(short)(ramShort1[0]+(short)(40)+(short)(4)));
		if(fcbaddr==(short)0xFFFF){
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6A82);
			}	
		fcbaddr+=18;
		if(ramByte[6] == (byte)0x00)		
			Util.arrayCopy(this.buffer,(short)0, MF, fcbaddr, (short)20);
		else
			Util.arrayCopy(this.buffer,(short)8, MF, (short)(fcbaddr+8), (short)(20-8));
		JCSystem.commitTransaction();
		ramByte[3]=(byte)0x00;
		Util.arrayCopyNonAtomic(MAC_BUF,(short)0,buffer,(short)0,(short)4);
		apdu.setsendbytesLen((short)0, (short)4);
		ISOException.throwIt((short) 0x9000);
	}

	public void CMD_805C(byte[] commandData, APDU apdu, byte CMDTag) {
		final byte cgRepeat_counter_tag=(byte)0x01;
		final byte cgCounter_tag=(byte)0x02;	
		byte[] buffer = apdu.getBuffer();
		short fcbaddr;
		byte i;
		byte cmd_CLA=(byte)buffer[0];
		byte cmd_P1=(byte)buffer[2];
		byte cmd_P2=(byte)buffer[3];
		byte cmd_Lc=(byte)buffer[4];
		byte getOneByte=0x00;
		
		if(cmd_CLA!=(byte)-128)
			ISOException.throwIt((short)0x6e00);
		if(!cmEP)
		{
			// P2 01 reads the file whose address is at offset 42, P2 02 the one at offset 44.
			if((cmd_P1 != (byte)0x00)|((cmd_P2 != cgCounter_tag)&(cmd_P2 != cgRepeat_counter_tag)))
				ISOException.throwIt((short)0x6A86);
			if(cmd_Lc!=(byte)0x04)
				ISOException.throwIt((short)0x6700);
			if(cmd_P2==cgCounter_tag)
				fcbaddr=Util.getShort(MF,(short)(ramShort1[0]+(short)40+(short)4));
			else
				fcbaddr=Util.getShort(MF,(short)(ramShort1[0]+(short)40+(short)2));
				
			if(fcbaddr==(short)0xFFFF)
				ISOException.throwIt((short)0x6A82);
			// verify the checksum byte that follows the first 11 data bytes
			if(MF[(short)(fcbaddr + 4)] == (byte)(12&0xFF))
			{
				// The 8-bit sum wraps, so data summing to 0x1F3 needs a check byte of 0xF3.
				for(i = 0;i < 11;i++)
					getOneByte += MF[(short)(fcbaddr + 18 + i)];
				if(getOneByte != MF[(short)(11+(fcbaddr+18))])
					ISOException.throwIt((short)0x6f00);
			}
			fcbaddr+=18;
			Util.arrayCopyNonAtomic(MF,(short)(fcbaddr+4),buffer,(short)1,(short)4);
			apdu.setsendbytesLen((short)1, (short)4);
			ISOException.throwIt((short)0x9000);
		}
		else
			getCMEPBalance(apdu,buffer);
	}

	/**
	 * "P1" holds header byte 3 and "P2" holds byte 4; byte 2 must be zero.
	 */
	public void getCMEPBalance(APDU apdu, byte[] buffer) {
		byte P1 = (byte)buffer[3];
		byte P2 = (byte)buffer[4];
		if(buffer[2] != 0 || (P1 != (byte)0x01 &P1 != (byte)0x02&P1 != (byte)0xA0))
			ISOException.throwIt((short)0x6A86);
		if((P1 == (byte)0x01 || P1 == (byte)0x02)&& P2 != (byte)0x04 || (P1 == (byte)0xA0 && P2 != (byte)0x07))
			ISOException.throwIt((short)0x6700);
		int fcbaddr = 0;
		if(P1 == (byte)0x01) {
			// Selector 01 reads EF01 and needs ramByte1[1] set; 02 and A0 read EF02.
			if(ramByte1[1] == (byte)0x00)
				ISOException.throwIt((short)0x6982);
			fcbaddr = (short)0xEF01;
		}
		else
			fcbaddr = (short)0xEF02;
		fcbaddr = searchFileAddrByFID((short)fcbaddr, (byte)1);
		if(fcbaddr == (short)0xFFFF)
			ISOException.throwIt((short)0x6A82);
		fcbaddr += 18;
		if(P1 == (byte)0x01){
			Util.arrayCopyNonAtomic(MF,(short)(fcbaddr+4), buffer, (short)0, (short)4);
			apdu.setOutgoingAndSend((short)0, (short)4);
		}
		else if(P1 == (byte)0x02)
		{
			Util.arrayCopyNonAtomic(MF,(short)(fcbaddr+4), init, (short)0, (short)4);
			buffer[0] = (byte)0x00;
			Util.arrayCopyNonAtomic(MF,(short)(fcbaddr+8), buffer, (short)1, (short)3);
			// The 4-byte value at data+4 is compared with the 3 bytes at data+8 zero-extended;
			// 0x000100 against 0x000040 returns 0x0000C0, and a value not greater returns four
			// zeros.
			if(arrayCompare(init, (short)0, buffer, (short)0, (short)4) != (byte)1){
				Util.arrayFillNonAtomic(buffer, (short)4, (short)4, (byte)0);
				apdu.setOutgoingAndSend((short)4, (short)4);
			}
			else{
				FourBytesSub(init, buffer, init);
				apdu.setOutgoing();
				apdu.setOutgoingLength((short)4);
				apdu.sendBytesLong(init, (short)0, (short)4);
			}
		}
		else if(P1== (byte)0xA0){
			apdu.setOutgoing();
			apdu.setOutgoingLength((short)7);
			apdu.sendBytesLong(MF,(short)(fcbaddr + 4),(short)7);
		}
	}

	public void CMD_805A(APDU apdu) {
		byte[] buffer = apdu.getBuffer();
		byte cmd_CLA=(byte)buffer[0];
		byte cmd_P1=(byte)buffer[2];
		byte cmd_Lc=(byte)buffer[4];
		short Ppartam = (short)buffer[3];
		short fcbaddr=0;
		if(cmd_CLA != (byte)(0x80&0xFF))
			ISOException.throwIt((short)0x6E00);
		if(cmd_P1 != 0x00)
			ISOException.throwIt((short)0x6A86);
		// Only 1 to 7 or 9 match the type byte stored at data+8.
		if(!((Ppartam >= 1 && Ppartam <= 7) || Ppartam == (short)(0x09&0xFF)))
			ISOException.throwIt((short)0x6A86);
		if(cmd_Lc!=(byte)0x02)
			ISOException.throwIt((short)0x6700);
		apdu.setIncomingAndReceive();
		fcbaddr=Util.getShort(MF,(short)(ramShort1[0]+(short)40+(short)(4)));
		if(fcbaddr==(short)0xFFFF)
			ISOException.throwIt((short)0x6A82);
		fcbaddr=(short)(fcbaddr+18+8);
		if(Ppartam!=MF[fcbaddr])
			ISOException.throwIt((short)0x9406);
		if(Util.arrayCompare(buffer, (short)5, MF,(short)(fcbaddr+1), (short)2)!=0)
			ISOException.throwIt((short)0x9406);
		// Returns the 8 bytes at data+12 once the type and the two data bytes match.
		Util.arrayCopyNonAtomic(MF,(short)(fcbaddr + 4),buffer,(short)0, (short)8);
		apdu.setsendbytesLen((short)0, (short)8);
		ISOException.throwIt((short)0x9000);
	}

	public short getVarRecordTAGandLentch(short files, short record)
	{
		// Record numbers run from 1 to the count held at files+9.
		if(record>MF[(short)(files +9)] || record<=0)
			ISOException.throwIt((short)0x6A83);
		int recordAddr=getRecordByRecNo(files, record);
		if(recordAddr == -1)
			ISOException.throwIt((short)0x6A83);
		// The result is built from the first two bytes of the record.
		return((short)((MF[recordAddr]<<8)|(MF[(short)++recordAddr])));
	}
	
	public void UPDATE_CAPP_WRBuffer(byte[] APDUBuf)
	{
		if (((short)(APDUBuf[(short)4]&0xFF) > ramShort[5])){
     		ISOException.throwIt((short)0x6A84);
     }
  	// Lc must be exactly two more than the length byte at offset 6.
  	if (((short)(APDUBuf[(short)4]&0xFF)) - (short)(APDUBuf[(short)6]&0xFF) != (short)2){	
  		ISOException.throwIt((short)0x6A80);
	}
	// The record is padded with zeros to ramShort[5] bytes; Lc 10 with ramShort[5] 16 zeroes 6
	// bytes and sets the length byte to 14.
	APDUBuf[6]=(byte)(ramShort[5]-(short)2);
	short cacheLen_ofs = 30;
	short issuerCMDdataLen=(short)(APDUBuf[(short)4]&0xFF);
	Util.arrayFillNonAtomic(APDUBuf,(short)(5+issuerCMDdataLen),(short)(((short)(ramShort[5]&0xFF))-issuerCMDdataLen),(byte)0);
	// skip past the entries already cached: SFI, record number, length, data
	for(byte capp_session_num = 0;capp_session_num<capp_cache_num[(short)0];capp_session_num++){
			cacheLen_ofs+=(short)(((short)(buffer[(short)(cacheLen_ofs+2)]&0xFF))+3);
	}
	// The new entry, 3-byte header plus ramShort[5] data bytes, must end by offset 285.
	if((short)(cacheLen_ofs+3+ramShort[5])>285)
		{
		ISOException.throwIt((short)0x6A84);
		}
	// Header order is SFI, record number, length, matching the replay loop in CMD_8054.
	buffer[(short)(cacheLen_ofs+0)]=(byte)(ramByte[7]&0xFF);
	buffer[(short)(cacheLen_ofs+1)]=(byte)(ramShort[6]&0xFF);
	buffer[(short)(cacheLen_ofs+2)]=(byte)(ramShort[5]&0xFF);
	Util.arrayCopyNonAtomic(APDUBuf,(short)5,buffer,(short)(cacheLen_ofs+3),(short)ramShort[5]);
	capp_cache_num[(short)0]++;

	}

}
