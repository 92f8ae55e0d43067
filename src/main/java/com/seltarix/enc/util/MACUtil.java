package com.seltarix.enc.util;

import com.seltarix.enc.util.enums.FeedBack;
import com.seltarix.enc.util.enums.Padding;
import com.seltarix.enc.util.gp.GPMACGen3Des;
import com.seltarix.enc.util.gp.GPMACGenDes;

import java.nio.ByteBuffer;

public class MACUtil {

	/**
	 * 银联POS MAC算法
	 * 二次异或算法，第二次用单倍长密钥异或
	 * 备注：两次计算和两次异或过程的DES算法的反馈模式均为ECB，填充方式为NoPading。
	 * @param key 长度为8的byte数组 
	 * @param ICV 初始向量，长度为8的byte数组，通常为0000000000000000 参数为空时，内部会以0000000000000000补足。
	 * @param dataForCalculateMAC 计算MAC值的原文数据  通常为十六进制字符串（例如encryptData具体数值）即"1234567812345678"，两个字符（十六进制）长度表示一个字节，每8个字节进行分组计算（16字符）
	 * @return 8字节MAC值
	 */
	public static byte[] unionPayPOS(byte[] key,byte[] ICV,byte[] dataForCalculateMAC) throws Exception{
		//检查key的长度要等于8
		if(key.length != 8){
			throw new Exception("key's length must be 8!");
		}
		if(ICV==null){ //初始向量不需要，ICV=null，内部auto补全为0000000000000000
			ICV=new byte[8];
		}
		if(ICV!=null){
			if(ICV.length!=8){
				throw new Exception("vector's length must be 8 or null !");
			}
		}
		//填充，补足长度为8的倍数，填充内容为ASCII 0（0000000000000000），不足补零
		if(dataForCalculateMAC.length % 8 != 0){
			byte[] originalDataTemp = new byte[(dataForCalculateMAC.length / 8 + 1) * 8];
			System.arraycopy(dataForCalculateMAC, 0, originalDataTemp, 0, dataForCalculateMAC.length);
			//后面已经补零了，所以不用处理
			dataForCalculateMAC = originalDataTemp;
		}
		byte[] vectorTMP = ICV;   //A0
		byte[] plBlock = new byte[8];   //A1
		//循环分组
		int plDataNumber = dataForCalculateMAC.length / 8;   //循环次数，也就是分组的数量
		byte[] MacBlock = null;
		for(int i=0;i<plDataNumber;i++){
			System.arraycopy(dataForCalculateMAC, i * 8, plBlock, 0, 8);
			//异或
			MacBlock = XOR(vectorTMP,plBlock);
			//本次的异或结果参与下一次异或
			vectorTMP = MacBlock;
		}
		//A1转为16进制字符串（获取16byte字节数组）
		byte[] hexMACBlock = HexBinary.encode(MacBlock).getBytes();

		//A2,8字节
		byte[] XorBlockONE = new byte[8];
		System.arraycopy(hexMACBlock, 0, XorBlockONE, 0, 8);
		//A3,加密，算法DES，反馈模式：ECB，填充方式：NoPading
		XorBlockONE = DESUtil.encrypt(key,XorBlockONE, FeedBack.ECB, Padding.NoPadding, null);
		//A4
		byte[] XorBlockTWO = new byte[8];
		System.arraycopy(hexMACBlock, 8, XorBlockTWO, 0, 8);
		//A5,异或
		byte[] tempMACBlock = XOR(XorBlockONE,XorBlockTWO);
		//A6,加密，算法DES，反馈模式：ECB，填充方式：NoPading
		byte[] des = DESUtil.encrypt(key,tempMACBlock, FeedBack.ECB, Padding.NoPadding, null);
		//取加密结果的前8个十六进制字符作为MAC值
		System.arraycopy(HexBinary.encode(des).getBytes(),0,des,0,8);
		return des;
	}

