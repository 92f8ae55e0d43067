/*
 * Builds card command strings from LoadingModel's static fields: three getters return a field as
 * is, and selectAID adds the AID and version to the first '#' piece.
 */
package com.seltarix.icm.icmlib.asp;

import com.seltarix.icm.icmlib.utils.LoadingModel;
import com.seltarix.icm.icmlib.utils.PubUtils;

/**
 * 脚本文件服务
 */
public class ScriptService {
	public static String selectAID(String AID,String version){
		return LoadingModel.commFir.split("#")[0] + AID + version;
	}
	
	public static String getBlanceResult(){
		return LoadingModel.commSec;
	}
	
	public static String getCardholderMessage(){
		return LoadingModel.commThr;
	}
	
	public static String getStateResult(){
		return LoadingModel.commFor;
	}
	
	public static String[] getRecord(){
		 // Takes parts 0 and 2 of commFiv and puts the numbers 1 to 10, padded to two characters,
		 // between them.
		 String[] str = LoadingModel.commFiv.split("#");
		 String[] strARR = new String[10];
		 for (int i = 0; i < 10; i++) {
			 strARR[i] = str[0]+PubUtils.PaddingHexintToString(1 + i, 2)+str[2];
		 }
		 return strARR;
	}
	
}
