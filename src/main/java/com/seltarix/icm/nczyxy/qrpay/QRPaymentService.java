package com.seltarix.icm.nczyxy.qrpay;

import android.content.Context;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.qrpay.bean.UserPayCodeCreateReq;

/**
 * 
 * Title QRPaymentService.java
 *
 */
public interface QRPaymentService {

	/**
	 * 用户密钥激活
	 * @param app 
	 * @param activity
	 * @param proof
	 */
	public void activationProof(HBApplication app, Context activity, String proof);
	
	/**
	 * 返回二维码
	 * @param context
	 * @return
	 */
	public String getUserPayCode(Context context);
	
	/**
	 * 返回下一个二维码的序列号
	 * @return
	 */
	public int getAvailUserPayCode(Context context);

	/**
	 * 返回银联二维码
	 * @param context
	 * @return
	 */
	public String getUnipayUserPayCode(Context context);

	/**
	 * 返回下一个银联二维码的序列号
	 * @return
	 */
	public int getAvailUnipayUserPayCode(Context context);

	/**
	 * 申请用户付款码
	 **/
	public void applyUserPayCode(Context context, UserPayCodeCreateReq req, AsyncCallBack asyncCallBack);
    /**
     * UnionPay counterpart of applyUserPayCode, taking an extra showProgress flag. Plain and
     * UnionPay codes are kept apart: each kind has its own get, next-serial and apply methods.
     * Locally stored codes use separate entity classes, UserPayCode and UnipayUserPayCode.
     */
    public void applyUnipayUserPayCode(Context context, UserPayCodeCreateReq req, AsyncCallBack asyncCallBack, boolean showProgress);

    /**
	 * 查询转账常用联系人
	 **/
    public void queryRecentTransfer(Context context, String custNo, String startDate, AsyncCallBack asyncCallBack);
	
	/**
	 * 使用手机号查询关联账户信息
	 */
    public void queryAcctByMobile(Context context, String mobile, AsyncCallBack asyncCallBack);

	/**
	 * 使用用户编号查询关联账户信息
	 */
    public void queryAcctByCustNo(Context context, String custNo, AsyncCallBack asyncCallBack);
	
	/**
	 * 处理透传的QR消息
	 * @param context
	 * @param jsonData
	 */
    public void procPushMsg(HBApplication app, Context context, String jsonData, int pushMsgType);
    
    /**
     * 生成动态收款二维码内容
     * @return
     */
    public String createCollectQrCode(String money);

    /**
     * 获取用户照片
     * @param context
     * @param phones  多个手机号以半角逗号分隔
     * @param asyncCallBack
     */
    void getUserPhoto(Context context,String phones,AsyncCallBack asyncCallBack);
}
