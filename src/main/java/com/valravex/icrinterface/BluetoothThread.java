/*
 * Puts two Bluetooth card reader drivers behind one facade. The constructor picks the driver from
 * the static model setting, and almost every instance method forwards to that driver. The last
 * reader built is kept in a static field that getInstance returns. getTlvTagValue is a static
 * helper that finds one tag's value in a TLV packet starting with a 0x70 template byte. javaBrige
 * reads a JSON request that names a method, runs the matching operation, and writes a JSON reply
 * with Base64 binary fields into a caller buffer, returning the reply length or a negative error
 * code.
 */
package com.valravex.icrinterface;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

/**
 * 此类使用本SDK的注意事项：
 * 1. 此类的所有方法都放入工作线程中执行，如果是主线程中执行此类的类方法，一定要放入线程中，不然会出错.
 * 2. 设备断开重新连接后，需要重新调用 start 方法.
 */
public class BluetoothThread{

	/**
	 * Connection state codes for the peripheral; this class declares no value 1.
	 */
	public static final int STATE_DISCONNECTED = 0;         //与蓝牙外设断开
	public static final int STATE_CONNECTED = 2;			//已与蓝牙外设连接

	/**
	 * Model codes read by the constructor's switch and reported by GetDevice; any other code leads
	 * to no driver being built.
	 */
	public static final int DEVICE_HXSMARTIMATE = 0;
	public static final int DEVICE_LANDIREADER = 1;

	private BluetoothInterface bluetoothInterface;
	/**
	 * Static handle read by getInstance; it stays null until a constructor call has both arguments
	 * non-null.
	 */
	public static BluetoothThread THIS = null;
	/**
	 * Model code for the next construction; written by SetDevice and read only by the constructor.
	 */
	public static int BluetoothDeviceType = DEVICE_HXSMARTIMATE;

	/**
	 * Both arguments must be non-null; otherwise no driver is built and THIS keeps its earlier
	 * value, so the new object has no driver to forward to.
	 */
	public BluetoothThread(Context context, BluetoothAdapter bluetoothAdapter){
		// 注意：必须先调用 setBluetoothListener 再调用 start
		if ( context != null && bluetoothAdapter != null ){
			// The model is read when the instance is built, so SetDevice must be called before
			// construction; a later call changes only the next instance.
			switch ( BluetoothDeviceType ){
				case DEVICE_HXSMARTIMATE:
					bluetoothInterface = new HxBluetoothThread(context, bluetoothAdapter);
					break;

				case DEVICE_LANDIREADER:
					// The Landi driver takes only the context, although the adapter must still be
					// non-null to reach this point.
					bluetoothInterface = new LandiBlueThread(context);
					break;

				default:
					break;
			}
			// THIS is set only here and never cleared, so getInstance returns the reader built last.
			THIS = this;
		}
	}

	/**
	 * 获取当前读卡器实例
	 */
	public static BluetoothThread getInstance(){
		// Null if no reader has been built yet with non-null arguments.
		return THIS;
	}

	/**
	 * 切换蓝牙读卡器型号
	 * @param what 读卡器型号
	 */
	public static void SetDevice(int what){
		// The value is not checked; a code other than the two model constants makes the next
		// constructor build no driver.
		BluetoothDeviceType = what;
	}

	/**
	 * 获取当前读卡器型号类型
	 */
	public int GetDevice(){
		// Judged from the driver actually built, not from BluetoothDeviceType, so a later
		// SetDevice does not change it; anything that is not a Landi driver, including no driver,
		// reports DEVICE_HXSMARTIMATE.
		return bluetoothInterface instanceof LandiBlueThread ? DEVICE_LANDIREADER : DEVICE_HXSMARTIMATE;
	}

	/**
	 * 设置回调，此函数必须在 start() 之前调用，否则不会有任何回调会触发。
	 *
	 * @param bluetoothLeListener
	 */
	public void setBluetoothListener(BluetoothLeListener bluetoothLeListener) {
		bluetoothInterface.setBluetoothListener(bluetoothLeListener);
	}

	/**
	 * 获取当前使用的蓝牙设备的MAC地址.
	 */
	public String getBlueMac() {
		// This and the other forwarding methods call the driver chosen at construction, so they
		// throw NullPointerException when none was built.
		return bluetoothInterface.getBlueMac();
	}

