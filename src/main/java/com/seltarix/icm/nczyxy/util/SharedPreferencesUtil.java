/*
 * Wraps Android SharedPreferences for the app: most methods open a named private preferences file
 * through HBApplication.mContext and read or write one string or boolean, and every write ends
 * with a synchronous commit. Objects and lists are stored by Java-serializing them,
 * Base64-encoding the bytes into a string value and reversing that on read, with failures turned
 * into null or an empty string. Two methods rebuild a 16-byte command from a hex string, recompute
 * its trailing checksum and send it through the BLE watch operator, returning the reply as hex.
 * Login passwords are kept as salted PBKDF2 digests checked by passwordMatches.
 */
package com.seltarix.icm.nczyxy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.utils.PubUtils;
import com.seltarix.icm.nczyxy.HBApplication;
import com.seltarix.icm.nczyxy.bean.AVDListInfo;
import com.seltarix.icm.nczyxy.bean.NoteListItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 此类用于持久化存储。
 */
public class SharedPreferencesUtil {

    /**
     * Preference file names used by other classes; they are not final, so assigning one changes
     * where readers and writers look. Within this class only ORGANDCARDNAME is read, by
     * clearSPData.
     */
    public static String RANDOM = "random";
    public static String PAMID = "pamid";
    public static String ORGANDCARDNAME = "organdcardname";
    public static String USER = "user";

