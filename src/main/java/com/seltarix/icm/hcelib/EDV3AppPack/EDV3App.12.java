package com.seltarix.icm.hcelib.EDV3AppPack;
import android.nfc.cardemulation.HostApduService;
import javacard.framework.APDU;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.RandomData;

public class EDV3App extends HostApduService {

	public RandomData randomData; // used for random
	public	byte[] Random; //随机数，包括长度
	public byte[] init;
	public short[] big1;//用于存放大数运算计算的临时数据
	public short[] big2;//用于存放大数运算计算的临时数据
	public short[] ramShort;
	public short[] ramShort1;
	public short[] keySer;
	public byte[] transNO; //交易号
	public byte[] balance; //余额，统一用4字节存储
	public byte[] overDrawLimit;

	public byte[] transSum; //交易总额，统一用4字节存储
	public byte[] machineNUM; //6bytes
	public byte[] dateandTime;
	public byte[] tillTransNO;

	public byte[] MAC_BUF;
	public static byte MF[];
	public byte[] ramByte;
	public boolean cmEP;
	public byte[] buffer;//用于存储需要返回的数据
	public byte[]ramByte1;
	public byte[] C9_Flag;
    
	/**
	 * Builds the 24-byte MAC input in buffer[0..23]: balance(4), transNO(2), transSum(4), type
	 * from ramByte[0](1), machineNUM(6), dateandTime(7).
	 */
	public void MAC3Online() {
		Util.arrayCopyNonAtomic(balance, (short)0, buffer, (short)0, (short)4);
		Util.arrayCopyNonAtomic(transNO, (short)0, buffer, (short)4, (short)2);
		Util.arrayCopyNonAtomic(transSum, (short)0, buffer, (short)6, (short)4);
		buffer[10]=ramByte[0];
		Util.arrayCopyNonAtomic(machineNUM, (short)0, buffer, (short)11, (short)6);
		Util.arrayCopyNonAtomic(dateandTime, (short)0, buffer, (short)17, (short)7);
		
		this.DEA_MAC(init,buffer,(short)0,(short)24,(short)0,(byte)0x01);
		}
	
	/**
	 * Same 24-byte layout as MAC3Online; it also overwrites buffer[0..23].
	 */
	public void TACOnline() {
		Util.arrayCopyNonAtomic(balance, (short)0, buffer, (short)0, (short)4);
		Util.arrayCopyNonAtomic(transNO, (short)0, buffer, (short)4, (short)2);
		Util.arrayCopyNonAtomic(transSum, (short)0, buffer, (short)6, (short)4);
		buffer[10]=ramByte[0];
		Util.arrayCopyNonAtomic(machineNUM, (short)0, buffer, (short)11, (short)6);
		Util.arrayCopyNonAtomic(dateandTime, (short)0, buffer, (short)17, (short)7);
		 this.DEA_MAC(init,buffer,(short)0,(short)24,(short)0,(byte)0x01);
	}
	
	/**
	 * Builds 22 bytes: transSum(4), type(1), machineNUM(6), tillTransNO(4), dateandTime(7).
	 */
	public void TACOffline() {
		Util.arrayCopyNonAtomic(transSum, (short)0, buffer, (short)0, (short)4);
		buffer[4]=ramByte[0];
		Util.arrayCopyNonAtomic(machineNUM, (short)0, buffer, (short)5, (short)6);
		Util.arrayCopyNonAtomic(tillTransNO, (short)0, buffer, (short)11, (short)4);
		Util.arrayCopyNonAtomic(dateandTime, (short)0, buffer, (short)15, (short)7);
		this.DEA_MAC(init,buffer,(short)0,(short)22,(short)0,(byte)0x01);
	}
	
