/*
 * Stores and queries UnionPay payment codes per account in the xUtils database set by
 * HBApplication.daoConfig, reached through one lazily created shared instance. A code is valid
 * while its DEAD_DATE is greater than the current time, written as yyyyMMddHHmmss text. Lookups
 * take valid codes in ascending CODE_INDEX order, and deleteDeadCode removes the codes that fail
 * that test.
 */
package com.seltarix.icm.nczyxy.qrpay;

import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.qrpay.bean.UnipayUserPayCode;
import com.seltarix.icm.nczyxy.util.DateUtil;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 银联二维码
 */
public class UnipayUserPayCodeDbBase {

	private DbManager dbManager;
	public static UnipayUserPayCodeDbBase dbBaseUni;
	
	public static UnipayUserPayCodeDbBase getInstance(){
		// The first call opens the database; later calls return the same object.
		if(dbBaseUni == null){
			dbBaseUni = new UnipayUserPayCodeDbBase();
			try {
				dbBaseUni.dbManager = x.getDb(HBApplication.daoConfig);
			} catch (DbException e) { // xUtils 3.8 declares it; the database can't be opened
				throw new IllegalStateException(e);
			}
		}
		return dbBaseUni;
	}
	
	/**
	 * 获取第一个有效码序号，返回0表示无有效码
	 * @param accCode
	 * @return
	 * @throws DbException
	 */
	public long getNextIndex(String accCode) throws DbException{
		// With seconds precision, a code whose DEAD_DATE equals the current second is already
		// invalid here; deleteDeadCode uses <=, the exact complement.
		String aDate = DateUtil.getCurruntDate("yyyyMMddHHmmss");
		UnipayUserPayCode payCode = dbManager.selector(UnipayUserPayCode.class).
				where("ACC_CODE", "=", accCode).
				and("DEAD_DATE", ">", aDate).
				orderBy("CODE_INDEX").findFirst();
		// 0 means no valid code, so a stored CODE_INDEX of 0 could not be told apart from that.
		long index = 0;
		if(payCode != null) index = payCode.getCodeIndex();
		return index;
	}
	
	public long getAvailCount(String accCode) throws DbException{
		String aDate = DateUtil.getCurruntDate("yyyyMMddHHmmss");
		// Counts valid codes only, using the same test as getNextIndex.
		return dbManager.selector(UnipayUserPayCode.class).
				where("ACC_CODE", "=", accCode).
				and("DEAD_DATE", ">", aDate).count();
	}
	
	/**
	 * 获取第一个有效码
	 * @param accCode
	 * @return
	 * @throws DbException
	 */
	public UnipayUserPayCode findFirst(String accCode) throws DbException{
		String aDate = DateUtil.getCurruntDate("yyyyMMddHHmmss");
		// Returns the whole row instead of its index, or null when no code is valid.
		UnipayUserPayCode payCode = dbManager.selector(UnipayUserPayCode.class).
				where("ACC_CODE", "=", accCode).
				and("DEAD_DATE", ">", aDate).
				orderBy("CODE_INDEX").findFirst();
		return payCode;
	}
	
	
	public void save(List<UnipayUserPayCode> payCode) throws DbException{
		// save inserts rows; the update methods call saveOrUpdate for rows that may already exist.
		dbManager.save(payCode);
	}

	/**
	 * The single-row update calls saveOrUpdate, like the list version.
	 */
	public void update(UnipayUserPayCode payCode) throws DbException{
		dbManager.saveOrUpdate(payCode);
	}
	
	public void update(List<UnipayUserPayCode> payCode) throws DbException{
		dbManager.saveOrUpdate(payCode);
	}

	public void delete(UnipayUserPayCode payCode) throws DbException{
		dbManager.delete(payCode);
	}
	
	public void deleteList(List<UnipayUserPayCode> payCode) throws DbException{
		dbManager.delete(payCode);
	}

	/**
	 * 根据当前系统时间删除过期的码
	 */
	public void deleteDeadCode(String accCode) throws DbException{
		String aDate = DateUtil.getCurruntDate("yyyyMMddHHmmss");
		// Picks exactly the codes that getAvailCount leaves out.
		List<UnipayUserPayCode> payCodes = dbManager.selector(UnipayUserPayCode.class).
				where("ACC_CODE", "=", accCode).
				and("DEAD_DATE", "<=", aDate).findAll();
		dbManager.delete(payCodes);
	}


	/**
	 * 删除该账户的所有码
	 */
	public void deleteDeadCodeAll(String accCode) throws DbException{
		String aDate = DateUtil.getCurruntDate("yyyyMMddHHmmss");
		// Unlike deleteDeadCode, there is no date filter, so every code of the account is removed,
		// valid or not.
		List<UnipayUserPayCode> payCodes = dbManager.selector(UnipayUserPayCode.class).
				where("ACC_CODE", "=", accCode).findAll();
		dbManager.delete(payCodes);
	}
	
}