    /**
     * 保存照片路径作为照片回显
     * @param strPath
     */
    public static void storagePhotoPath(String strPath) {
        // commit() writes to disk before returning and reports success as a boolean that is
        // ignored here; a read of the same file and key right afterwards sees the new value.
        SharedPreferences settings = HBApplication.mContext.getSharedPreferences("PhotoPath", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("path", strPath);
        editor.commit();
    }

    /**
     * 获取照片路径作为照片回显
     * @return
     */
    public static String takePhotoPath() {
        SharedPreferences settings = HBApplication.mContext.getSharedPreferences("PhotoPath", Context.MODE_PRIVATE);
        // "00" is returned when no path has been stored, so callers test for that string rather
        // than for null or empty.
        String strPhoto = settings.getString("path", "00");
        return strPhoto;
    }

    /**
     * 保存是否已下载证书
     * @param isDownCert
     */
    public static void storageIsDownCert(boolean isDownCert) {
        SharedPreferences settings = HBApplication.mContext.getSharedPreferences("IsDownCert", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("id", isDownCert);
        editor.commit();
    }

    /**
     * 获取是否下载证书
     * @return
     */
    public static boolean takeIsDownCert() {
        SharedPreferences settings = HBApplication.mContext.getSharedPreferences("IsDownCert", Context.MODE_PRIVATE);
        // Reads false until storageIsDownCert has been called.
        boolean strIsDownCert = settings.getBoolean("id", false);
        return strIsDownCert;
    }

    /**
     * 保存LIBid
     * @param cardId
     */
    public static void storageLIBid(String cardId) {
        SharedPreferences settings = HBApplication.mContext.getSharedPreferences("LIBid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("id", cardId);
        editor.commit();
    }

    /**
     * 获取LIBid
     * @return
     */
    public static String takeLIBid() {
        SharedPreferences settings = HBApplication.mContext.getSharedPreferences("LIBid", Context.MODE_PRIVATE);
        // As with takePhotoPath, an absent id reads back as "00".
        String strId = settings.getString("id", "00");
        return strId;
    }

    /**
     * General string writer; takeSP reads the same file and key back, giving "" when absent.
     */
    public static void storageSP(String spName, String key, String value) {
        SharedPreferences settings = HBApplication.mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String takeSP(String spName, String key) {
        SharedPreferences settings = HBApplication.mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
        String value = settings.getString(key, "");
        return value;
    }

    /**
     * savePageType and saveLogoutPushMsg perform the same write, and getPageType and
     * getLogoutPushMsg the same read, so any of them reaches values stored by the others under the
     * same file and key.
     */
    public static void savePageType(String fileName, String key,String authId){
        SharedPreferences authIdSP = HBApplication.mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor saveAuthId = authIdSP.edit();
        saveAuthId.putString(key, authId);
        saveAuthId.commit();
    }
    public static String getPageType(String fileName, String key){
        SharedPreferences authIdSP = HBApplication.mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String authId = authIdSP.getString(key, "");
        return authId;
    }

    /**
     *  保存退出推送消息标志
     *  @param key
     */
    public static void saveLogoutPushMsg(String fileName, String key,String authId){
        SharedPreferences authIdSP = HBApplication.mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor saveAuthId = authIdSP.edit();
        saveAuthId.putString(key, authId);
        saveAuthId.commit();
    }
    /**
     * 获取退出推送消息标志
     *  @param key
     */
    public static String getLogoutPushMsg(String fileName, String key){
        SharedPreferences authIdSP = HBApplication.mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String authId = authIdSP.getString(key, "");
        return authId;
    }
    /**
     * getLogoutPushMsg never yields null because its default is "", so only an absent or empty
     * value gives false.
     */
    public static boolean checLogoutPushMsg(String fileName, String key){
		/*有内容时返回true；无表示退出推送内容，返回false;*/
        return !TextUtils.isEmpty(getLogoutPushMsg(fileName, key));
    }

    /*
     * 将对象序列化后保存
     */
    public static void saveCLS1(String fileName, String key, Object cls1) {

        // Only the top-level object is checked; a field whose type is not serializable still fails
        // inside writeObject with an IOException, which the catch below turns into
        // IllegalArgumentException.
        if (!(cls1 instanceof Serializable)) { //测试cls是否实现了Serializable接口
            throw new IllegalArgumentException("the obj must implement Serializble");
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(baos);
            os.writeObject(cls1);
            // Base64 turns the binary serialization into a string that a preference can hold;
            // getCLS1 reverses it.
            String cls1Base64 = new String(Base64.encode(baos.toByteArray(),Base64.DEFAULT));//将对象序列化为string

            SharedPreferences sps = HBApplication.mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sps.edit();
            editor.putString(key, cls1Base64);
            editor.commit();

        } catch (IOException e) {
            e.printStackTrace();
            // The cause is kept so the original serialization error stays visible to the caller.
            throw new IllegalArgumentException("the obj could not be serialized", e);
        }
    }
    /**
     * Returns null both when the key is absent (read as "") and when decoding or deserialization
     * fails, so callers cannot tell these apart; the result must be cast to the type that was
     * saved.
     */
    public static Object getCLS1(String fileName, String key) {//转化
        Object obj = null;
        try {
            SharedPreferences sps = HBApplication.mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            String catLineBase64 = sps.getString(key, "");//读取string

            if(catLineBase64.equals("")){
                return null;
            }else{
                byte[] base64Bytes = Base64.decode(catLineBase64.getBytes(),Base64.NO_PADDING);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                obj =  ois.readObject();
                return obj;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存menutype
     * @param menutype
     */
    public static void saveMenuType(String menutype) {
        // Stored under the constant key "key" in its own file; getMenuType reads it back with ""
        // as default.
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("menutype", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("key", menutype);
        editor.commit();
    }

    /**
     * Returns a string, "" until setIsHaveThird stores one.
     */
    public static String isHaveThird() {
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("isHaveThird", Context.MODE_PRIVATE);
        return sp.getString("key", "");
    }
    public static void setIsHaveThird(String isHaveThird) {
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("isHaveThird", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("key", isHaveThird);
        editor.commit();
    }

    public static String getAccId() {
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("getAccId", Context.MODE_PRIVATE);
        // Reader and writer both use the file "getAccId"; an unset id reads as "0".
        return sp.getString("key", "0");
    }
    public static void setAccId(String accId) {
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("getAccId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("key", accId);
        editor.commit();
    }

    public static boolean isShowBud() {
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("isShowBud", Context.MODE_PRIVATE);
        // Defaults to true, so the flag is on until setisShowBud(false) is committed.
        return sp.getBoolean("key", true);
    }
    public static void setisShowBud(boolean isShow) {
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("isShowBud", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("key", isShow);
        editor.commit();
    }

    public static boolean isBadgeView() {
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("isBadgeView", Context.MODE_PRIVATE);
        // Also reads true when never set.
        return sp.getBoolean("key", true);
    }
    public static void setisBadgeView(boolean isShow) {
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("isBadgeView", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("key", isShow);
        editor.commit();
    }

    public static String getMenuType() {
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("menutype", Context.MODE_PRIVATE);
        return sp.getString("key", "");
    }


    /**
     * 清空数据
     */
    public static void clearSPData() {
        // Clears only the file named by ORGANDCARDNAME; the other files written by this class keep
        // their entries.
        SharedPreferences authIdSP = HBApplication.mContext.getSharedPreferences(ORGANDCARDNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor saveAuthId = authIdSP.edit();
        saveAuthId.clear().commit();
    }

    /*
     * 控制号加1操作逻辑顺序 1、获取数据的前4个字符转INT加1运算 2、转HEX字符串，不足则补位
     * 3、拼接字符串（加1后的控制号+去掉首尾4个字符的剩余部分）4、校验和取反 5、蓝牙发送指令
     */
    public static String addControlNum(String str) {
        // 将加1后的值进行补位 不足4位补0
        byte ComSum = 0;
        // The first four hex characters (two bytes) hold the control number; substring throws if
        // str is shorter, and unlike reduceControlNum this method does not catch it.
        String strQCControlNo = str.substring(0, 4);
        LogUtil.e("qc", "返回值前2个字节strQCControlNo :" + strQCControlNo);
        int iQCControlNo = HandleData.hex2Int(strQCControlNo);
        LogUtil.e("qc", "返回值前2个字节转int后的值iQCControlNo :" + iQCControlNo);
        // The control number is incremented by one and converted back to hex.
        String strIemp = PubUtils.int2Hex(iQCControlNo + 1);
        LogUtil.e("qc", "前两个字节加一后的值strIemp :" + strIemp);
        // Left-pads with zeros to four characters, e.g. "A" becomes "000A"; strings already four
        // or more long pass through unchanged.
        if (strIemp.length() < 4) {
            String padded = strIemp;
            for (int i = 1; i <= (4 - strIemp.length()); i++) {
                padded = "0" + padded;
            }
            strIemp = padded;
        }
        LogUtil.e("qc", "前两个字节补位后的值addStrIemp :" + strIemp);
        // Keeps everything between the control number and the last four characters, which are
        // dropped; a 36-character input gives a 32-character str4, the 16 bytes that byteCom[15]
        // relies on.
        String other = str.substring(4, str.length() - 4);

        String str4 = strIemp + other;

        LogUtil.e("qc", "将前两个控制序号加1后的指令str4 :" + str4);

        byte[] byteCom = HandleData.hexString2Bytes(str4);

        // Sums every byte except the last, wrapping at byte size, e.g. 0xF0 + 0x20 gives 0x10; the
        // last byte is the checksum slot.
        for (int i = 0; i < byteCom.length - 1; i++) {
            ComSum += byteCom[i];
        }
        LogUtil.e("qc", "bSum :" + (int) ComSum);
        // The bitwise complement of the sum goes into the last byte, e.g. a sum of 0x03 becomes
        // 0xFC.
        byteCom[15] = (byte) ~ComSum;

        String hex = HandleData.bytes2HexString(byteCom);
        LogUtil.e("qc", "取反后的16字节数 :" + hex);
        // A fixed five-byte hex prefix is placed before the 16 command bytes.
        String finalCommand = "00D6851010" + hex;
        LogUtil.e("qc", "发送给手环的指令 :" + finalCommand);

        // Sends the command through the BLE watch operator singleton and normalises the hex reply
        // by converting it to bytes and back before logging and returning it.
        byte[] byteRsp1 = HandleData.hexString2Bytes(BLEwatchOperatorImpl.getInstance(HBApplication.mContext).excuteAPDU(finalCommand));

        LogUtil.e("qc", "手环返回的指令byteRsp1 :" + HandleData.bytes2HexString(byteRsp1));

        return HandleData.bytes2HexString(byteRsp1);
    }

    /*
     * 去掉末尾4个字符后重新计算校验并发送
     */
    public static String reduceControlNum(String str) {
        try {
            LogUtil.e("qc", "str :" + str);

            byte ComSum = 0;

            // The remaining string must decode to 16 bytes (32 hex characters) for byteCom[15] to
            // be its last byte.
            String str2 = str.substring(0, str.length() - 4);// 截取主动生成的16个字节的命令

            LogUtil.e("qc", "str2 :" + str2);

            byte[] byteCom = HandleData.hexString2Bytes(str2);

            // Same checksum as addControlNum, a wrapped sum of the first 15 bytes complemented
            // into byte 15, but the control number is sent unchanged.
            for (int i = 0; i < byteCom.length - 1; i++) {
                ComSum += byteCom[i];
            }
            LogUtil.e("qc", "bSum :" + (int) ComSum);
            byteCom[15] = (byte) ~ComSum;

            String hex = HandleData.bytes2HexString(byteCom);
            LogUtil.e("qc", "取反后的16字节数 :" + hex);
            String finalCommand = "00D6851010" + hex;
            LogUtil.e("qc", "发送给手环的指令 :" + finalCommand);

            byte[] byteRsp1 = HandleData.hexString2Bytes(BLEwatchOperatorImpl.getInstance(HBApplication.mContext).excuteAPDU(finalCommand));

            LogUtil.e("qc", "手环返回的指令byteRsp1 :" + HandleData.bytes2HexString(byteRsp1));
            return HandleData.bytes2HexString(byteRsp1);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a short input or a failed send, yields null instead of
            // propagating.
            return null;
        }
    }


    /**
     * 获取系统当前的日期
     *
     * @param formatType 时间格式
     * @return
     */
    public static String getNowDateTime(String formatType) {

        // A null or empty pattern returns null; an invalid pattern makes SimpleDateFormat throw
        // IllegalArgumentException, which is not caught.
        if (TextUtils.isEmpty(formatType)) {
            return null;
        }

        Date date = new Date(System
                .currentTimeMillis());

        // Formatting uses the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                formatType);

        String dateValue = dateFormat.format(date);
        return dateValue;
    }


    //tablist存储

    //通知公告
    public static ArrayList<NoteListItem> getTabListNotices(Context context,String fileName){
        // All list caches share the "tablist" file (mode 0 is MODE_PRIVATE) with fileName as the
        // key, so notice and AVD lists need distinct keys.
        SharedPreferences sharedPreferences = context.getSharedPreferences("tablist",
                0);
        String noteList = sharedPreferences.getString(fileName, "");
        try {
            // When nothing is stored the value is "", which decodes to no bytes; ObjectInputStream
            // then fails, String2SceneList catches that and this method returns null.
            ArrayList<NoteListItem> list = String2SceneList(noteList);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static ArrayList<NoteListItem> String2SceneList(String sceneListString) {
        try {
            // 将base64字符串解码并反序列化
            byte[] mobileBytes = Base64.decode(sceneListString.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bis = new ByteArrayInputStream(mobileBytes);
            ObjectInputStream ois = new ObjectInputStream(bis);
            // The cast checks only that the object is an ArrayList; element types are not checked
            // until items are used.
            ArrayList<NoteListItem> bankCardBeansList = (ArrayList<NoteListItem>) ois.readObject();

            ois.close();

            return bankCardBeansList;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static void setTabListNotices(Context context, ArrayList<NoteListItem> list,String fileName){
        SharedPreferences sharedPreferences = context.getSharedPreferences("tablist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            // If serialization fails SceneList2StringNews returns "", which is still stored and
            // later reads back as null.
            String bankcardlistString = SceneList2StringNews(list);
            editor.putString(fileName, bankcardlistString);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String SceneList2StringNews(ArrayList<NoteListItem> sceneList) {
        try {
            // 创建字节输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 创建对象输出流，并封装字节流
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // 将对象写入字节流
            oos.writeObject(sceneList);
            // 将字节流编码成base64的字符串
            String SceneListBase64 = new String(Base64.encode(
                    baos.toByteArray(), Base64.DEFAULT));

            oos.close();

            return SceneListBase64;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "" tells the caller that serialization failed.
        return "";
    }

    /**
     * Mirrors getTabListNotices for AVD items: same "tablist" file, null when absent or
     * unreadable.
     */
    public static List<AVDListInfo> getTabListAVD(Context context,String fileName){
        SharedPreferences sharedPreferences = context.getSharedPreferences("tablist",
                0);
        String noteList = sharedPreferences.getString(fileName, "");
        try {
            List<AVDListInfo> list = String2SceneListAVD(noteList);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static List<AVDListInfo> String2SceneListAVD(String sceneListString) {
        try {
            // 将base64字符串解码并反序列化
            byte[] mobileBytes = Base64.decode(sceneListString.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bis = new ByteArrayInputStream(mobileBytes);
            ObjectInputStream ois = new ObjectInputStream(bis);
            // Any stored List passes this cast, whatever its element type.
            List<AVDListInfo> bankCardBeansList = (List<AVDListInfo>) ois.readObject();

            ois.close();

            return bankCardBeansList;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static void setTabListAVD(Context context, List<AVDListInfo> list,String fileName){
        SharedPreferences sharedPreferences = context.getSharedPreferences("tablist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        try {
            // As with notices, a serialization failure stores "".
            String bankcardlistString = SceneList2StringAVD(list);
            editor.putString(fileName, bankcardlistString);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String SceneList2StringAVD(List<AVDListInfo> sceneList) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(sceneList);
            String SceneListBase64 = new String(Base64.encode(
                    baos.toByteArray(), Base64.DEFAULT));
            oos.close();

            return SceneListBase64;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }





    public static String getCardSomeInfo(){
        // cardSomeInfo is kept in the "login" file and reads as "" until set.
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        return sp.getString("cardSomeInfo", "");
    }

    public static void setCardSomeInfo(String cardSomeInfo){
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("cardSomeInfo", cardSomeInfo);
        editor.commit();
    }


    //错误类型存储对应报错信息
    public static void setErrorCode(String key,String errValue){
        // Each error type is its own key in the "ErrorCode" file; getErrorCode returns "" for an
        // unknown key and clearErrorCode removes every entry.
        SharedPreferences sp = HBApplication.mContext.getSharedPreferences("ErrorCode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,errValue);
        editor.commit();
    }
    public static String getErrorCode(String key){
        SharedPreferences sp =HBApplication.mContext.getSharedPreferences("ErrorCode", Context.MODE_PRIVATE);
        return sp.getString(key,"");
    }

    public static void clearErrorCode(){
        SharedPreferences.Editor editor =HBApplication.mContext.getSharedPreferences("ErrorCode", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * The login password as kept on this phone for the old-password check: a random salt and the
     * PBKDF2 digest of the password, "salt:digest" in Base64, so the password cannot be read back.
     */
    public static String passwordDigest(String password) {
        // A fresh random salt per call means two digests of the same password differ, so stored
        // values must be checked with passwordMatches, not compared with equals.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return passwordDigest(password, salt);
    }

    /** Whether password is the one kept; a value kept as plain Base64 before digests were kept still matches. */
    public static boolean passwordMatches(String password, String kept) {
        // kept must be non-null. Base64 never contains ':', so a colon marks the salt:digest form
        // and its absence the plain Base64 form.
        int colon = kept.indexOf(':');
        if (colon < 0) {
            // The plain form is Base64 of the password bytes in the platform default charset,
            // without line breaks.
            return kept.equals(Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
        }
        // Re-derives with the salt decoded from the part before the colon; the rebuilt
        // "salt:digest" string equals kept only if the password is the same.
        return kept.equals(passwordDigest(password, Base64.decode(kept.substring(0, colon), Base64.NO_WRAP)));
    }

    private static String passwordDigest(String password, byte[] salt) {
        try {
            // PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key length gives a 32-byte
            // digest.
            byte[] digest = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            // NO_WRAP keeps both parts free of newlines, so the stored string splits cleanly at
            // the single colon.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing algorithm surfaces as an unchecked exception rather than a null or empty
            // digest.
            throw new IllegalStateException(e);
        }
    }

}
