package com.seltarix.icm.hcelib.EDV3AppPack;
import android.nfc.cardemulation.HostApduService;
import javacard.framework.APDU;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;

public class EDV3App extends HostApduService  {
	public static byte[] MF;
	public byte[] SESKEY;
	public byte[] MasterKey_flag;
	public byte[] KeyPurviewEffective;
	public short[] ramShort1;
	public short Uifreepointer;
	public byte[] buffer;
	public boolean cmEP;
	public short[] Erase_File_AddrStart;
	
	public void Write_KEYForPBOC(APDU apdu){
		
		
		byte[] buffer = apdu.getBuffer();
		byte P1 = buffer[(short)(ISO7816.OFFSET_P1)];
		byte P2 = buffer[(short)(ISO7816.OFFSET_P2)];
		byte CLA = buffer[(short)(ISO7816.OFFSET_CLA )];
		if((buffer[(short)(ISO7816.OFFSET_CLA)]!=(byte)0x80)&& (buffer[(short)(ISO7816.OFFSET_CLA)]!=(byte)0x84)){
			ISOException.throwIt((short)0x6E00);
		}
		apdu.setIncomingAndReceive();
		short MFADDR = searchFileAddrByFID((short)0x0000,(byte)0x01);
		short i=0;
		byte j=0;

		if(MFADDR==-1) {
			ISOException.throwIt((short)0x6A82);}

		
		// A length of exactly 18 means the MF holds its header and no room for key records.
		if((short)(Util.getShort(MF,(short)(MFADDR+3))-18)==0){
			ISOException.throwIt((short)0x6A84);
		}
		
		

		short KeyDataLC = (short)(buffer[(short)(ISO7816.OFFSET_LC)]&0xff);
		// The KID high byte comes from the first data byte and the low byte from P2.
		short KID = Util.makeShort(buffer[(short)(ISO7816.OFFSET_CDATA)],P2);
		// offset of the key data; moves on by one once the data has been decrypted
		short dataOffset = ISO7816.OFFSET_CDATA;
		// Every error path from here on commits before throwing, so no transaction is left open
		// when the exception leaves the method.
		JCSystem.beginTransaction();
		if((MF[(short)(MFADDR+2)]&(byte)0x97)!=0x01&&(MF[(short)(MFADDR+2)]&(byte)0x97)!=0x04){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6981);
			
		}
		short Le = -1;

		if(P1==0x01) MasterKey_flag[0]=1;
		if((CLA==(byte)0x84)&&((P1==(byte)0x01))){
			if((MF[(short)(MFADDR+8)]&(byte)0x20)==0x20){
				// The last 4 data bytes are the MAC and are not key data.
				KeyDataLC-=4;
				if(!verifyMAC(buffer,(short)0x3900,(byte)1)){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6988);
				}
			}

			if((MF[(short)(MFADDR+8)]&(byte)0x10)==0x10){
				// Ciphered data must be whole 8-byte DES blocks.
				if((KeyDataLC%8)!=0){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6700);
				}
				// When key 0x3900 is not found, the lookup is retried with ramShort1[0]
				// temporarily set to ramShort1[4]. The old value is restored before the result is
				// checked, so a failed retry leaves ramShort1[0] unchanged.
				if((Le=getRecordByKID((byte)0x39,(byte)0))==-1||Le==-2){
					short ramShort1temp = ramShort1[0];
					ramShort1[0]=ramShort1[4];
					Le=getRecordByKID((byte)0x39,(byte)0);
					ramShort1[0] =  ramShort1temp;
					if(Le==-1){
						JCSystem.commitTransaction();
						ISOException.throwIt((short)0x6A88);
					}else if(Le==-2){
						JCSystem.commitTransaction();
						ISOException.throwIt((short)0x6A82);
					}
				}