	/**
	 * 银联POS MAC算法
	 * 二次异或算法，第二次用单倍长密钥异或
	 * 备注：两次计算和两次异或过程的DES算法的反馈模式均为ECB，填充方式为NoPading。
	 * @param keyIndex 密钥索引号（key与keyIndex在在配置文件里对应）
	 * @param ICV 初始向量，长度为8的byte数组，通常为0000000000000000 参数为空时，内部会以0000000000000000补足。
	 * @param dataForCalculateMAC 计算MAC值的原文数据  通常为十六进制字符串（例如encryptData具体数值）即"1234567812345678"，两个字符（十六进制）长度表示一个字节，每8个字节进行分组计算
	 * @return 8字节MAC值
	 */
	public static byte[] unionPayPOSWithKeyIndex(String keyIndex,byte[] ICV,byte[] dataForCalculateMAC) throws Exception{
		String key = ConfigUtil.getProperties(keyIndex);
		return unionPayPOS(HexBinary.decode(key),ICV,dataForCalculateMAC);
	}

	/**
	 * ANSI X9.9 MAC算法
	 * @param key 长度为8的byte数组
	 * @param ICV 初始向量，长度为8的byte数组，通常为0000000000000000 参数为空时，内部会以0000000000000000补足。
	 * @param dataForCalculateMAC 用来计算MAC值的数据  通常为十六进制字符串（例如encryptData具体数值）即"1234567812345678"，两个字符（十六进制）长度表示一个字节，每8个字节进行分组计算
	 * @return 8字节MAC值
	 */
	public static byte[] ansiX99(byte[] key,byte[] ICV,byte[] dataForCalculateMAC) throws Exception{
		//检查key的长度要等于8
		if(key.length != 8){
			throw new Exception("key's length must be 8!");
		}
		if(ICV==null){ //初始向量不需要，ICV=null，内部auto补全为0000000000000000
			ICV=new byte[8];
		}
		if(ICV!=null){
			if(ICV.length!=8){
				throw new Exception("vector's length must be 8 or null !");
			}
		}
		//填充，补足长度为8的倍数，填充内容为ASCII 0（0000000000000000），不足补零
		if(dataForCalculateMAC.length % 8 != 0){
			byte[] originalDataTemp = new byte[(dataForCalculateMAC.length / 8 + 1) * 8];
			System.arraycopy(dataForCalculateMAC, 0, originalDataTemp, 0, dataForCalculateMAC.length);
			//后面已经补零了，所以不用处理
			dataForCalculateMAC = originalDataTemp;
		}
		byte[] vectorTMP = ICV;
		byte[] plBlock = new byte[8];
		//循环分组
		int plDataNumber = dataForCalculateMAC.length / 8;   //循环次数，也就是分组的数量
		for(int i=0;i<plDataNumber;i++){
			System.arraycopy(dataForCalculateMAC, i * 8, plBlock, 0, 8);
			//异或
			byte[] MacBlock = XOR(vectorTMP,plBlock);
			//加密结果作为下一次异或的向量
			vectorTMP = DESUtil.encrypt(key, MacBlock, FeedBack.ECB, Padding.NoPadding, null);
		}
		return vectorTMP;
	}

	/**
	 * ANSI X9.9 MAC算法
	 * @param keyIndex 密钥索引号（key与keyIndex在在配置文件里对应）
	 * @param ICV 初始向量，长度为8的byte数组，通常为0000000000000000 参数为空时，内部会以0000000000000000补足。
	 * @param dataForCalculateMAC 用来计算MAC值的数据  通常为十六进制字符串（例如encryptData具体数值）即"1234567812345678"，两个字符（十六进制）长度表示一个字节，每8个字节进行分组计算
	 * @return 8字节MAC值
	 */
	public static byte[] ansiX99WithKeyIndex(String keyIndex,byte[] ICV,byte[] dataForCalculateMAC) throws Exception{
		String key = ConfigUtil.getProperties(keyIndex);
		return ansiX99(HexBinary.decode(key),ICV,dataForCalculateMAC);
	}

