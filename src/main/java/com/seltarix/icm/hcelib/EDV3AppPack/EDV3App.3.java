package com.seltarix.icm.hcelib.EDV3AppPack;

import android.content.Context;
import android.nfc.cardemulation.HostApduService;
import android.util.Log;
import com.seltarix.icm.hcelib.activity.database.DBManager;
import com.seltarix.icm.hcelib.util.HandleData;
import com.seltarix.icm.nczyxy.HBApplication;

import java.util.HashMap;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;
import javacard.security.DESKey;
import javacard.security.KeyBuilder;
import javacard.security.RandomData;
import javacard.security.Signature;

import net.sqlcipher.database.SQLiteDatabase;

public class EDV3App extends HostApduService {
	
	//MF
	public static byte[] MF;					// Storing data in cardtype file system
	public short sizeOfMF; 						// The amount of data occupied by the file system
	public short Uifreepointer=0; 				// Free pointer of the file system
	
	public byte cardLock;
	public byte OpenCard_flag;
	//C9TAG
	public byte[] C9_Flag;		//记录各功能标志位的信息 长度为16，由byte型数组实现 0-5分别为 0．是否支持脱机交易流水 1．是否支持联机交易流水 2．电子钱包功能是否开放 3．是否允许脱机交易 4．是否允许联机交易 5．是否允许自由格式文件操作 6-15保留
	
	public byte[] ZJB_Number;
	public byte[] g_tradeFlag;
	
	
	private static DBManager.DBOpenCloseHelper helper;
	private Context mContext;
	public SQLiteDatabase sqliteDB;
	
	byte[] EDEValue;
	
	public boolean cmEP;
	
	
	public void initTagValue() {
		try {
		    EDEValue = helper.getDBManager().queryData("cardLock");
		    if(EDEValue!=null){
		    	cardLock= EDEValue[0]; 
		    } 
		    
		    EDEValue = helper.getDBManager().queryData("OpenCard");
		    if(EDEValue!=null){
		    	OpenCard_flag = EDEValue[0];
		    }
		    
		    EDEValue = helper.getDBManager().queryData("MF");
		    if(EDEValue!=null){
		    	MF =EDEValue;
		    }
		    
		    EDEValue = helper.getDBManager().queryData("C9");
		    if(EDEValue!=null){
		    	C9_Flag =EDEValue;
		    }
		    
		    EDEValue = helper.getDBManager().queryData("sizeOfMF");
		    if(EDEValue!=null){
		    	sizeOfMF = HandleData.byteToShort(EDEValue);
		    }
		    EDEValue = helper.getDBManager().queryData("tokenKey");
		    if(EDEValue!=null){
		    	tokenKey = EDEValue;
		    }
		    
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("initTagValue", "init Tag Value Error!");
		}
	}
	
	//RAM区的数据
	public RandomData randomData;
	public Signature MACcalculate;
	public Signature MACcalculate16;
	public short[] big1;
	public short[] big2;
	
	public DESKey deskey;
	public DESKey deskey16;

	
	public byte[] ramByte,ramByte1;
	public short[] ramShort,ramShort1;
	public byte[] SESKEY;					//MAC计算时所需的会话密钥
	public byte[] transNO;					//交易序号
	public byte[] transSum;					//交易金额
	public byte[] machineNUM;
	public byte[] tillTransNO;
	public byte[] dateandTime;
	public byte[] balance;
	public byte[] overDrawLimit; 			//透支额度
	public byte[] buffer;					//过程脏数据临时保存的buf
	public short[] keySer;
	public byte[] Random;					//过程随机数保存
	public byte[] MAC_BUF;
	public byte[] init;
	public byte[] MasterKey_flag;
	public byte[] INS_save;					//储存的是INS值
	
	
	public byte[] capp_cache_num;
	public byte[] VarCurrentRec;
	public short[] ADFadd;
	public short[] gLength;					//加密解密等操作的数据长度
	
	public short Erase_File_AddrStart[];
	private byte[]PurchaseKey;        	//写入的可消费密钥
	private byte[]tokenKey;

	public byte[] KeyPurviewEffective;

	public byte[] Buf8052;
	
	
	
