/*
 * Keeps plain user payment codes per account in the xUtils database named by
 * HBApplication.daoConfig, through one lazily created shared instance. A code is valid while its
 * DEAD_DATE text is greater than the current time written as yyyyMMddHHmmss. Lookups return the
 * valid code with the lowest CODE_INDEX, and deleteDeadCode clears the rest.
 */
package com.seltarix.icm.nczyxy.qrpay;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.qrpay.bean.UserPayCode;
import com.seltarix.icm.nczyxy.util.DateUtil;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 普通二维码
 */
public class UserPayCodeDbBase {

	private DbManager dbManager;
	public static UserPayCodeDbBase dbBase;
	
	public static UserPayCodeDbBase getInstance(){
		// The database is opened on first use; every later call shares this instance.
		if(dbBase == null){
			dbBase = new UserPayCodeDbBase();
			try {
				dbBase.dbManager = x.getDb(HBApplication.daoConfig);
			} catch (DbException e) { // xUtils 3.8 declares it; the database can't be opened
				throw new IllegalStateException(e);
			}
		}
		return dbBase;
	}
	
	/**
	 * 获取第一个有效码序号，返回0表示无有效码
	 * @param accCode
	 * @return
	 * @throws DbException
	 */
	public long getNextIndex(String accCode) throws DbException{
		// A code whose DEAD_DATE equals the current second is already treated as expired.
		String aDate = DateUtil.getCurruntDate("yyyyMMddHHmmss");
		UserPayCode payCode = dbManager.selector(UserPayCode.class).
				where("ACC_CODE", "=", accCode).
				and("DEAD_DATE", ">", aDate).
				orderBy("CODE_INDEX").findFirst();
		// A result of 0 means the account has no valid code left.
		long index = 0;
		if(payCode != null) index = payCode.getCodeIndex();
		return index;
	}
	
	public long getAvailCount(String accCode) throws DbException{
		String aDate = DateUtil.getCurruntDate("yyyyMMddHHmmss");
		// The number of codes still usable for this account.
		return dbManager.selector(UserPayCode.class).
				where("ACC_CODE", "=", accCode).
				and("DEAD_DATE", ">", aDate).count();
	}
	
	public UserPayCode findFirst(String accCode) throws DbException{
		String aDate = DateUtil.getCurruntDate("yyyyMMddHHmmss");
		// The same query as getNextIndex, but it returns the row itself, or null.
		UserPayCode payCode = dbManager.selector(UserPayCode.class).
				where("ACC_CODE", "=", accCode).
				and("DEAD_DATE", ">", aDate).
				orderBy("CODE_INDEX").findFirst();
		return payCode;
	}
	
	
	public void save(List<UserPayCode> payCode) throws DbException{
		dbManager.save(payCode);
	}

	public void update(UserPayCode payCode) throws DbException{
		// saveOrUpdate inserts the row if it is new and otherwise updates it.
		dbManager.saveOrUpdate(payCode);
	}
	
	public void update(List<UserPayCode> payCode) throws DbException{
		dbManager.saveOrUpdate(payCode);
	}

	public void delete(UserPayCode payCode) throws DbException{
		dbManager.delete(payCode);
	}
	
	public void deleteList(List<UserPayCode> payCode) throws DbException{
		dbManager.delete(payCode);
	}

	/**
	 * 根据当前系统时间删除过期的码
	 */
	public void deleteDeadCode(String accCode) throws DbException{
		String aDate = DateUtil.getCurruntDate("yyyyMMddHHmmss");
		// Uses <=, so together with the > of the lookups every code falls into exactly one group.
		List<UserPayCode> payCodes = dbManager.selector(UserPayCode.class).
				where("ACC_CODE", "=", accCode).
				and("DEAD_DATE", "<=", aDate).findAll();
		dbManager.delete(payCodes);
	}


	/**
	 * 删除该账户的所有码
	 */
	public void deleteCodeAll(String accCode) throws DbException{
		String aDate = DateUtil.getCurruntDate("yyyyMMddHHmmss");
		// There is no date filter, so valid codes are deleted as well.
		List<UserPayCode> payCodes = dbManager.selector(UserPayCode.class).
				where("ACC_CODE", "=", accCode).findAll();
		dbManager.delete(payCodes);
	}
	
}
