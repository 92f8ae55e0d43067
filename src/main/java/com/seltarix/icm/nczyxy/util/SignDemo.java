/*
 * Builds an MD5 request signature: paraFilter drops empty values and the sign fields,
 * createLinkString sorts the remaining names and joins name=value pairs with &, and getSign
 * appends the key to that string and returns the lowercase hex MD5. main runs this chain on sample
 * parameters and prints the result.
 */
package com.seltarix.icm.nczyxy.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

public class SignDemo {
    private static final String key = "YOUR_SIGN_KEY"; //签名密钥

    public static void main(String[] args) {
        //传入请求参数
        Map<String,String> dataMap = new HashMap<String, String>();
        // sign_type is supplied but removed by paraFilter, so it is not part of the signed string.
        dataMap.put("sign_type", "MD5");
        dataMap.put("input_charset", "UTF-8");
        dataMap.put("service_version", "1.0");
        dataMap.put("param1", "p123");
        dataMap.put("param2", "p456");
        Map<String, String> sParaTemp = paraFilter(dataMap);
        //得到待签名字符串。
        String contentString = createLinkString(sParaTemp);
        //对待签名字符串进行签名。
        String sign = getSign(contentString, key, "UTF-8");
        System.out.println("加签："+sign);
    }


    //去除请求Map中值为空的项
    public static Map<String, String> paraFilter(Map<String, String> sArray) {

        Map<String, String> result = new HashMap<String, String>();

        if (sArray == null || sArray.size() <= 0) {
            return result;
        }

        for (String key : sArray.keySet()) {
            // String.valueOf turns a null value into "null", which the next test skips; the input
            // map itself is never modified.
            String value = String.valueOf(sArray.get(key));
            if ( "null".equals(value) || value == null || value.equals("") ||
                    key.equalsIgnoreCase("sign") || key.equalsIgnoreCase("sign_type")) {
                continue;
            }
            result.put(key, value);
        }

        return result;
    }

    //把参数按名称排序后以key=value&的形式拼接
    public static String createLinkString(Map<String, String> params) {
        //对参数名进行排序
        List<String> keys = new ArrayList<String>(params.keySet());
        // Natural String order is case-sensitive, so uppercase names sort before lowercase ones;
        // for main's input the result is
        // input_charset=UTF-8&param1=p123&param2=p456&service_version=1.0.
        Collections.sort(keys);

        String prestr = "";

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = params.get(key);
            if (i == keys.size() - 1) {//拼接时，不包括最后一个&字符
                prestr = prestr + key + "=" + value;
            } else {
                prestr = prestr + key + "=" + value + "&";
            }
        }

        return prestr;
    }

    //进行签名
    public static String getSign(String content, String key, String _input_charset) {
        // 只输出不含密钥的部分
        System.out.println("待签名字符串:"+ StringUtils.substring(content,0,2048));
        // The key is appended with no separator.
        content = content + key;
        return new String(Hex.encodeHex(DigestUtils.md5(getContentBytes(content, _input_charset))));
    }

    private static byte[] getContentBytes(String content, String charset) {

        // A null or empty charset falls back to the platform default encoding.
        if (charset == null || "".equals(charset)) {
            return content.getBytes();
        }

        try {
            return content.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charset);
        }
    }
}