	/**
	 * ANSI X9.19 MAC算法
	 * @param key 长度为16的byte数组
	 * @param ICV 初始向量，长度为8的byte数组，通常为0000000000000000 参数为空时，内部会以0000000000000000补足。
	 * @param dataForCalculateMAC 用来计算MAC值的数据  通常为十六进制字符串（例如encryptData具体数值）即"1234567812345678"，两个字符（十六进制）长度表示一个字节，每8个字节进行分组计算
	 * @return 4字节MAC值
	 */
	public static byte[] ansiX919(byte[] key,byte[] ICV,byte[] dataForCalculateMAC) throws Exception{
		if(key == null || key.length != 16){
			throw new Exception("key of ansix9.19 must be 16");
		}
		if(ICV==null){ //初始向量不需要，ICV=null，内部auto补全为0000000000000000
			ICV=new byte[8];
		}
		if(ICV!=null){
			if(ICV.length!=8){
				throw new Exception("vector's length must be 8 or null !");
			}
		}
		byte[] key1 = new byte[8];
		byte[] key2 = new byte[8];
		System.arraycopy(key,0,key1,0,8);
		System.arraycopy(key,8,key2,0,8);
		byte[] originalData = ansiX99(key1,ICV,dataForCalculateMAC);
		originalData = DESUtil.decrypt(key2, originalData, FeedBack.ECB, Padding.NoPadding, null);
		originalData = DESUtil.encrypt(key1, originalData, FeedBack.ECB, Padding.NoPadding, null);
		byte[] mac = new byte[4];
		System.arraycopy(originalData,0,mac,0,4);
		return mac;
	}

	/**
	 * ANSI X9.19 MAC算法
	 * @param keyIndex 密钥索引号（key与keyIndex在在配置文件里对应）
	 * @param ICV 初始向量，长度为8的byte数组，通常为0000000000000000 参数为空时，内部会以0000000000000000补足。
	 * @param dataForCalculateMAC 用来计算MAC值的数据  通常为十六进制字符串（例如encryptData具体数值）即"1234567812345678"，两个字符（十六进制）长度表示一个字节，每8个字节进行分组计算
	 * @return 4字节MAC值
	 */
	public static byte[] ansiX919WithKeyIndex(String keyIndex,byte[] ICV,byte[] dataForCalculateMAC) throws Exception{
		String key = ConfigUtil.getProperties(keyIndex);
		return ansiX919(HexBinary.decode(key),ICV,dataForCalculateMAC);
	}

	/**
	 * Global Platform单倍长密钥DES算法
	 * @param dataForCalculateMAC 用来计算MAC值的数据  通常为十六进制字符串（例如encryptData具体数值）即"1234567812345678"，两个字符（十六进制）长度表示一个字节，每8个字节进行分组计算
	 * @param key 长度为8的byte数组
	 * @param ICV 初始向量，长度为8的byte数组，通常为0000000000000000 参数为空时，内部会以0000000000000000补足。
	 * @param useAppendICV  是否使用通过计算产生的ICV，普通的CBC-MAC是false，双算法对MAC结果再次计算是true
	 * @return 8字节MAC值
	 */
	public static byte[] gpDes(byte[] dataForCalculateMAC,byte[] key,byte[] ICV,boolean useAppendICV)throws Exception{
		//检查key的长度要等于8
		if(key.length != 8){
			throw new Exception("key`s length must be 8");
		}
		if(ICV==null){ //初始向量不需要，ICV=null，内部auto补全为0000000000000000
			ICV=new byte[8];
		}
		//是否使用GP的ICV，如果不使用，就用的初始向量
		GPMACGenDes gendes = new GPMACGenDes();
		return gendes.genMAC(key, dataForCalculateMAC, ICV, useAppendICV);
	}

