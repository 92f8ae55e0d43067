package com.seltarix.icm.hcelib.EDV3AppPack;
import android.nfc.cardemulation.HostApduService;
import javacard.framework.APDU;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;

// This file is an excerpt of the EDV3App class, covering key-record lookup, MAC checks,
// TLV format checks, record appending and the append-record command handler.
// Members used here, declared in other parts of the class:
//   public short searchFileAddrBySFI(byte fileSfi, byte mode)
//   public short searchFileAddrByFID(short fileId, byte mode)
//   public void DEA_MAC(byte[] bs, byte[] bs1, short s, short s1, short s2, byte b)
//   public void SESKEYOdbm()
//   public byte[] DEA_Encrypt(byte[] bs, short s, short s1, short s2, short s3)
public class EDV3App extends HostApduService {
    public static byte[] MF;
    public short[] ADFadd;
	public byte[] C9_Flag;
    public byte[] KeyPurviewEffective;
    public byte[] MAC_BUF;
	public byte[] MasterKey_flag;
    public byte[] Random;
	public byte[] VarCurrentRec;
    public byte[] buffer;
    public short[] gLength;
    public byte[] init;
    public byte[] ramByte;
    public byte[] ramByte1;
    public short[] ramShort;
    public short[] ramShort1;
	public byte cardLock;

    public short getRecordByKID(byte KeyIDHigh,byte KeyIDLow){
        short KeyID =Util.makeShort(KeyIDHigh,KeyIDLow);
        short fileaddr,num;
        if(ramShort1[0]== 0 && C9_Flag[1]!=1 ){//不在选定的DF下
        	fileaddr = searchFileAddrByFID((short)0,(byte)1);
        } else {
            fileaddr = Util.getShort(MF, (short)(ramShort1[0]+40));//file's first key record address
        }
        short index = 18;
        short recordcount =(short) MF[fileaddr+9]; //所有应用密钥的记录数
        if(fileaddr == -1) return -2;//key file not found
        for(num = 0; num <recordcount ;num++){
            if(((short)(Util.getShort(MF, (short)(fileaddr + index + 1)) & 0x3fff))==(short)(KeyID & 0x3fff)) return (short)(fileaddr + index);
            // 获取下一个密钥所存的位置
            index = (short) (index + MF[fileaddr + index] + 1);
        }
		return -1;
	}

