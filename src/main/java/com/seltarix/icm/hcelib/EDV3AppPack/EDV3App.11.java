package com.seltarix.icm.hcelib.EDV3AppPack;

import android.nfc.cardemulation.HostApduService;
import com.seltarix.icm.hcelib.activity.database.DBManager;
import javacard.security.DesAlgorthm;
import javacard.framework.APDU;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.DESKey;
import javacard.security.Signature;

public class EDV3App extends HostApduService {
	/**
     * 主MF文件
     */
    public static byte[] MF;

    private static DBManager.DBOpenCloseHelper helper;
	public byte machineNUM[],Random[],SESKEY[],VarCurrentRec[],balance[],transNO[],tillTransNO[],transSum[],dateandTime[],init[],MAC_BUF[];
	public DESKey deskey16;
	
	/**
	 * ramShort[0] key file address
	 */
	public short gLength[], ramShort[], ramShort1[];

	public final byte TransportKey[];
    private byte[] PurchaseKey;
    public byte buffer[],ramByte[];
    public Signature MACcalculate,MACcalculate16;
    public DESKey deskey;
    public boolean cmEP;

    public void CMD_00D6 (APDU apdu){
		byte[] buffer = apdu.getBuffer();
		byte ins=buffer[2];
		short Lc=(short)(buffer[3]&0xFF);
		short length,fileAddr;

		if(buffer[0]!=0 && buffer[0]!=4 )
			ISOException.throwIt((short)0x6E00);

		if( (byte)(buffer[2]&~0x7F) == (byte)0x80 ) {
			byte SFI;
			if ((ins&0x60)!=0)
				ISOException.throwIt((short)0x6A86);

			if(cmEP && (MF[9]&1)==1){
				int sfi=ins&0x1F;
				if(sfi<21 || sfi>30)		ISOException.throwIt((short)0x6A86);
				if( sfi==21 && (buffer[0]&0xF)!=4 )
					ISOException.throwIt((short)0x6E00);
			}

			SFI=(byte)(ins&0x1F);
			if (SFI==0)
				ISOException.throwIt((short)0x6A82);

			fileAddr=searchFileAddrBySFI(SFI,(byte)0);
			if(fileAddr==-1)
				ISOException.throwIt((short)0x6A82);

			if (((MF[9]&1)==1) && (MF[(short)(fileAddr+2)]&8)==8)
				ISOException.throwIt((short)0x6A82);
			if(fileAddr!=ramShort1[1])
				ISOException.throwIt((short)0x6986);
		}
		else {
			if(cmEP && (MF[9]&1)==1)
				ISOException.throwIt((short)0x6A86);
			if(ramShort1[1]==0)
				ISOException.throwIt((short)0x6986);
			fileAddr=ramShort1[1];
			Lc=(short)((short)(ins<<8)|Lc);
		}

		if (buffer[4]==0x00)		 ISOException.throwIt((short)0x6700);
		if((MF[(short)(fileAddr+2)] & 0x30)==0x30 || (MF[(short)(fileAddr+2)] & 7) != 1)
			ISOException.throwIt((short)0x6981);
		if((MF[(short)(fileAddr+8)] & 0x30)==0 && buffer[0]==4 ||
				(MF[(short)(fileAddr+8)] & 0x30)!=0 && buffer[0]!=4 )
			ISOException.throwIt((short)0x6900);		

		if (Lc >= Util.getShort(MF, (short)(fileAddr+3)))
			ISOException.throwIt((short)0x6B00);
		if(Util.getShort(MF, (short)(fileAddr+3))==0)
			ISOException.throwIt((short)0x6B00);
		
		if ((MF[9]&1)==1){
			if(!checkSecurity(MF[(short)(fileAddr+6)]))			ISOException.throwIt((short)0x6982);
		}

		apdu.setIncomingAndReceive();
	    JCSystem.beginTransaction();
		length=(short)(buffer[4]&0xFF);
		short address = 5;		
		if ((MF[(short)(fileAddr+8)] & 0x30) != 0){
			short addrKeyInfo = checkBeforeUseKey((byte)0x36, (byte)(MF[(short)(fileAddr+8)] & 0x0F));
			
			if ((MF[(short)(fileAddr+8)] & 0x20) == (byte)0x20){
				if(length <= 4){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6700);
				}
				
				length -= 4;
				boolean checkMAC = verifyMACforPINUnblock(buffer, addrKeyInfo, (byte)0);
				if(!checkMAC){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6988);
				}
			}	
			
			if ((MF[(short)(fileAddr+8)] & 0x10) == (byte)0x10){
				if(length % 8 != 0){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A80);
				}
				
