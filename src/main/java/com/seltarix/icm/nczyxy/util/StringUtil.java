/*
 * Stateless string helpers: stream and string conversion, money conversion between fen and yuan
 * strings, hex formatting and a one-byte XOR check, padding, and a JSON shape test. Each method
 * stands alone apart from yuanToFen and getFixLengthStr using isBlank and fenToYuan using
 * NumberValidationUtils.
 */
package com.seltarix.icm.nczyxy.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.seltarix.enc.util.HexBinary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;

public class StringUtil {
    /**
     * InputStream转String
     * @param in
     * @param charSet
     * @return
     */
    public static String Inputstr2Str_ByteArrayOutputStream(InputStream in, String charSet) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int len;
        try {

            // A null or empty charset defaults to UTF-8.
            if(charSet == null || charSet.equals("")){
                charSet = "utf-8";
            }

            // Reads in 1024-byte chunks until end of stream; the stream is not closed here, so the
            // caller keeps ownership of it.
            while ((len = in.read(buff)) > 0) {
                baos.write(buff, 0, len);
            }
            return baos.toString(charSet);
        } catch (IOException e) {
            e.printStackTrace();
            // Read or decode failures yield "".
            return "";
        }

    }

    /**
     * String转InputStream
     * @param str
     * @return
     */
    public static InputStream Str2Inputstr(String str) {
        try {
            // A null str throws inside the try and the method returns null.
            InputStream stream2 = new ByteArrayInputStream(str.getBytes("UTF-8"));
            return stream2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 转交易金额
     * @return
     */

    public static String convertString(String s){
        //定义一个最终要返回的结果
        String rs="0.00";

        if(s!=null&&!s.equals("")){

            // Longer strings are divided by 100, e.g. "1234" gives "12.34"; shorter ones are built
            // as text, "5" becoming "0.05" and "12" becoming "0.12".
            if(s.length()>2){
                //1.当字符串的长度大于2，即：如果1234，转为为12.34这种形式
                DecimalFormat newDf = new DecimalFormat("#.00");
                String str = newDf.format(Double.valueOf(s)/100);
                return str;
            }else if(s.length()<=2){
                if(s.length()<=1){
                    //当字符的长度不完整时，作补0操作
                    s="0"+s;
                }
                rs="0."+s;
            }
        }else{
            return rs;
        }

        return rs;
    }

    /**
     * 将字符转16进制字符串
     * @param str
     * @return
     */
    public static String getFourBytesHexString(String str){
        StringBuilder sb = new StringBuilder();
        // Parses str as decimal and pads the lowercase hex to eight characters, e.g. "255" gives
        // "000000ff"; negatives use two's complement, so "-1" gives "ffffffff".
        sb.append(Integer.toHexString(Integer.valueOf(str)));

        while (sb.toString().length()<8){
            sb.insert(0,"0");
        }
        return sb.toString();
    }
    /**
     * 转交易金额
     * @param s
     * @return
     */
    public static String convertString2(String s){

        if(s!=null&&!s.equals("")){
            DecimalFormat newDf = new DecimalFormat("0");
            // Multiplies by 100 and rounds half-even to a whole number, e.g. "12.34" gives
            // 1233.9999999999998, formatted as "1234".
            return newDf.format(Double.valueOf(s)*100);
        }else{
            return "0";
        }

    }


    /**
     *
     * 分转元
     * @return
     */
    public static String fenToYuan(String fen) {
        if (fen == null || fen.length() < 1)
            return "0.00";
        // Non-numeric input returns "" rather than throwing.
        if (!NumberValidationUtils.isRealNumber(fen))
            return "";
        double d = Double.parseDouble(fen);
        DecimalFormat df = new DecimalFormat();
        String style = "###,##0.00";
        df.applyPattern(style);
        // Groups thousands and keeps two decimals, e.g. "123456" gives "1,234.56".
        return df.format(d / 100.0);
    }

    /**
     *
     * 元转 分
     * @return
     */
    public static String yuanToFen(String yuan) {
        if (StringUtil.isBlank(yuan)) {
            return "0";
        }
        String fen = "";
        int intNum = yuan.indexOf(".");
        int len = yuan.length();
        Long ld = 0l;
        if (intNum == -1) {
            fen = yuan + "00";
        } else {
            // i counts the dot and the digits after it: "12.34" gives 3 and "1234", "12.345" is
            // cut to "1234" without rounding, "12.3" gives 2 and "1230", "12." gives 1 and "1200".
            int i = len - intNum;
            if (i >= 3) {
                fen = yuan.substring(0, intNum + 3).replace(".", "");
            } else if (i == 2) {
                fen = yuan.substring(0, intNum + 2).replace(".", "") + 0;
            } else {
                fen = yuan.substring(0, intNum + 1).replace(".", "") + "00";
            }
        }
        // Parsing as Long drops leading zeros, e.g. "0.05" becomes "005" and then "5"; a
        // non-numeric string throws NumberFormatException.
        ld = new Long(fen);
        return ld.toString();
    }


    public static boolean isBlank(String str){
        return  (null == str || "".equals(str.trim()) )? true:false;
    }

    public static String multiplyString(String str, int num){
        String s = "";
        // A num of zero or less returns "".
        for(int i=0; i<num; i++){
            s = s + str;
        }
        return s;
    }

    /**
     * 向左或者向右（leftFill的fillType为true表示向左，否则向右）<br>补齐到固定长度<br>
     * @param tagetStr 待补齐的字符串
     * @param leftFill 是否向左补齐
     * @param fillStr 补齐所使用的字符
     * @param fixLength 补齐到的长度
     * @return
     */
    public static String getFixLengthStr(String tagetStr, boolean leftFill, String fillStr, int fixLength){
        String restStr = null;

        // Blank input returns null, as does fixLength <= 0.
        if(!StringUtil.isBlank(tagetStr)){
            if(fixLength <= 0){
                return null;
            }

            StringBuffer sBuff = new StringBuffer();
            int tempLen = tagetStr.length();

            if(leftFill){
                // Nothing is added when tagetStr is already at or over fixLength, and it is never
                // truncated; a multi-character fillStr is appended whole each time. Example: ("7",
                // true, "0", 3) gives "007".
                for(int i=0; i<fixLength-tempLen; i++){
                    sBuff.append(fillStr);
                }
                sBuff.append(tagetStr);
            }
            else{
                sBuff.append(tagetStr);
                for(int i=0; i<fixLength-tempLen; i++){
                    sBuff.append(fillStr);
                }
            }
            restStr = sBuff.toString();
        }
        return restStr;
    }

    //将十六进制字符串中的所有字节依次异或，返回一字节的异或结果
    public static String devolutionXOR(String str) {
        //00021010
        //10
        byte b=0x00;
        byte[] byteCom2 =new byte[1];

        byte [] lx = HexBinary.decode(str);

        // XORs all bytes, e.g. "0102" gives 0x01 ^ 0x02 = 0x03; an empty string leaves b at 0.
        for (int i = 0; i < lx.length; i++) {
            if(i == 0){ //异或第一个数
                b=lx[i];
            }else{//异或其他数
                b^=lx[i];
            }
        }
        byteCom2[0]=b;
        String hex=HexBinary.encode(byteCom2);

        return hex;
    }

    public static boolean isJsonStr(String str){
        if(!isBlank(str)){
            JsonParser jsonParser = new JsonParser();//初始化解析json格式的对象
            try {
                JsonElement element = jsonParser.parse(str);
                // Only objects and arrays count; a valid primitive such as "123" returns false,
                // and parse errors also return false.
                return element.isJsonObject() || element.isJsonArray();
            } catch (JsonParseException jsonParseException) {
                jsonParseException.printStackTrace();
            }
        }
        return false;
    }
}