	/**
	 * Global Platform单倍长密钥DES算法
	 * @param dataForCalculateMAC 用来计算MAC值的数据  通常为十六进制字符串（例如encryptData具体数值）即"1234567812345678"，两个字符（十六进制）长度表示一个字节，每8个字节进行分组计算
	 * @param keyIndex 密钥索引号（key与keyIndex在在配置文件里对应）
	 * @param ICV 初始向量，长度为8的byte数组，通常为0000000000000000 参数为空时，内部会以0000000000000000补足。
	 * @param useAppendICV  是否使用通过计算产生的ICV，普通的CBC-MAC是false，双算法对MAC结果再次计算是true
	 * @return 8字节MAC值
	 */
	public static byte[] gpDesWithKeyIndex(byte[] dataForCalculateMAC,String keyIndex,byte[] ICV,boolean useAppendICV) throws Exception{
		String key = ConfigUtil.getProperties(keyIndex);
		return gpDes(dataForCalculateMAC,HexBinary.decode(key),ICV,useAppendICV);
	}

	/**
	 * Global Platform三倍长密钥DES算法
	 * @param dataForCalculateMAC 用来计算MAC值的数据  通常为十六进制字符串（例如encryptData具体数值）即"1234567812345678"，两个字符（十六进制）长度表示一个字节，每8个字节进行分组计算
	 * @param key 长度为16的byte数组
	 * @param ICV 初始向量，长度为8的byte数组，通常为0000000000000000 参数为空时，内部会以0000000000000000补足。
	 * @param useAppendICV  是否使用通过计算产生的ICV，普通的CBC-MAC是false，Retail MAC是true
	 * @return 8字节MAC值
	 */
	public static byte[] gp3Des(byte[] dataForCalculateMAC,byte[] key,byte[] ICV,boolean useAppendICV)throws Exception{
		//检查key的长度要等于16
		if(key.length != 16){
			throw new Exception("key`s length must be 16");
		}
		if(ICV==null){ //初始向量不需要，ICV=null，内部auto补全为0000000000000000
			ICV=new byte[8];
		}
		GPMACGen3Des gpMac3Des = new GPMACGen3Des();
		return gpMac3Des.genMAC(key, dataForCalculateMAC, ICV, useAppendICV);
	}

	/**
	 * Global Platform三倍长密钥DES算法
	 * @param dataForCalculateMAC 用来计算MAC值的数据  通常为十六进制字符串（例如encryptData具体数值）即"1234567812345678"，两个字符（十六进制）长度表示一个字节，每8个字节进行分组计算
	 * @param keyIndex 密钥索引号（key与keyIndex在在配置文件里对应）
	 * @param ICV 初始向量，长度为8的byte数组，通常为0000000000000000 参数为空时，内部会以0000000000000000补足。
	 * @param useAppendICV  是否使用通过计算产生的ICV，普通的CBC-MAC是false，Retail MAC是true
	 * @return 8字节MAC值
	 */
	public static byte[] gp3DesWithKeyIndex(byte[] dataForCalculateMAC,String keyIndex,byte[] ICV,boolean useAppendICV) throws Exception{
		String key = ConfigUtil.getProperties(keyIndex);
		return gp3Des(dataForCalculateMAC,HexBinary.decode(key),ICV,useAppendICV);
	}

	/**
	 * Global Platform三倍长密钥DES算法，最后计算4字节的MAC值
	 * @param dataForCalculateMAC 用来计算MAC值的数据  通常为十六进制字符串（例如encryptData具体数值）即"1234567812345678"，两个字符（十六进制）长度表示一个字节，每8个字节进行分组计算
	 * @param key 长度为16的byte数组
	 * @param ICV 初始向量，长度为8的byte数组，通常为0000000000000000 参数为空时，内部会以0000000000000000补足。
	 * @return 4字节MAC值
	 */
	public static byte[] gp3Des4Byte(byte[] dataForCalculateMAC,byte[] key,byte[] ICV)throws Exception{
		if(ICV==null){ //初始向量不需要，ICV=null，内部auto补全为0000000000000000
			ICV=new byte[8];
		}
		GPMACGen3Des gpMac3Des = new GPMACGen3Des();
		return gpMac3Des.gen4ByteMAC(key, dataForCalculateMAC, ICV);
	}