	private void initRamBytes(){
		//RAM区的数据初始化
		if(ramByte==null){
			ramByte= JCSystem.makeTransientByteArray((short)15, JCSystem.CLEAR_ON_RESET);
		}
		if(ramShort==null){
			ramShort= JCSystem.makeTransientShortArray((short)8, JCSystem.CLEAR_ON_RESET);
		}
		if(SESKEY==null){
			SESKEY= JCSystem.makeTransientByteArray((short)8, JCSystem.CLEAR_ON_RESET); 			//会话密钥8字节
		}
		if(transNO==null){
			transNO= JCSystem.makeTransientByteArray((short)2, JCSystem.CLEAR_ON_RESET);
		}
		if(transSum==null){
			transSum=JCSystem.makeTransientByteArray((short)4, JCSystem.CLEAR_ON_RESET);
			}
		if(machineNUM==null){
			machineNUM= JCSystem.makeTransientByteArray((short)6, JCSystem.CLEAR_ON_RESET);			// 6
		}
		if(tillTransNO==null){
			tillTransNO=JCSystem.makeTransientByteArray((short)4, JCSystem.CLEAR_ON_RESET); 	// 4 bytes
		}
		if(balance==null){
			balance= JCSystem.makeTransientByteArray((short)4, JCSystem.CLEAR_ON_RESET);
		}
		if(overDrawLimit==null){
			overDrawLimit= JCSystem.makeTransientByteArray((short)4, JCSystem.CLEAR_ON_RESET);
		}
		if(dateandTime==null){
			dateandTime=JCSystem.makeTransientByteArray((short)7, JCSystem.CLEAR_ON_RESET);                 //7bytes
		}
		if(buffer==null){
			buffer=JCSystem.makeTransientByteArray((short)286, JCSystem.CLEAR_ON_RESET);                       //256+15+9+1-2+7
		}
		if(Random==null){
			Random= JCSystem.makeTransientByteArray((short)9, JCSystem.CLEAR_ON_RESET);				//储存随机数时候的
		}
		if(init==null){
			init= JCSystem.makeTransientByteArray((short)8, JCSystem.CLEAR_ON_RESET);
		}
		
		if(MAC_BUF==null){
			MAC_BUF= JCSystem.makeTransientByteArray((short)12, JCSystem.CLEAR_ON_RESET);
		}
		if(MasterKey_flag==null){
			MasterKey_flag= JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);				//是否用主密钥标志信息
		}
		if(INS_save==null){
			INS_save= JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);				//储存的是INS值
		}
		if(keySer==null){
			keySer=JCSystem.makeTransientShortArray((short) 1, JCSystem.CLEAR_ON_RESET);
		}
		if(capp_cache_num==null){
			capp_cache_num=JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);
		}
		if(gLength==null){
			gLength=JCSystem.makeTransientShortArray((short) 1, JCSystem.CLEAR_ON_RESET);  			//专门用来记录数据长度
		}
		if(big1==null){
			big1=JCSystem.makeTransientShortArray((short) 4, JCSystem.CLEAR_ON_RESET);
		}
		if(big2==null){
			big2=JCSystem.makeTransientShortArray((short) 4, JCSystem.CLEAR_ON_RESET);
		}
		if(randomData==null){
			randomData= RandomData.getInstance((byte) 2);
		}
		if(MACcalculate==null){
			MACcalculate= Signature.getInstance((byte) 6, true);
		}
		if(MACcalculate16==null){
			MACcalculate16= Signature.getInstance((byte) 20, true);
		}
		if(deskey==null){
			deskey= (DESKey)KeyBuilder.buildKey((byte) 2, KeyBuilder.LENGTH_DES, false);  //DES算法 
		}
		if(deskey16==null){
			deskey16= (DESKey)KeyBuilder.buildKey((byte) 2, KeyBuilder.LENGTH_DES3_2KEY, false);         	
		}
		if(VarCurrentRec==null){
			VarCurrentRec= JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);		//当前记录标识
		}
		if(ADFadd==null){
			ADFadd=JCSystem.makeTransientShortArray((short)16, JCSystem.CLEAR_ON_RESET);
		}
		if(ramShort1==null){
			ramShort1= JCSystem.makeTransientShortArray((short)6, JCSystem.CLEAR_ON_RESET);
		}
		if(ramByte1==null){
			ramByte1= JCSystem.makeTransientByteArray((short)3, JCSystem.CLEAR_ON_RESET);
		}
		if(ZJB_Number==null){
			ZJB_Number=new byte[10];
		}
		
		
		
		
		
		
		if (g_tradeFlag==null) {
			g_tradeFlag=JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);
		}
		
		if(KeyPurviewEffective==null){
			KeyPurviewEffective=JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);
		}
		if (PurchaseKey==null) {
			PurchaseKey=JCSystem.makeTransientByteArray((short)16, JCSystem.CLEAR_ON_RESET);
		}
		
		if (tokenKey==null) {
			tokenKey=JCSystem.makeTransientByteArray((short)16, JCSystem.CLEAR_ON_RESET);
		}
		
		if (Buf8052==null) {
			Buf8052=JCSystem.makeTransientByteArray((short)60, JCSystem.CLEAR_ON_RESET);
		}
		
		
	}
	
	public void ClearRamBytes(){
		//RAM区的数据清空
		ramByte=null;	
		ramShort=null;		
		SESKEY=null;					
		transNO=null;					
		transSum=null;				
		machineNUM=null;
		tillTransNO=null;					
		dateandTime=null;
		balance=null;
		overDrawLimit=null; 			
		buffer=null;				
		Random=null;				
		init=null;				  		
		MAC_BUF=null;			
		MasterKey_flag=null;
		INS_save=null;				
		keySer=null;			
		capp_cache_num=null;			
		VarCurrentRec=null;
		ADFadd=null;
		gLength=null;	
		big1=null;	
		big2=null;	
		randomData=null;
		MACcalculate=null;
		MACcalculate16=null;
		deskey=null;
		deskey16=null;        	    
		ramShort1=null;
		ramByte1=null;
		ZJB_Number =null;
		g_tradeFlag =null;
		KeyPurviewEffective=null;
		PurchaseKey=null;
		tokenKey=null;
		Buf8052=null;
	}
	/************************************************************************************************
	 *函数名称:void saveInEnd(void)
	 *功能描述:存值--防止意外断电
	 ************************************************************************************************/
	public void saveInEnd(){
		try {
			sqliteDB.beginTransaction();
			
			helper.getDBManager().updateData("cardLock", 0, 0, new byte[]{cardLock});
			helper.getDBManager().updateData("OpenCard", 0, 0, new byte[]{OpenCard_flag});
			if (MF!=null) {
				helper.getDBManager().updateData("MF", 0, 0, MF);
			}
			if (C9_Flag!=null) {
				helper.getDBManager().updateData("C9", 0, 0, C9_Flag);
			}
			if (sizeOfMF!=0) {
				helper.getDBManager().updateData("sizeOfMF", 0, 0, HandleData.shortToByteArray(sizeOfMF));
			}
			if (Uifreepointer!=0) {
				helper.getDBManager().updateData("Uifreepointer", 0, 0, HandleData.shortToByteArray(Uifreepointer));
			}

			
			sqliteDB.setTransactionSuccessful();
			sqliteDB.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("saveInEnd", "save In End Error!");
		}
	}

	
	public void updataSQL(String Key,byte[] result){
		sqliteDB.beginTransaction();
		try {
			EDEValue = null;
			EDEValue = helper.getDBManager().queryData(Key);
			if(EDEValue == null)
				helper.getDBManager().insertData(Key, 0, 0, result, "byte[]");
			else
				helper.getDBManager().updateData(Key, 0, 0, result );
			sqliteDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("saveInEnd", "save In End Error!");
		}finally{
			sqliteDB.endTransaction();
   	   	}
	}
