package com.valravex.icrinterface.pbochighsdk;

/**
 * Plain holder of card fields; nothing here fills or checks them, so any field may be null or
 * zero.
 */
public class PbocCardData {
    // 应用主账号
    public String pan;
    // 应用主帐号序列号
    public int panSeqNo;
    // 二磁道数据
    public String track2;
    // 55域数据
    public String field55;
    // 扩展信息数据
    public String extInfo;
}