	/**
	 * 判断设备是否处于正在连接状态.<br><br>
	 *
	 * 说明：
	 * 当本模块判断到蓝牙设备与"扫描到的蓝牙设备"地址一致后，开始进行蓝牙连接。
	 * 枚举服务、属性、监听属性、特征值稳定性操作，这个过程结束后，出现 onBluetoothConnected
	 * 回调或连接超时，返回"false". 此时，设备需要重新进行蓝牙连接操作.
	 */
	public boolean deviceIsConnecting() {
		return bluetoothInterface.deviceIsConnecting();
	}

	/**
	 * 判断设备是否已处于正在工作状态.<br>
	 * <b>注意：</b><br>
	 * 		   当调用 pauseThread() 或 exitThread() 方法后，
	 * 		   若想彻底释放，则必须 再调用 cancel()方法方可彻底释放.
	 */
	public boolean deviceIsWorking() {
		return bluetoothInterface.deviceIsWorking();
	}

	/**
	 * 当设备与手机蓝牙连接断开后，可重新连接
	 */
	public void reconnect(){
		bluetoothInterface.reconnect();
	}

	/**
	 * 当前设备不使用后，必须手动调用此函数进行解绑
	 */
	public void cancel(){
		bluetoothInterface.cancel();
	}

	/**
	 * 获取已与手机成功连接的蓝牙设备，返回的设备序列号.
	 *
	 * @return 设备的硬件序列号
	 * 若返回null，则说明手机未连接到设备.
	 */
	public String deviceSerialNumber(){
		return bluetoothInterface.deviceSerialNumber();
	}

	/**
	 * 获取已与手机成功连接的蓝牙设备，返回的设备版本号.
	 *
	 * @return 设备的硬件版本
	 * 若返回null，则说明手机未连接到设备.
	 */
	public String deviceVersion(){
		return bluetoothInterface.deviceVersion();
	}

	/**
	 * 使设备进入怠机模式.
	 *
	 * <b>注意：</b><br>
	 *   			此函数执行后，必须调用 resumeThread()方法，恢复与设备连接工作状态.
	 */
	public void pauseThread(){
		bluetoothInterface.pauseThread();
	}

	/**
	 * 退出工作线程.
	 */
	public void exitThread(){
		bluetoothInterface.exitThread();
	}

	/**
	 * 与符合要求的蓝牙设备重新连接并处于工作状态
	 * <b>注意：</b><br>
	 *  	 	必须与 pauseThread()配合使用，由于pauseThread后，线程会处于等待状态。
	 *  	 此时，必须调用 resumeThread() 方法使线程处于工作状态. 否则，蓝牙连接将无法继续工作
	 */
	public void resumeThread() {
		bluetoothInterface.resumeThread();
	}

	/**
	 * 蜂鸣一声。
	 */
	public void buzzer() {
		bluetoothInterface.buzzer();
	}

	/**
	 * 使与读卡器的通信操作处于可用状态.<br>
	 * 说明: <br>
	 *   			很多命令操作，如 readIcCard()、swipeCard()等都必须确认已调用此接口方法.<br>
	 */
	public void start(){
		bluetoothInterface.start();
	}

	/**
	 * 读卡器与手机建立蓝牙连接后，用于测试手机与设备的通讯指令.<br>
	 *
	 * @param componentsMask
	 * 		 				要测试的部件掩码.
	 * @return 测试结果返回码
	 */
	public int deviceTest(int componentsMask) throws Exception{
		// Exceptions from the driver's test command reach the caller unchanged.
		return bluetoothInterface.deviceTest(componentsMask);
	}

	/**
	 * 等待并获取读卡器返回的事件.
	 *
	 * @param eventMask    要等待的事件,位掩码类型
	 * @param timeout    超时时间
	 * @return  返回获取的事件信息
	 */
	public byte[] waitEvent(int eventMask, int timeout) throws Exception {
		// The event bytes and any exception come straight from the driver.
		return bluetoothInterface.waitEvent(eventMask, timeout);
	}

	/**
	 * 读取磁条卡执行此方法，此函数为等待模式，在获取到数据前一直等待.
	 *
	 * @param cardData	磁条卡数据
	 * @param timeout	等待超时
	 *
	 * @return	0：操作成功, 其他为错误码
	 */
	public int swipeCard(MagCardData cardData, int timeout) {
		return bluetoothInterface.swipeCard(cardData, timeout);
	}