/*****************************************************************************************************************************************************************************************************************************************/
//对外接口
	protected byte[] queryData(String ti) {
		return  helper.getDBManager().queryData(ti);
	}

	public byte[] queryData(String ti, String cloud_no) {
		return  helper.getDBManager().queryData(ti, cloud_no);
	}

	protected HashMap<String, String> queryTablesWithCloudNo() {
		return helper.getDBManager().queryCloudNoWithTableName();
	}
	
	protected long insertData(String ti, int pure_data_type,
			int plain_data_flag, byte[] byterecord, String pktype) {
			return helper.getDBManager().insertData(ti, pure_data_type, plain_data_flag, byterecord, pktype);
	}

	protected long insertData(String ti, int pure_data_type,
			int plain_data_flag, byte[] byterecord, String pktype,
			String cloud_no) {
			return helper.getDBManager().insertData(ti, pure_data_type, plain_data_flag, byterecord, pktype,cloud_no);
	}
	
	protected int deleteData(String ti, String conditions){
		return helper.getDBManager().deleteData(ti, conditions);
	}
	
	protected boolean updateData(String ti, int pure_data_type,
			int plain_data_flag, byte[] byterecord) {
			return helper.getDBManager().updateData(ti, pure_data_type, plain_data_flag, byterecord);
	}

	protected boolean updateData(String ti, int pure_data_type,
			int plain_data_flag, byte[] byterecord, String pktype) {
			return helper.getDBManager().updateData(ti, pure_data_type, plain_data_flag, byterecord, pktype);
	}
	
	protected void closeDB(){
		helper.closeDB();
	}

	
	/************************************************************************************************
	 *函数名称:void initEDEPPro(void)
	 *功能描述:卡片初始化
	 *入口参数: 
	 *	byte[] parameter  the param passed in
	 short par_offset  the offset of the param
	 byte personalization_flag
	 ************************************************************************************************/
	public void initEDEPPro(byte[] parameter,short par_offset,byte personalization_flag, Context mContext){
		
		//初始化功能
		ramByte=JCSystem.makeTransientByteArray((short)15, JCSystem.CLEAR_ON_RESET);
		ramShort=JCSystem.makeTransientShortArray((short)8, JCSystem.CLEAR_ON_RESET);
		SESKEY= JCSystem.makeTransientByteArray((short)8, JCSystem.CLEAR_ON_RESET); 			//会话密钥8字节
		transNO= JCSystem.makeTransientByteArray((short)2, JCSystem.CLEAR_ON_RESET);
		transSum=JCSystem.makeTransientByteArray((short)4, JCSystem.CLEAR_ON_RESET);
		machineNUM= JCSystem.makeTransientByteArray((short)6, JCSystem.CLEAR_ON_RESET);			// 6
		tillTransNO=JCSystem.makeTransientByteArray((short)4, JCSystem.CLEAR_ON_RESET); 	// 4 bytes
		balance= JCSystem.makeTransientByteArray((short)4, JCSystem.CLEAR_ON_RESET);
		overDrawLimit= JCSystem.makeTransientByteArray((short)4, JCSystem.CLEAR_ON_RESET);
		dateandTime=JCSystem.makeTransientByteArray((short)7, JCSystem.CLEAR_ON_RESET);                 //7bytes
		buffer=JCSystem.makeTransientByteArray((short)286, JCSystem.CLEAR_ON_RESET);                       //256+15+9+1-2+7
		
		Random= JCSystem.makeTransientByteArray((short)9, JCSystem.CLEAR_ON_RESET);				//储存随机数时候的
		init= JCSystem.makeTransientByteArray((short)8, JCSystem.CLEAR_ON_RESET);
		MAC_BUF= JCSystem.makeTransientByteArray((short)12, JCSystem.CLEAR_ON_RESET);
		MasterKey_flag= JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);
		
		INS_save= JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);				//储存的是INS值
		keySer=JCSystem.makeTransientShortArray((short) 1, JCSystem.CLEAR_ON_RESET);
		capp_cache_num=JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);
		gLength=JCSystem.makeTransientShortArray((short) 1, JCSystem.CLEAR_ON_RESET);   //专门用来记录数据长度
		
		big1=JCSystem.makeTransientShortArray((short) 4, JCSystem.CLEAR_ON_RESET);
		big2=JCSystem.makeTransientShortArray((short) 4, JCSystem.CLEAR_ON_RESET);

		this.randomData= RandomData.getInstance((byte) 2);
		C9_Flag=new byte[16];
		for(byte i = 0;i<16;i++){
			C9_Flag[i] = 0;
		}
		Erase_File_AddrStart = new short[2];
		for(byte i = 0;i<2;i++){
			Erase_File_AddrStart[i] = 0;
		}

		MACcalculate= Signature.getInstance((byte) 6, true);
		MACcalculate16= Signature.getInstance((byte) 20, true);
        deskey= (DESKey)KeyBuilder.buildKey((byte) 2, KeyBuilder.LENGTH_DES, false);  //DES算法
        deskey16= (DESKey)KeyBuilder.buildKey((byte) 2, KeyBuilder.LENGTH_DES3_2KEY, false);
        
		VarCurrentRec= JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);		//当前记录标识
		ADFadd=JCSystem.makeTransientShortArray((short)16, JCSystem.CLEAR_ON_RESET);
		capp_cache_num[0]=0;
		short offset=(short) (par_offset+ parameter[par_offset]); 				//偏移掉文件头中的长度
		offset = (short) (offset + parameter[(short) (offset+1)] + 4 );
		sizeOfMF=Util.getShort(parameter, (short) (offset+1) );					//文件系统占用的空间长度
		/*
		 00 记录是否支持脱机交易流水
		 01 记录是否支持联机交易流水
		 02 记录电子钱包功能是否开放
		 03 记录 是否允许脱机交易
		 04 记录 是否允许联机交易
		 05 是否允许自由格式文件操作
		 06~15： 保留
		 */
		byte EDEFlag=parameter[(short) (offset+3)];
		if((EDEFlag & 0x08)==0x08){
			C9_Flag[4]=0x01;
		}
		if((EDEFlag & 0x02)==0x02){
			C9_Flag[2]=0x01;
		}
		if((EDEFlag & 0x04)==0x04){
			C9_Flag[3]=0x01;
		}
		if((EDEFlag & 0x80)==0x80){
			C9_Flag[5]=0x01;
		}
		
		if((parameter[(short) (offset+5)] & 0x04)==0x04){
			C9_Flag[0]=0x01;
		}
		C9_Flag[1]=(byte) (parameter[(short) (offset+5)] & 0x01);
		
		cmEP=false;
		if((EDEFlag & 0x01)==0x01){
			cmEP=true;
		}
		//卡类型文件系统内存
		if((short)(sizeOfMF & 0x8000)==(short)0x8000){			// 说明大于32k的fs
				MF=new byte[0x2000];					//申请8k的空间大小
				sizeOfMF=0x2000;
		}else{
				MF=new byte[sizeOfMF];
		}  
		ramShort1=JCSystem.makeTransientShortArray((short)6, JCSystem.CLEAR_ON_RESET);
		ramByte1= JCSystem.makeTransientByteArray((short)3, JCSystem.CLEAR_ON_RESET);
		
		
		
		ZJB_Number=new byte[10];
		g_tradeFlag=JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);
		KeyPurviewEffective=JCSystem.makeTransientByteArray((short)1, JCSystem.CLEAR_ON_RESET);
		
		PurchaseKey=JCSystem.makeTransientByteArray((short)16, JCSystem.CLEAR_ON_RESET);
		tokenKey=JCSystem.makeTransientByteArray((short)16, JCSystem.CLEAR_ON_RESET);
		
		HBApplication.getInstance();
		buffer1 =  this.ReadMFdata(HBApplication.mContext);
		
		Buf8052=JCSystem.makeTransientByteArray((short)60, JCSystem.CLEAR_ON_RESET);
		
		Thread readHBLogDB = new Thread(new Runnable() {  
            @Override  
            public void run() {  
            	initDataBase();
            	
            }  
		}); 
		readHBLogDB.start();
	
		try {
			//等待数据库初始化完成
			readHBLogDB.join();
			} catch (InterruptedException e) {
			e.printStackTrace();
			}
		
	}
	
	public byte[] buffer1;
	
	public void WriteMFdata( Context mContext){		
		buffer1 = ReadMFdata(mContext);
		Util.arrayCopy(buffer1, (short)0, MF, (short)0, (short)buffer1.length);
		helper.getDBManager().updateData("MF", 0, 0, buffer1);
		Uifreepointer = (short)(buffer1.length);
		buffer1 = null;

		ISOException.throwIt((short) 0x9000);	//数据加载完成
	}

}
