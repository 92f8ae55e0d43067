package com.seltarix.icm.blelib.interfaces.comm;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * 蓝牙操作接口
 */
public interface IBLEOperator {
    /**
     * 回调接口
     */
    interface ICallback{
        /**
         * 失败
         * @param errCode 错误码
         * @param errMsg 错误信息
         */
        void onFailure(int errCode,String errMsg);
    }
    /**
     * 扫描回调接口
     */
    interface IScanBLECallback extends ICallback{
        /**
         * 扫描成功
         * @param bluetoothDevices 扫描到的蓝牙设备列表
         */
        void onSuccess(List<BluetoothDevice> bluetoothDevices);
    }
    /**
     * 连接状态
     */
    enum ConnectState{
        /**
         * Declaration order fixes ordinal(), so reordering these constants changes any value
         * derived from it.
         */
        None,
        Connecting,
        Connected,
        ConnectFailed,
        Disconnected
    }
	/**
	 * Checked exception declared by connectApdu, sendApdu and disconnectApdu. Unlike BLException
	 * it carries no error code, only a message and/or a cause.
	 */
	public static class HBException extends Exception{
        private static final long serialVersionUID = 1L;

        public HBException() {
            super();
        }
        

        /**
         * Keeps the cause so the underlying failure's stack trace stays attached.
         */
        public HBException(String message, Throwable cause) {
            super(message, cause);
        }

        public HBException(String message) {
            super(message);
        }

        public HBException(Throwable cause) {
            super(cause);
        }
    }
    /**
     * 扫描BLE
     * @param scanBLECallback 回调接口
     */
    public void scanBLE(IScanBLECallback scanBLECallback);

    /**
     * 停止扫描
     */
    public void stopScanBLE();

    /**
     * 连接BLE
     * @param bluetoothDevice
     * @return
     */
    boolean connectBLE(BluetoothDevice bluetoothDevice);
    /**
     * 连接BLE
     * @param bleAddr
     * @return
     */
    boolean connectBLE(String bleAddr);
    /**
     * 断开连接
     */
    void disconnectBLE();
    /**
     * 获取当前配置的连接状态
     * @return
     */
    ConnectState getConnectState();
    /**
     * 获取正在连接的蓝牙设备
     * @return
     */
    BluetoothDevice getConnectingBluetoothDevice();
    /**
     * 连接Apdu模块
     * @throws HBException
     */
    void connectApdu()throws HBException;

    /**
     * 执行APDU指令
     * @param cmd apdu指令
     * @return 响应数据
     * @throws HBException 
     */
    byte[] sendApdu(byte[] cmd)throws HBException;
    /**
     * 断开APDU连接
     * @throws HBException
     */
    void disconnectApdu()throws HBException;
}