	/**
	 * 等待设置的时间，并返回IC卡读取到的数据.<br>
	 * 		注意: 此函数为等待模式，在获取到数据前或读取失败前一直等待.
	 *
	 * @param icCardInfo	IC卡数据
	 * @param timeout	等待超时
	 *
	 * @return		0：操作成功, 其他为错误码
	 */
	public int readIcCard(IcCardData icCardInfo, int timeout) {
		return bluetoothInterface.readIcCard(icCardInfo, timeout);
	}

	public String getBatteryLeve(){
		return bluetoothInterface.getBatteryLeve();
	}

	public int pbocReset(ApduExchangeData apduData, int timeout){
		return bluetoothInterface.pbocReset(apduData, timeout);
	}

	public int pbocApdu(ApduExchangeData apduData){
		return bluetoothInterface.pbocApdu(apduData);
	}

	/**
	 * Any page may be null; javaBrige passes null for each page missing from its request.
	 */
	public int Pinpad_MultiPrint(JSONObject page1, JSONObject page2, JSONObject page3, JSONObject page4){
		return bluetoothInterface.Pinpad_MultiPrint(page1, page2, page3, page4);
	}

	/**
	 * 蓝牙透传发送和接收数据，仅 DEVICE_HXSMARTIMATE 型号支持
	 * @param sendBytes
	 * @param sendLength
	 * @param receivedBytes
	 * @param timeout
	 * @return  接收到的数据长度; 其他型号返回 -1
	 */
	public int sendReceive(byte[] sendBytes, int sendLength, byte[] receivedBytes, int timeout){
		// -1 is the result for every model except DEVICE_HXSMARTIMATE.
		int ret = -1;
		switch ( GetDevice() ){
			case DEVICE_HXSMARTIMATE:
				// GetDevice reports this model for every driver that is not Landi, so this cast
				// depends on HxBluetoothThread being the only other driver the constructor
				// creates.
				ret = ((HxBluetoothThread)bluetoothInterface).sendReceive(sendBytes, sendLength, receivedBytes, timeout);
				break;

			default:
				break;
		}
		return ret;
	}

    /**
     * 获取tlv编码(以0x70模板开头)中指定tag的数据，tag最多两字节
     * @param data tlv数据包
     * @param length 包长
     * @param tag 指定tag
     * @return 找不到时返回null
     */
	public static byte[] getTlvTagValue(byte[] data, int length, int tag){
		// Every failure path returns null, so the caller cannot tell a malformed packet from a
		// missing tag.
		byte[] result = null;
		int iValue = 0;

		if ( data == null )
			return result;
		// A stated length larger than the array is cut down to the array size, so the scan never
		// reads past the end.
		if ( length > data.length )
			length = data.length;
		// At least the template byte and its length byte are needed.
		if ( length < 2 )
			return result;

		// The template's own length value is not used to bound the scan; the scan runs to length.
		if ( data[iValue++] != 0x70 )
			return result;
		// 模板长度为0x81形式时多占一个字节
		if ( data[iValue++] < 0x00 ) {
			// A template length byte with its high bit set, such as 0x81, is followed by one more
			// length byte, which is skipped here.
			iValue ++;
		}

		// Example: for 70 09 5A 02 12 34 9F 36 02 00 05 with tag 0x9F36, tag 5A (length 2) is
		// skipped to index 6, 9F is read as two bytes 0x9F36, length 2 fits in the 2 bytes left,
		// and {00, 05} is returned.
		while( iValue < length ) {
			// 跳过填充字节
			if ( data[iValue] == 0 ) {
				iValue ++;
				continue;
			}
			// 0xFF bytes read as signed -1 and, like 0x00, are treated as padding between objects.
			if ( data[iValue] == -1 ) {
				iValue ++;
				continue;
			}

			int tmpTag = data[iValue++] & 0xff;
			// Under BER-TLV rules, low five bits all set mean a second tag byte follows. Only one
			// extra byte is read, so callers must pass tags of at most two bytes, high byte first.
			if (( tmpTag & 0x1f) == 0x1f) {
				if ( iValue >= length )
					return result;
				tmpTag = tmpTag*256 + (data[iValue++] & 0xff);
			}

			if ( iValue >= length )
				return result;
			// The length byte is signed here, so a negative value marks the long form.
			int iLen = data[iValue++];
			if ( iLen < 0x00 ) {
				if ( iValue >= length )
					return result;
				// Only the form with one following length byte is handled, giving 0 to 255.
				iLen = data[iValue++] & 0xff;
			}

			// A value that would run past the end stops the scan instead of returning a truncated
			// array.
			if ( iLen > length - iValue )
				return result;

			if ( tmpTag == tag ) {
				result = new byte[iLen];
				for (int i=0; i<iLen; i++){
					result[i] = data[iValue++];
				}
				return result;
			}

			// The value of an unmatched tag is skipped, and the scan continues at the next tag.
			iValue += iLen;
		}
		return result;
	}

