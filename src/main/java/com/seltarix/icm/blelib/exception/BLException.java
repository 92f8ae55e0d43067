/*
 * Checked exception that carries an integer error code and a map of extra key-value details.
 * getMessage() starts with the BLErrCode text for the code, then adds one key:value line for each
 * detail.
 */
package com.seltarix.icm.blelib.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * BLE异常
 */
public class BLException extends Exception {
    private static final long serialVersionUID = 1L;
    private int errCode;
    private Map<String, String> msg;
    public BLException(int errCode){
    	this.errCode = errCode;
    	this.msg = new HashMap<String, String>();
    }
    /**
     * 添加扩展信息
     * @param key
     * @param value
     */
    public void addMsg(String key,String value){
    	// A repeated key replaces the earlier value.
    	msg.put(key, value);
    }
    public int getErrCode(){
    	return this.errCode;
    }
    public String getMessage(String key){
    	return msg.get(key);
    }
    @Override
    public String getMessage() {
    	StringBuilder builder = new StringBuilder();
    	builder.append(BLErrCode.getMessage(errCode));
    	builder.append('\n');
    	// HashMap gives no fixed order, so the detail lines may appear in any order.
    	for(String key:msg.keySet()){
    		builder.append(key);
    		builder.append(':');
    		builder.append(msg.get(key));
    		builder.append('\n');
    	}
    	return builder.toString();
    }
    
    
}
