package com.seltarix.icm.hcelib.EDV3AppPack;

import android.nfc.cardemulation.HostApduService;
import javacard.framework.APDU;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;

public class EDV3App extends HostApduService {
	//================================================================
	// Share Variable In EDV3 Application
	//================================================================
	public	short	Uifreepointer					= (short)0x0000;
	public	short	sizeOfMF						= (short)0x0000;
	public	byte	cardLock						= (byte)0x00;
	public boolean	cmEP							= false;
	//存储临时变量	
	public byte[] ramByte;
	public byte[] ramByte1;
	public short[] ramShort1;
	public byte[] Random;

	public	byte	g_tradeFlag[];
	//擦除文件空间地址记录：用于创建文件时，找到申请空间
	public	short[]	Erase_File_AddrStart;

	public short[] keySer;
	public byte[] buffer;

    
    public byte[] C9_Flag;
	public static byte[] MF;

	public void creatEF(byte[] lc_inBuffer) {
		short	lc_size						= 0;
		short	lc_defLen					= 0;
		short	lc_fileType					= 0;
		short	lc_cutFlg					= 0;
		short	lc_tmpShort					= 0;
		short	lc_addrMF					= 0;
		short	lc_linkAddr					= 0;
		//*>lc_1，判断是否允许新建EF文件
		if ((searchFileAddrByFID((short)0x3F00, (byte)0x01) == -1) || ((MF[(short)(lc_addrMF + 9)] & (short)0x0002) == (byte)0x00)){
			if(C9_Flag[1]==0) {
			ISOException.throwIt((short)0x6A81);
			}
		}
		//*>lc_2，判断是否是MF
		if (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) == 0x3F00){
			ISOException.throwIt((short)0x6A89);
		}
		//*>lc_3，判断FID是否是保留FID 
		if(Util.makeShort(lc_inBuffer[9], lc_inBuffer[10])==(short)0xffff){
			ISOException.throwIt((short)0x6A80);
		}
		//*>lc_5，判断文件是否已存在
		if (searchFileAddrByFID(Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]),(byte)0x01) != -1){
			if(Util.makeShort(lc_inBuffer[9], lc_inBuffer[10])==0){
				ISOException.throwIt((short)0x6A80);
			}else{
				ISOException.throwIt((short)0x6A89);
			}
		}
		//*>lc_6，根据C9_Flag[3]判断SFI的范围
		if(C9_Flag[3]==0){
			if((lc_inBuffer[8]>(short)0x001E)||(lc_inBuffer[8]<0x00)){
				ISOException.throwIt((short)0x6A80);
			} 
		}else{
			if((lc_inBuffer[8]>(short)0x001F)||(lc_inBuffer[8]<0x00)){
				ISOException.throwIt((short)0x6A80);
			} 
		}
		
		 //*>lc_7，判断SFI是否已被使用: SFI=0时，不需要判断重复
	    if(lc_inBuffer[8]!=0x00){
	    	if (searchFileAddrBySFI(lc_inBuffer[8], (byte)0x01) != -1){
	    		ISOException.throwIt((short)0x6A89); 	
	    	}
	    }
	    
		//*>lc_8，判断文件控制字
		if ((lc_inBuffer[5] & 0x30) == 0x30){
			ISOException.throwIt((short)0x6981);
		}	
		//*>lc_9，判断EF文件的权限
		if ((Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) != 0) && (((MF[(short)(ramShort1[0] + 2)] & 0x30) == 0x30) || (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10])!=((MF[(short)(ramShort1[0] + 12)] & 0x1F) | 0x01)))){					
			if (searchFileAddrByFID((short)0x0000, (byte)0x01) == -1){
				ISOException.throwIt((short)0x6A8B);
			}else{		
				if (!checkSecurity(MF[(short)(ramShort1[0] + 5)])){
					ISOException.throwIt((short)0x6982);  
				}
			}
		}
		//*>lc_10,获得文件的存储空间大小：类型2和6的文件为两个字节的乘积
		lc_size=Util.makeShort(lc_inBuffer[6], lc_inBuffer[7]);
		if ((lc_inBuffer[5] & 0x07) == 0x02 || (lc_inBuffer[5] & 0x07) == 0x06 ){
			lc_defLen = (short)(lc_size & 0x00FF);
			lc_size = (short)((lc_size >> 8) & 0x00FF);
			lc_size = (short)(lc_size * lc_defLen);
		}
		if(lc_size<0){//空间太大
			ISOException.throwIt((short)0x6A84);
		}
		//*>lc_11，判断空间是否还够使用
	 	if((short)(sizeOfMF-Uifreepointer)<(short)(11+7+lc_size)){
	 		//*>lc_12，空间不足,从已擦除的空间中查找
	 		lc_cutFlg=modifyLinkafterFindFile(Erase_File_AddrStart,(short)(11+7+lc_size));
	 		if(lc_cutFlg == -1){
	 			ISOException.throwIt((short)0x6A84); 	
	 		}
	 	}else{
	 		lc_cutFlg=(short)(Uifreepointer);
	 	}
		//*>lc_13，沿文件链表找到末尾
		lc_linkAddr = ramShort1[0];
	 	lc_addrMF=38;
		while (Util.getShort(MF, (short)(lc_linkAddr + lc_addrMF)) != 0x0000){
			lc_linkAddr = Util.getShort(MF, (short)(lc_linkAddr + lc_addrMF));
			// 该文件已经存在
			if(Util.getShort(MF, lc_linkAddr) == (short)((lc_inBuffer[9] << 8) | lc_inBuffer[10])){
				return; 
			}
			lc_addrMF = 16;
		}
		
		//*>lc_14，将文件头信息存储到空闲空间	
		Util.arrayCopy(lc_inBuffer, (byte)9, MF, lc_cutFlg, (byte)2);
		Util.arrayCopy(lc_inBuffer, (byte)5, MF, (short)(lc_cutFlg+2), (byte)01);
		Util.arrayCopy(lc_inBuffer, (byte)12, MF, (short)(lc_cutFlg+5), (byte)02);
		Util.arrayCopy(lc_inBuffer, (byte)8, MF, (short)(lc_cutFlg+7), (byte)01);
		Util.arrayCopy(lc_inBuffer, (byte)14, MF, (short)(lc_cutFlg+8), (byte)01);
		Util.arrayFillNonAtomic(MF, (short)(lc_cutFlg+9), (byte)9, (byte)0x00);
		
		lc_fileType = (short)(MF[(short)(lc_cutFlg + 2)] & 0x07);
		//*>lc_15，将文件大小数据写入到空闲空间
		if (lc_fileType == 0x01){
			//*>lc_16，文件EF02在满足条件时空间扩大12字节
			if(((short)0xEF02==(short)(Util.makeShort(lc_inBuffer[9], lc_inBuffer[10])))){
				if(MF[(short)(ramShort1[0] + 2)]==0x38){
					if(((ramByte[5] & 0x06) == 0x06)||((ramByte[5] & 0x01) == 0x01)||((ramByte[5] & 0x08) == 0x08)||((ramByte[5] & (byte)0xF6) == 0x10)){
						lc_size=(short)(lc_size+12);
						Util.setShort(MF, (short)(lc_cutFlg+3), lc_size);
					}else{
						Util.arrayCopy(lc_inBuffer, (byte)6, MF, (short)(lc_cutFlg+3), (byte)02);
					}
				}else{
					Util.arrayCopy(lc_inBuffer, (byte)6, MF, (short)(lc_cutFlg+3), (byte)02);  
				}
			}else{
				Util.arrayCopy(lc_inBuffer, (byte)6, MF, (short)(lc_cutFlg+3), (byte)02);  
			}	
		}else if ((MF[(short)(lc_cutFlg + 2)] & 0x07) == 0x02 || (MF[(short)(lc_cutFlg + 2)] & 0x07) == 0x06 ){
				//*>lc_17，存储空间大小和两个长度字节
				MF[(short)(lc_cutFlg + 3)] = (byte)((lc_size >> 8) & 0x00FF);
				MF[(short)(lc_cutFlg + 4)] = (byte)(lc_size & 0x00FF);
				MF[(short)(lc_cutFlg + 9)] = (byte)0x00;
				MF[(short)(lc_cutFlg + 10)] = (byte)0x00;
				MF[(short)(lc_cutFlg + 11)] = lc_inBuffer[7];
				MF[(short)(lc_cutFlg + 12)] = lc_inBuffer[6];
			}else if ((MF[(short)(lc_cutFlg + 2)] & 0x07) == 0x04){
				MF[(short)(lc_cutFlg + 3)] = (byte)((lc_size >> 8) & 0x00FF);
				MF[(short)(lc_cutFlg + 4)] = (byte)(lc_size & 0x00FF);
				MF[(short)(lc_cutFlg + 9)] = (byte)0x00;     
			}else{
				// 文件类型错误
				ISOException.throwIt((short)0x6981);
			}
			
			//*>lc_18，更新当前目录下的文件数
			MF[(short)(ramShort1[0] + 8)]++;
			//*>lc_19，根据P1的最高位，初始化文件空间  
			if((lc_inBuffer[2]&(byte)0x80) == 0){
				Util.arrayFillNonAtomic(MF, (short)(lc_cutFlg + 9 + 9),lc_size ,(byte)(0xFF));
			}else{
				Util.arrayFillNonAtomic(MF,(short)(lc_cutFlg + 9 + 9),lc_size, (byte)0x00);	
			}
			
			//*>lc_20，将更新后的数据写到MF
			if (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) != 0){
				ramShort1[1] = lc_cutFlg;
			}  	
			//将链表末尾的指针指向此文件
			Util.setShort(MF, (short)(lc_linkAddr + lc_addrMF), lc_cutFlg);
			if ((ramShort1[0] != 0x0000) || (C9_Flag[1]==1)){
				//记录特定文件的地址
				if (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) == 0x0000){
					Util.setShort(MF, (short)(ramShort1[0] + 40), lc_cutFlg);  
				}else if (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) == ((short)0xEF01)){
					Util.setShort(MF, (short)(ramShort1[0] + 40 + 2), lc_cutFlg);
				}else if (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) == (short)0xEF02){
					Util.setShort(MF, (short)(ramShort1[0] + 40 + 4), lc_cutFlg);
				}else if (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) == (short)0xEF03){
					Util.setShort(MF, (short)(ramShort1[0] + 40 + 6), lc_cutFlg);
				}else if (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) == (short)0xEF05){
					Util.setShort(MF, (short)(ramShort1[0] + 40 + 8), lc_cutFlg);
				}else if ((Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) == (short)0xEF18) || (Util.makeShort(lc_inBuffer[9], lc_inBuffer[10]) == 0x0018)){
					Util.setShort(MF, (short)(ramShort1[0] + 40 + 10), lc_cutFlg);
				}else if (lc_inBuffer[8] == (byte)MF[(short)(ramShort1[0] + 12)]){//判断是否是对应的SFI值
					Util.setShort(MF, (short)(ramShort1[0] + 40 + 12), lc_cutFlg);					
				}
			}
			//*>lc_21，空闲空间足够时，重新计算空闲指针
			lc_tmpShort=(short)(sizeOfMF-Uifreepointer);
			if (lc_tmpShort >= (short)(11 + 7 + lc_size)){
				Uifreepointer = (short)(Uifreepointer + 11 + 7 + lc_size);
			}
			g_tradeFlag[0] = (byte)0x5a;
	}
	/**********************************************************
	* 
	* 功   能: 创建文件处理函数
	* 参   数: apdu:命令APDU
	* 返    回: 
	**********************************************************/

	public void CMD_80E0(APDU apdu ){
		byte[] buffer=apdu.getBuffer();
		//*>lc_1，判断CLA
		if (buffer[0] != (byte)0x80){
			ISOException.throwIt((short)0x6E00);
		}
		
		if (((byte)(buffer[2]) & (byte)0x3F) > (byte)0x02 ||
				((byte)(buffer[2]) & (byte)0x3F) < (byte)0x00){
			ISOException.throwIt((short)0x6A86);
		}
		//*>lc_2，判断LC有效性
		if (buffer[4] == 0){
			ISOException.throwIt((short)0x6700);	
		}else if ((((byte)(buffer[2]) & (byte)0x3F)) == (byte)0x02){ 
			if (buffer[4] != 10){
				ISOException.throwIt((short)0x6700);
			}
			
		}
		//*>lc_3，接收数据
		apdu.setIncomingAndReceive();
		//*>lc_4，根据P1的参数，选择对应的创建函数
		switch ((byte)(buffer[2]) & (byte)0x3F){
			case 0x00:
				creatMF(buffer);
				break;
			case 0x01:	
				creatDF(buffer);
				break;
			case 0x02:
				creatEF(buffer);
				break;
			default:
				ISOException.throwIt((short)0x6A86);
				break;
		}
		ISOException.throwIt((short)0x9000);
	}
	
	
	/**********************************************************
	* 功   能: 恢复密钥/口令计数值
	* 参   数: tmpShort:记录地址, mode:0时计数字节在偏移5处，否则在偏移18处
	* 返    回: 
	**********************************************************/

	public void RestoreCounter(short tmpShort, byte mode){
		if (mode == (byte)0x00){  
			tmpShort = (short)(tmpShort + 5);
		}else{
			tmpShort = (short)(tmpShort + 18);
		}
		if (((MF[tmpShort] >> 4) & 0x0F) != (MF[tmpShort] & 0x0F)){
			MF[tmpShort] = (byte)(MF[tmpShort] & 0xF0 | ((MF[tmpShort] >> 4) & 0x0F));
		}
	}
	/**********************************************************
	* 
	* 功   能: 外部认证
	* 参   数: apdu:命令APDU
	* 返    回: 
	**********************************************************/
	public void CMD_0082(APDU apdu){
		short	lc_CRTSecureMsg				= 0x0000;
		short	lc_retData					= 0x0000;
		byte[] buffer = apdu.getBuffer();
		//*>lc_1，判断CLA
		if (buffer[0] != (byte)0x00){
			ISOException.throwIt((short)0x6E00);
		}
		//*>lc_2，判断P1
		if (buffer[2] != (byte)0x00){
			ISOException.throwIt((short)0x6A86);
		}
		//*>lc_3，判断LC，必须为8
		if (buffer[4] != (byte)0x08){
			ISOException.throwIt((short)0x6700);
		}
		//*>lc_4，接收数据
		apdu.setIncomingAndReceive();
		//*>lc_5，判断数据校验模式是否正确
		if (ramByte[4] != 0x01){
			ISOException.throwIt((short)0x6984);
		}
		//*>lc_5.1，判断是否已取随机数
		if (Random[0] <= (byte)0x00){
			ISOException.throwIt((short)0x6985);
		}
		//*>lc_6，根据KID和P2，找出密钥记录地址
		lc_CRTSecureMsg = getRecordByKID((byte)(0x39), buffer[3]);
		
		//*>lc_7，判断是否找到密钥
		if ((lc_CRTSecureMsg == (short)0xFFFF) || (lc_CRTSecureMsg == (short)0xFFFE)){
			ISOException.throwIt((short)0x6A88);
		}
		//*>lc_9，检查密钥的安全属性
		if (!checkSecurity(MF[(short)(lc_CRTSecureMsg + 3)])){
			//*>lc_10，安全条件不满足
			ISOException.throwIt((short)0x6982);
		}
		//*>lc_11，检查该密钥的计数是否为0，为0时，密钥是锁死状态
		if ((MF[(short)(lc_CRTSecureMsg + 5)] & 0x0f) == (short)0x0000){
			//*>lc_12，密钥已锁死
			ISOException.throwIt((short)0x6983);
		}
		//*>lc_13，用密钥处理数据
		DEA_Encrypt(buffer, (short)0x0005, buffer[4], lc_CRTSecureMsg, (byte)0x01);
		JCSystem.beginTransaction();
		//*>lc_14，比较随机数
		if (Util.arrayCompare(buffer,(short)0x05,Random,(short)0x01, Random[0]) == 0){
			//*>lc_15，校验正确
			RestoreCounter(lc_CRTSecureMsg, (byte)0x00);					//恢复计数器
			ramByte1[1] = MF[(short)(lc_CRTSecureMsg + 6)];
			JCSystem.commitTransaction();
			lc_retData = (short)0x9000;
		}else{
			//*>lc_17，校验错误
			ramByte1[1] = 0;
			//*>lc_17.2，减少计数器
			MF[(short)(lc_CRTSecureMsg + 5)]--;
			JCSystem.commitTransaction();
			//*>lc_17.3，返回带剩余次数的错误码
			lc_retData = (short)(0x63C0 | ((MF[(short)(lc_CRTSecureMsg + 5)]) & 0x000f));
		}
		ISOException.throwIt(lc_retData);
	}

	
	/**********************************************************
	* 
	* 功   能: 核对口令
	* 参   数: addrKey:口令记录地址,
	*          inbuffer:输入数据
	*          offset:口令在输入数据中的偏移
	*          keyLen:口令长度
	* 返    回: 
	**********************************************************/
	public void cheakPIN(short addrKey, byte[] inbuffer, byte offset, byte keyLen){
		byte deCount = 0x00;
		byte cuCount = 0x00;
		//保存口令最大计数
		deCount = (byte)((MF[addrKey + 5]&0xf0)>>4);
		//保存口令当前计数
		cuCount = (byte)(MF[addrKey + 5] & (byte)0x0f);
		//*>lc_9.1，比较口令，且口令后一字节须为0xFF
		if ((Util.arrayCompare(inbuffer, (short)offset, MF, (short)(addrKey + 7), keyLen) == 0)
			&& (MF[(short)(addrKey + 7 + keyLen)] == (byte)(-1))){
			//*>lc_9.2，口令校验正确
			if(deCount != cuCount){
				//*>lc_9.3，当前计数不等于最大计数时，恢复计数
				JCSystem.beginTransaction();
				MF[(short)(addrKey + 5)]= (byte)((MF[(short)(addrKey + 5)] & (byte)0xf0) | deCount);
				JCSystem.commitTransaction();
			}
		}else{
			//*>lc_10，口令校验不正确
			ramByte1[1] = 0;
			if ((MF[(short)(addrKey + 5)] != 0) && (cuCount != 0)){
				//*>lc_12，计数减1
				cuCount--;
				JCSystem.beginTransaction();
				//*>lc_13，更新口令当前的可用次数
				MF[(short)(addrKey + 5)]= (byte)((MF[(short)(addrKey + 5)] & (byte)0xf0) | cuCount);
				JCSystem.commitTransaction();	
				//*>lc_14，返回带剩余次数的错误码
				ISOException.throwIt((short)(0x63c0|((byte)cuCount&0x0f)));	
			}else{//口令已锁死
				ISOException.throwIt((short)0x6983);
			}
		}
	}

	
	
	
	/**********************************************************
	* 
	* 功   能: 验证口令数据
	* 参   数: lc_inBuffer:命令数据
	* 返    回: 
	**********************************************************/

	public void verifyPIN(byte[] lc_inBuffer){
		byte 	lc_keyLen					= 0;
		byte 	lc_i						= 0;
		short	lc_CRTAuth					= 0;
		if (lc_inBuffer[2] != (byte)0x00){
			ISOException.throwIt((short)0x6A86);
		}
		
		if ((lc_inBuffer[4] < (byte)0x02) ||
				(lc_inBuffer[4] > (byte)0x08)){
			
			ISOException.throwIt((short)0x6700);
		}
		//*>lc_2，获得口令长度，为去除FF的长度
		
		for (lc_i = 0; lc_i < lc_inBuffer[4]; lc_i++ ){
			if (lc_inBuffer[(byte)(lc_i + 5)] == -1){
				break;															//碰到FF,跳出循环
			}else{
				lc_keyLen++;
			}
		}
		//*>lc_3，判断口令长度符合要求
		if (lc_keyLen < (byte)0x02 || lc_keyLen > (byte)0x06){
			ISOException.throwIt((short)0x6700);
		}
		//*>lc_7，根据KID和P2找到口令记录地址
		lc_CRTAuth = getRecordByKID((byte)(0x3A), lc_inBuffer[3]);
		//*>lc_8，判断是否找到口令
		if ((lc_CRTAuth == (short)0xFFFF) || (lc_CRTAuth == (short)0xFFFE)){
			ISOException.throwIt((short)0x6A88);
			
		}
		//*>lc_11，检查安全条件
		if (!checkSecurity(MF[(short)(lc_CRTAuth + 3)])){
			
			ISOException.throwIt((short)0x6982);
		}
		//*>lc_17，判断口令可用次数
		if (((MF[(short)(lc_CRTAuth + 5)] & 0xf0) != 0x00)
				&& (MF[(short)(lc_CRTAuth + 5)] & 0x0f) == 0x00 ){
			
			ISOException.throwIt((short)0x6983);
		}
		//*>lc_18，核对口令
		cheakPIN(lc_CRTAuth, lc_inBuffer, (byte)0x05, lc_keyLen);	
		ramByte1[1] = MF[(short)(lc_CRTAuth + 6)];
	}

	
	
	/**********************************************************
	* 
	* 功   能: 校验口令
	* 参   数: apdu:命令APDU
	* 返    回: 
	**********************************************************/

	public void CMD_0020(APDU apdu){
		byte[] buffer = apdu.getBuffer();
		//*>lc_1，判断CLA，返回错误
		if (buffer[0] != 0x00){
			ISOException.throwIt((short)0x6E00);
		}

		//接收数据
		apdu.setIncomingAndReceive();
		verifyPIN(buffer);
		ISOException.throwIt((short)0x9000);
	 
	}
	
	/**********************************************************
	* 
	* 功   能: 按P2设置口令状态位
	* 参   数: apdu:命令APDU
	* 返    回: 
	**********************************************************/
	public void CMD_841E(APDU apdu){
		short 		    unionKid                    = 0;
		short 		    kid                    = 0;
		byte[] buffer=apdu.getBuffer();
		//*>lc_1，判断CLA
		if (buffer[0] != (byte)0x84){
			ISOException.throwIt((short)0x6E00);
		}
		//*>lc_2，判断P1，P2的有效性
		if ((buffer[2] != (byte)0x00) ||
				((buffer[3] != (byte)0x00) && (buffer[3] != (byte)0x01))){
			ISOException.throwIt((short)0x6A86);
		}
		//*>lc_3，判断LC
		if (buffer[4] != (byte)0x04){
			ISOException.throwIt((short)0x6700);
		}
		//接收数据
		apdu.setIncomingAndReceive();
		
		//*>lc_6，判断当前文件类型
		if (MF[(short)(ramShort1[0] + 2)] != (byte)0x38){
			ISOException.throwIt((short)0x6985);
		}
		
		//*>lc_6.1，判断口令状态
		if ((MF[(short)(ramShort1[0] + 7)] & 0x03) == 0x02){
			ISOException.throwIt( (short)0x9303 );
		}
		//*>lc_6.3，判断数据校验模式
		if (ramByte[4] != 0x01){
			// 不是MAC校验
			ISOException.throwIt((short)0x6984);
		}
		JCSystem.beginTransaction();
		//*>lc_7，校验MAC
		unionKid =(short) (cmEP? 0x01 : 0x00);
		kid = getRecordByKID((byte)0x20,(byte) unionKid);
		if ((kid == (short)0xFFFF) || (kid == (short)0xFFFE)){
			// 该密钥不存在
			if ((ramByte[5] & (byte)0xF6) == (byte)0x10 ){				
				kid =(short) 0x0001;
			}else{
				kid = getRecordByKID((byte)0x36, (byte)(unionKid&0x00ff));
				if ((kid == (short)0xFFFF) || (kid == (short)0xFFFE)){
					kid =(short) 0x0001;
				}else{
					kid =(short) unionKid;
				}
			}
			
			if (!verifyMAC(buffer,(short)(0x3600 | kid),(byte)0x02)){
				// MAC校验出错
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6988);
			}
		}else{
			kid =(short) unionKid;
			if (!verifyMAC(buffer,(short)(0x2000 | kid),(byte)0x02)){
				// MAC校验出错
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6988);
			}
		}
		
		if (buffer[3] == (byte)0x00){
			MF[(short)(ramShort1[0] + 7)] = (byte)((MF[(short)(ramShort1[0] + 7)] & (byte)0xFC) | (byte)0x01);	
		}else if (buffer[3] == (byte)0x01){
			MF[(short)(ramShort1[0] + 7)] = (byte)((MF[(short)(ramShort1[0] + 7)] & (byte)0xFC) | (byte)0x02);
		}
		JCSystem.commitTransaction();
	    ISOException.throwIt((short)0x9000);	
	}

	/**********************************************************
	* 
	* 功   能: 清除口令状态位并恢复计数
	* 参   数: apdu:命令APDU
	* 返    回: 
	**********************************************************/
	public void CMD_8418(APDU apdu){
		short  		    unionKid                    = 0;
		short 		    kid                    = 0;
		byte[] buffer=apdu.getBuffer();
		//*>lc_1，判断CLA
		if (buffer[0] != (byte)0x84){
			ISOException.throwIt((short)0x6E00);
		}
		//*>lc_2，判断P1，P2
		if ((buffer[2] != (byte)0x00) || (buffer[3] != (byte)0x00)){
			ISOException.throwIt((short)0x6A86);
		}
		//*>lc_3，判断LC的有效性
		if (buffer[4] != (byte)0x04){
			ISOException.throwIt((short)0x6700);
		}
		//继续接收数据
		apdu.setIncomingAndReceive();
		
		//*>lc_6，判断当前文件类型
		if (MF[(short)(ramShort1[0] + 2)] != (byte)0x38){ 
			ISOException.throwIt((short)0x6985);
		}
		
		//*>lc_6.1，判断口令状态
		if ((MF[(short)(ramShort1[0] + 7)] & 0x02) == (byte)0x02){ 
			ISOException.throwIt( (short)0x9303 );
		}
		//*>lc_6.2，判断状态位是否已置位
		if ((MF[(short)(ramShort1[0] + 7)] & 0x01) != (byte)0x01){
			ISOException.throwIt((short)0x6985);
		}
		//*>lc_6，判断数据校验模式是否正确
		if (ramByte[4] != 0x01){
			ISOException.throwIt((short)0x6984);
		}
		JCSystem.beginTransaction();
		//*>lc_11，校验MAC
		unionKid =(short) (cmEP? 0x01 : 0x00);
		kid = getRecordByKID((byte)0x21,(byte) unionKid);
		if ((kid == (short)0xFFFF) || (kid == (short)0xFFFE)){
			if ((ramByte[5] & (byte)0xF6) == (byte)0x10 ){
				kid =(short) 0x0001;
			}else{
				kid = getRecordByKID((byte)0x36,(byte)  (unionKid&0x00ff));
				if ((kid == (short)0xFFFF) || (kid == (short)0xFFFE)){
					kid =(short) 0x0001;
				}else{
					kid =(short) unionKid;
				}
			}
			if (!verifyMAC(buffer,(short)(0x3600 | kid),(byte)0x00)){
				// MAC校验出错
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6988);
			}
			
		}else{
			kid =(short) unionKid;	
			
			if (!verifyMAC(buffer,(short)(0x2100 | kid),(byte)0x00)){
				// MAC校验出错
				JCSystem.commitTransaction();
				ISOException.throwIt((short)0x6988);
			}
		}
		
		if ((MF[(short)(ramShort1[0] + 7)] & 0x03) == (byte)0x01){
			MF[(short)(ramShort1[0] + 7)] = (byte)((MF[(short)(ramShort1[0] + 7)]  & (byte)0xFC) | 0x00);	
			if(keySer[0]!=0x00) {
				RestoreCounter(keySer[0], (byte)0x00); 
			}
			
		}else{
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6985);
		}
		JCSystem.commitTransaction();
		ISOException.throwIt((short)0x9000);
	}


	/********************************************************
	* 
	* 功   能: 锁卡
	* 参   数: apdu:命令APDU
	* 返    回: 
	**********************************************************/
	public void CMD_8416(APDU apdu){
		byte 		    unionKid                    = 0;
		short 		    kid                    = 0;
		byte[] buffer=apdu.getBuffer();
		//*>lc_1，判断CLA
		if (buffer[0] != (byte)0x84){
			ISOException.throwIt((short)0x6E00);
		}
		//*>lc_2，判断P1，P2
		if ((buffer[2] != (byte)0x00) || (buffer[3] != (byte)0x00)){
			ISOException.throwIt((short)0x6A86);
		}
		//*>lc_3，判断LC
		if (buffer[4] != (byte)0x04){
			ISOException.throwIt((short)0x6700);
		}
		//继续接收数据
		apdu.setIncomingAndReceive();
		
		//*>lc_6，判断当前文件类型
		if (MF[(short)(ramShort1[0] + 2)] != (byte)0x38){
			ISOException.throwIt((short)0x6985);
		}
		
		//*>lc_6，判断数据校验模式是否正确
		if (ramByte[4] != 0x01){
			ISOException.throwIt((short)0x6984);
		}
		
		//*>lc_11，校验MAC
		unionKid =(byte) (cmEP? 0x01 : 0x00);
		JCSystem.beginTransaction();
		if ((ramByte[5] & (byte)0xF6) == (byte)0x10 ){
			kid =(short) 0x0001;
		}else{ 
			kid = getRecordByKID((byte)0x36,(byte) unionKid);
			if ((kid == (short)0xFFFF) || (kid == (short)0xFFFE)){
				kid =(short) 0x0001;
			}else{
				kid =(short) unionKid;
			}
		}
		
		if (!verifyMAC(buffer,(short)(0x3600 | kid),(byte)0x02)){
			// MAC校验出错
			JCSystem.commitTransaction();
			ISOException.throwIt((short)0x6988);
		}
		cardLock = (byte) 0x01;
		JCSystem.commitTransaction();
		ISOException.throwIt((short)0x9000);	
		}
		
		
	}