	/**
	 * The cyclic file address is read from MF[ramShort1[0]+50]. A value of -1 means no file: the
	 * state is cleared and the transaction committed before 6A82 is thrown.
	 */
	public void ProduceTransDaily() {
	    short daySearchCycAddr=Util.getShort(MF, (short)(ramShort1[0]+40+10));
        if(daySearchCycAddr==(short)(-1)) {
            ramByte[3]=0; 
    		JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6A82);
        }
		// Record of 23 bytes: transNO(2), low 3 bytes of the overdraw limit, transSum(4), type(1),
		// machineNUM(6), dateandTime(7).
		Util.arrayCopyNonAtomic(transNO, (short)0, buffer, (short)0, (short)2);
		Util.arrayCopyNonAtomic(overDrawLimit, (short)1, buffer, (short)2, (short)3);
		Util.arrayCopyNonAtomic(transSum, (short)0, buffer, (short)5, (short)4);
		buffer[9]=ramByte[0];
		Util.arrayCopyNonAtomic(machineNUM, (short)0, buffer, (short)10, (short)6);
		Util.arrayCopyNonAtomic(dateandTime, (short)0, buffer, (short)16, (short)7);
		this.appendCycRecord(daySearchCycAddr, buffer, (short)0, (short)23);
	}
	
	/**
	 * Fills only buffer[8..19]; buffer[0..7] is left as the caller set it.
	 */
	public void ProduceTransProof(byte[] a1,short a1offset,byte[] a2,short a2offset) {
		buffer[8]=ramByte[0];
		Util.arrayCopyNonAtomic(transNO, (short)0, buffer, (short)9, (short)2);
		buffer[11]=(byte) 0x01;
		Util.arrayCopyNonAtomic(a1, a1offset, buffer, (short)12, (short)4);
		Util.arrayCopyNonAtomic(a2, a2offset, buffer, (short)16, (short)4);
	}
	
    /**
     * Stages the response at buffer[64..]. Types 1 and 2 give 16 bytes ending in random and
     * MAC_BUF. Other types give 15 bytes, and type 6 appends MAC_BUF for 19. The random copy
     * starts at index 1 to skip its length byte.
     */
    public void PrepareSendData(byte CMDtype) {
         Util.arrayCopyNonAtomic(balance, (short)0, this.buffer, (short)64, (short)4);
         Util.arrayCopyNonAtomic(transNO, (short)0, this.buffer, (short)68, (short)2);
         if((CMDtype==(byte)0x01)||(CMDtype==(byte)0x02)){
             this.buffer[70]=(byte)0x01;
             this.buffer[71]=(byte)0x00;
             Util.arrayCopyNonAtomic(Random, (short)1, this.buffer, (short)72, (short)4);
             Util.arrayCopyNonAtomic(MAC_BUF, (short)0, this.buffer, (short)76, (short)4);
         }
         else{
             Util.arrayCopyNonAtomic(overDrawLimit, (short)1, this.buffer, (short)70, (short)3);
             this.buffer[73]=(byte)0x00;
             this.buffer[74]=(byte)0xEF;
             Util.arrayCopyNonAtomic(Random, (short)1, this.buffer, (short)75, (short)4);
             if(CMDtype==(byte)0x06) Util.arrayCopyNonAtomic(MAC_BUF, (short)0, this.buffer, (short)79, (short)4);
         }
 }
     
	 /**
	  * Random[0] holds the length and the data follows it, so Random needs rLen+1 bytes.
	  */
	 public void ProduceRandom(short rLen) {
		 randomData.generateData(this.Random,(short)1,rLen);
		 this.Random[(short)0]=(byte)rLen;
	 }
	  
	 /**
	  * Adds two 4-byte big-endian unsigned values into sum[t..t+3] and returns false when a carry
	  * leaves the top byte, e.g. 0xFFFFFFFF + 1 gives 0x00000000 and false. Overwrites big1/big2
	  * as scratch.
	  */
	 public boolean FourBytesAdd(byte[] a1, byte[] a2,byte[] sum,short t) {
		 // sum[t]~sum[t+3] = a1+a2
		 short carry = 0;
		 short index = 0;

		 for(index = 3; index >= 0; --index) {
			   this.big1[index] = (short)(a1[index] & 255);
			   this.big2[index] = (short)(a2[index] & 255);
			   // The carry stays within 0..511 (255 + 255 + 1), so the short cannot overflow.
			   carry = (short)(carry + (this.big1[index] + this.big2[index]));
			   sum[(short)(t + index)] = (byte)(carry & 255);
			   carry = (short)(carry >> 8 & 255);
		 }

		 return carry == 0;
	 }	
	 
	 /**
	  * Subtracts a2 from a1 as 4-byte big-endian unsigned values. If a1 < a2 it returns false and
	  * leaves sum unwritten. Example: 0x00010000 - 0x00000001 gives 0x0000FFFF.
	  */
	 public boolean FourBytesSub(byte[] a1, byte[] a2,byte[] sum) {
		 if(arrayCompare(a1, (short)0, a2, (short)0,(short)4)<0) return false;
		 short index=0;
		 for(index = 4; index > 0; --index) {
		      this.big1[index-1] = Util.makeShort((byte)0, a1[(index-1)]);
		      this.big2[index-1] = Util.makeShort((byte)0, a2[(index-1)]);
		 }
		 if(big1[3]<big2[3]){ 
			 big1[3]+=(short)256;big1[3]-=big2[3];big1[2]-=1;}
		else{big1[3]-=big2[3];}
		if(big1[2]<big2[2]){
			big1[2]=(short)(big1[2]+256);big1[2]-=big2[2];
			big1[1]-=1;}
		else{big1[2]-=big2[2];}
		if(big1[1]<big2[1]){
			big1[1]=(short)(big1[1]+256);big1[1]-=big2[1];
			big1[0]-=1;}
		else{big1[1]-=big2[1];}
		big1[0]=(short)(big1[0]-big2[0]+((big1[1]>>8)));
		for(index = 0; index < 4; index+=1) {
		  sum[index] = (byte) (big1[index] & 255);
		}
		 return true;    
	 }

	 /**
	  * Compares bytes as unsigned values, and the first differing byte decides the result: 1 if
	  * src1 is larger, -1 if src2 is larger, 0 if equal. A zero length returns 0.
	  */
	 public byte arrayCompare(byte[] src1, short offset, byte[] src2, short offset2,  short c_length)  {
			for (short i=0; i<c_length; i++) {
				if ((short)(src1[(short)(offset+i)] &0xff)>(short)(src2[(short)(offset2+i)]&0xff))
					return (byte)(0x1);//src1大
				else if ( (short)(src1[(short)(offset+i)] &0xff) <(short)(src2[(short)(offset2+i)]&0xff) )
					return -1;//src2大
			}	
			return 0x0;		
	 }
	 
	 /**
	  * Decrements the 4-bit counter in the low nibble of MF[currAddr+5] (cond 0) or
	  * MF[currAddr+18] (any other cond) and keeps the high nibble. Returns the new count, or -1 if
	  * it was already zero. When the count reaches zero, currAddr is kept in keySer[0].
	  */
	 public byte DeduceCounter(short currAddr,byte cond) {
		 if(cond==0x00) {
			 if((byte)((MF[(short)(currAddr+5)])&(byte)0x0f)>(byte)0x00) {
			     byte result=(byte)(((byte)((MF[(short)(currAddr+5)])&(byte)0x0f))-1);
			     if(result==(byte)0x00)keySer[0]=currAddr;
			     MF[(short)(currAddr+5)]=(byte)((MF[(short)(currAddr+5)]&(byte)(0xf0))|result);
			     return result;
			 }
			 else return (byte)(-1);//counter is 0x00，无需处理
		 }
		 else {
			 if((byte)((MF[(short)(currAddr+18)])&(byte)0x0f)>(byte)0x00) {
			     byte result=(byte)(((byte)((MF[(short)(currAddr+18)])&(byte)0x0f))-1);
			     if(result==(byte)0x00)keySer[0]=currAddr;
			     MF[(short)(currAddr+18)]=(byte)((MF[(short)(currAddr+18)]&(byte)(0xf0))|result);
			     return result;
			 }
			 else return (byte)(-1);//counter is 0x00，无需处理
		 }
	 }
	 
	 /**
	  * The record data starts 18 bytes past the file address: transNO[0] at 0-1, transNO[1] at
	  * 2-3, balance at 4-7, overdraw limit at 8-10. When the byte at file address+4 is 0x0C, byte
	  * 11 holds a checksum. Mode 0 loads these fields into RAM; any other mode writes RAM back to
	  * the record.
	  */
	 public void GetEDEPETBalance(byte Model,byte mode,byte record) {
		 short balanceAddr=0;
		 byte containTAC=0;
		 if(Model==0x00) {
			 if((ramShort1[0]==0)&&(C9_Flag[1]!=0x01)) 
				 balanceAddr=searchFileAddrByFID((short)0xEF02, (byte)0x01);
			 else balanceAddr=Util.getShort(MF, (short)(ramShort1[0]+40+4));
			 if(cmEP==false) containTAC=8;
			 else containTAC=11;
		 }
		 else {
			if((ramShort1[0]==0)&&(C9_Flag[1]!=0x01)) 
				balanceAddr=searchFileAddrByFID((short)0xEF01,(byte)0x01);
			else balanceAddr=Util.getShort(MF, (short)(ramShort1[0]+40+2));
			containTAC=11;
		 }
		 
		 ramShort[2]=(short)(balanceAddr);
		 // With mode 1 the open transaction is committed before throwing, so the runtime does not
		 // abort updates already made.
		 if(balanceAddr==(short)(-1)) {
			 if(mode==0x01)JCSystem.commitTransaction();
			 ISOException.throwIt((short)0x6A82);
		 }
		 
		 ramShort[2]+=18;
		 if(mode==0x00) {   
			 if(MF[(short)(ramShort[2]-14)]==(byte)0x0C) {
			 byte b11=0;
			 // The checksum is the sum of the first 11 bytes modulo 256, e.g. a byte total of
			 // 0x1F0 is stored as 0xF0. A mismatch is rejected with 6F00.
			 for(short j=0;j<11;j++) b11+=MF[(short)(ramShort[2]+j)];
			 if(b11!=MF[(short)(ramShort[2]+11)])
				 ISOException.throwIt((short)0x6F00);
			 }
			 if(record==0x00)Util.arrayCopyNonAtomic(MF, (short)(ramShort[2]), transNO, (short)0, (short)2);//[0]
			 else Util.arrayCopyNonAtomic(MF, (short)(ramShort[2]+2), transNO, (short)0, (short)2);//[1]
				
			 Util.arrayCopyNonAtomic(MF, (short)(ramShort[2]+4), balance, (short)0, (short)4);
			 if ((Model==0x00) &&(cmEP==false))
				 Util.arrayFillNonAtomic(overDrawLimit, (short)0, (short)4, (byte)0);
			 else {
				 overDrawLimit[0]=(byte)0x00;
				 Util.arrayCopyNonAtomic(MF, (short)(ramShort[2]+8), overDrawLimit, (short)1,(short) 3);
			 }
		 }
		 else {
			 Util.arrayCopyNonAtomic(MF, ramShort[2], this.buffer, (short)0, (short)12);
			 if(record==0x00)Util.arrayCopyNonAtomic(transNO, (short)0, buffer, (short)0, (short)2);//[0]
			 else Util.arrayCopyNonAtomic(transNO, (short)0, buffer,(short) 2, (short)2);//[1]
			 Util.arrayCopyNonAtomic(balance, (short)0, buffer, (short)4, (short)4);
			 Util.arrayCopyNonAtomic(overDrawLimit, (short)1, buffer, (short)8, (short)3);
			 if (MF[(short)(ramShort[2]-14)]==(byte)0x0C) { //前11字节按字节累加的校验和
				 byte b11=0;
				 for(short j=0;j<11;j++) b11+=buffer[j];
				 buffer[11]=b11;
			 }

			 // Only Model other than 0 is written back to MF, with arrayCopy rather than the
			 // non-atomic copy: 11 bytes, plus 1 for the checksum byte.
			 if(Model!=0x00) {
				 if(MF[(short)(ramShort[2]-14)]!=(byte)0x0C)
					 Util.arrayCopy(buffer, (short)0, MF, ramShort[2], containTAC);
				 else Util.arrayCopy(buffer, (short)0, MF, ramShort[2], (short)(containTAC+1));
			 }
		 }
	 }
	 
	 public void IntializeLoad(byte[] APDU_Buf) {
		 switch(APDU_Buf[3]) {
		 case 0x1:ramByte[6]=1; ramByte[0]=1; break;
		 case 0x2:{
			 ramByte[6]=0; ramByte[0]=2;
			 }break;
		 default:ISOException.throwIt((short)0x6A86);
		 }
		 
		 if(APDU_Buf[4]!=0x0B) ISOException.throwIt((short)0x6700);
		 if(ramByte[2]!=0x01) ISOException.throwIt((short)0x9403);
		 // ramByte[3] holds the pending transaction type; 0x08 or 0x09 refuses a new
		 // initialisation with 6901.
		 if((ramByte[3]==0x08)||(ramByte[3]==0x09)) ISOException.throwIt((short)0x6901);

		 ramByte[3]=0;
		 this.GetEDEPETBalance(ramByte[6],(byte)0x00,(byte)0x01);
		 if((ramByte[6]==2)&&(Util.arrayCompare(this.ReadBalance(), (short)0, balance, (short)0, (short)4)!=0)) ISOException.throwIt((short)0x6985);
		     
		 // The new balance is staged in buffer[96..99]. Overflow, or exceeding the 4-byte limit at
		 // MF[ramShort[1]], is rejected with 6985.
		 if(FourBytesAdd(balance, transSum, buffer,(short) 96)==false) ISOException.throwIt((short)0x6985); 
		 if(arrayCompare(buffer,(short) 96, MF, ramShort[1], (short)4)==1) ISOException.throwIt((short)0x6985);
		 ramByte[3]=0x01;
		 FindloadKey();
		 MAC1Online();
		 
		 PrepareSendData(ramByte[3]);
		 // The 16-byte response is copied before balance is replaced, so it carries the balance
		 // from before the load.
		 Util.arrayCopyNonAtomic(buffer, (short)64, APDU_Buf, (short)0, (short)16);
		 //更新余额
		 Util.arrayCopyNonAtomic(buffer, (short)96, balance, (short)0, (short)4);
	}
		
    public void IntializePurchase(byte[] APDU_Buf) {
	    	switch(APDU_Buf[3]) {
	    	 case 0x1:ramByte[6]=1; ramByte[0]=5; break;
	    	 case 0x2:{
	    		 ramByte[6]=0; ramByte[0]=6;
	    		 }break;
	    	 default:ISOException.throwIt((short)0x6A86);
	    	 }
    	if(APDU_Buf[4]!=0x0B) ISOException.throwIt((short)0x6700);
		 if(ramByte[2]!=0x01) ISOException.throwIt((short)0x9403);
		 if((ramByte[3]==0x08)||(ramByte[3]==0x09)) ISOException.throwIt((short)0x6901);
		 ramByte[3]=0;
		 this.GetEDEPETBalance(ramByte[6],(byte)0x00,(byte)0x00);
		 if((ramByte[6]==2)&&(Util.arrayCompare(this.ReadBalance(), (short)0, balance, (short)0, (short)4)!=0)) ISOException.throwIt((short)0x6985);   
		 if(this.cmEP==true) {
			 // For cmEP the available amount is balance minus overDrawLimit, staged in init.
			 this.FourBytesSub(balance, overDrawLimit, init);
			 if(this.arrayCompare(init, (short)0, transSum, (short)0, (short)4)==-1) ISOException.throwIt((short)0x9401);
		 }
		 else if(arrayCompare(balance, (short)0, transSum, (short)0, (short)4)==-1) ISOException.throwIt((short)0x9401);
		 ramByte[3]=0x05;
    	 ProduceRandom((short)4);
    	 PrepareSendData((byte)0x05);
		 Util.arrayCopyNonAtomic(buffer, (short)64, APDU_Buf, (short)0, (short)15);
		 }
			
    public void IntializeWithdraw(byte[] APDU_Buf)  {
    	if(APDU_Buf[3]==0x01) ramByte[6]=1;
    	else ISOException.throwIt((short)0x6A86);
		if(APDU_Buf[4]!=0x0B) ISOException.throwIt((short)0x6700);
		// The key record for KID 0x27 must exist (else 9403), and the access condition at record+3
		// must pass (else 6982).
		ramShort[0]=this.getRecordByKID((byte)0x27,ramByte[2]);
		if(ramShort[0]==-1)ISOException.throwIt((short)0x9403);
		if (this.checkSecurity(MF[(short)(ramShort[0]+3)])==false) ISOException.throwIt((short)0x6982);
		if ((ramByte[3]==0x08)||(ramByte[3]==(byte)0x09)) ISOException.throwIt((short)0x6901);
		ramByte[3]=0;
		ramByte[0]=4;
		this.GetEDEPETBalance(ramByte[6],(byte)0,(byte)0x00);
		if(arrayCompare(balance, (short)0, transSum, (short)0, (short)4)==-1) ISOException.throwIt((short)0x9401);
		ramByte[3]=0x05;
		this.ProduceRandom((short)4);
        this.PrepareSendData((byte)0x05);
		Util.arrayCopyNonAtomic(buffer, (short)64, APDU_Buf, (short)0, (short)15);
	}
    
	public void IntializeCAPP(byte[] APDU_Buf)  {
		byte p1=APDU_Buf[3];byte p2=APDU_Buf[4];
		if(p1==0x02) ramByte[6]=0; 
		else ISOException.throwIt((short)0x6A86);
		if(p2!=0x0B) ISOException.throwIt((short)0x6700);
		// Unlike the other initialisations, any pending type other than 0 is refused.
		if(ramByte[3]!=0x00) ISOException.throwIt((short)0x6901);
		if(ramByte[2]!=0x01) ISOException.throwIt((short)0x9403);
		ramByte[3]=0;
		ramByte[0]=9;
		this.GetEDEPETBalance(ramByte[6],(byte)0x00,(byte)0x00);
		if((ramByte[6]==2)&&(Util.arrayCompare(this.ReadBalance(), (short)0, balance, (short)0, (short)4)!=0)) ISOException.throwIt((short)0x6985); 
		if(arrayCompare(balance, (short)0, transSum, (short)0, (short)4)==-1) ISOException.throwIt((short)0x9401);

		ramByte[3]=0x08 ;
		this.ProduceRandom((short)4);
        this.PrepareSendData((byte)0x08);
		Util.arrayCopyNonAtomic(buffer, (short)64, APDU_Buf, (short)0, (short)15);
	}
	
	public void IntializeUpdate(byte[] APDU_Buf)  {
		byte P1=APDU_Buf[3];byte P2=APDU_Buf[4];
		if(this.cmEP==false) {if(P1!=0x01) ISOException.throwIt((short)0x6A86);}
		else {if(P1!=0x02) ISOException.throwIt((short)0x6A86);}
		// APDU_Buf[4] must be 7, since machineNUM is taken from bytes 6..11.
		if (P2!=0x07) ISOException.throwIt((short)0x6700);
		ramShort[0]=this.getRecordByKID((byte)0x29, ramByte[2]);
		if ((ramShort[0]==-1)||((ramShort[0]=this.getRecordByKID((byte)0x29, ramByte[2]))==-2)) ISOException.throwIt((short)0x9403);
		if (ramByte1[1]==0) ISOException.throwIt((short)0x6982);
		if (ramByte[3]==0x08 || ramByte[3]==(byte)0x09) ISOException.throwIt((short)0x6901);
		ramByte[3]=0;
		if(P1==0x02) ramByte[6]=0; else ramByte[6]=1;
		if(this.cmEP==false)
			ramByte[0]=7;
		else ramByte[0]=17;
		this.GetEDEPETBalance(ramByte[6],(byte)0x00,(byte)0x01);
		if (this.cmEP==true){if(arrayCompare(balance, (short)0, overDrawLimit, (short)0, (short)4)==-1) ISOException.throwIt((short)0x6985);
		}
		
		Util.arrayCopyNonAtomic(APDU_Buf, (short)6, machineNUM, (short)0, (short)6);
		ramByte[3]=0x06;
		this.ProduceRandom((short)4);
        this.SESKEYOnline();
        Util.arrayCopyNonAtomic(balance, (short)0, buffer, (short)0, (short)4);
        Util.arrayCopyNonAtomic(overDrawLimit, (short)1, buffer, (short)4, (short)3);
        buffer[7]=ramByte[0];
		// The MAC input is 14 bytes: balance(4), overdraw limit(3), type(1), machineNUM(6).
		Util.arrayCopyNonAtomic(machineNUM, (short)0, buffer, (short)8, (short)6);
		
		this.DEA_MAC(init,buffer,(short)0,(short)14,(short)0,(byte)0x01);
		this.PrepareSendData((byte)0x06);
		Util.arrayCopyNonAtomic(buffer, (short)64, APDU_Buf, (short)0, (short)19);
	}

    public void IntializeUnload(byte[] APDU_Buf) {
		// Only APDU_Buf[3] of 1 is accepted, and only when cmEP is false.
		if((APDU_Buf[3]!=0x01)||(this.cmEP==true)) ISOException.throwIt((short)0x6A86);
		if(APDU_Buf[4]!=0x0B) ISOException.throwIt((short)0x6700);
		ramShort[0]=this.getRecordByKID((byte)0x28, ramByte[2]);
		if ((ramShort[0]==-1)||((ramShort[0]=this.getRecordByKID((byte)0x28, ramByte[2]))==-2)) ISOException.throwIt((short)0x9403);
		if (ramByte1[1]==0) ISOException.throwIt((short)0x6982);
		if (ramByte[3]==0x08 || ramByte[3]==(byte)0x09) ISOException.throwIt((short)0x6901);
		ramByte[3]=0;
		ramByte[6]=1;
		ramByte[0]=3;
		this.GetEDEPETBalance(ramByte[6],(byte)0x00,(byte)0x01);
		if(arrayCompare(balance, (short)0, transSum, (short)0, (short)4)==-1) ISOException.throwIt((short)0x9401);
		ramByte[3]=0x02;
		this.ProduceRandom((short)4);
        this.SESKEYOnline();
        this.MAC1Online();
        this.PrepareSendData((byte)0x02);
		Util.arrayCopyNonAtomic(buffer, (short)64, APDU_Buf, (short)0, (short)16);
	}
    
    public void CMD_8050(APDU apdu) 
   	{
   		byte[] APDU_Buf = apdu.getBuffer();
   		
   		if (APDU_Buf[0] != (byte)0x80)
			ISOException.throwIt((short)0x6E00);
   		
    	apdu.setIncomingAndReceive();
       
    	short alen=this.initTrans(APDU_Buf);
    	apdu.setsendbytesLen((short)0, alen);
    	
    	// Throwing status 0x9000 ends the command as successful.
    	ISOException.throwIt((short)0x9000);
   	}
    
       public void CMD_8052(APDU apdu,byte loadType) {
   		byte[] APDU_Buf = apdu.getBuffer();
   		if (APDU_Buf[0] != (byte)0x80)
			ISOException.throwIt((short)0x6E00);

    	apdu.setIncomingAndReceive();
        this.creditForLoad(APDU_Buf,loadType);
    	apdu.setsendbytesLen((short)0, (short)4);
    	ISOException.throwIt((short)0x9000);
   	}
}