				DEA_Encrypt(buffer, (short)(ISO7816.OFFSET_CDATA), KeyDataLC, Le, (short)1);
				// After decryption the first plaintext byte is the key data length, so the data
				// and the KID high byte move one byte further on.
				KeyDataLC = (short)(buffer[(short)(ISO7816.OFFSET_CDATA)]&0xff);
				dataOffset = (short)(ISO7816.OFFSET_CDATA+1);
				KID = Util.makeShort(buffer[dataOffset],P2);
			}
		}
		if(P1==1){
			MasterKey_flag[0]=1;
			if (((ramShort1[0]==0)&&((short)(KID&0x3fff)==0x3900))||((CLA&0x0f)!=0x04)){

				if(CLA==(byte)0x84){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6981);
				}
				if((ramShort1[0]!=0)||(MF[(short)(MFADDR+9)]!=0)){
					if(!checkSecurity(MF[(short)(MFADDR+6)])){
						JCSystem.commitTransaction();
						ISOException.throwIt((short)0x6982);
					}
				}

			}else{
				if(KeyPurviewEffective[0]==1 ){
					if((((MF[(short)(MFADDR+8)]&(byte)0x30)!=0 )&&(CLA!=(byte)0x84))|| (((MF[(short)(MFADDR+8)]&(byte)0x30)==0 )&&(CLA!=(byte)0x80))){
						//security remedial error for MF/DF
						JCSystem.commitTransaction();
						ISOException.throwIt((short)0x6900);
					}
				}
				if((CLA==(byte)0x84)&&( MF[(short)(MFADDR+9)]==0)&&(short)(KID&0x3fff)!=0x3900 ){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6982);
				}
			}
			
			if((KID&0x3f00)==0x3a00){
				
				i=(short)(MFADDR+18);
				if(MFADDR!=-1) //MF is found
				{
					// Walks the MF's key records after its 18-byte header. Each record begins with
					// a length byte, so the next one is length+1 further on. A 0x3a KID already
					// present is refused.
					for( j=(byte)0;j<MF[(short)(MFADDR+9)];j++){
						if((short)(Util.getShort(MF,(short)(i+1))&0x3fff)==(short)(KID&0x3fff)){
							JCSystem.commitTransaction();
							ISOException.throwIt((short)0x6900);
						}
						i+=MF[(short)i]+1; 
					}
				}
				short KeyIfoLen = 0;
				// Counts the value bytes after the 5-byte header up to the first 0xFF. With
				// KeyDataLC=13 at most 8 bytes are scanned, and only 2 to 6 are accepted.
				for(j=(byte)0;j<(short)(KeyDataLC-5);){
					if(buffer[(short)(dataOffset+5+j)]!=(byte)0xff){
						KeyIfoLen++;
						j++;
					}else{
						break;
					}
				}

				if((KeyIfoLen<(short)2)||(KeyIfoLen>(short)6)){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6700);
				}
				if(!checkNC(buffer, (short)(dataOffset+5), KeyIfoLen)){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A80);	
				}
				// Shifts the data right by one byte to free a slot for the length byte. The value
				// is then padded with 0xFF to 8 bytes (KeyIfoLen=4 adds 4), giving 0x0d = 5 header
				// bytes + 8.
				Util.arrayCopyNonAtomic(buffer, dataOffset, buffer, (short)(dataOffset+1), KeyDataLC);
				Util.arrayFillNonAtomic(buffer,(short)(dataOffset+1+5+KeyIfoLen) , (short)(8-KeyIfoLen), (byte)0xff);
				buffer[dataOffset]=(byte)0x0d;
				installKey(MFADDR,buffer[(short)(dataOffset+1)], P2, buffer, dataOffset);
				JCSystem.commitTransaction();
				return;
			}else{
				// Only 8- or 16-byte values are accepted after the 5-byte header.
				j = (byte)(KeyDataLC-5);
				if(!((j==0x08)||(j==0x10))){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6700); //wrong length
				}	
				// Type 0x25 carries two 8-byte halves. They are XORed into the first half, so 16
				// received bytes are stored as 8.
				if((buffer[dataOffset]&0x3f)==0x25){
					for(byte i3=0;i3<8;i3++){
						buffer[(short)(dataOffset+5+i3)]^=buffer[(short)(dataOffset+5+8+i3)];
					}
					KeyDataLC-=8;
				}
				Util.arrayCopyNonAtomic(buffer, dataOffset, buffer, (short)(dataOffset+1), KeyDataLC);
				buffer[dataOffset]=(byte)(KeyDataLC);
				installKey(MFADDR,buffer[(short)(dataOffset+1)], P2, buffer, dataOffset);
				JCSystem.commitTransaction();
				return;
			}

		}

		Le=getRecordByKID(P1, P2);
		if(Le==-1){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A88);
		}else if(Le==-2){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A82);
		}
			
		// Record bits 0xC0 fix the class. Any set bit requires CLA 0x84 and none requires 0x80; &&
		// binds tighter than ||.
		if((MF[(short)(Le+1)]&(byte)0xc0)==0 && (CLA==(byte)0x84)||(MF[(short)(Le+1)]&(byte)0xc0)!=0 && (CLA==(byte)0x80)){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6900);
		}

		if(!checkSecurity(MF[(short)(Le+4)])){
			JCSystem.commitTransaction();
			
			ISOException.throwIt((short)0x6982);
		}
		// Record bit 0x80 requires a MAC and bit 0x40 ciphered data. Both checks use the record
		// found by P1/P2.
		if((MF[(short)(Le+1)]&0x80)==0x80){ 

			KeyDataLC-=4;

			if(!verifyMAC(buffer, (short)0x3900,(byte)1)){
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6988);
			}

		}

		if((MF[(short)(Le+1)]&(byte)0x40)==0x40){
			if((KeyDataLC%8)!=0){
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6700);
			}

			short encKeyAddr;
			// Same retry as the P1=01 branch, but ramShort1[0] is set to 0 for the second lookup
			// and restored afterwards.
			if((encKeyAddr=getRecordByKID((byte)0x39,(byte)0))==-1||encKeyAddr==-2){
				short ramShort1temp = ramShort1[0];
				ramShort1[0]=0;
				encKeyAddr=getRecordByKID((byte)0x39,(byte)0);
				ramShort1[0] =  ramShort1temp;
				if(encKeyAddr==-1){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A88);
				}else if(encKeyAddr==-2){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A82);
				}
			}

			DEA_Encrypt(buffer, (short)(ISO7816.OFFSET_CDATA), KeyDataLC, encKeyAddr, (short)1);
			KeyDataLC = (short)(buffer[(short)(ISO7816.OFFSET_CDATA)]&0xff);
			dataOffset++;
			KID = Util.makeShort(P1,P2);
		}
		
		
		byte KID_TYPE=(byte)(P1&0x3f);
		if(KID_TYPE==0x3a){
			short KeyIfoLen = 0;
			for(j=(byte)0;j<(short)(KeyDataLC);){
				if(buffer[(short)(dataOffset+j)]!=(byte)0xff){
					KeyIfoLen++;
					j++;
				}else{
					break;
				}
			}

			if((KeyIfoLen<(short)2)||(KeyIfoLen>(short)6)){
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6700);
			}
			if(!checkNC(buffer, dataOffset, KeyIfoLen)){
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6A80);	
			}

			Util.arrayFillNonAtomic(buffer,(short)(dataOffset+KeyIfoLen) , (short)(8-KeyIfoLen), (byte)0xff);
			// When the data was not ciphered, dataOffset-1 is the Lc byte, which is overwritten
			// with the stored length.
			buffer[(short)(dataOffset-1)]=(byte)0x08;
		}else if(KID_TYPE==0x25){
			for(j=(byte)0;j<8;j++){
				buffer[(short)(dataOffset+j)]^=buffer[(short)(dataOffset+8+j)];
			}
			buffer[(short)(dataOffset-1)]=(byte)(KeyDataLC-8);
		}else{
			buffer[(short)(dataOffset-1)]=(byte)(KeyDataLC);
		}


		// The record's first byte minus 8 is the value length it holds; 0x18 allows 16 bytes. Type
		// 0x3a is exempt because its stored length is always 8.
		if (KID_TYPE!=0x3a && buffer[(short)(dataOffset-1)]!=(byte)(MF[(short)(Le)]-8)){//to check key length
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6700);
		}
		
		Util.arrayCopy(buffer, dataOffset, MF,  (short)(Le+7),(short)buffer[(short)(dataOffset-1)]);// save key into its record
		JCSystem.commitTransaction();
	}
	public void Write_KEYForCM(APDU apdu){
	
		byte[] buffer = apdu.getBuffer();
		byte CLA = buffer[(short)(ISO7816.OFFSET_CLA)];

		if((buffer[(short)(ISO7816.OFFSET_CLA)]!=(byte)0x80)&& (buffer[(short)(ISO7816.OFFSET_CLA)]!=(byte)0x84)){
			ISOException.throwIt((short)0x6E00);
		}

		apdu.setIncomingAndReceive();
		short MFADDR = searchFileAddrByFID((short)0x0000,(byte)0x01);
		if(MFADDR==-1) {
			ISOException.throwIt((short)0x6A82);
		} 
		if((short)(Util.getShort(MF,(short)(MFADDR+3))-18)==0){
			ISOException.throwIt((short)0x6A84);
		}


		short KeyDataLC = (short)(buffer[(short)(ISO7816.OFFSET_LC)]&0xff);

		// P1=01 with no data ends with 9000 and writes nothing.
		if(buffer[(short)(ISO7816.OFFSET_P1)]==(byte)0x01&&KeyDataLC==0){
			ISOException.throwIt((short)0x9000);
		}

		// Lc must exceed the 4-byte MAC.
		if(KeyDataLC<=4){
			ISOException.throwIt((short)0x6700);
		}
		
		JCSystem.beginTransaction();
		KeyDataLC-=4;
		
		if(!verifyMAC_For_WRKEY(buffer,(short)0x3900,(byte)1)){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6988);
		}

		if(((short)(KeyDataLC%8))!=0){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6700);
		}
		
		DEA_Encrypt_By_CM(buffer, (short)(ISO7816.OFFSET_CDATA), KeyDataLC,SESKEY);
		
		KeyDataLC = (short)(buffer[(short)(ISO7816.OFFSET_CDATA)]);
		// map the key type sent by the host to the card's KID type
		switch(buffer[(short)(ISO7816.OFFSET_CDATA+1)]){
		  // Host type 01 also forces the second byte to 00, so the KID becomes 0x3900.
		  case 0x01:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x39;buffer[(short)(ISO7816.OFFSET_CDATA+1+1)]=(byte)0x00;break;
		  case 0x02:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x36;break;
		  case 0x03:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x07;break;
		  case 0x04:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x02;break;
		  case 0x05:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x03;break;
		  case 0x06:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x38;break;
		  case 0x07:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x27;break;
		  case 0x08:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x05;break;
		  case 0x09:buffer[(short)(ISO7816.OFFSET_CDATA+1)]=(byte)0x37;break;
		default:{
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A86);
		  }
		}
		
		short KID = Util.makeShort(buffer[(short)(ISO7816.OFFSET_CDATA+1)],buffer[(short)(ISO7816.OFFSET_CDATA+1+1)]);
		
		if((CLA==(byte)0x84)&&(MF[(short)(MFADDR+9)]==0)&&KID!=0x3900 ){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6982);
		}
		
		
		if( (MF[(short)(MFADDR+2)]&(byte)0x93)!=0x11 ){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6981);
		}
		
		// The decrypted length byte must be exactly 20.
		if(KeyDataLC!=(byte)20){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6700);
		}
		
		installKey(MFADDR,buffer[(short)(ISO7816.OFFSET_CDATA+1)], buffer[(short)(ISO7816.OFFSET_CDATA+2)], buffer, (short)(ISO7816.OFFSET_CDATA+1));
		JCSystem.commitTransaction();
	}
	
	public void CMD_80D4(APDU apdu){
		// The CM path is taken only when cmEP is set and bit 0 of MF[9] is 1. On the PBOC path,
		// 9000 is thrown to end the command with a success status after MasterKey_flag is cleared.
		if(cmEP&&(MF[9]&(byte)0x01)==1){
			Write_KEYForCM(apdu);
		}else{
			Write_KEYForPBOC(apdu);
			MasterKey_flag[0]=0;
			ISOException.throwIt((short)0x9000);
		}
	}

	/**
	 * Erased blocks form a list headed by Erase_File_AddrStart[0]. A block's first two bytes link
	 * to the next block (0 ends the list), and bytes +3/+4 hold its length. Adjacent blocks are
	 * merged, e.g. a block at 0x100 of length 0x38 absorbs a head at 0x138.
	 */
	public void AddFileToErasedLink(short file_addr){

		short temp=0;
		short fileAddr_length;
		short file_length;
		short next;
		short successor;
		short prev;
		boolean Is_Combine_Block = false;
		while(true){
			temp=Erase_File_AddrStart[0];
		

			// After a merge the outer loop tries the merged block again. It ends when that block
			// has become the head or the walk reaches 0.
			if(temp==file_addr){
				return;
			}

			// the block directly follows the file: merge it into the file, which becomes the head
			fileAddr_length=Util.getShort(MF,(short)(file_addr+3));
			if((short)(file_addr+fileAddr_length)==temp){ 

				Util.setShort(MF,file_addr,Util.getShort(MF,temp));
				fileAddr_length+=Util.getShort(MF,(short)(temp+3));
				Util.setShort(MF,(short)(file_addr+3),fileAddr_length);
				Erase_File_AddrStart[0]=file_addr;
				Is_Combine_Block=true;
				
			}

			// the old head directly precedes the file: grow the head over it
			file_length=Util.getShort(MF,(short)(temp+3));
			successor=Util.getShort(MF,temp);
			if((short)(temp+file_length)==file_addr){
				file_length+=Util.getShort(MF,(short)(file_addr+3));
				Util.setShort(MF,(short)(temp+3),file_length);
				if((short)(temp+file_length)==successor){
					file_length+=Util.getShort(MF,(short)(successor+3));
					Util.setShort(MF,(short)(temp+3),file_length);
					Util.setShort(MF,temp,Util.getShort(MF,successor));
				}
				Is_Combine_Block=true;
				file_addr=temp;
			}

			next=temp;
			while(true){

				next=Util.getShort(MF,next);
				if(next==0){
					if(!Is_Combine_Block){
						Util.setShort(MF,temp,file_addr);
					}
					return;
				}

				fileAddr_length=Util.getShort(MF,(short)(file_addr+3));
				successor=Util.getShort(MF,next);
				if((short)(file_addr+fileAddr_length)==next){
					if(!Is_Combine_Block){
						Util.setShort(MF,file_addr,successor);
						Util.setShort(MF,temp,file_addr);
					}
					file_length=(short)(Util.getShort(MF,(short)(next+3))+fileAddr_length);
					Util.setShort(MF,(short)(file_addr+3),file_length);
					if(Is_Combine_Block){
						// unlink the absorbed block from the list
						prev=Erase_File_AddrStart[0];
						if(prev==next){
							Erase_File_AddrStart[0]=file_addr;
							Util.setShort(MF,file_addr, Util.getShort(MF, next));
							break;
						}
						while(true){
							successor=Util.getShort(MF,prev);
							if(successor==next){
								Util.setShort(MF,prev,Util.getShort(MF, next));
								break;
							}
							prev=successor;
						}
					}
				}else{
					file_length=Util.getShort(MF,(short)(next+3));

					if((short)(next+file_length)!=file_addr){
						temp=next;
						continue;
					}
					file_length+=Util.getShort(MF,(short)(file_addr+3));
					Util.setShort(MF,(short)(next+3),file_length);
					if((short)(next+file_length)==successor){
						file_length+=Util.getShort(MF,(short)(successor+3));
						Util.setShort(MF,(short)(next+3),file_length);
						Util.setShort(MF,next,Util.getShort(MF,successor));
					}
					if(Is_Combine_Block){
						// unlink the absorbed file block from the list
						prev=Erase_File_AddrStart[0];
						if(prev==file_addr){
							Erase_File_AddrStart[0]=Util.getShort(MF, prev);
						}else{
							while(true){
								successor=Util.getShort(MF,prev);
								if(successor==file_addr){
									Util.setShort(MF,prev,Util.getShort(MF, successor));
									break;
								}
								prev=successor;
							}
						}														
					}

					file_addr=next;
				}
				Is_Combine_Block=true;
				break;
			}
		}
	}

	public boolean MakeFileErasedToLink(short fileaddr){
		boolean issuccess = false;
		short temp=0;
		short next;
		short offset;



		temp = Erase_File_AddrStart[0];


		// The header block's length is set to 56 and its link cleared before insertion, so merging
		// uses that size and no stale link.
		Util.setShort(MF,(short)(fileaddr+3),(short)56);
		Util.setShort(MF,fileaddr,(short)0);
		AddFileToErasedLink(fileaddr);
		temp=fileaddr;
		offset=38;

		while(true){
			// The first child link is at offset 38 and later links at 16. Each child grows by 18
			// before being freed.
			if((next=Util.getShort(MF,(short)(temp+offset)))==0){
				break;
			}
			temp=next;
			Util.setShort(MF,(short)(temp+3),(short)(Util.getShort(MF,(short)(temp+3))+18));
			Util.setShort(MF,temp,(short)0);
			AddFileToErasedLink(temp);
			offset=16;
		}

		offset=32;
		while(true){

			// Sibling files are followed through offset 32, then 34. Meeting a file whose byte +2
			// is 0x30 stops and returns false.
			if((next=Util.getShort(MF,(short)(fileaddr+offset)))==0){
				break;
			}
			fileaddr=next;
			if(MF[(short)(fileaddr+2)]==(byte)0x30){
				return issuccess;
			}
			Util.setShort(MF,(short)(fileaddr+3),(short)56);
			Util.setShort(MF,fileaddr,(short)0);
			AddFileToErasedLink(fileaddr);

			temp=fileaddr;
			for(short childOffset=38;Util.getShort(MF,(short)(fileaddr+childOffset))!=0;childOffset=16){
				temp=Util.getShort(MF,(short)(childOffset+temp));
				if(temp==0){
					break;
				}
				Util.setShort(MF,(short)(temp+3),(short)(Util.getShort(MF,(short)(temp+3))+18));
				Util.setShort(MF,temp,(short)0);
				AddFileToErasedLink(temp);
			}
			offset=34;

		}

		// hand erased blocks that end at Uifreepointer back to the free space
		while(true){
			temp=Erase_File_AddrStart[0];
			next=Erase_File_AddrStart[0];
			
			while(true){
				short link=Util.getShort(MF,temp);
				// Repeats until no erased block ends at Uifreepointer, lowering Uifreepointer each
				// time. It returns true once the list is empty or fully walked.
				if((short)(Util.getShort(MF,(short)(temp+3))+temp)==Uifreepointer){
					Uifreepointer=temp;
					Util.setShort(MF,temp,(short)0);
					if(temp!=Erase_File_AddrStart[0]){
						Util.setShort(MF,next,link);
					}else{
						Erase_File_AddrStart[0]=link;
						if(Erase_File_AddrStart[0]==0){
							issuccess = true;
							return issuccess;
						}
					}
					break;
				}else{
					next=temp;
					temp=Util.getShort(MF,temp);
					if(temp==0){
						issuccess = true;
						return issuccess;
					}
				}

			}
		}
	}
}
