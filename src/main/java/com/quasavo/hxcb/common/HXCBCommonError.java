/*
 * Maps a transaction result to a user-facing message in Chinese. The caller fills the public
 * fields: ret holds the overall result (0 or a negative code below), errorCode holds a detail code
 * whose meaning depends on ret, and errorMessage holds optional text. localizedErrorMessage first
 * picks a branch by ret, then a switch on errorCode inside that branch picks the text.
 * sessionExpired tests one host reply on the same fields. Nothing is computed when the fields are
 * set, so both methods read whatever values the fields hold at call time.
 */
package com.quasavo.hxcb.common;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class HXCBCommonError {
	/**
	 * Top-level result codes stored in ret: 0 is success and failures are negative. These are
	 * instance fields, but each is final with a constant initializer, so each one counts as a
	 * compile-time constant; the switches in localizedErrorMessage depend on that to use some of
	 * them as case labels.
	 */
	public final int HXCBZSTrans_OK = 0;
    public final int HXCBZSTrans_Fail = -101;
    public final int HXCBZSTrans_Param_Error = -102;
    public final int HXCBZSTrans_Connect_Fail = -103;
    public final int HXCBZSTrans_Recv_Fail = -104;
    public final int HXCBZSTrans_Recv_Invalid_Len = -105;
    public final int HXCBZSTrans_Invalid_Pack_MAC = -106;
    public final int HXCBZSTrans_Recv_Incomplete = -107;
    public final int HXCBZSTrans_Invalid_Pack_Len = -108;
    public final int HXCBZSTrans_Host_Process_Fail = -109;
    public final int HXCBZSTrans_Alloc_Memory_Fail = -110;
    public final int HXCBZSTrans_NoCard = -111;
    public final int HXCBZSTrans_WriteCard_Fail = -112;
    public final int HXCBZSTrans_WriteCard_NeedConfirm = -113;
    public final int HXCBZSTrans_Wrong_AuthCode = -120;
    public final int HXCBZSTrans_Wrong_Mobile = -121;
    public final int HXCBZSTrans_Wrong_Password = -122;
    public final int HXCBZSTrans_Wrong_MobileOrPassword = -123;
    // HXCardReader
    public final int HXCBZSTrans_HXCardReader_Fail = -200;
    // PBOCHigh 
    public final int HXCBZSTrans_Pboc_Fail = -201;
    // Memory Card
    public final int HXCBZSTrans_MemoryCard_Fail = -202;
    // Mifare Card
    public final int HXCBZSTrans_Mifare_Fail = -203;
    // Printer M36
    public final int HXCBZSTrans_M36_Fail = -204;
    /**
     * Kept apart from -204 so printing faults get their own branch, which reads errorCode 1 as a
     * paper or connection fault.
     */
    public final int HXCBZSTrans_M36_Print_Fail = -205;
    // FinanceCard
    public final int HXCBZSTrans_ZST_Fail = -206;
    
    //PBOCHigh Result Status
    public final int HXPBOC_HIGH_OK = 0;                           /* 执行成功 */
    /**
     * Detail codes held in errorCode when ret is -201. HXPBOC_HIGH_OK (0) has no case of its own,
     * so it reaches that switch's default text.
     */
    public final int HXPBOC_HIGH_PARA = 1;                         /* 参数错误 */
    public final int HXPBOC_HIGH_NO_CARD = 2;                      /* 无卡 */
    public final int HXPBOC_HIGH_NO_APP = 3;                       /* 所需应用不存在 */
    public final int HXPBOC_HIGH_CARD_IO = 4;                      /* 卡返回数据格式非法 */
    public final int HXPBOC_HIGH_CARD_SW = 5;                      /* 除9000外其它SW */
    public final int HXPBOC_HIGH_DENIAL = 6;                       /* 交易被拒绝 */
    public final int HXPBOC_HIGH_TERMINATE = 7;                    /* 交易终止 */
    public final int HXPBOC_HIGH_OTHER = 8;                        /* 其它错误 */
    
    
    // Card reader status
    public final int HXCardReaderStatusOK = 0;                      /* 执行成功*/
    /**
     * Detail codes held in errorCode when ret is -200. Only codes 1 to 4 have their own text; 0,
     * 5, 6 and 7 fall to the default message.
     */
    public final int HXCardReaderStatusDisconnected = 1;            /* 连接已断开*/
    public final int HXCardReaderStateClosed = 2;                   /* 蓝牙未打开*/
    public final int HXCardReaderStatePoweredOff = 3;               /* 电源未打开*/
    public final int HXCardReaderStateUnsupported = 4;              /* 不支持*/
    public final int HXCardReaderStateUnauthorized = 5;             /* 请允许使用蓝牙*/
    public final int HXCardReaderStateTimeout = 6;                  /* 连接超时*/
    public final int HXCardReaderStateUnknown = 7;                  /* 未知*/
    
    /**
     * Chooses the branch in localizedErrorMessage; a value with no branch of its own uses the
     * generic text at the end.
     */
    public int ret;
    /**
     * Read only together with ret. The same number means different things per branch: 21 is a
     * missing card under -202 and -206 but a bad magnetic-stripe card under -204.
     */
    public int errorCode;
    /**
     * Read only by the M36 -1 case, the ZST cases 96 to 99 and the final fallback; every other
     * branch ignores it.
     */
    public String errorMessage;
    
    /**
     * True only for the pair ret -109 and errorCode 38, which localizedErrorMessage shows as an
     * expired session. Callers can use it to send the user back to log in instead of only showing
     * the text.
     */
    public Boolean sessionExpired() {
    	if (this.ret == this.HXCBZSTrans_Host_Process_Fail && this.errorCode == 38) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Tests ret against each known code in turn; in the branches that have one, a switch on
     * errorCode gives the detail text. Success returns an empty string, and every failure returns
     * a non-empty string.
     */
    public String localizedErrorMessage() {
        String msg = "";
        if (this.ret == this.HXCBZSTrans_OK) {
            msg = "";
        } else if (this.ret == this.HXCBZSTrans_Connect_Fail) {
            msg = "无法连接服务端，请检查网络";
        } else if (this.ret == this.HXCBZSTrans_Invalid_Pack_MAC) {
            msg = "无效数据包，请重新签到";
        } else if (this.ret == this.HXCBZSTrans_Host_Process_Fail) {
            // Host-side rejection; errorCode is the reply code from the server. For example, 37
            // gives the key-expired text and 38 the session-expired text, and both ask the user to
            // log in again.
            switch (this.errorCode) {
                case 11:
                    msg = "终端认证失败";
                    break;
                case 13:
                    msg = "手机短信发送失败";
                    break;
                case 14:
                    msg = "银联订单请求失败";
                    break;
                case 31:
                    msg = "终端资料不存在或状态异常，请与银行联系";
                    break;
                case 32:
                    msg = "用户注册资料不存在或状态异常，请与银行联系";
                    break;
                case 33:
                    msg = "签约资料不存在或状态异常，请与银行联系";
                    break;
                case 37:
                    msg = "密钥已失效，请重新登录";
                    break;
                case 38:
                    msg = "会话已失效，请重新登录";
                    break;
                case 24:
                    msg = "系统正在日终，请稍候再试";
                    break;
                case 20:
                    msg = "非工作时间，请与银行联系";
                    break;
                case 98:
                    msg = "交易超时";
                    break;
                case 99:
                    msg = "交易失败，请与银行联系";
                    break;
                case 93:
                    msg = "重复交易/重复注册，请与银行联系";
                    break;
                case 36:
                    msg = "验证码已失效";
                    break;
                case 34:
                    msg = "密码错误";
                    break;
                case 35:
                    msg = "验证码错误";
                    break;
                case 39:
                    msg = "无对应的原交易或请求交易";
                    break;
                case 40:
                    msg = "资料不存在";
                    break;
                case 41:
                    msg = "卡状态或账户状态异常，请与银行联系";
                    break;
                case 42:
                    msg = "交易笔数或金额超限";
                    break;
                case 43:
                    msg = "不支持该卡，请与银行联系";
                    break;
                case 44:
                    msg = "密码错误次数超限锁卡，请与银行联系";
                    break;
                case 45:
                    msg = "账户可用余额不足";
                    break;
                case 46:
                    msg = "交易要素与原交易不匹配";
                    break;
                case 47:
                    msg = "不支持信用卡支付";
                    break;
                case 48:
                    msg = "不允许磁条交易";
                    break;
                default:
                    // Codes with no case embed the number, so errorCode 50 yields text that ends
                    // with "返回码:50".
                    msg = String.format("后台系统处理失败(返回码:%d)，请稍候重试或与银行联系。", errorCode);
                    break;
            }
        } else if (this.ret == this.HXCBZSTrans_NoCard) {
            msg = "未插卡";
        } else if (this.ret == this.HXCBZSTrans_WriteCard_Fail) {
            msg = "写IC卡失败";
        } else if (this.ret == this.HXCBZSTrans_WriteCard_NeedConfirm) {
        	msg = "写IC卡失败，需插卡确认交易是否完成";
        } else if (this.ret == this.HXCBZSTrans_Wrong_AuthCode) {
            msg = "手机验证码不正确";
        } else if (this.ret == this.HXCBZSTrans_Wrong_Mobile) {
            msg = "手机号码无效";
        } else if (this.ret == this.HXCBZSTrans_Wrong_Password) {
            msg = "密码无效";
        } else if (this.ret == this.HXCBZSTrans_Wrong_MobileOrPassword) {
            msg = "手机号码或密码无效";
        } else if (this.ret == this.HXCBZSTrans_HXCardReader_Fail) {
            // HXCardReader
            switch (errorCode) {
                // These labels name the constant fields above, not literals; if the field
                // declarations lose final, these cases no longer compile.
                case HXCardReaderStatusDisconnected:
                    msg = "ICR连接断开";
                    break;
                case HXCardReaderStateClosed:
                    msg = "蓝牙端口未打开";
                    break;
                case HXCardReaderStatePoweredOff:
                    msg = "蓝牙开关关闭";
                    break;
                case HXCardReaderStateUnsupported:
                    msg = "不支持该设备";
                    break;
                // Reached for status 0 (OK), 5, 6 and 7, and for any other value; all of them get
                // one text that asks the user to check Bluetooth.
                default:
                    msg = "未知状态,请检测蓝牙是否打开";
                    break;
            }
        } else if (this.ret == this.HXCBZSTrans_Pboc_Fail) {
            // PBOCHigh
            switch (errorCode) {
                case HXPBOC_HIGH_PARA:
                    msg = "访问IC卡失败，参数错";
                    break;
                case HXPBOC_HIGH_NO_CARD:
                    msg = "未检测到卡";
                    break;
                case HXPBOC_HIGH_NO_APP:
                    msg = "访问IC卡失败，无支持的应用";
                    break;
                case HXPBOC_HIGH_CARD_IO:
                    msg = "访问IC卡失败，卡操作错";
                    break;
                case HXPBOC_HIGH_CARD_SW:
                    msg = "访问IC卡失败，非法卡指令状态字";
                    break;
                case HXPBOC_HIGH_DENIAL:
                    msg = "访问IC卡失败，交易被拒绝";
                    break;
                case HXPBOC_HIGH_TERMINATE:
                    msg = "访问IC卡失败，交易被终止";
                    break;
                case HXPBOC_HIGH_OTHER:
                    msg = "访问IC卡失败，其它错误";
                    break;
                default:
                    // Codes without a case of their own give the same text as case 3.
                    msg = "访问IC卡失败，无支持的应用";
                    break;
            }
        } else if (this.ret == this.HXCBZSTrans_MemoryCard_Fail) {
            // Memory Card
            switch (errorCode) {
                // Only 21 (no card found) and 31 (wrong card type inserted) have their own text;
                // any other code gets the generic memory-card failure.
                case 21:
                    msg = "未检测到燃气卡";
                    break;
                case 31:
                    msg = "请插入港华燃气卡";
                    break;
                default:
                    msg = "访问Memory卡失败";
                    break;
            }
        } else if (this.ret == this.HXCBZSTrans_Mifare_Fail) {
            // Mifare Card
            msg = "访问Mifare卡失败";
        } else if (this.ret == this.HXCBZSTrans_M36_Fail) {
            // Printer M36
            switch (errorCode) {
                // Shows the caller's own errorMessage when it is non-empty; null or "" falls back
                // to an unknown-error text.
                case -1: {
                    if (errorMessage != null && errorMessage.length() > 0) {
                        msg = errorMessage;
                    } else {
                        msg = "未知错误";
                    }
                }
                    break;
                case 1:
                    msg = "设备未连接";
                    break;
                case 2:
                    msg = "无效输入";
                    break;
                case 11:
                    msg = "下装密钥失败,请检查M36设备";
                    break;
                case 21:
                    msg = "磁条卡不正确";
                    break;
                default:
                    msg = "其他错误";
                    break;
            }
        } else if (this.ret == this.HXCBZSTrans_M36_Print_Fail) {
            // Printer M36
            switch (errorCode) {
                // Code 1 means the printer is not connected or out of paper; every other code
                // gives a generic printer error.
                case 1:
                    msg = "打印机未连接或缺纸";
                    break;
                default:
                    msg = "打印机错误";
                    break;
            }
        } else if (this.ret == this.HXCBZSTrans_ZST_Fail) {
            // Finance Card
            switch (errorCode) {
                case 21:
                    msg = "未检测到中山通卡";
                    break;
                case 31:
                    msg = "该卡未启用，请与中山通公司联系。";
                    break;
                case 33:
                    msg = "该卡已停用，请与中山通公司联系。";
                    break;
                case 34:
                    msg = "该卡为黑名单卡，请与中山通公司联系。";
                    break;
                case 35:
                    msg = "该卡启用标志非法，请与中山通公司联系。";
                    break;
                // Codes 96 to 99 insert errorMessage into the text with %s; a null errorMessage
                // appears as the word "null".
                case 96:
                    msg = String.format("读数据非法(%s),请与中山通公司联系。", errorMessage);
                    break;
                case 97:
                    msg = String.format("写数据失败(%s),请与中山通公司联系。", errorMessage);
                    break;
                case 98:
                    msg = String.format("读数据失败(%s),请与中山通公司联系。", errorMessage);
                    break;
                case 99:
                    msg = String.format("卡片认证失败(%s),请与中山通公司联系。", errorMessage);
                    break;
                case 41:
                    msg = "公共钱包区正、副本数据均非法。";
                    break;
                case 42:
                    msg = "公共信息区正、副本数据均非法。";
                    break;
                case 43:
                    msg = "该卡故障恢复失败，请拔卡后重试。";
                    break;
                default:
                    // Both codes are printed joined by a hyphen, so ret -206 with errorCode 50
                    // gives "错误码:-206-50".
                    msg = String.format("处理失败(错误码:%d-%d),请与中山通公司联系。", ret, errorCode);
                    break;
            }
        } else {
            // Fallback for any ret with no branch above, which includes -101, -102, -104, -105,
            // -107, -108 and -110. With ret -104, errorCode 0 and no message, the result is
            // "处理失败(错误码:-104-0)，请稍候重试。". A non-empty errorMessage replaces the leading text.
            if (errorMessage != null && !errorMessage.isEmpty()) {
                msg = String.format("%s(错误码:%d-%d)，请稍候重试。", errorMessage, ret, errorCode);
            } else {
                msg = String.format("处理失败(错误码:%d-%d)，请稍候重试。", ret, errorCode);
            }
        }
        return msg;
    }
}