				DEA_Encrypt(buffer, (short)5, length, addrKeyInfo, (short)1);
				length = (short) (buffer[address] & 0xFF);
				address = 6;
			}
		}
		
		updateBinary(fileAddr, Lc, length, buffer, address);
	    JCSystem.commitTransaction();
	    if (Util.getShort(MF, fileAddr)==0x19  && Lc==0x80 && length==0x7F)
	    {
	    	if(helper.getDBManager().queryData("personalEnd") != null) {
	    		helper.getDBManager().updateData("personalEnd", 0, 0, new byte[]{0x01});
	    	} else {
				helper.getDBManager().insertData("personalEnd", 0, 0, new byte[]{0x01}, "byte");
	    	}
	    }
		ISOException.throwIt((short)0x9000);
	}
    
    
	public void updateFixedRecord(short fileAddr,short recNo,byte data[],short dataPos){
		byte recNbr=MF[(short)(fileAddr+12)];
		short recLen=(short)(MF[(short)(fileAddr+11)]&0xFF);
		
		if ((recNo>recNbr)||(recNo<=0)){		
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A83);
		}
		if(recLen != 0){
			Util.arrayCopy(data, dataPos, MF, (short)(fileAddr+18+(recNo-1)*recLen), recLen);
		}
	}
	
	public void updateVarRecord(short fileAddr,short recNo,byte data[],short dataPos,short Lc){
		short recPost;
		if (recNo>MF[(short)(fileAddr+9)]|| recNo<=0){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A83);
		}
		
		short TLVPos = checkTLVFormat(data, dataPos, Lc);
		if(TLVPos == -1){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A85);
		}
		recPost = getRecordByRecNo(fileAddr, recNo);
		
		int TLVTagLen = 1;
		if((data[dataPos] & 0x1F) == 0x1F){
			TLVTagLen = 2;
		}
		if(Util.arrayCompare(data, (short)(dataPos + TLVTagLen), MF, 
				(short)(recPost + TLVTagLen), (short)(Lc - TLVPos - TLVTagLen)) != 0){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A85);
		}
		
		if (recPost==-1){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A83);
		}
		Util.arrayCopy(data, dataPos, MF, recPost, gLength[0]);
	}
		
	public byte FindVarRecByTag(short fileAddr,byte mode,byte Tag){
		byte i,varRecNum=MF[(short)(fileAddr+9)];
		short recPost=(short)(fileAddr+18);
		
		if((byte)(mode&1)==0){
			for(i=1;i<=varRecNum ;i++){
				 if(MF[recPost]==Tag){
					if((byte)(mode&2)!=2)	return i;
					else if(i>VarCurrentRec[0])	return i;
				 }			
				recPost+=(short)(MF[(short)(recPost+1)]+2);
			}
		}
		else{
			if((byte)(mode&2)==2 && VarCurrentRec[0]!=0)	varRecNum=(byte)(VarCurrentRec[0]-1);
			if(varRecNum!=0){
				for(i=varRecNum;i>0;i--) {
					recPost=getRecordByRecNo(fileAddr,(short)i);
					if(MF[recPost]==(byte)0xFF || MF[recPost]==0)	break;
					if(MF[recPost]==Tag) return i;
				}
			}
		}
		return 0;
	}
	
	
	public void CMD_00DC (APDU apdu){
		byte[] buffer = apdu.getBuffer();
		short length,fileAddr;
		short position;
		byte mode;

		if(buffer[0]!=0 && buffer[0]!=4  && buffer[0]!=(byte)0x80)
			ISOException.throwIt((short)0x6E00);
		if((buffer[3]&0x7)>4)	ISOException.throwIt((short)0x6A86);
		if((buffer[3]&0xF8)!=0){
			if((byte)(((buffer[3]&0xF8)>>3)&0x1F)==0)
				ISOException.throwIt((short)0x6A82);
			fileAddr=searchFileAddrBySFI((byte)(((buffer[3]&0xF8)>>3)&0x1F),(byte)0);
			if(fileAddr==-1)
				ISOException.throwIt((short)0x6A82);
			if (((MF[9]&1)==1) && (MF[(short)(fileAddr+2)]&8)==8)
				ISOException.throwIt((short)0x6A82);
		}else{
			if(ramShort1[1]==0)
				ISOException.throwIt((short)0x6986);
			fileAddr=ramShort1[1];
		}

		if (((MF[(short)(fileAddr+8)] & 0x30) != 0 && buffer[0]!=4) || 
				(MF[(short)(fileAddr+8)] & 0x30) == 0 && buffer[0]!=0)
			ISOException.throwIt((short)0x6900);
		
		if ((MF[9]&1)==1){
			if(!checkSecurity(MF[(short)(fileAddr+6)]))	
				ISOException.throwIt((short)0x6982);
		}
		
		length = (short) (buffer[4]&0xFF);
		apdu.setIncomingAndReceive();
	    JCSystem.beginTransaction();

		position = 5;
		if ((MF[(short)(fileAddr+8)] & 0x30) != 0){
			short addrKeyInfo = checkBeforeUseKey((byte)0x36, (byte)(MF[(short)(fileAddr+8)] & 0x0F));
			
			if ((MF[(short)(fileAddr+8)] & 0x20) == (byte)0x20){
				if(length <= 4){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6700);
				}
				
				if (!verifyMACforPINUnblock(buffer, addrKeyInfo, (byte)0)) {
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6988);
				}
				length -= 4;
			}			
			
			if ((MF[(short)(fileAddr+8)] & 0x10) == (byte)0x10){				
				if(length % 8 != 0){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A80);
				}
				
				DEA_Encrypt(buffer, (short)5, length, addrKeyInfo, (short)1);
				length = (short) (buffer[5] & 0xFF);
				position = 6;
			}	
		}
		
		if((MF[(short)(fileAddr+2)] & 0x30)==0x30 || 
				(MF[(short)(fileAddr+2)] & 0x7) == 0){
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6981);
		}
			
		if((Util.getShort(MF, (short)(fileAddr+3)))==0)
		{
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6A83);
		}

		mode=(byte)(MF[(short)(fileAddr+2)] & 0x7);
		if(mode == 0x02){
			if((buffer[3]&7)!=4){
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6A86);
			}
			if((short)(MF[(short)(fileAddr+11)]&0xFF)!=length){
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6700);
			}
			updateFixedRecord(fileAddr, (short)(buffer[2]) ,buffer,position);
		} else if( mode == (byte)0x04){
			byte VarRecNum;
			byte varmode=(byte)(buffer[3]&0x7);
			
			if(varmode==0x4)
			{
				VarRecNum=(byte)(buffer[2]);
				if(buffer[2]==0)	VarRecNum=VarCurrentRec[0];
			}else{
				if(buffer[2]==0)	VarRecNum=VarCurrentRec[0];
				else	VarRecNum=FindVarRecByTag(fileAddr, varmode, buffer[2]);
			}
			updateVarRecord(fileAddr, (short)VarRecNum, buffer, position, length);
			if((byte)(varmode&0x4)!=0x4)	VarCurrentRec[0]=VarRecNum;
		} else if( mode == (byte)0x06){
			byte cycmode=(byte)(buffer[3]&7);
			if(buffer[2]!=0 && cycmode==3)	{
				appendCycRecord(fileAddr, buffer, position, length);
				VarCurrentRec[0]=1;
			}else if(buffer[2]!=0 && cycmode==4)	{
				if( (byte)length != MF[(short)(fileAddr+11)]){
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6700);
				}
				if( MF[(short)(fileAddr+12)] 
						==  MF[(short)(9+fileAddr)])	{
					if( buffer[2] > MF[(short)(fileAddr+12)])	{
						JCSystem.commitTransaction();
						ISOException.throwIt((short)0x6A83);
					}
				}
				else	if( buffer[2] > MF[(short)(9+fileAddr)])	{
					JCSystem.commitTransaction();
					ISOException.throwIt((short)0x6A83);
				}
				byte realRecNo=MF[(short)(9+fileAddr)]>=(buffer[2])?
						(byte)(MF[(short)(9+fileAddr)]-buffer[2]):
							((byte)(MF[(short)(fileAddr+12)]-(buffer[2]-MF[(short)(9+fileAddr)])));

				short targetRecordPstn=(short)(realRecNo*MF[(short)(fileAddr+11)] + (short)(fileAddr+18));	// 得到目标记录的起始位置
				Util.arrayCopy(buffer, position, MF, targetRecordPstn, length);
			}else	{
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6981);
			}
		} else {
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6981);
		}
		
		JCSystem.commitTransaction();
		ISOException.throwIt((short)0x9000);
    }
	
	public void CMD_802A(APDU apdu){
		byte[] buffer = apdu.getBuffer();
		if(buffer[0] != (byte)0x80)			ISOException.throwIt((short)0x6E00);	//检查CLA
		if(buffer[2] != 0 || buffer[3]!=0)	ISOException.throwIt((short)0x6A86);	//检查P1，P2
		if(buffer[4] != 8)					ISOException.throwIt((short)0x6700);	//检查Lc
		
		apdu.setIncomingAndReceive();
		if(Util.arrayCompare(TransportKey, (short)0, buffer, (short)5, (short)8) != 0)	//检查密钥 5~13
			ISOException.throwIt((short)0x6300);
		
		MF[9] |= 4; 			//active
		ISOException.throwIt((short)0x9000);
	}
	

	/*
	 * DEA_MAC	algorithum 1: MAC with the session key SESKEY
	 * otherwise: MAC with the key stored in MF at Keyptr+7
	 * 
	 * iv 的前8个字节为初始值， in 中从 inPos 起 Lc 个字节为计算数据，结果存入 MAC_BUF
	 */
	public void DEA_MAC( byte[] iv, byte[] in,short inPos,short Lc,short Keyptr,byte algorithum)
	{		
		Signature sign;
		if(algorithum==1){
			deskey.setKey(SESKEY, (short)0);
			MACcalculate.init(deskey,Signature.MODE_SIGN, iv, (short)0, (short)8);
			sign = MACcalculate;
		} else{
			deskey16.setKey(MF, (short) (Keyptr+7));
			MACcalculate16.init(deskey16, Signature.MODE_SIGN, iv, (short)0, (short)8);
			sign = MACcalculate16;
		}
		sign.sign(in, inPos, Lc, MAC_BUF, (short)0);
	}
	
	public void SESKEYOdbm(){	
		Util.arrayCopyNonAtomic(Random, (short)1, buffer, (short)0, (short)4);
		buffer[4]= (byte)0x80;	buffer[5]= 0x00;	buffer[6]= 0x00;	buffer[7]= 0x00;
		Util.arrayCopyNonAtomic(DEA_Encrypt(buffer, (short)0, (short)8, ramShort[0],(short)0), (short)0, SESKEY, (short)0, (short)8);
	}
	
	public byte[] SingleDes (byte[] data, short offset, short length, byte[] key, short mode) {
		byte[] tempData = new byte[length];
		Util.arrayCopyNonAtomic(data, offset, tempData, (short)0, length);
		
		if (mode == 0){
			return Util.arrayCopyNonAtomic(DesAlgorthm.encryptDES(tempData, key, "DES/ECB/NoPadding"), 
									(short)0, data, offset, length);
		} else {
			return Util.arrayCopyNonAtomic(DesAlgorthm.decryptDES(tempData, key, "DES/ECB/NoPadding"), 
									(short)0, data, offset, length);
		}
	}
	
	/**
	 * algorithm 0 为DEA加密， 1 为解密。 offset 为其实偏移量（针对data）
	 * 
	 * @param data	:	需要操作的数据源
	 * @param offset	:	数据源的起始位置
	 * @param length	:	需要操作的数据的长度
	 * @param keyAddr	:	所使用的密钥文件起始地址
	 * @param mode	:	记录的为加密还是解密
	 */
	public byte[] DEA_Encrypt(  byte data[], short offset, short length, short keyAddr,short mode){
		byte[] key16 = new byte[16];
		byte[] key8  = new byte[8];
		byte[] temp = new byte[length];
		
		Util.arrayCopyNonAtomic(data, offset, temp, (short)0, length);
		
		if(MF[keyAddr] - 6  > 8) {
			Util.arrayCopyNonAtomic(MF, (short) (keyAddr + 7), key16, (short)0, (short)16);
			if (mode == 0){
				temp = DesAlgorthm.encryptDESede(temp, key16, "DESede/ECB/NoPadding");
			} else {
				temp = DesAlgorthm.decryptDESede(temp, key16, "DESede/ECB/NoPadding");
			}
		} else {
			Util.arrayCopyNonAtomic(MF, (short) (keyAddr + 7), key8, (short)0, (short)8);
			if (mode == 0){
				temp =  DesAlgorthm.encryptDES(temp, key8, "DES/ECB/NoPadding");
			} else {
				temp = DesAlgorthm.decryptDES(temp, key8, "DES/ECB/NoPadding");
			}
		}
		
		return Util.arrayCopyNonAtomic(temp, (short)0, data, offset, length);
	}
	
	
	public byte[] DEA_Encrypt_ForAir(  byte data[], short offset, short length,  byte[] key, short ptknt,short kntLen,short mode){
		byte[] key16 = new byte[16];
		byte[] key8  = new byte[8];
		byte[] temp = new byte[length];
		
		Util.arrayCopyNonAtomic(data, offset, temp, (short)0, length);
		
		if(kntLen > 8) {
			Util.arrayCopyNonAtomic(key, ptknt, key16, (short)0, (short)16);
			if (mode == 0){
				temp = DesAlgorthm.encryptDESede(temp, key16, "DESede/ECB/NoPadding");
			} else {
				temp = DesAlgorthm.decryptDESede(temp, key16, "DESede/ECB/NoPadding");
			}
		} else {
			Util.arrayCopyNonAtomic(key, ptknt, key8, (short)0, (short)8);
			if (mode == 0){
				temp =  DesAlgorthm.encryptDES(temp, key8, "DES/ECB/NoPadding");
			} else {
				temp = DesAlgorthm.decryptDES(temp, key8, "DES/ECB/NoPadding");
			}
		}
		
		return Util.arrayCopyNonAtomic(temp, (short)0, data, offset, length);
	}
	
	public byte[] DEA_Encrypt_By_CM( byte data[], short offset, short length,  byte[] Key){
        byte[] Tempdata = new byte[length];
        Util.arrayCopyNonAtomic(data,offset,Tempdata,(short)0,length);

        Tempdata=DesAlgorthm.decryptDESede(Tempdata,Key, "DES/ECB/NoPadding");
        return Util.arrayCopyNonAtomic(Tempdata,(short)0,data,offset,length);
	}
	
	/* pos 为 key file addr */
	public void CalculateTACSESKEY(short pos){	//sets sesKey
		Util.arrayCopyNonAtomic(MF, (short)(pos+7), SESKEY, (short)0, (short)8);
	}
	
	/* Random 首地址为Random的长度 */	
	public void SESKEYOnline(){
		Util.arrayCopyNonAtomic(Random, (short)1, buffer, (short)0, (short)4);
		Util.arrayCopyNonAtomic(transNO, (short)0, buffer, (short)4, (short)2);
		
		buffer[6]= (byte)0x80;	buffer[7]= 0x00;
		Util.arrayCopyNonAtomic(DEA_Encrypt(buffer, (short)0, (short)8, ramShort[0],(short)0), (short)0, SESKEY, (short)0, (short)8);
	}
	
	public void SESKEYOffline(){
		Util.arrayCopyNonAtomic(Random, (short)1, buffer, (short)0, (short)4);
		Util.arrayCopyNonAtomic(transNO, (short)0, buffer, (short)4, (short)2);
		Util.arrayCopyNonAtomic(tillTransNO, (short)2, buffer, (short)6, (short)2);
		
		Util.arrayCopyNonAtomic(DEA_Encrypt_ForAir(buffer, (short)0, (short)8, PurchaseKey , (short)0, (short)16, (short)0), (short)0, SESKEY, (short)0, (short)8);
	}
	public void MAC1Online(){
		Util.arrayCopyNonAtomic(balance, (short)0, buffer, (short)0, (short)4);
		Util.arrayCopyNonAtomic(transSum, (short)0, buffer, (short)4, (short)4);
        buffer[8]=ramByte[0];
        Util.arrayCopyNonAtomic(machineNUM, (short)0, buffer, (short)9, (short)6);
		
		DEA_MAC( init, buffer, (short)0, (short)15,(short) 0, (byte)1);
	}
	
	public void MAC1Offline(){
		Util.arrayCopyNonAtomic(transSum, (short)0, buffer, (short)0, (short)4);
		buffer[4]=ramByte[0];
        Util.arrayCopyNonAtomic(machineNUM, (short)0, buffer, (short)5, (short)6);
        Util.arrayCopyNonAtomic(dateandTime, (short)0, buffer, (short)11, (short)7);
		
		DEA_MAC( init, buffer, (short)0, (short)18,(short) 0, (byte)1);
	}
	
	public void MAC2Online(){
		Util.arrayCopyNonAtomic(transSum, (short)0, buffer, (short)0, (short)4);
		buffer[4]=ramByte[0];
        Util.arrayCopyNonAtomic(machineNUM, (short)0, buffer, (short)5, (short)6);
        Util.arrayCopyNonAtomic(dateandTime, (short)0, buffer, (short)11, (short)7);
		DEA_MAC( init, buffer, (short)0, (short)18,(short) 0, (byte)1);
	}

	public void MAC2Offline(){
		Util.arrayCopyNonAtomic(transSum, (short)0, buffer, (short)0, (short)4);
        Util.arrayFillNonAtomic(init, (short)0, (short)8, (byte)0);
        DEA_MAC( init, buffer, (short)0, (short)4,(short) 0, (byte)1);
	}
	
}
