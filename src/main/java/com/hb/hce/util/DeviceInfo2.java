/*
 * Gathers device and app identity strings on Android and turns them into hex digests. The getters
 * read Build fields, the telephony device id, the Wi-Fi MAC address, and the app label, version
 * and first signing certificate. getDeviceFingerprint and getUserId join these strings, pass the
 * bytes through Digest.digest and render the result with HandleData.bytesToHexString1. getUserId
 * also mixes in the current time, and it only computes an id when HceConfigStore returns none.
 */
package com.hb.hce.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.selvarel.hash.Digest;
import com.hb.hce.db.HceConfigStore;

public class DeviceInfo2 {
	/**设备平台 Android*/
	public static final String getPlatform() {
		return "Android";
	}
	/**获取IMEI*/
	public static final String getImei(Context context) {
		// A null device id is treated as empty, so the padding below still yields 15 characters.
		String imei = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (imei == null) {
			imei = "";
		}
		// Left-pads with zeros, then keeps the last 15 characters. An empty id gives fifteen
		// zeros, a 14-digit id gains one leading zero, and a longer id keeps only its last 15.
		imei = "000000000000000" + imei;
		imei = imei.substring(imei.length() - 15);
		return imei;
	}
	/**获取applable*/
	public static String getAppLabel(Context context) {
		// Any failure here is printed and turns into a null label, which StringBuilder.append in
		// getUserId writes as "null".
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(), 0);
			return (String) packageManager
					.getApplicationLabel(applicationInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**获取MAC地址*/
	public static String getMacAddress2(Context context){      
	    //获取wifi服务  
		WifiManager wifiManager = (WifiManager)context.getSystemService(context.WIFI_SERVICE);  
	    WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
	    // Gives an empty string when the Wi-Fi service, its connection info or the MAC is missing;
	    // otherwise the MAC is upper-cased.
	    String macAddress = wifiInfo == null || wifiInfo.getMacAddress() == null ? "" : wifiInfo.getMacAddress().toUpperCase();
	    return macAddress;  
	} 
	
	/**获取用户ID--*/
	public static String getUserId(Context context){
		String userId = HceConfigStore.getUserId(context);
		// A new id is built only when the stored one is null or empty; a stored non-empty id is
		// returned as is.
		if(TextUtils.isEmpty(userId)){
			//拼接设备信息
			StringBuilder builder1 = new StringBuilder();
			builder1.append(DeviceInfo2.getManufacturer())
					.append(DeviceInfo2.getModel())
					.append(DeviceInfo2.getProduct())
					.append(DeviceInfo2.getBuildId(context))
					.append(DeviceInfo2.getMacAddress2(context))
					.append(DeviceInfo2.getImei(context));
			//拼接应用信息
			StringBuilder builder2 = new StringBuilder();
			builder2.append(DeviceInfo2.getAppLabel(context))
					.append(DeviceInfo2.getSignatureHash(context))
					.append(DeviceInfo2.getAppVersion(context))
					.append(DeviceInfo2.getPlatform()) 
					.append(DeviceInfo2.getOsVersion()) 
					.append(Build.VERSION.RELEASE);
			// Because of the timestamp, ids computed in different milliseconds differ even on the
			// same device, so device data alone cannot rebuild the id.
			long time = System.currentTimeMillis();
			
			// getBytes uses the platform default charset, so the digest input depends on that
			// charset.
			String srcString=builder1.toString()+builder2.toString()+String.valueOf(time); 
			try {
				byte[] src = srcString.getBytes();
				byte md5[] = Digest.digest(src);
				userId = HandleData.bytesToHexString1(md5);
				HceConfigStore.setUserId(context, userId);
			} catch (Exception e) {
				// On failure nothing is passed to setUserId and the returned id stays null or
				// empty, so the next call computes again.
				Logger.error("[getUserID]md5异常",e);
			}
		}
		return userId;
	}
	
	public static final String getSignatureHash(Context context){
		try {
			String packageName = context.getApplicationInfo().packageName;
			// Only the first signing certificate is hashed. A null or empty array throws inside
			// the try, so the method returns null.
			Signature[] sigs = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			Signature sig = sigs[0];
			byte md5[] = Digest.digest(sig.toByteArray());
			return HandleData.bytesToHexString1(md5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**获取设备指纹*/
	public static String getDeviceFingerprint(Context context) {
		// 拼接厂商、型号、产品、版本号、MAC地址和IMEI
		StringBuilder builder = new StringBuilder();
		// This is the same device part that getUserId uses, but without app data or time, so the
		// result repeats while these values stay the same.
		builder.append(DeviceInfo2.getManufacturer())
				.append(DeviceInfo2.getModel())
				.append(DeviceInfo2.getProduct())
				.append(DeviceInfo2.getBuildId(context))
				.append(DeviceInfo2.getMacAddress2(context))
				.append(DeviceInfo2.getImei(context));
		/***
		 * 通过拼接产生一串字符串，再利用MD5算法生成一个32位的md5码 作为设备指纹 
		 */
		 //计算指纹
        String srcString=(builder.toString());  
        byte[] src;
		try {
			src = srcString.getBytes();
			byte md5[] = Digest.digest(src);
			return HandleData.bytesToHexString1(md5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**获取应用版本名*/
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	  public static String getManufacturer() {  
	        return Build.MANUFACTURER;  
	    }  
	  
	    public static String getModel() {  
	        return Build.MODEL;  
	    }  
	    public static String getProduct() {  
	        return Build.PRODUCT;  
	    }  

	    /**
	     * The context argument is not used, because Build.ID is a global value.
	     */
	    public static String getBuildId(Context context){
	    	return Build.ID;
	    }
	    
	    public static String getOsVersion(){
	    	return Build.VERSION.RELEASE;
	    }
}