    public boolean verifyMAC(byte[] buf, short KID, byte ctrl_flag){
        short dl=(short)(buf[(byte)4] & 0xff);
        short keyPtr;
        short KIDhigh =(short)((KID >> 8) & 0xFF);
        byte KeyIDHigh =(byte)(KIDhigh & 0xff);
        short KIDLow =(short)(KID & 0xFF);
        byte KeyIDLow =(byte) (KIDLow & 0xff);
        
        // 根据KID查找密钥记录，得到指向密钥记录的指针
        keyPtr = getRecordByKID(KeyIDHigh,KeyIDLow);
        if(keyPtr == -1){//file under Currentdir
        	if ( ((short)(KID & 0x3F00) == (short)(0x3900)) && (MasterKey_flag[0] == 1) ){
        	    short tmp =ramShort1[0];
        	    ramShort1[0] =ramShort1[4];//search KID in the root
        	    keyPtr =getRecordByKID(KeyIDHigh,KeyIDLow);
        	    ramShort1[0] =tmp;//change to original value
        	    if(keyPtr == -1){//KID not found
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short)0x6A88);//kid can't be found
        	    } else if(keyPtr == -2){
        	    JCSystem.commitTransaction();
                ISOException.throwIt((short)0x6A82);//kid no existance
        	    }
        	}else{
                JCSystem.commitTransaction();
                if ((buf[(byte)0] == (byte)(0xFF & 0x84)) && (buf[(byte)1] == (byte)(0xFF & 0x1E))){
                ISOException.throwIt((short)0x9403);
                }
                ISOException.throwIt((short)0x6A88);//kid can't be found
            }
        } else if (keyPtr == -2){
            JCSystem.commitTransaction();
            if ((buf[(byte)0] == (byte)(0xFF & 0x84)) && (buf[(byte)1] == (byte)(0xFF & (short)(0x1E))))
            ISOException.throwIt((short)0x9403);
            ISOException.throwIt((short)0x6A82);//kid no existance
        }

        // 检查所计算MAC的初始值是否OK
        if (ramByte[4] == (byte)1) {
            if (Random[0] == (byte)4) {
                Util.arrayCopyNonAtomic(Random, (short)1, init, (short)0, (short)4);
                Util.arrayFillNonAtomic(init, (short)4, (short)4, (byte)0);
            } else {
                Util.arrayCopyNonAtomic(Random, (short)1, init, (short)0, (short)8);
            }
        } else {
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6984);
        }

        DEA_MAC(init, buf, (short)0, (short)(dl+1), keyPtr,(byte)2);
        ramByte[4]=0;
        
        // 比较计算出的MAC值和APDU指令中所传递的MAC值
        if (Util.arrayCompare(buf, (short)(dl + 1), MAC_BUF,(short) 0, (short) 4) == 0) {
            if (ctrl_flag == (byte)3) {
                return true;
            }
            // 恢复密钥尝试次数为初始值
            if ((MF[(short)(keyPtr+5)] >> 4 & 0x0f) != (MF[(short)(keyPtr+5)] & 0x0f)) {
                MF[(short)(keyPtr+5)] &= 0xf0;
                MF[(short)(keyPtr+5)] |= (MF[(short)(keyPtr+5)] >> 4 & 0x0f);
            }
            return true;
        } else {  
            // 验证MAC失败，判断PIN码类型
            if (ctrl_flag == (byte)2) {
                return false;
            }
            
            if ((MF[(short)(keyPtr+5)] & 0x0f)  > 0) {
                MF[(short)(keyPtr+5)] -= 1;
            }
            if ((MF[(short)(ramShort1[0]+2)] != (byte)0x30) && ((MF[(short)(keyPtr+5)] & 0x0f) == 0)){
                if ((ctrl_flag == (byte)0) || (ctrl_flag == (byte)3)){
                    // 锁定应用
                    MF[(short)(ramShort1[0] + 7)] &= (byte)0xfc;
                    MF[(short)(ramShort1[0] + 7)] |= (byte)2;
                    // Save File Content to E2PROM
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short)0x9303);//wrong MAC and Limited times for Verify PIN
                } else if (ctrl_flag == (byte)1){
                    cardLock =(byte)1;
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short)0x6A81);//Limited times for mutual author
                }else return false;
            }
        }
        return false;
    }

    public short checkBeforeUseKey(byte classByte, byte KID) {
        short keyPtr;
        // 根据KID查找密钥记录，得到指向密钥记录的指针
        keyPtr = getRecordByKID(classByte,KID);
        if (keyPtr == -1) {//key not found
            JCSystem.commitTransaction();
            ISOException.throwIt((short)(0x6A88));
        } else if (keyPtr == -2) {//KID invalid
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6A82);
        }
        
        // 检查对密钥的访问权限
        byte dermasterFile=MF[(short)(keyPtr+3)];
        if (checkSecurity(dermasterFile) == false) {//security conditition can't be satisfied
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6982);
        }
        
        // 密钥剩余的尝试次数为0
        if (((MF[(short)(keyPtr+5)] & 0x0f)  == 0) && 
           (MF[(short)(ramShort1[0]+2)] != (byte)0x30)){
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x9303);//Limited times for Verify PIN
        }
        return keyPtr;
    }

    public boolean verifyMACforPINUnblock(byte[] buf, short KeyPtr, byte ctrl_flag){
        // 检查所计算MAC的初始值是否OK
        short dl =(short)(buf[(byte)4] & 0xff);
        if (ramByte[4] == (byte)1) {
            if (Random[0] == (byte)4) {
                Util.arrayCopyNonAtomic(Random, (short)1, init, (short)0, (short)4);
                Util.arrayFillNonAtomic(init, (short)4, (short)4, (byte)0);
            } else {
                Util.arrayCopyNonAtomic(Random, (short)1, init, (short)0, (short)8);
            }
        } else {
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6984);
        }

        DEA_MAC(init, buf, (short)0, (short)(dl+1), KeyPtr,(byte)2);
        ramByte[4]=0;

        // 比较MAC
        if (Util.arrayCompare(buf, (short)(dl + 1), MAC_BUF,(short) 0, (short) 4) == 0) {
            if (ctrl_flag != (byte)3) {
                // 恢复密钥尝试次数为初始值
                if ((MF[(short)(KeyPtr+5)] >> 4 & 0x0f) != (MF[(short)(KeyPtr+5)] & 0x0f)) {
                    MF[(short)(KeyPtr+5)] &= (byte)0xf0;
                    MF[(short)(KeyPtr+5)] |= ((MF[(short)(KeyPtr+5)] >> 4) & 0x0f);
                }
            }//end of "if (ctrl_flag != 0x03)"
            return true;
        }  else {          
            // 验证MAC失败，判断PIN码类型
            if (ctrl_flag == (byte)2) {
                return false;
            }
            
            if ((MF[(short)(KeyPtr+5)] & 0x0f) > 0) {
                MF[(short)(KeyPtr+5)] -= 1;
            }
            if ((MF[(short)(ramShort1[0]+2)] != (byte)0x30) && ((MF[(short)(KeyPtr+5)] & 0x0f) == 0)){

                if ((ctrl_flag == (byte)0) || (ctrl_flag == (byte)3)){
                    // 锁定应用
                    MF[(short)(ramShort1[0] + 7)] &= (byte)0xfc;
                    MF[(short)(ramShort1[0] + 7)] |= (byte)2;;
                    // Save File Content to E2PROM
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short)0x9303);//wrong MAC and Limited times for Verify PIN
                } else if (ctrl_flag == (byte)1){
                    cardLock =(byte)1;
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short)0x6A81);//Limited times for mutual author
                }else return false;
            }
        }
        return false;
    }

    public boolean verifyMAC_For_WRKEY(byte[] buf, short KID, byte ctrl_flag){
        short keyPtr;
        short KIDhigh =(short)((KID >> 8) & 0xFF);
        byte KeyIDHigh =(byte)(KIDhigh & 0xff);
        short KIDLow =(short)(KID & 0xFF);
        byte KeyIDLow =(byte) (KIDLow & 0xff);
        // 根据KID查找密钥记录，得到指向密钥记录的指针
        keyPtr = getRecordByKID(KeyIDHigh,KeyIDLow);
        if (keyPtr == -1) {//file under Currentdir
        	if ((short)(KID & 0x3F00) == (short)0x3900) {
        	    short tmp = ramShort1[0];
        	    ramShort1[0]=(short)0;//search KID in the root
        	    keyPtr=getRecordByKID(KeyIDHigh,KeyIDLow);
        	    ramShort1[0]=tmp;//change to original value
        	    if(keyPtr == -1){//KID not found
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short)0x6A88);//kid can't be found
        	    } else if (keyPtr == -2){
        	        JCSystem.commitTransaction();
        	        ISOException.throwIt((short)0x6A82);//kid no existance
        	    }
        	} else {
        	    JCSystem.commitTransaction();
                ISOException.throwIt((short)0x6A88);//kid can't be found
            }
        } else if(keyPtr == -2)
        {
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6A82);//kid no existance
        }
        
        // 初始化MAC初始值
        Util.arrayFillNonAtomic(init,(short)0,(short)8,(byte)0);

        ramShort[0]=(short)keyPtr;
        SESKEYOdbm();
        DEA_MAC(init, buf, (short)0, (short)((short)(buf[(byte)4]+(byte)5-(byte)4) &0xff), keyPtr,(byte)1);
    
        // 比较MAC
        ramByte[4]=(byte)0;
        if (Util.arrayCompare(buf, (short)((short)(buf[(byte)4]+1) &0xff), MAC_BUF,(short) 0, (short) 4) == 0) {
            // 恢复密钥尝试次数为初始值
            if ((MF[(short)(keyPtr+5)] >> 4 & 0x0f) != (MF[(short)(keyPtr+5)] & 0x0f)) {
                MF[(short)(keyPtr+5)] &= 0xf0;
                MF[(short)(keyPtr+5)] |= (MF[(short)(keyPtr+5)] >> 4 & 0x0f);
            }
            return true;
        }else  {
             if (ctrl_flag == (byte)2) {
                return false;
            }
            // 验证MAC失败，判断PIN码类型
            if ((MF[(short)(keyPtr+5)] & 0x0f)  > 0) {
                MF[(short)(keyPtr+5)]=  (byte) (MF[(short)(keyPtr+5)] - 1);
            }
            if ((MF[(short)(ramShort1[0]+2)] != (byte)0x30) && 
                ((MF[(short)(keyPtr+5)] & 0x0f)  == 0)){
                
                if (ctrl_flag == (byte)0){
                    // 锁定应用
                    MF[(short)(ramShort1[0] + 7)] &= (byte)0xfc;
                    MF[(short)(ramShort1[0] + 7)] |= (byte)2;;
                    // Save File Content to E2PROM
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short)0x9303);//wrong MAC and Limited times for Verify PIN
                } else if (ctrl_flag == (byte)1){
                    cardLock =(byte)1;
                    JCSystem.commitTransaction();
                    ISOException.throwIt((short)0x6A81);//Limited times for mutual author
                }   else return false;
            }
            return false;
        }
    }

    public boolean checkSecurity(byte CODE) {
  	    if(KeyPurviewEffective[0] ==0) return true;
        byte tmpcode = (byte)(ramByte1[1] & 0x0f);
        if ((byte)(CODE >> 4 & 0x0f)<tmpcode) return false;
        if((byte)(CODE & 0x0F)>tmpcode) return false;
        return true; //判断安全机制符合要求,可以对文件读
    }

    public short getRecordByRecNo(short FilePt,short dest){
        byte fileType = MF[(short)(FilePt +9)];
        byte recCount = 0;
        short thisRecAddr = (short)(18 + FilePt);
        short thisRecLen = 0;
        while (recCount < fileType){
        	if(C9_Flag[0]==1) { //判断是否为紧凑型TLV数据格式
        		if((MF[thisRecAddr] & 0x1F) == (byte) 31) {//判断TAG
        			if((short)(MF[(short)(thisRecAddr+2)] & 0xFF) > 0x81 ||
        					MF[(short)(thisRecAddr+2)] == (byte) 0x80)
        				ISOException.throwIt((short) (0x6985));
        			if(MF[(short)(thisRecAddr+2)]  == (byte) 0x81) 
        				thisRecLen = (short) (4 + (MF[(short)(thisRecAddr+3)] & 0xFF));
        			else
        				thisRecLen = (short) (3 + (MF[(short)(thisRecAddr+2)] & 0xFF));
        		}
        		else {
        			if((short)(MF[(short)(thisRecAddr+1)] & 0xFF) > 0x81 || 
        					MF[(short)(thisRecAddr+2)] == (byte) 0x80) 
        				ISOException.throwIt((short) (0x6985));
        			if(MF[(short)(thisRecAddr+1)] == (byte) 0x81)
        				thisRecLen = (short) (3 + (MF[(short)(thisRecAddr+2)] & 0xFF));
        			else thisRecLen = (short) (2 + (MF[(short)(thisRecAddr+1)] & 0xFF));
        		}
        	} else {
        		thisRecLen = (short) (2 + (MF[(short)(thisRecAddr+1)] & 0xFF));
        	}
	        if(recCount+1 == dest)break;
	        thisRecAddr = (short)(thisRecAddr + thisRecLen);
	        recCount++;
        }
        
        if ((short)(recCount + 1) != dest){ //Record Not Found
            ISOException.throwIt((short)0x6A84);
        }
        
        gLength[0]= thisRecLen;
        return thisRecAddr;
    }

    public short checkTLVFormat(byte[] TLVData, short TLVAddr, short datalen) {
    	short TLVLen;
    	short HeadLen = 3;
    	if(C9_Flag[0] == 1) {
    		if((short)(TLVData[TLVAddr] & 0x1F) == (short)31) {
    			if((short)(TLVData[(short)(TLVAddr+2)] & 0xFF) > 0x81
    					|| TLVData[(short)(TLVAddr+2)] == (byte) 0x80)
    				return (short)(-1);
    			if(TLVData[(short)(TLVAddr+2)] == (byte)0x81) {
    				TLVLen = (short) (TLVData[(short)(TLVAddr+3)] & 0xFF);
    				HeadLen = 4;
    			}
    			else
    				TLVLen = (short) (TLVData[(short)(TLVAddr+2)] & 0xFF);
    		}
    		else {
    			if((short)(TLVData[(short)(TLVAddr+1)] & 0xFF) > 0x81
    					|| TLVData[TLVAddr] == (byte) 0x80)
    				return (short)(-1);
    			if(TLVData[(short)(TLVAddr + 1)] == (byte) 0x81){
    				TLVLen = (short) (TLVData[(short)(TLVAddr+2)] & 0xFF);
    				 HeadLen = 3;
    			}
    			else {
    				TLVLen = (short) (TLVData[(short)(TLVAddr+1)] & 0xFF);
    				HeadLen = 2;
    			}
    		}
    	}
    	else {
    		if(TLVData[TLVAddr] == 0 || (byte) (0xFF) == TLVData[TLVAddr])
    			return (short)(-1);
    		TLVLen = (short) (TLVData[(short)(TLVAddr+1)] & 0xFF);
    		HeadLen = 2;
    	}
    	if((short) (datalen -HeadLen) == TLVLen) return TLVLen;
    	return (short)(-1);
    }

    public void appendVarRecord(short FilePt,byte data[],short offset,short datalen){
        byte fileType= MF[(short)(FilePt +9)];
        short totalLen = (Util.getShort(MF, (short)(FilePt+3)));//file's bytes
        short num=(short)(byte)(fileType+1);
        short dest = getRecordByRecNo(FilePt, num);
        if (dest == -1){
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6A84);//sw=6A84;//no enough e2prom,no place for new record
        }
        short FilePoint=FilePt;
        FilePoint +=(short)(18+ totalLen);
        if((short)(dest +datalen) > FilePoint ||(short)(dest + datalen) < 0){
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6A84);//sw=6A84;//no enough e2prom,no place for new record
        }
        //判断记录数据格式
        if(checkTLVFormat(data, offset, datalen) == -1) {
        	JCSystem.commitTransaction();
        	ISOException.throwIt((short)0x6985);
        }
        Util.arrayCopy(data,offset,MF,dest,datalen);
        MF[(short)(FilePt +9)]++;
    }

    public void appendCycRecord(short FilePt,byte data[],short offset,short datalen){
        short num=(short)MF[(short)(FilePt+10)];
        short len=(short) (MF[(short)(FilePt+11)] & 0xff);
        byte count = MF[(short)(FilePt+9)];
        byte tmp=0;
        if(len!=0)tmp=(byte) MF[(short)(FilePt+12)];;//tmp is the maximum
        if(len==0 || tmp==0) {
        	JCSystem.commitTransaction();
        	ISOException.throwIt((short)0x6A84);
        }
        if(datalen !=len){
        	JCSystem.commitTransaction();
        	ISOException.throwIt((short)0x6700);
        }
        if(count==0)MF[(short)(FilePt +9)]++;
        else if(count>=tmp){
            num=(short)(num+1);
            MF[(short)(FilePt+10)]=(byte) (num % tmp);
        }
        else{
         	num=(short)(num+1);
            count=(byte)(count+1);
            num = (short) ((num % tmp)& 0x00FF);
            // record count in the high byte, current record index in the low byte
            Util.setShort(MF,(short)(FilePt+9),(short)(((count & 0x00ff) << 8) | num));
        }

        Util.arrayCopy((byte[]) data,offset,(byte[]) MF,(short)(FilePt+18+(len *MF[(short)(FilePt+10)])),len);
    }

    /* 追加记录 */
    public void CMD_00E2(APDU apdu){
        short offset;
        byte[] buf=apdu.getBuffer();


        if ((buf[(byte)0] != (byte)0)&&(buf[(byte)0] != (byte) 4))
            ISOException.throwIt((short)(0x6E00));
        if (buf[(byte)2] != (byte)0x00)
            ISOException.throwIt((short)(0x6A86));//sw-6A86;
        if ((buf[3]&(byte)0x7) != (byte)0x00)
            ISOException.throwIt((short)(0x6A86));//sw=6A86;
        if (buf[4] == (byte)0)
        	ISOException.throwIt((short)0x6700);//sw=6700;
           
        short FilePt;
        if ((buf[(byte)3]&(byte)(0xF8&0xFF))!= (byte)0){ //select by SFI
            FilePt =searchFileAddrBySFI((byte)((byte)(buf[(byte)3]&(byte)(0xF8&0xFF))>> (byte)(3)&0x1F), (byte)0);
            if(FilePt==-1) ISOException.throwIt((short)0x6A82);//sw=6A82
            if (((MF[(byte)9] & (byte)1) == (byte)1) &&
                (short)((MF[(short)(FilePt+2)]) & (byte)0x08) ==(byte) 0x08) //SFI不存在
                    ISOException.throwIt((short)0x6A82);//sw=6A82;
        } else {// select by the current EF
            if (ramShort1[1] == (byte)0){ //no EF selected
                ISOException.throwIt((short)0x6986);//sw=6986;
            }
            FilePt = ramShort1[1];
        }

        if((short)(MF[(short)(FilePt +8)]& (byte)0x30)!=(byte) 0 && buf[0] != (byte)4||
                (short)(MF[(short)(FilePt +8)] & (byte)0x30)==(byte) 0 && buf[0] != (byte)0)
            ISOException.throwIt((short)0x6900);//sw=6900;

        if (((MF[(byte)9] & (byte)1) == (byte)1) &&
            (checkSecurity((byte)MF[(short)(FilePt +6)]) == false)){ //判断安全机制(是否需要安全机制)
            ISOException.throwIt((short)0x6982);//sw=6982;
        }

        byte keyID;
        short keyPtr;
        short len=(short) (buf[4] & 0xff);

        apdu.setIncomingAndReceive();
        JCSystem.beginTransaction();
        if (((short) MF[(short)(FilePt +8)]&(byte) 0x30)!=(byte)0){

                byte KIDhigh= (byte)0x36;
                keyID = (byte) (MF[(short)(FilePt+8)] & (byte)0x0F);
                keyPtr = checkBeforeUseKey(KIDhigh, keyID);

                if (((short) MF[(short)(FilePt +8)]&(byte) 0x20)==(byte) 0x20) {
                    if (len <= (byte)4) {
                        JCSystem.commitTransaction();
                        ISOException.throwIt((short)0x6700);
                    }
                    if (verifyMACforPINUnblock(buf, keyPtr,(byte)0) ==true) {
                        len =(short)(len - 4);
                    }else {
                        JCSystem.commitTransaction();
                        ISOException.throwIt((short)0x6988);
                    }
                }
                if ((MF[(short)(FilePt+8)] & (byte)0x10)==(byte) 0x10) {
                    if ((len % 8) != 0) {
                        JCSystem.commitTransaction();
                        ISOException.throwIt((short)0x6A80);//Wrong length for data encrypting
                    }
                    DEA_Encrypt(buf, (short)5,(short) len, keyPtr,(short)1);
                    offset=(short)6;
                    short plainLen=(short)(buf[5] & 0xff);
                    if (plainLen > (short)(len - 1)) {
                        JCSystem.commitTransaction();
                        ISOException.throwIt((short)0x6A80);
                    }
                    len=plainLen;
                } else offset=(short)5;
        }
        else offset=(short)5;

        if ((MF[(short)(FilePt+2)] & (byte)0x30)==(byte) 0x30){ // 目录文件
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6981);//sw=6981
        }

        if((short) (MF[(short)(FilePt+2)] & 0x7)==2||
           (short) (MF[(short)(FilePt+2)] & 0x7)==1){ //选择的是不带记录的文件
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6981);//sw=6981;
        }

        if (((Util.getShort(MF, (short)(FilePt+3)))) == (short)0){//该文件内容空间大小为0
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6A84);//sw=6A84;//文件没有足够空间新增记录
        }

        if(((short) (MF[(short)(FilePt+2)] & 0x7)==4)){
		 	appendVarRecord(FilePt, buf, offset, (short)len);
        }
        else{
        if(((short) (MF[(short)(FilePt+2)] & 0x7)==6)) {
        	appendCycRecord(FilePt, buf, offset, (short)(short) len);
        	VarCurrentRec[0] = (byte) 0x01;
		}
        else{
            JCSystem.commitTransaction();
            ISOException.throwIt((short)0x6981);
        }
        }
        JCSystem.commitTransaction();
        ISOException.throwIt((short)(0x9000));//sw=9000;
    }

    public short searchFileAddrByAID(byte[] data,short offset,byte datalen, byte path_Flag,byte ctrl_flag){
        short flag =(short) MF[(short)(ramShort1[0]+8)];
        byte num;
        if (path_Flag == (byte) 2){
            for(num = 0;num < 16;num++)
                ADFadd[num] =(short)0;
        }

        short filePt = ramShort1[0];
        short i = 32;
        num = 0;
        short m;
        byte tmp;
        for (;;) {
            if(datalen != 0 && datalen <= MF[(short)(filePt + 10)]) {
                if ((path_Flag == (byte)0) || (path_Flag == 4)){
                    if (Util.arrayCompare(MF, (short)(filePt + 16), data,offset, (short) datalen) == 0) {
                        ramShort1[2] = filePt;
                        ramShort1[3] =(short)(flag - 1);
                        tmp = (byte) 1;
                        break;//找到给定AID文件
                    }
                }else
                    if (Util.arrayCompare(MF, (short)(filePt + 16), data, offset,(short) datalen) == 0){
                        ADFadd[num++] = filePt;
                    }
            }
            m = Util.getShort(MF, (short)(filePt + i));
            if(m !=0) {
                filePt =(short) m;
                flag = (short)(flag-1);
            }
            else {
                tmp =(byte)0;//没有找到给定AID文件
                break;
            }
            i = 34;
        }

        if (path_Flag == (byte) 2){
            for(m=0;m<16;m++){
                if (ADFadd[m] == ramShort1[2]||(ADFadd[m] ==(short)0))
                    break;
            }
            if(m+1 == num) tmp = (byte) 0;
            else if (m == num){
                filePt = ADFadd[0];
            }else{
                filePt = ADFadd[m+1];
            }

        }

        if (tmp == (byte)0){
            return -1;
        }

        if ((ctrl_flag == (byte)0) || (ctrl_flag == (byte)3)){
            ramShort1[4] = Util.getShort(MF, (short)(filePt + 36)); // 密钥记录文件地址
            ramShort1[0] = filePt;
        }
        return filePt;

    }
}
