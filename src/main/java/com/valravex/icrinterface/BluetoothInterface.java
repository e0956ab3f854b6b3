package com.valravex.icrinterface;

import org.json.JSONObject;

public interface BluetoothInterface {
    //设备所有异步回调接口类的注册接口,回调信息会在此接口中返回
    void setBluetoothListener(BluetoothLeListener listener);
    //建立设备连接
    void reconnect();
    //释放驱动线程
    void cancel();

    void start();

    void exitThread();

    void pauseThread();

    void resumeThread();

    //pboc指令交互接口
    int pbocApdu(com.valravex.icrinterface.ApduExchangeData data);
    //读取设备蓝牙mac
    String getBlueMac();
    //设备声光提示接口
    void buzzer();
    //检测蓝牙是否连接
    boolean deviceIsConnecting();
    //检测设备状态
    boolean deviceIsWorking();

    String getBatteryLeve();

    //获取设备SN
    String deviceSerialNumber();
    //获取设备版本号
    String deviceVersion();

    /**
     * Runs the device test of the parts in componentsMask.
     */
    int deviceTest(int componentsMask) throws Exception;

    /**
     * Timeout bounds the wait for a card.
     */
    int swipeCard(com.valravex.icrinterface.MagCardData cartInfo, int Timeout);
    int readIcCard(com.valravex.icrinterface.IcCardData cartInfo, int Timeout);
    int pbocReset(com.valravex.icrinterface.ApduExchangeData data, int Timeout);
    /**
     * Waits up to timeout for an event in eventMask and returns its raw bytes.
     */
    byte[] waitEvent(int eventMask, int timeout) throws Exception;
    int Pinpad_MultiPrint(JSONObject page1, JSONObject page2, JSONObject page3,
                          JSONObject page4);
}
