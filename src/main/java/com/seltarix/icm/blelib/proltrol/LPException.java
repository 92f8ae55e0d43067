/*
 * Checked exception for logic processing that holds an integer error code plus extra key-value
 * details. getMessage() starts with the LPErrCode text for the code, then adds one key:value line
 * for each detail added through addMsg.
 */
package com.seltarix.icm.blelib.proltrol;

import java.util.HashMap;
import java.util.Map;

/**
 * 逻辑处理异常
 */
public class LPException extends Exception {
    private static final long serialVersionUID = 1L;
    private int errCode;
    private Map<String, String> msg;
    public LPException(int errCode){
    	this.errCode = errCode;
    	this.msg = new HashMap<String, String>();
    }
    /**
     * 添加扩展信息
     * @param key
     * @param value
     */
    public void addMsg(String key,String value){
    	// Adding an existing key overwrites its value.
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
    	builder.append(LPErrCode.getMessage(errCode));
    	builder.append('\n');
    	// Lines follow HashMap order, which is not fixed.
    	for(String key:msg.keySet()){
    		builder.append(key);
    		builder.append(':');
    		builder.append(msg.get(key));
    		builder.append('\n');
    	}
    	return builder.toString();
    }
    
    
}