	/**
	 * 如果不需要和上层软件对接，可以无视该函数
	 * 蓝牙透传读卡器专用函数, 注意当前SDK没有实现回调处理，例如刷卡和IC卡处理, 因此所有需要处理的请求返回通过数据包返回回来，在获取返回后，还需要外层自行处理刷卡和IC卡处理
	 * @param jsonExchangeDataIn
	 * @param inDataLen
	 * @param jsonExchangeDataOut
	 * @return 返回包长度，或错误码:
	 * -10： 读取指令，解析包内容失败
	 * -11： 解析参数失败
	 * -12： 返回包拼包失败
	 * -999： 找不到指令，或当前型号不支持该指令（LianDi*、Pinpad_* 仅 DEVICE_LANDIREADER 型号支持）
	 */
	public int javaBrige(String jsonExchangeDataIn, int inDataLen, byte[] jsonExchangeDataOut){
		// Error codes are staged: -10 until the method name is read, -11 while a branch reads its
		// parameters, and -12 while it builds the reply. On success the reply length replaces
		// them.
		int retcde = -10;
		JSONObject jsonObject;
		String methodName;
		try{
			String jsonString = new String(jsonExchangeDataIn);
			jsonObject = new JSONObject(jsonString);
			// The request must carry a string field methodName; any parse failure returns -10.
			methodName = jsonObject.getString("methodName");
		}catch (Exception e) {
			return retcde;
		}
		// The model check runs before dispatch. A case-insensitive prefix LianDi or Pinpad_ on a
		// non-Landi driver returns -999, which also covers Pinpad_Printer; regionMatches is false
		// for names shorter than the prefix.
		if ( !(bluetoothInterface instanceof LandiBlueThread) && (methodName.regionMatches(true, 0, "LianDi", 0, 6) || methodName.regionMatches(true, 0, "Pinpad_", 0, 7)) )
			return -999;
		// Method names are matched without regard to case.
		if ( methodName.equalsIgnoreCase("GetDevice") ){
			int RetValue = GetDevice();
			JSONObject jsonObjectExit = new JSONObject();

			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", RetValue);
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			// jsonExchangeDataOut must hold the whole encoded reply, or System.arraycopy throws
			// IndexOutOfBoundsException. getBytes uses the platform default charset.
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		} else if ( methodName.equalsIgnoreCase("deviceVersion")) {
			// methodReturnCode is -1 when no version is available, else the version string's
			// length. Example: version V1.2 gives 4, plus a Base64 version field.
			int retCode = -1;
			String version = deviceVersion();
			if (version != null) {
				retCode = version.length();
			}
			JSONObject jsonObjectExit = new JSONObject();

			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", retCode);
				// An empty version string gives 0 and so no version field.
				if (retCode > 0) {
					jsonObjectExit.put("version", Base64.encodeToString(version.getBytes(), 0, version.length(), Base64.NO_WRAP));
				}
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		}else if ( methodName.equalsIgnoreCase("sendReceive")) {
			// sendBytes must be Base64 without line breaks; a decode error, or a missing
			// sendLength or timeout, returns -11.
			retcde = -11;
			byte[] SendBytes;
			int SendLength;
			int timeOut;
			try{
				SendBytes = Base64.decode(jsonObject.getString("sendBytes").getBytes(), Base64.NO_WRAP);
				SendLength = jsonObject.getInt("sendLength");
				timeOut = jsonObject.getInt("timeout");
			}catch (Exception e) {
				return retcde;
			}
			// Replies longer than this 3000-byte buffer cannot be returned through this path.
			byte[] RecvBytes = new byte[3000];
			int RetLength = sendReceive(SendBytes, SendLength, RecvBytes, timeOut);
			JSONObject jsonObjectExit = new JSONObject();

			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", RetLength);
				// receivedBytes is present only when data came back; methodReturnCode -1 also
				// covers the case of a model without pass-through.
				if(RetLength > 0){
					jsonObjectExit.put("receivedBytes", Base64.encodeToString(RecvBytes, 0, RetLength, Base64.NO_WRAP));
				}
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		}else if ( methodName.equalsIgnoreCase("LianDiTestCard")){
			retcde = -11;
			int slot;
			try{
				slot = jsonObject.getInt("slot");
			}catch (Exception e) {
				return retcde;
			}
			// The cast holds because the prefix check above has already returned -999 for
			// non-Landi drivers.
			int RetValue = ((LandiBlueThread)bluetoothInterface).LianDiTestCard(slot);
			JSONObject jsonObjectExit = new JSONObject();

			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", RetValue);
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		}else if ( methodName.equalsIgnoreCase("LianDiResetCard")){
			retcde = -11;
			int slot;
			try{
				slot = jsonObject.getInt("slot");
			}catch (Exception e) {
				return retcde;
			}
			// The ATR is collected in a 100-byte buffer, and only the first atrLen bytes are
			// encoded.
			byte[] atr = new byte[100];
			int atrLen = ((LandiBlueThread)bluetoothInterface).LianDiResetCard(slot, atr);
			JSONObject jsonObjectExit = new JSONObject();

			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", atrLen);
				if(atrLen > 0 && atrLen > 0){
					jsonObjectExit.put("atr", Base64.encodeToString(atr, 0, atrLen, Base64.NO_WRAP));
				}
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		}else if ( methodName.equalsIgnoreCase("LianDiCloseCard")){
			retcde = -11;
			int slot;
			try{
				slot = jsonObject.getInt("slot");
			}catch (Exception e) {
				return retcde;
			}
			int RetValue = ((LandiBlueThread)bluetoothInterface).LianDiCloseCard(slot);
			JSONObject jsonObjectExit = new JSONObject();

			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", RetValue);
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		}else if ( methodName.equalsIgnoreCase("LianDiExchangeApdu")){
			retcde = -11;
			int slot;
			int inLen;
			byte[] inData;
			try{
				slot = jsonObject.getInt("slot");
				inLen = jsonObject.getInt("inLen");
				// inLen is passed to the driver as given and is not checked against the decoded
				// inData length.
				inData = Base64.decode(jsonObject.getString("inData").getBytes(), Base64.NO_WRAP);
			}catch (Exception e) {
				return retcde;
			}
			// APDU responses are collected in a 300-byte buffer; RetValue is taken as the number
			// of bytes to encode.
			byte[] outData = new byte[300];
			int RetValue = ((LandiBlueThread)bluetoothInterface).LianDiExchangeApdu(slot, inLen, inData, outData);
			JSONObject jsonObjectExit = new JSONObject();

			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", RetValue);
				if ( RetValue > 0 ) {
					jsonObjectExit.put("outData", Base64.encodeToString(outData, 0, RetValue, Base64.NO_WRAP));
				}
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		}else if ( methodName.equalsIgnoreCase("Pinpad_Cancel")){
			((LandiBlueThread)bluetoothInterface).Pinpad_Cancel();
			JSONObject jsonObjectExit = new JSONObject();

			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", 0);
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		}else if ( methodName.equalsIgnoreCase("Pinpad_Reset")){
			// Called with a fixed argument of 0; the request carries no parameters for it.
			int RetValue = ((LandiBlueThread)bluetoothInterface).Pinpad_Reset(0);
			JSONObject jsonObjectExit = new JSONObject();

			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", RetValue);
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		}else if ( methodName.equalsIgnoreCase("Pinpad_GetVersion")){
			// The firmware version is read into a 200-byte buffer and encoded up to RetValue
			// bytes.
			byte[] firmwareVersion = new byte[200];
			int RetValue = ((LandiBlueThread)bluetoothInterface).Pinpad_GetVersion(firmwareVersion);
			JSONObject jsonObjectExit = new JSONObject();

			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", RetValue);
				if ( RetValue > 0 ) {
					jsonObjectExit.put("firmwareVersion", Base64.encodeToString(firmwareVersion, 0, RetValue, Base64.NO_WRAP));
				}
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		}else if ( methodName.equalsIgnoreCase("Pinpad_DownloadMasterKey")){
			retcde = -11;
			int is3des;
			int index;
			int keyLength;
			byte[] masterKey;
			try{
				is3des = jsonObject.getInt("is3des");
				index = jsonObject.getInt("index");
				keyLength = jsonObject.getInt("keyLength");
				masterKey = Base64.decode(jsonObject.getString("masterKey").getBytes(), Base64.NO_WRAP);
			}catch (Exception e) {
				return retcde;
			}
			// Key bytes arrive Base64-encoded in masterKey; keyLength is passed alongside
			// unchanged.
			int RetValue = ((LandiBlueThread)bluetoothInterface).Pinpad_DownloadMasterKey(is3des, index, masterKey, keyLength);
			JSONObject jsonObjectExit = new JSONObject();

			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", RetValue);
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		}else if ( methodName.equalsIgnoreCase("Pinpad_DownloadWorkingKey")){
			retcde = -11;
			int is3des;
			int masterIndex;
			int workingIndex;
			int keyLength;
			byte[] workingKey;
			try{
				is3des = jsonObject.getInt("is3des");
				masterIndex = jsonObject.getInt("masterIndex");
				workingIndex = jsonObject.getInt("workingIndex");
				keyLength = jsonObject.getInt("keyLength");
				workingKey = Base64.decode(jsonObject.getString("workingKey").getBytes(), Base64.NO_WRAP);
			}catch (Exception e) {
				return retcde;
			}
			int RetValue = ((LandiBlueThread)bluetoothInterface).Pinpad_DownloadWorkingKey(is3des, masterIndex, workingIndex, workingKey, keyLength);
			JSONObject jsonObjectExit = new JSONObject();

			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", RetValue);
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		}else if ( methodName.equalsIgnoreCase("Pinpad_InputPinblock")){
			// The PIN block buffer is fixed at 8 bytes, and all 8 are encoded whenever RetValue is
			// positive.
			byte[] pinblock = new byte[8];
			retcde = -11;
			int is3des;
			int isAutoReturn;
			int masterIndex;
			int workingIndex;
			int pinLength;
			int timeout;
			String cardNo;
			try{
				is3des = jsonObject.getInt("is3des");
				isAutoReturn = jsonObject.getInt("isAutoReturn");
				masterIndex = jsonObject.getInt("masterIndex");
				workingIndex = jsonObject.getInt("workingIndex");
				pinLength = jsonObject.getInt("pinLength");
				timeout = jsonObject.getInt("timeout");
				// cardNo is sent Base64-encoded and decoded to a String with the default charset
				// before being handed to the driver.
				byte[] cardNoBytes = Base64.decode(jsonObject.getString("cardNo").getBytes(), Base64.NO_WRAP);
				cardNo = new String(cardNoBytes);
			}catch (Exception e) {
				return retcde;
			}
			int RetValue = ((LandiBlueThread)bluetoothInterface).Pinpad_InputPinblock(is3des, isAutoReturn, masterIndex, workingIndex, cardNo, pinLength, pinblock, timeout);
			JSONObject jsonObjectExit = new JSONObject();

			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", RetValue);
				if ( RetValue > 0 ) {
					jsonObjectExit.put("pinblock", Base64.encodeToString(pinblock, 0, 8, Base64.NO_WRAP));
				}
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		}else if ( methodName.equalsIgnoreCase("Pinpad_InputPinblockWithAmount")){
			byte[] pinblock = new byte[8];
			retcde = -11;
			int is3des;
			int isAutoReturn;
			int masterIndex;
			int workingIndex;
			int pinLength;
			int timeout;
			int amount;
			String cardNo;
			try{
				is3des = jsonObject.getInt("is3des");
				isAutoReturn = jsonObject.getInt("isAutoReturn");
				masterIndex = jsonObject.getInt("masterIndex");
				workingIndex = jsonObject.getInt("workingIndex");
				pinLength = jsonObject.getInt("pinLength");
				timeout = jsonObject.getInt("timeout");
				amount = jsonObject.getInt("amount");
				byte[] cardNoBytes = Base64.decode(jsonObject.getString("cardNo").getBytes(), Base64.NO_WRAP);
				cardNo = new String(cardNoBytes);
			}catch (Exception e) {
				return retcde;
			}
			// Same request as Pinpad_InputPinblock plus an integer amount, which is passed between
			// workingIndex and cardNo.
			int RetValue = ((LandiBlueThread)bluetoothInterface).Pinpad_InputPinblockWithAmount(is3des, isAutoReturn, masterIndex, workingIndex, amount,cardNo, pinLength, pinblock, timeout);
			JSONObject jsonObjectExit = new JSONObject();

			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", RetValue);
				if ( RetValue > 0 ) {
					jsonObjectExit.put("pinblock", Base64.encodeToString(pinblock, 0, 8, Base64.NO_WRAP));
				}
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		}else if ( methodName.equalsIgnoreCase("Pinpad_Mac")){
			// The MAC result has a fixed size of 8 bytes, and the whole buffer is encoded whenever
			// RetValue is positive.
			byte[] mac = new byte[8];
			retcde = -11;
			int is3des;
			int masterIndex;
			int workingIndex;
			int dataLength;
			byte[] data;
			try{
				is3des = jsonObject.getInt("is3des");
				masterIndex = jsonObject.getInt("masterIndex");
				workingIndex = jsonObject.getInt("workingIndex");
				dataLength = jsonObject.getInt("dataLength");
				data = Base64.decode(jsonObject.getString("data").getBytes(), Base64.NO_WRAP);
			}catch (Exception e) {
				return retcde;
			}
			int RetValue = ((LandiBlueThread)bluetoothInterface).Pinpad_Mac(is3des, masterIndex, workingIndex, data, dataLength, mac);
			JSONObject jsonObjectExit = new JSONObject();

			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", RetValue);
				if ( RetValue > 0 ) {
					jsonObjectExit.put("mac", Base64.encodeToString(mac, 0, 8, Base64.NO_WRAP));
				}
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		}else if ( methodName.equalsIgnoreCase("Pinpad_Printer")){
			// Every page is optional; a missing page, or one that is not a JSON object, is passed
			// on as null instead of failing the request.
			JSONObject jpage1 = null;
			try{
				jpage1 = jsonObject.getJSONObject("page1");
			}catch(Exception ee){

			}
			JSONObject jpage2 = null;
			try{
				jpage2 = jsonObject.getJSONObject("page2");
			}catch(Exception ee){

			}
			JSONObject jpage3 = null;
			try{
				jpage3 = jsonObject.getJSONObject("page3");
			}catch(Exception ee){

			}
			JSONObject jpage4 = null;
			try{
				jpage4 = jsonObject.getJSONObject("page4");
			}catch(Exception ee){

			}
			// Printing uses the Landi driver's Pinpad_MultiPrint directly rather than the facade
			// method of the same name.
			int RetValue = ((LandiBlueThread)bluetoothInterface).Pinpad_MultiPrint(jpage1, jpage2, jpage3, jpage4);
			JSONObject jsonObjectExit = new JSONObject();

			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", RetValue);
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		}else if ( methodName.equalsIgnoreCase("swipeCard")){
			// Works with either model because it goes through the facade's swipeCard.
			MagCardData pmCardData = new MagCardData();
			retcde = -11;
			int timeOut;
			try{
				timeOut = jsonObject.getInt("timeout");
			}catch (Exception e) {
				return retcde;
			}
			int RetValue = swipeCard(pmCardData, timeOut);
			JSONObject jsonObjectExit = new JSONObject();
			retcde = -12;
			try{
				jsonObjectExit.put("methodReturnCode", RetValue);
				if ( RetValue == 0 ) {
					// Track data is added only when the return code is 0; tracks 2 and 3 are sent,
					// and track 1 is not.
					byte[] track2 = pmCardData.getTrack2String().getBytes();
					byte[] track3 = pmCardData.getTrack3String().getBytes();
					jsonObjectExit.put("track2", Base64.encodeToString(track2, 0, track2.length, Base64.NO_WRAP));
					jsonObjectExit.put("track3", Base64.encodeToString(track3, 0, track3.length, Base64.NO_WRAP));
				}
			}catch (Exception e) {
				return retcde;
			}

			String pack = jsonObjectExit.toString();
			byte[] tempPack = pack.getBytes();
			System.arraycopy(tempPack, 0, jsonExchangeDataOut, 0, tempPack.length);
			retcde = tempPack.length;
		}else{
			// An unknown method name returns -999, the same code used for a command the model does
			// not support.
			retcde = -999;
		}
		return (retcde);
	}


}
