package com.seltarix.icm.hcelib.EDV3AppPack;
import android.nfc.cardemulation.HostApduService;
import com.seltarix.icm.hcelib.util.HandleData;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;

public class EDV3App extends HostApduService {
	public static byte[] MF;
	public byte[] C9_Flag;
	public short[] Erase_File_AddrStart;
	public byte[] Random;
	public byte[] buffer;
	public byte[] ramByte;
	public short[] ramShort1;
	public AID selectedAID;
	public short sizeOfMF;
	public short Uifreepointer;

	//erase the whole card (P1 = 0), a DF selected by AID (P1 = 1) or the EF 0005 (P1 = 2)
	public void CMD_80EE(APDU apdu){
		byte[] buffer = apdu.getBuffer();
		byte p1 = buffer[2];
		if(buffer[0] != (byte)0x80){
			ISOException.throwIt((short)0x6E00);
		}
		if(buffer[2] > 2 || buffer[2] < 0 || buffer[3] != 0){
			ISOException.throwIt((short)0x6A86);
		}
		// P1 = 1 needs an AID of 5 to 16 bytes plus the 8-byte cryptogram, hence Lc 13 to 24; P1 =
		// 0 or 2 sends only the 8-byte cryptogram.
		if(p1 != 0 && p1 != 2){
			if(buffer[4] > 24 || buffer[4] < 13){
				ISOException.throwIt((short)0x6700);
			}
		}else if(buffer[4] != 8){
			ISOException.throwIt((short)0x6700);
		}
		if(buffer[4] == 0){
			ISOException.throwIt((short)0x6700);
		}
		apdu.setIncomingAndReceive();
		short fileAddr;
		if(p1 != 0 && p1 != 2){
			//data is the AID followed by 8 bytes of cryptogram
			fileAddr = searchFileAddrByAID(buffer, (short)5, (byte)(buffer[4] - 8), (byte)0, (byte)1);
			// Offset 36 of a DF holds its parent DF address (see creatDF), so a DF can only be
			// erased while its parent is the current DF.
			if(ramShort1[0] != Util.getShort(MF, (short)(fileAddr + 36))){
				ISOException.throwIt((short)0x6985);
			}
		}else{
			// Erasing the whole card or EF 0005 is only allowed while the MF (address 0) is
			// current.
			if(ramShort1[0] != 0){
				ISOException.throwIt((short)0x6985);
			}
			fileAddr = 0;
		}
		if(ramByte[4] != 1){
			ISOException.throwIt((short)0x6984);
		}
		// P2 is the key version and was already checked to be 0; -1 and -2 from the lookup map to
		// 6A88 and 6A82.
		short keyRecord = getRecordByKID((byte)0x39, buffer[3]);
		if(keyRecord == -1){
			ISOException.throwIt((short)0x6A88);
		}else if(keyRecord == -2){
			ISOException.throwIt((short)0x6A82);
		}
		// A key record whose low nibble at +5 is zero is refused with 6983.
		if((MF[(short)(keyRecord + 5)] & 0x0F) == 0){
			ISOException.throwIt((short)0x6983);
		}
		short cryptOffset;
		short cryptLength;
		if(p1 != 0 && p1 != 2){
			// The cryptogram is the last 8 data bytes, e.g. Lc = 13 puts it at offset 10.
			cryptOffset = (short)(buffer[4] + 5 - 8);
			cryptLength = 8;
		}else{
			cryptLength = (short)buffer[4];
			cryptOffset = 5;
		}
		// The comparison below reads the result back from the same buffer positions, against
		// Random[1..Random[0]].
		DEA_Encrypt(buffer, cryptOffset, cryptLength, keyRecord, (short)1);
		short sw;
		if((p1 != 0 && p1 != 2
				? Util.arrayCompare(buffer, (short)(buffer[4] + 5 - 8), Random, (short)1, (short)Random[0])
				: Util.arrayCompare(buffer, (short)5, Random, (short)1, (short)Random[0])) != 0){
			sw = (short)0x6982;
		}else{
			// Byte +8 of the current DF is the counter creatDF increments per created DF; any
			// successful erase clears it.
			MF[(short)(ramShort1[0] + 8)] = 0;
			if(p1 == 1){
				if(fileAddr == -1){
					ISOException.throwIt((short)0x6A82);
				}
				short fid = Util.getShort(MF, fileAddr);
				short childLink = (short)(32 + ramShort1[0]);
				short child = Util.getShort(MF, childLink);
				short firstFid = Util.getShort(MF, child);
				JCSystem.beginTransaction();
				// When the erased DF heads the parent's child list (+32), the parent takes its
				// next sibling (+34); 0 leaves the list empty.
				if(fid == firstFid){
					short next = Util.getShort(MF, (short)(fileAddr + 34));
					if(next != 0){
						Util.setShort(MF, childLink, next);
					}else{
						Util.setShort(MF, childLink, (short)0);
					}
				}else{
					//unlink the DF from its siblings
					short nextLink;
					do{
						nextLink = (short)(child + 34);
						child = Util.getShort(MF, nextLink);
						if(child == 0){
							// The walk writes nothing, so committing before the throw only closes
							// the open transaction.
							JCSystem.commitTransaction();
							ISOException.throwIt((short)0x6A82);
						}
					}while(fileAddr != child);
					Util.setShort(MF, nextLink, Util.getShort(MF, (short)(fileAddr + 34)));
				}
				// Only when the erased list is empty does this block become its head: +0 becomes
				// the next link (0 ends the list) and +3 the block size, 40 for a DF, otherwise
				// the stored size plus 18, e.g. 100 becomes 118.
				if(Erase_File_AddrStart[0] == 0){
					Erase_File_AddrStart[0] = fileAddr;
					Util.setShort(MF, fileAddr, (short)0);
					short sizeOffset = (short)(3 + fileAddr);
					short erasedSize;
					if((MF[(short)(fileAddr + 2)] & 0x30) == 0x30){
						erasedSize = 40;
					}else{
						erasedSize = (short)(Util.getShort(MF, sizeOffset) + 18);
					}
					Util.setShort(MF, sizeOffset, erasedSize);
				}
				if(!MakeFileErasedToLink(fileAddr)){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6985);
				}
				ramShort1[1] = 0;
				JCSystem.commitTransaction();
			}else if(p1 == 0){
				JCSystem.beginTransaction();
				ramShort1[4] = 0;
				ramShort1[0] = 0;
				ramShort1[1] = 0;
				Util.setShort(MF, (short)32, (short)0);
				Util.setShort(MF, (short)38, (short)0);
				// Zeroes everything up to the free pointer and resets it, so creatMF must run
				// again before any file can be created.
				Util.arrayFillNonAtomic(MF, (short)0, Uifreepointer, (byte)0);
				Uifreepointer = 0;
				Erase_File_AddrStart[0] = 0;
				Erase_File_AddrStart[1] = 0;
				JCSystem.commitTransaction();
			}else{
				JCSystem.beginTransaction();
				if(ramShort1[0] != 0){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6985);
				}
				short efAddr = searchFileAddrByFID((short)5, (byte)0);
				if(efAddr == -1){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A82);
				}
				//find the link that points to the EF
				short linkOffset;
				// EF lists start at DF offset 38 and chain through EF offset 16; a link value of
				// -1 ends the search with 6A82.
				if(Util.getShort(MF, (short)(ramShort1[0] + 38)) != efAddr){
					int entry = Util.getShort(MF, (short)(38 + ramShort1[0]));
					while(true){
						entry += 16;
						linkOffset = (short)entry;
						if(Util.getShort(MF, linkOffset) == efAddr){
							break;
						}
						entry = Util.getShort(MF, linkOffset);
						if(entry == -1){
							JCSystem.commitTransaction();
							ISOException.throwIt((short)0x6A82);
						}
					}
				}else{
					linkOffset = (short)(38 + ramShort1[0]);
				}
				Util.setShort(MF, linkOffset, Util.getShort(MF, (short)(efAddr + 16)));
				if(Erase_File_AddrStart[0] == 0){
					Erase_File_AddrStart[0] = efAddr;
					Util.setShort(MF, efAddr, (short)0);
					if((MF[(short)(efAddr + 2)] & 0x30) == 0x30){
						Util.setShort(MF, (short)(efAddr + 3), (short)40);
					}else{
						short sizeOffset = (short)(efAddr + 3);
						Util.setShort(MF, sizeOffset, (short)(Util.getShort(MF, sizeOffset) + 18));
					}
				}
				AddFileToErasedLink(efAddr);
				JCSystem.commitTransaction();
			}
			// Storage is updated only after the commit, so a failed step leaves the stored image
			// unchanged.
			updataSQL("MF", MF);
			updataSQL("Uifreepointer", HandleData.shortToByteArray(Uifreepointer));
			sw = (short)0x9000;
		}
		// Success is also reported by throwing, with 9000 as the status word.
		ISOException.throwIt(sw);
	}
	
	//creat MF
	public void creatMF(byte[] buffer){

		if(C9_Flag[1] == 1){
			ISOException.throwIt((short)0x6A86);
		}
		if(searchFileAddrByFID((short)0x3F00, (byte)1) != -1){
			ISOException.throwIt((short)0x6A89);
		}

		if(Util.getShort(buffer, (short)6) == (short)0xffff){

			ISOException.throwIt((short)0x6A80);
		}
		
		// && binds tighter than ||: the AID length must be 0 or 5 to 16.
		if(((short)(buffer[13] & 0xFF)) > 0x10 || ((short)(buffer[13] & 0xFF)) < 5 && ((short)(buffer[13] & 0xFF)) != 0){

			ISOException.throwIt((short)0x6700);
		}

		// The MF needs a full 40-byte DF header.
		if(sizeOfMF < 0x28){
			ISOException.throwIt((short)0x6A84);

		}

		Util.arrayCopy(buffer, (short)14, MF, (short)16, (short)(buffer[13] & 0xFF));//AID

		Util.arrayCopy(buffer, (short)10, MF, (short)5, (short)2);

		Util.setShort(MF, (short)0, (short)0x3F00);
		MF[2] = 0x30;

		Util.setShort(MF, (short)3, (short)0);
		MF[8] = 0;
		MF[7] = 0;
		MF[11] = 0;
		MF[13] = buffer[9];

		Util.setShort(MF, (short)14, (short)0);
		Util.setShort(MF, (short)34, (short)0);
		Util.setShort(MF, (short)36, (short)0);
		MF[9] = 0x03;//AC
		// Data bytes 5 to 13 are header fields and the AID follows, so Lc - 9 is the AID length,
		// e.g. Lc = 25 gives 16.
		MF[10] = (byte)(buffer[4] - 9);
		MF[12] = buffer[8];
		ramShort1[4] = 0;
		ramShort1[0] = 0;
		ramShort1[1] = 0;
		
		MF[0x20] = 0;
		MF[0x26] = 0;
		// Free space starts right after the 40-byte MF header.
		Uifreepointer = 0x28;
	}

	//find the erased file whose size fits the requested size best; the link pointing to it is kept in Erase_File_AddrStart[1]
	public short FindMostFeatFile(short ptrfeaters,short size){
		short size_most_effe = 0x7FFF;
		short fileheader_most_effe = ptrfeaters;
		short fileheader = ptrfeaters;
		short fileheaderNext = fileheader_most_effe;
		short sizeofFindFile = 0;
		short sizeofFindFileTemp = 0;
		sizeofFindFile = Util.getShort(MF, (short)(fileheader + 3));
		if(sizeofFindFile == size){
			Erase_File_AddrStart[1] = fileheader;
			return fileheader;
		}
		else if(sizeofFindFile > size){
			size_most_effe = ((short)( sizeofFindFile - size ));
		}
		while (true) {
			fileheaderNext = Util.getShort(MF, (short)(fileheader));
			if(fileheaderNext == 0){
				if( fileheader_most_effe == ptrfeaters) {
					if( size_most_effe == 0x7FFF){
						return -1;
					}else{
						// When the head itself is the best fit, the "predecessor" stored is the
						// head.
						Erase_File_AddrStart[1] = ptrfeaters;
						return fileheader_most_effe;
					}
				}else{
					return fileheader_most_effe;
				}
			}
			sizeofFindFileTemp = Util.getShort(MF, (short)(fileheaderNext + 3));
			if(sizeofFindFileTemp == size){
				Erase_File_AddrStart[1] = fileheader;
				return fileheaderNext;
			} else if(sizeofFindFileTemp > size){
				if(size_most_effe > ((short)( sizeofFindFileTemp - size )) ){
					fileheader_most_effe = fileheaderNext;
					Erase_File_AddrStart[1] = fileheader;
					size_most_effe = (short)(sizeofFindFileTemp - size);
				}
			}
			fileheader = fileheaderNext;
		}
	}

	//take the best fitting erased file out of the erased link and clear its header links
	public short modifyLinkafterFindFile(short[] rampadd, short size){
		short tempu = 0;
		short retValueAdd = -1;
		short mostFileAdd = 0;
		short temp_NextFile = 0;
		short sizeTemp = 0;
		if(rampadd[0] == 0){
			return -1; //no erased file
		}
		tempu = rampadd[0];
		mostFileAdd = FindMostFeatFile(tempu, size);
		if(mostFileAdd != -1){
			if(mostFileAdd == tempu){
				temp_NextFile = Util.getShort(MF, tempu);
				sizeTemp = Util.getShort(MF, (short)(mostFileAdd + 3));
				//split off the unused rest as a new erased block
				if(sizeTemp > (short)(size + 4)){
					short rest = (short)(mostFileAdd + size);
					Util.setShort(MF, (short)(rest + 3), (short)(Util.getShort(MF, (short)(mostFileAdd + 3)) - size));
					MF[(short)(rest + 2)] = 0x01;
					Util.setShort(MF, rest, temp_NextFile);
					temp_NextFile = rest;
				}
				rampadd[0] = temp_NextFile;
			}else{
				temp_NextFile = Util.getShort(MF, mostFileAdd);
				sizeTemp = Util.getShort(MF, (short)(mostFileAdd + 3));
				if(sizeTemp > (short)(size + 4)){
					short rest = (short)(mostFileAdd + size);
					Util.setShort(MF, (short)(rest + 3), (short)(Util.getShort(MF, (short)(mostFileAdd + 3)) - size));
					MF[(short)(rest + 2)] = 0x01;
					Util.setShort(MF, rest, temp_NextFile);
					Util.setShort(MF, Erase_File_AddrStart[1], rest);
				}else{
					Util.setShort(MF, Erase_File_AddrStart[1], temp_NextFile);
				}
			}
			// Link fields of the reused block are cleared: +32 to +39 for a DF, +16 for an EF.
			if((MF[(short)(mostFileAdd + 2)] & 0x30) == 0x30){
				Util.setShort(MF, (short)(mostFileAdd + 32), (short)0x0);
				Util.setShort(MF, (short)(mostFileAdd + 34), (short)0x0);
				Util.setShort(MF, (short)(mostFileAdd + 36), (short)0x0);
				Util.setShort(MF, (short)(mostFileAdd + 38), (short)0x0);
			}else{
				Util.setShort(MF, (short)(mostFileAdd + 16), (short)0x0);
			}
			retValueAdd = mostFileAdd;
		}
		return retValueAdd;
	}
	
	//creat DF
	public void creatDF(byte[] buffer){
		short addrSearch = 0;
		byte ACeffect = 0;

		if((short)(buffer[4] ) < 9){
			
			ISOException.throwIt((short)0x6700);
		}
		// P2 picks the type: 1 gives 0x30; 2 and 3 give 0x38 with +11 set to 1 or 8; 0 and 4 give
		// 0x38 with +11 from the data.
		if(buffer[3] < 0 || buffer[3] > 0x04){
			
			ISOException.throwIt((short)0x6A86);
		}
		if((C9_Flag[1] == 1) && (buffer[3] == 1)){
			ISOException.throwIt((short)0x6A86);
		}
		//0x3F00 is not exist || 3F00 has no create file AC
		if(((searchFileAddrByFID((short)0x3F00, (byte)1) == -1)
				|| ((MF[9] & 0x02) == 0)) && (C9_Flag[1] == 0)){
			
			ISOException.throwIt((short)0x6A81);
		}
		
		short fid = Util.getShort(buffer, (short)6);
		
		if( ( fid == (short)0x3F00 && C9_Flag[1] == 0 ) || ( searchFileAddrByFID( fid, (byte)1) != -1 ) ){
			
			ISOException.throwIt((short)0x6A89);
		}
		if(fid == (short)0xffff){
			
			ISOException.throwIt((short)0x6A80);
		}
		// No DF can be created under a DF of type 0x38.
		if((MF[(short)(ramShort1[0] + 2)] == (byte)0x38) && (C9_Flag[1] == 0)){

			ISOException.throwIt((short)0x6A80);
		}
		if(((short)(buffer[13] & 0xFF)) > 0x10 || ((short)(buffer[13] & 0xFF)) < 5 && ((short)(buffer[13] & 0xFF)) != 0){
			ISOException.throwIt((short)0x6700);
		}
		if(buffer[13] != 0 && searchFileAddrByAID(buffer, (short)14, buffer[13], (byte)0, (byte)1) != -1){
			ISOException.throwIt((short)0x6A89);
		}

		if(C9_Flag[1] == 1){
			selectedAID = JCSystem.getAID();
			// In this mode the new DF must carry this applet's own AID.
			if(!selectedAID.partialEquals(buffer,(short)14, buffer[13])){
				ISOException.throwIt((short)0x6A80);
			}
		}else if(C9_Flag[1] == 0){
			if(searchFileAddrByFID( (short)0x0000, (byte)1) == -1){
				
				ISOException.throwIt((short)0x6A8B);
			}
			ACeffect = MF[(short)(ramShort1[0] + 5)];
			if(!checkSecurity(ACeffect)) {
				
				ISOException.throwIt((short)0x6982);
			}
		}
		//if there is not enough free space, reuse an erased file
		if( (short)( sizeOfMF - Uifreepointer ) < 56 ){
			if((addrSearch = modifyLinkafterFindFile(Erase_File_AddrStart, (short)56)) == -1){
				ISOException.throwIt((short)0x6A84);
			}
		}else{
			addrSearch = Uifreepointer;
		}
		//walk the child link of the current DF and then the sibling links to the end
		short addrfileheaderpointer = ramShort1[0];
		short linkOffset = 32;
		while (true) {
			short link = (short)(addrfileheaderpointer + linkOffset);
			if(Util.getShort(MF, link) == 0){

				MF[addrSearch] = buffer[6];
				MF[(short)(addrSearch + 1)] = buffer[7];
				MF[(short)(addrSearch + 2)] = buffer[5];
				MF[(short)(addrSearch + 11)] = buffer[9];
				if(buffer[3] == 1){
					MF[(short)(addrSearch + 2)] = 0x30;
				}else if(buffer[3] == 2){
					MF[(short)(addrSearch + 2)] = 0x38;
					MF[(short)(addrSearch + 11)] = 1;
				}else if(buffer[3] == 3){
					MF[(short)(addrSearch + 2)] = 0x38;
					MF[(short)(addrSearch + 11)] = 8;
				}else{
					MF[(short)(addrSearch + 2)] = 0x38;
				}
				Util.setShort(MF, (short)(addrSearch + 3), (short)0x0);
				MF[(short)(addrSearch + 5)] = buffer[10];
				MF[(short)(addrSearch + 6)] = buffer[11];
				MF[(short)(addrSearch + 7)] = 0;
				MF[(short)(addrSearch + 8)] = 0;
				if(C9_Flag[1] == 1){
					MF[(short)(addrSearch + 9)] = 0x03;
				}
				MF[(short)(addrSearch + 10)] = buffer[13];
				MF[(short)(addrSearch + 12)] = buffer[8];
				MF[(short)(addrSearch + 13)] = 0;
				MF[(short)(addrSearch + 14)] = 0;
				MF[(short)(addrSearch + 15)] = 0;
				Util.arrayCopy(buffer, (short)14, MF, (short)(addrSearch + 16), (short)(buffer[13] & 0xFF));//AID
				
				MF[(short)(addrSearch + 36)] = (byte)((ramShort1[0]  >> 8)& 0xFF);//parent DF
				MF[(short)(addrSearch + 37)] = (byte)(ramShort1[0] & 0xFF);
				MF[(short)(addrSearch + 32)] = 0x00;//first child DF
				MF[(short)(addrSearch + 33)] = 0x00;
				
				MF[(short)(addrSearch + 34)] = 0;//next sibling DF
				MF[(short)(addrSearch + 35)] = 0;
				MF[(short)(addrSearch + 38)] = 0;//first EF
				MF[(short)(addrSearch + 39)] = 0;
				Util.arrayFillNonAtomic(MF, (short)(addrSearch + 40), (short)0x10, (byte) 0xff);
				MF[(short)(ramShort1[0] + 8)] = (byte)(MF[(short)(ramShort1[0] + 8)] + 1);
				
				Util.setShort(MF, link, addrSearch);
				// The free pointer moves only when the block came from free space, not from a
				// reused erased block.
				if(((short)(sizeOfMF - Uifreepointer)) >= 56){
					Uifreepointer += 56;
				}
				return;
			}
			addrfileheaderpointer = Util.getShort(MF, link);

			// A sibling with the same FID stops the walk with 6F00.
			if(Util.getShort(MF, addrfileheaderpointer) == (short)(buffer[6] << 8 | buffer[7])){
				
				ISOException.throwIt((short)0x6F00);

			}
			if(MF[(short)(addrfileheaderpointer + 10)] == buffer[13]
					&& Util.arrayCompare(MF, (short)(addrfileheaderpointer + 11), buffer, (short)14, (short)MF[(short)(addrfileheaderpointer + 10)]) == 0){
				ISOException.throwIt((short)0x6F00);
			}
			linkOffset = 34;
		}
	}

}
