package com.seltarix.icm.blelib.interfaces.comm;

import com.seltarix.icm.nczyxy.bean.CardHolderInfo;
import com.seltarix.icm.nczyxy.bean.ECLOADInitResultInfo;
import com.seltarix.icm.nczyxy.bean.TradeLog;

import java.util.List;

/**
 * Card-level operations built on the BLE link. No method declares a checked exception, so an
 * implementation can report failure only through its return value. sendParseAID, writeCardPwd and
 * writeCardCosumeLimit return a boxed Boolean: a null result throws NullPointerException if
 * unboxed directly. Each write of a subsidy or load control number has a matching rollback method
 * taking the same controlNo.
 */
public interface ReadCardOperator {
	
	/***
	 * 发送解析AID指令
	 * 
	 */
	public Boolean sendParseAID(String cardType);
	/**
	 * 获取UID
	 * @param cardType
	 * @return
	 */
	public String getUID(String cardType);
	
	/**
	 * 获取随机数
	 * @param csn
	 * @return
	 */
	public String getRandomNumber(String csn);
	/**
	 * 外部认证
	 * @param timeout
	 * @return
	 */
	public boolean externalAuth(String timeout);
	/**
	 * 发送写卡请求
	 * @return
	 */
	public String sendWriteCardReqResult(String aid);
	
	/**
	 * 获取卡片有效期
	 * @return
	 */
	public String readCardValidity(String aid);
	
	/**
	 * 发送写卡结果指令
	 * @return
	 */
	public String sendWriteCardResultApdu(String aid);
	/**
	 * 获取电子钱包余额
	 * @param csn
	 * @return
	 */
	public float getBlanceResult(String csn);
	/**
	 * 获取卡内编号
	 * @param csn
	 * @return
	 */
	public  String getCardInsideNumber(String csn);
	
	/**
	 * 获取充值次数
	 * @param csn
	 * @return
	 */
	public String getDeposittimes(String csn);
	/**
	 * 获取消费次数
	 * @param csn
	 * @return
	 */
	public String getConsumetimes(String csn);
	/**
	 * 获取有效期
	 * @param csn
	 * @return
	 */
	public String getDatafor15(String csn);
	/**
	 * 发送电子钱包余额初始化指令
	 * @return
	 */
	public ECLOADInitResultInfo getQCInitializeResult(String KEY, String life, String timeout, String otherCardInfo);
	
	/**
	 * 获取交易记录
	 */
	public List<TradeLog> getRecord(String csn);

	/**
	 * 验证个人密码
	 */
	public boolean  verifyCardPin();
	/**
	 * 修改个人卡密码
	 */
	public Boolean writeCardPwd(String old_pwd, String new_pwd);
	/**
	 * 修改消费限额
	 * @return
	 */
	public Boolean writeCardCosumeLimit(String count, String times, String datee);
	
	/**
	 * 获取持卡人信息
	 * @return
	 */
	public CardHolderInfo getCardholderMessage(String csn);
	
	/**
	 * 获取卡片序列号
	 * @return
	 */
	public String getCardSerialNo(String timeout);
	/**
	 * 获取补助账户操作控制编号
	 * @return
	 */
	public String getSubsidyControlNumber(String timeout);
	
	/**
	 * 写补助账户操作控制编号
	 * @return
	 */
	public boolean writeSubsidyControlNo(String controlNo);
	/**
	 * 获取圈存账户操作控制编号
	 * @return
	 */
	public String getCQControlNumber(String timeout);
	/**
	 * 写圈存账户操作控制编号
	 * @return
	 */
	public boolean writeQCControlNo(String controlNo);
	/**
	 * 回滚补助账户操作控制编号
	 * @return
	 */
	public boolean rollbackSubsidyControlNo(String controlNo);
	/**
	 * 回滚圈存账户操作控制编号
	 * @return
	 */
	public boolean rollbackQCControlNo(String controlNo);
	/**
	 * 卡状态查询
	 * @param types
	 * @return
	 */
	public String getStateResult(String types);
	/**
	 * 获取APP管理的响应
	 * @param types
	 * @return
	 */
	public String getAppManagementResp(String types);
	
	

}