	/**
	 * Global Platform三倍长密钥DES算法，最后计算4字节的MAC值
	 * @param dataForCalculateMAC 用来计算MAC值的数据  通常为十六进制字符串（例如encryptData具体数值）即"1234567812345678"，两个字符（十六进制）长度表示一个字节，每8个字节进行分组计算
	 * @param keyIndex 密钥索引号（key与keyIndex在在配置文件里对应）
	 * @param ICV 初始向量，长度为8的byte数组，通常为0000000000000000 参数为空时，内部会以0000000000000000补足。
	 * @return 4字节MAC值
	 */
	public static byte[] gp3Des4ByteWithKeyIndex(byte[] dataForCalculateMAC,String keyIndex,byte[] ICV) throws Exception{
		String key = ConfigUtil.getProperties(keyIndex);
		return gp3Des4Byte(dataForCalculateMAC,HexBinary.decode(key),ICV);
	}
	
	private static byte[] XOR(byte[] oneData,byte[] anotherData){
		byte[] temp = new byte[8];
		for(int i=0,j = temp.length;i < j;i++){
			temp[i] = (byte) (oneData[i] ^ anotherData[i]);
		}
		return temp;
	}

	/**
	 * PBOC MACCBC算法(ecb)
	 * @param key 密钥
	 * @param ICV 初始向量，套长8的byte数组
	 * @param dataForCalculateMAC 进行运算的数据
	 * @return
	 * @throws Exception
	 */
	public static byte[] pbocMacCbc(byte[] key,byte[] ICV,byte[] dataForCalculateMAC)throws Exception{
		//检查key的长度要等于16
		if(key.length != 16){
			throw new Exception("key's length must be 16!");
		}
		byte DesKey[] = new byte[8];
		byte DesKey2[] = new byte[8];
		System.arraycopy(key, 0, DesKey, 0, 8);
		System.arraycopy(key, 8, DesKey2, 0, 8);
		if(ICV==null){ //初始向量不需要，ICV=null，内部auto补全为0000000000000000
			ICV=new byte[8];
		}
		if(ICV!=null){
			if(ICV.length!=8){
				throw new Exception("vector's length must be 16 or null !");
			}
		}
		dataForCalculateMAC = padSpace(dataForCalculateMAC);
		byte[] vectorTMP = ICV;
		byte[] plBlock = new byte[8];
		//循环分组
		int plDataNumber = dataForCalculateMAC.length / 8;   //循环次数，也就是分组的数量
		for(int i=0;i<plDataNumber;i++){
			System.arraycopy(dataForCalculateMAC, i * 8, plBlock, 0, 8);
			//异或
			byte[] MacBlock = XOR(vectorTMP,plBlock);
			//加密结果作为下一次异或的向量
			vectorTMP = DESUtil.encrypt(DesKey, MacBlock, FeedBack.ECB, Padding.NoPadding, null);
		}
		byte[] temp = DESUtil.decrypt(DesKey2, vectorTMP, FeedBack.ECB, Padding.NoPadding, null);
		return DESUtil.encrypt(DesKey, temp, FeedBack.ECB, Padding.NoPadding, null);
	}
	
	/*
	 * 字节补位0x80 0x00 。。。
	 */
	private static byte[] padSpace(byte[] data){
		int supplement = 8 - data.length %8;
		ByteBuffer buff = ByteBuffer.allocate(data.length+supplement);
		buff.put(data);
		buff.put((byte)0x80);
		for(int i=1;i<supplement;i++){
			buff.put((byte)0x00);
		}
		return buff.array();
	}
}
