package com.landicorp.android.mpos.reader;

import android.content.Context;

import com.landicorp.android.mpos.reader.a.a;
import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.android.mpos.reader.model.PBOCOnlineData;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.b;
import com.landicorp.mpos.reader.d;
import com.landicorp.mpos.reader.model.CardHolderValidationStep;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class LandiMPos {
	
	/**
	 * This single shared instance is created lazily by getInstance.
	 */
	private static LandiMPos mBasicSimpleReader;
	private Context mContext;
	protected long mCommandId;
	protected d basicReader;

  
	/**
	 * The reader instance comes from d.s(), and the context is handed to it before any other call.
	 * Methods below that cast basicReader to b rely on that object also being a b.
	 */
	private LandiMPos(Context context) {
		mContext = context;
		basicReader = d.s();
		((b) basicReader).a(mContext);
	}
	

	/**
	 * The first Context passed in is the one kept for the singleton's lifetime. Later calls return
	 * the cached instance and ignore their argument.
	 */
	public static synchronized LandiMPos getInstance(Context c) {
		if (mBasicSimpleReader != null)
			return mBasicSimpleReader;

		// If construction throws, null is returned. The next call then tries again, since the
		// field stays null.
		try {
			mBasicSimpleReader = new LandiMPos(c);
		} catch (Exception e) {
			mBasicSimpleReader = null;
		}
		return mBasicSimpleReader;
	}
	
	/**
	 * Search devices.
	 * @param listener Search listener, call back results.
	 * @param searchQpos Is it required to searchAll QPOS devices or not (include the one which is not bonded).
	 * @param searchBonded Is it required to searchAll QPOS devices or not (include the one which is bonded).
	 * @param timeoutSeconds How long will the searching process last.
	 */
	public void startSearchDev(
			CommunicationManagerBase.DeviceSearchListener listener,
			boolean searchQpos, boolean searchBonded, long timeoutSeconds) {
		((b) basicReader).a(listener, searchQpos, searchBonded, timeoutSeconds);
	}

	/**
	 * Stop searching devices.
	 */
	public void stopSearchDev() {
		basicReader.c();
	}
	
	/**
	 * Open a device.
	 * @param deviceInfo The one needs to be opened, usually get which one is found from results when active searching.
	 * @param listener Open device listener, indicate sub-thread's result.
	 */
	public void openDevice(
			DeviceInfo deviceInfo,
			BasicReaderListeners.OpenDeviceListener listener) {
		((b) basicReader).a(deviceInfo, listener);
	}

	/**
	 * Open a device.
	 * @param mode Communication mode to use.
	 * @param deviceInfo The one needs to be opened, usually get which one is found from results when active searching.
	 * @param listener Open device listener, indicate sub-thread's result.
	 */
	public void openDevice(CommunicationManagerBase.CommunicationMode mode,
			DeviceInfo deviceInfo, BasicReaderListeners.OpenDeviceListener listener) {
		((b) basicReader).a(mode, deviceInfo, listener);
	}
	

	/**
	 * Make a break whiling opening a device successfully.
	 */
	public void breakOpenProcess() {
		basicReader.d();
	}

	/**
	 * Close the opened device.
	 * @param listener Close device listener, indicate sub-thread's result.
	 */
	public void closeDevice(BasicReaderListeners.CloseDeviceListener listener) {
		((b) basicReader).a(listener);
	}

	/**
	 * Get the device date and time.
	 * @param listener Get date time listener, indicate sub-thread's result.
	 */
	public void getDateTime(BasicReaderListeners.GetDateTimeListener listener) {
		basicReader.a(listener);
	}

	/**
	 * Get the capability of the device (whether it has LCD, touch screen and so on.).
	 * @param listener Get device capability listener, indicate sub-thread's result.
	 */
	protected void getDeviceCapability(
			BasicReaderListeners.GetDeviceCapabilityListener listener) {
		basicReader.a(listener);
	}

	/**
	 * Get the device battery electricity.
	 * @param listener Get device electricity listener, indicate sub-thread's result.
	 */
	public void getDeviceElectricity(
			BasicReaderListeners.GetDeviceElectricityListener listener) {
		basicReader.a(listener);
	}

	/**
	 * Get some basic information about the device.
	 * @param listener Get device info listener, indicate sub-thread's result.
	 */
	public void getDeviceInfo(BasicReaderListeners.GetDeviceInfoListener listener) {
		// 0x0d is the info selector used for this query. getUserData uses 0x00 for the client
		// serial number.
		basicReader.a(listener, (byte) 0x0d);
	}
	/**
	 * Get device connection status.
	 * @return Device connection status.
	 */
	public boolean isConnected() {

		return basicReader.e();
	}

	/**
	 * Get the version information of the SDK.
	 */
	protected String getLibVersion() {
		return d.q();
	}
	
	/**
	 * Display lines of text on the device screen.
	 * @param FormatID Encoding of the text to be displayed.
	 * @param Row Display row index.
	 * @param Text Content to be displayed.
	 * @param ClrScreenFlag Whether clear the screen or not before displaying.
	 * @param Mode Display mode.
	 * @param listener Display lines listener, indicate sub-thread's result.
	 */
	public void displayLines(int FormatID, int Row, String Text,
			boolean ClrScreenFlag, int Mode,
			BasicReaderListeners.DisplayLinesListener listener) {
		basicReader.a(FormatID, Row, Text, ClrScreenFlag, Mode, listener);
	}
	
	
	
	/**
	 * Print information which has been edited by user on the slip of the device.
	 * @param count Times to be printed.
	 * @param lines Data to be printed.
	 * @param timeout After delivering data and sending print instruction, how long does it wait for a feedback from device.
	 * @param listener Print listener, indicate sub-thread's result.
	 */
	public void printSlip(int count, ArrayList<MPosPrintLine> lines,
			int timeout, BasicReaderListeners.PrintListener listener) {
		basicReader.a(count, lines, timeout, listener);
	}

	/**
	 * Get key information which is loaded to the device, like key index, kcv and so on.
	 * @param listener Query key information listener, indicate sub-thread's result.
	 */
	public void querryKeyInfo(
			BasicReaderListeners.QuerryKeyInfoListener listener) {
		basicReader.a(listener);
	}

	/**
	 * Load MAC key.
	 * @param keyIndex Index of the master key.
	 * @param keyValue Key value.
	 * @param listener Load MAC key listener, indicate sub-thread's result.
	 */
	public void loadMacKey(Byte keyIndex, byte[] keyValue,
			BasicReaderListeners.LoadMacKeyListener listener) {
		// All four session-type key loaders build the same parameter with key ID 0. They differ
		// only in the listener type passed to basicReader.
		LoadKeyParameter param = new LoadKeyParameter();
		param.setMasterKeyIndex(keyIndex);
		param.setKey(keyValue);
		param.setKeyID((byte)0);
		basicReader.a(param, listener);
	}

	/**
	 * Load PIN key.
	 * @param masterKeyIndex Index of the master key.
	 * @param key Key value.
	 * @param listener Load PIN key listener, indicate sub-thread's result.
	 */
	public void loadPinKey(Byte masterKeyIndex, byte[] key,
			BasicReaderListeners.LoadPinKeyListener listener) {
		LoadKeyParameter param = new LoadKeyParameter();
		param.setMasterKeyIndex(masterKeyIndex);
		param.setKey(key);
		param.setKeyID((byte)0);
		basicReader.a(param, listener);
	}

	/**
	 * Load track data key.
	 * @param masterKeyIndex Index of the master key.
	 * @param key Key value.
	 * @param listener Load track key listener, indicate sub-thread's result.
	 */ 
	public void loadTrackKey(Byte masterKeyIndex, byte[] key,
			BasicReaderListeners.LoadTrackKeyListener listener) {
		LoadKeyParameter param = new LoadKeyParameter();
		param.setMasterKeyIndex(masterKeyIndex);
		param.setKey(key);
		param.setKeyID((byte)0);
		basicReader.a(param, listener);
	
	}

	/**
	 * Load session key (data key)
	 * @param masterKeyIndex Index of the master key.
	 * @param key Key value.
	 * @param listener Load session key listener, indicate sub-thread's result.
	 */ 
	public void loadSessionKey(Byte masterKeyIndex, byte[] key,
			BasicReaderListeners.LoadSessionKeyListener listener) {
		LoadKeyParameter param = new LoadKeyParameter();
		param.setMasterKeyIndex(masterKeyIndex);
		param.setKey(key);
		param.setKeyID((byte)0);
		basicReader.a(param, listener);
	
	}
	


	/**
	 * Try to wait card.
	 * @param cardType One of WaitCardType enum, which card will be waited.
	 * @param interfaceTitle Title of the interface.
	 * @param interfaceMsg Message of the interface.
	 * @param timeoutSeconds How Long will the waiting process last.
	 * @param listener Waiting card listener, indicate sub-thread's result.
	 */
	public void waitingCard(BasicReaderListeners.WaitCardType cardType, String interfaceTitle, String interfaceMsg, 
			int timeoutSeconds, BasicReaderListeners.WaitingCardListener listener) {
		
		basicReader.a(cardType, interfaceTitle, interfaceMsg, timeoutSeconds, listener);
	}

	/**
	 * Take PIN.
	 * @param inPinParam Data of taking PIN.
	 * @param listener Input PIN listener, indicate sub-thread's result.
	 */
	public void inputPin(InputPinParameter inPinParam,final BasicReaderListeners.InputPinListener listener) {

		// The timeout is narrowed to a byte, so values above 127 wrap negative; for example, 200
		// becomes -56. The amount string is parsed as hex digits.
		MPosInputPinDataIn mPin = new MPosInputPinDataIn();
		mPin = a.a((byte)0x01, (byte)0x00,
				(byte)inPinParam.getTimeout(),StringUtil.hexStringToBytes(inPinParam.getAmount()), inPinParam.getCardNO());
		
		basicReader.a(mPin, listener);
		
	}

	/**
	 * AID parameter init.
	 * @param data AID data.
	 * @param listener AddAid listener, indicate sub-thread's result.
	 */
	public void AddAid(byte[] data,
			final BasicReaderListeners.AddAidListener listener) {
		// A four-byte all-zero identifier is passed along with the raw AID data.
		byte[] IdentifyID={0x00,0x00,0x00,0x00};
		MPosAID mAID = a.a(IdentifyID, data);
		
		basicReader.a(mAID, listener);
	}


	/**
	 * AID public key init.
	 * @param data AID's key data.
	 * @param listener AddPubKey listener, indicate sub-thread's result.
	 */
	public void addPubKey(byte[] data,
			final BasicReaderListeners.AddPubKeyListener listener) {
		MPosAddPublicKeyParameter keys = new MPosAddPublicKeyParameter();

		// The same four-byte zero identifier as in AddAid accompanies the public key data.
		byte[] IdentifyID={0x00,0x00,0x00,0x00};
		keys = a.b(IdentifyID, data);
		basicReader.a(keys, listener);
	}

	/**
	 * Clear AID.
	 * @param listener Clear AIDs listener, indicate sub-thread's result.
	 */
	public void clearAids(final BasicReaderListeners.ClearAidsListener listener) {
		basicReader.a(listener);
	}

	/**
	 * Clear public key.
	 * @param listener Clear public keys listener, indicate sub-thread's result.
	 */
	public void clearPubKey(
			final BasicReaderListeners.ClearPubKeysListener listener) {
		// Clearing public keys passes the fixed selector 0x02 along with the listener.
		basicReader.a((byte)0x02,listener);
	}

	/**
	 * Start sub-thread EMV process.
	 * @param pbocParam Parameter of EMV process.
	 * @param emvListener EMV process listener, receives the EMV process result.
	 * @param pbocListener PBOC start listener, indicate sub-thread's result.
	 */
	public void startPBOC(StartPBOCParam pbocParam,
			final BasicReaderListeners.EMVProcessListener emvListener,final PBOCStartListener pbocListener) {

		final MPosEMVStartParameter mMPosEMVStartParameter = new MPosEMVStartParameter();
		mMPosEMVStartParameter.setAuthorizedAmount(pbocParam.getAuthorizedAmount());
		mMPosEMVStartParameter.setDate(pbocParam.getDate());
		mMPosEMVStartParameter.setForbidContactCard(pbocParam.isForbidContactCard());
		mMPosEMVStartParameter.setForbidContactlessCard(pbocParam.isForbidContactlessCard());
		mMPosEMVStartParameter.setForbidMagicCard(pbocParam.isForbidMagicCard());
		// A null force-online flag is not copied, so the start parameter keeps its own default.
		if (pbocParam.getForceOnline()!=null){
			mMPosEMVStartParameter.setForceOnline(pbocParam.getForceOnline());
		}
		mMPosEMVStartParameter
				.setOtherAmount(pbocParam.getOtherAmount());
		mMPosEMVStartParameter.setTime(pbocParam.getTime());
		mMPosEMVStartParameter.setTransactionType(pbocParam.getTransactionType());

		
		// These tags form the online DOL configured before the trade starts. onlineDataProcess
		// sends the same twenty tags plus four more as the response DOL, so a change here usually
		// needs the matching change there.
		List<String> list = new ArrayList<>();
        list.add("9F26");
        list.add("9F27");
        list.add("9F10");
        list.add("9F37");
        list.add("9F36");
        list.add("95");
        list.add("9A");
        list.add("9C");
        list.add("9F02");
        list.add("5F2A");
        list.add("82");
        list.add("9F1A");
        list.add("9F03");
        list.add("9F33");
        list.add("9F34");
        list.add("9F35");
        list.add("9F1E");
        list.add("84");
        list.add("9F09");
        list.add("9F41");
        // The whole PBOC flow is a strict chain of steps. Each step starts only from the previous
        // step's success callback: configure online DOL, start EMV trade, EMV process, online PIN,
        // continue trade. Any failure goes to pbocListener.onError, and the rest of the chain is
        // skipped.
        basicReader.a(DOLType.ONLINE_DOL, list, new BasicReaderListeners.ConfigDolListener(){
			@Override
			public void onError(int err, String msg) {
				pbocListener.onError(err, msg);
			}

			@Override
			public void onConfigDolSucc() {
				
				basicReader.a(mMPosEMVStartParameter,new BasicReaderListeners.StartEmvTradeListener(){
					@Override
					public void onError(int err, String msg) {
						pbocListener.onError(err, msg);
					}
					@Override
					public void onStartEmvTradeSucc(MPosSelectApplicationResult selectResult) {
						
						// The EMV process step is given null in place of the caller's emvListener.
						// The caller only sees success, via the forwarding below, while errors go
						// to pbocListener.
						basicReader.a(null,new BasicReaderListeners.EMVProcessListener(){
							@Override
							public void onError(int err, String msg) {
								pbocListener.onError(err, msg);
							}

							@Override
							public void onEMVProcessSucc(MPosEMVProcessResult result) {
								// emvListener is notified before PIN entry begins, so it fires
								// even when the later steps fail.
								emvListener.onEMVProcessSucc(result);
								MPosInputPinDataIn mPin = new MPosInputPinDataIn();
								// The PIN prompt here uses a fixed timeout of 60. It takes the
								// amount from the start parameter and the PAN from the EMV process
								// result, rather than from any caller input.
								mPin = a.a((byte)0x01, (byte)0x00,
										(byte)60,StringUtil.hexStringToBytes(mMPosEMVStartParameter.getAuthorizedAmount()), result.getPan());
								
								basicReader.a(mPin, new BasicReaderListeners.InputPinListener(){
									@Override
									public void onError(int err, String msg) {
										pbocListener.onError(err, msg);
									}

									@Override
									public void onInputPinSucc(byte[] data) {
										
										// The cardholder validation is always reported as a
										// completed online PIN. PIN entry has already succeeded by
										// this point.
										MPosCardHolderValidResult mPosCardHolderValidResult = new MPosCardHolderValidResult();
										mPosCardHolderValidResult.setStep(CardHolderValidationStep.COMPLETE);
										mPosCardHolderValidResult.setWay(MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH);

										
										basicReader.a(mPosCardHolderValidResult, new BasicReaderListeners.EMVContinueTradeListener(){
                                            @Override
                                            public void onError(int err, String msg) {
                                                pbocListener.onError(err,msg);
                                            }

                                            @Override
                                            public void onEMVContinueTradeSucc(MPosEMVContinueTradeResult result) {
                                            
                                            	StartPBOCResult pbocResult = new StartPBOCResult();
                                            	
                                            	// The PIN data from the previous step is carried
                                            	// into the final result through the enclosing
                                            	// closure.
                                            	pbocResult.setPwdData(data);
                                            	
                                            	// The first byte of the returned DOL is dropped
                                            	// before it is handed back as IC card data. A DOL of
                                            	// n bytes yields n-1 bytes of card data. A null or
                                            	// empty DOL leaves the card data unset rather than
                                            	// producing an empty array.
                                            	if(result.getDol()!=null && result.getDol().length>0){
                                                byte[] iccData = new byte[result.getDol().length-1];
                                                System.arraycopy(result.getDol(), 1, iccData, 0, result.getDol().length-1);
                                                	pbocResult.setICCardData(iccData);
                                            	}
                                            	
                                            	// Only four continue-trade options are mapped. Any
                                            	// other option leaves the result's option unset, but
                                            	// onPBOCStartSuccess is still called.
                                            	if(result.getOption().compareTo(MPosEMVContinueTradeResult.EMVContinueTradeOption.APPROVE)==0){
                                            		pbocResult.setOption(StartPBOCResult.StartPBOCResultOption.APPROVE);
                                            	}else if(result.getOption().compareTo(MPosEMVContinueTradeResult.EMVContinueTradeOption.DENIAL)==0){
                                            		pbocResult.setOption(StartPBOCResult.StartPBOCResultOption.DENIAL);
                                            	}else if(result.getOption().compareTo(MPosEMVContinueTradeResult.EMVContinueTradeOption.IC_FALL_BACK)==0){
                                            		pbocResult.setOption(StartPBOCResult.StartPBOCResultOption.IC_FALL_BACK);
                                            	}else if(result.getOption().compareTo(MPosEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST)==0){
                                            		pbocResult.setOption(StartPBOCResult.StartPBOCResultOption.ONLINE_REQUEST);
                                            	}
                                            	pbocListener.onPBOCStartSuccess(pbocResult);
                                            }
                                        });
										
									}
									
								});
							}
						});
					}
				});
			}
        });
	}

	/**
	 * EMV online process listener.
	 * @param onlineProcessResult EMV online process results, when online authentication, the issue bank give out authorization results.
	 * @param listener PBOCOnlineDataProcessListener, indicate sub-thread's result.
	 */
	public void onlineDataProcess(PBOCOnlineData onlineProcessResult,final PBOCOnlineDataProcessListener listener) {
		
		final MPosPBOCOnlineData mMPosPBOCOnlineData = new MPosPBOCOnlineData();
		final PBOCOnlineData pbocData = new PBOCOnlineData();
		pbocData.setAuthRespCode(onlineProcessResult.getAuthRespCode());
		pbocData.setOnlineData(onlineProcessResult.getOnlineData());
		
		
		// This list is the online DOL tag list followed by 4F, 9B, 50 and 5F34. Keep the first
		// twenty entries aligned with the list in startPBOC.
		List<String> list = new ArrayList<>();
        list.add("9F26");
        list.add("9F27");
        list.add("9F10");
        list.add("9F37");
        list.add("9F36");
        list.add("95");
        list.add("9A");
        list.add("9C");
        list.add("9F02");
        list.add("5F2A");
        list.add("82");
        list.add("9F1A");
        list.add("9F03");
        list.add("9F33");
        list.add("9F34");
        list.add("9F35");
        list.add("9F1E");
        list.add("84");
        list.add("9F09");
        list.add("9F41");
        list.add("4F");
        list.add("9B");
        list.add("50");
        list.add("5F34");
        basicReader.a(DOLType.RESPONSE_DOL, list, new BasicReaderListeners.ConfigDolListener(){
			@Override
			public void onError(int err, String msg) {
				if(listener!=null){
					listener.onError(err, msg);
				}
			}

			@Override
			public void onConfigDolSucc() {
				Hashtable<String, BERTLV> retTLV =  TlvUtils.parseTLV(pbocData.getOnlineData());
				
				// Tag 91 from the host's online data takes precedence over the separately supplied
				// auth response code. Only when tag 91 is absent is getAuthRespCode() passed to
				// the reader.
				BERTLV tlv = retTLV.get("91");
				if (tlv != null){
					byte [] ret = tlv.getValueBytes();
					mMPosPBOCOnlineData.setIssuerAuthentication(ret);
					
					// the last two bytes of the issuer authentication data are the response code
					byte[] respCode=new byte[2];
					// The two-byte response code is copied from the tail of the tag 91 value. For
					// a 10-byte value, bytes 8 and 9 become the response code.
					System.arraycopy(ret, ret.length-2, respCode, 0, 2);
					mMPosPBOCOnlineData.setAuthorizationRespCode(respCode);
				}else{
					mMPosPBOCOnlineData.setAuthorizationRespCode(pbocData.getAuthRespCode());
				}
				// Tags 71 and 72 are forwarded as script data only when present. An absent tag
				// leaves the corresponding script field unset.
				tlv = retTLV.get("71");
				if (tlv != null){
					byte [] ret = tlv.getValueBytes();
					mMPosPBOCOnlineData.setScript71(ret);
				}
				tlv = retTLV.get("72");
				if (tlv != null){
					byte [] ret = tlv.getValueBytes();
					mMPosPBOCOnlineData.setScript72(ret);
				}
				basicReader.a(mMPosPBOCOnlineData, new BasicReaderListeners.EMVCompleteListener()
			{
				@Override
				public void onEMVCompleteSucc(MPosEMVCompleteResult result) {
					OnlineDataProcessResult onlineResult = new OnlineDataProcessResult();
	            					
					// As in startPBOC, the leading byte of the response DOL is stripped. Null or
					// empty input leaves the IC card data unset on the result.
					if(result.getResponDOL()!=null && result.getResponDOL().length>0){
	                	byte[] iccData = new byte[result.getResponDOL().length-1];
	                	System.arraycopy(result.getResponDOL(), 1, iccData, 0, result.getResponDOL().length-1);
	                	onlineResult.setICCardData(iccData);
	                }
					
					// An AC value other than the three mapped ones leaves the option unset on the
					// result passed to the listener.
					if(result.getAc().compareTo(MPosEMVCompleteResult.AC.AC_APPROVE)==0){
						onlineResult.setOnlineDataProcessOption(OnlineDataProcessResult.OnlineDataProcessOption.APPROVE);
					}else if(result.getAc().compareTo(MPosEMVCompleteResult.AC.AC_DENIAL)==0){
						onlineResult.setOnlineDataProcessOption(OnlineDataProcessResult.OnlineDataProcessOption.DENIAL);
					}else if(result.getAc().compareTo(MPosEMVCompleteResult.AC.IC_TRADE_FAILED)==0){
						onlineResult.setOnlineDataProcessOption(OnlineDataProcessResult.OnlineDataProcessOption.IC_TRADE_FAILED);
					}
					
					// The listener may be null here. With a null listener the completion still
					// runs on the reader, but its result is discarded.
					if(listener!=null){
					listener.onPBOCOnlineDataProcess(onlineResult);
					}
				}
				
				@Override
				public void onError(int errorCode, String msg) {
					if(listener!=null){
						listener.onError(errorCode, msg);
					}
				}
			});
			}
        });
		
	}

	/**
	 * Terminate EMV process.
	 * @param listener PBOCStopListener, indicate sub-thread's result.
	 */
	public void PBOCStop(final PBOCStopListener listener) {
		
		basicReader.a(new BasicReaderListeners.EMVStopListener() {
			
			@Override
			public void onError(int errorCode, String message) {
				// listener is dereferenced in both callbacks, so passing null fails when the
				// reader reports back.
				listener.onError(errorCode, message);
			}
			
			@Override
			public void onEMVStopSucc() {
				listener.onPBOCStopSuccess();
			}
		});
	}

	/**
	 * Parameter QPBOC process.
	 * @param params Parameter of QPBOC process.
	 * @param listener QPBOC startup process listener, indicate sub-thread's result.
	 */
	public void qpbocStartTrade(MPosQPBOCStartTradeParameter params,
			final BasicReaderListeners.QpbocStartListener listener) {
		
		basicReader.a(params, listener);
		
	}

	/**
	 * Read a specified offline trading record.
	 * @param flowIndex Offline record index.
	 * @param listener ReadOfflineFlowListener, indicate sub-thread's result.
	 */
	public void readAOfflineFlow(int flowIndex,
			final BasicReaderListeners.ReadOfflineFlowListener listener) {
		basicReader.a(flowIndex, listener);

	}

	/**
	 * Delete specified single offline trading records.
	 * @param flowindex The specified record number.
	 * @param listener DeleteOfflineFlowListener, indicate sub-thread's result.
	 */
	public void deleteAOfflineFlow(int flowindex,
			final BasicReaderListeners.DeleteOfflineFlowListener listener) {
		basicReader.a(flowindex, listener);
	}

	/**
	 * Get the number of offline records.
	 * @param listener GetOfflineFlowNumListener, indicate sub-thread's result.
	 */
	public void getOfflineFlowNum(
			final BasicReaderListeners.GetOfflineFlowNumListener listener) {
		basicReader.a(listener);
	}

	/**
	 * Delete all offline records.
	 * @param listener DeleteAllOfflineFlowListener, indicate sub-thread's result.
	 */
	public void deleteAllOffilineFlow(
			final BasicReaderListeners.DeleteAllOfflineFlowListener listener) {
		basicReader.a(listener);
	}

	/**
	 * Get encrypted track data.
	 * @param listener GetTrackDataCipherListener, indicate sub-thread's result.
	 */	
	public void getTrackDataCipher(
			final BasicReaderListeners.GetTrackDataCipherListener listener) {
		// The cipher variant uses track key index 0 and sets a manufacturer code. The plain
		// variant below uses index 1 and leaves the manufacturer code at its default.
		MPosTrackParameter param = new MPosTrackParameter();                       
		param.setPanCache((byte)0x01);
		// The timeout is the byte 0x60, which is 96, not 60.
		param.setTimeout((byte)0x60); 
		param.setTrackKeyIndex((byte)0x00);
		param.setManufacturerCode((byte)0x01);
		basicReader.a(param, listener);
		
	}

	/**
	 * Get track plain text data.
	 * @param listener GetTrackDataPlainListener, indicate sub-thread's result.
	 */
	public void getTrackDataPlain(
			final BasicReaderListeners.GetTrackDataPlainListener listener) {
		MPosTrackParameter param = new MPosTrackParameter();                       
		param.setPanCache((byte)0x01);
		param.setTimeout((byte)0x60); 
		param.setTrackKeyIndex((byte)0x01);                
		basicReader.a(param, listener);
	}

	/**
	 * Get calculated mac.
	 * @param data Data the MAC is calculated over.
	 * @param listener CalcMACListener, indicate sub-thread's result.
	 */
	public void calculateMac(byte[] data, final BasicReaderListeners.CalcMacListener listener) {
		MPocCalculateMacDataIn mMPocCalculateMacDataIn = new MPocCalculateMacDataIn();
		mMPocCalculateMacDataIn.setMacKeyIndex((byte)0x00);  
		mMPocCalculateMacDataIn.setMacDataIn(data);
		mMPocCalculateMacDataIn.setManufacturerCode((byte)0x01);
		basicReader.a(mMPocCalculateMacDataIn, listener);
		
	}
	

	/**
	 * Get PAN plain text data.
	 * @param listener GetPANListener, indicate sub-thread's result.
	 */
	public void getPANPlain(final BasicReaderListeners.GetPANListener listener) {
		
		PANParameter param = new PANParameter();
		param.setManufacturerCode((byte)0x01);
		param.setForceSwipe((byte)0x00);
		param.setDataKeyIndex((byte)0x01);///收单主密钥ID
		basicReader.a(param, listener); 
		
	}
	
	/**
	 * Get PAN cipher data.
	 * @param listener GetPANCipherListener, indicate sub-thread's result.
	 */
	public void getPANCipher(final BasicReaderListeners.GetPANCipherListener listener) {
		PANParameter param = new PANParameter();
		param.setManufacturerCode((byte)0x01);
		param.setForceSwipe((byte)0x00);
		param.setDataKeyIndex((byte)0x01);///收单主密钥ID
		// The manufacturer code is assigned twice, and the later value of 0 is the one sent.
		param.setManufacturerCode((byte)0x00);
		basicReader.a(param, listener);
	}

	/**
	 * Make device enter upgrading mode.
	 * @param listener EnterFirmwareUpdateModeListener, indicate sub-thread's result.
	 */
	public void enterFirmwareUpdateMode(BasicReaderListeners.EnterFirmwareUpdateModeListener listener){
		basicReader.a(listener);
	}
	
	/**
	 * Upgrade.
	 * @param filePath Path of the firmware file.
	 * @param downloadListener DownloadCallback, indicate the download progress and result.
	 */
	public void updateFirmware(String filePath,DownloadCallback downloadListener){
		((b) basicReader).a(filePath,downloadListener);
	}
	
	/**
	 * Set user eigenvalue, like traceid, batchid and so on.
	 * @param infoType User eigenvalue type. 0:batchid; 1:traceid.
	 * @param value The value needs to be set.
	 * @param listener SetUserDataListener, indicate sub-thread's result.
	 * @param timeoutSeconds How long will the setting last whiling no feedback returns.
	 */
	public void setUserData(int infoType, String value,final BasicReaderListeners.SetUserDataListener listener, int timeoutSeconds){
		// Any exception while building or sending the user data is swallowed, and no listener
		// callback follows. An infoType other than 0 or 1 sends a UserData with neither field set.
		try{
		UserData mUserData = new UserData();
		if(infoType == 0)
		{
			mUserData.setBatchNo(value);
		}
		else if(infoType == 1)
		{
			mUserData.setTraceNo(value);
		}
		
		basicReader.a(mUserData, listener, timeoutSeconds);
		}catch(Exception ex){
			
		}
	}
	
	/**
	 * Get user eigenvalue data.
	 * @param infoType User eigenvalue type. 1 returns the client serial number from the device info.
	 * @param listener GetUserDataListener, receives the data.
	 * @param timeoutSeconds How long to wait for a feedback.
	 */
	public void getUserData(int infoType,final BasicReaderListeners.GetUserDataListener listener, int timeoutSeconds){
		// infoType 1 is answered from the device info query rather than the user-data command, and
		// timeoutSeconds is not used.
		if(infoType==1){
			basicReader.a(new BasicReaderListeners.GetDeviceInfoListener(){
				@Override
				public void onError(int err, String msg) {
					listener.onError(err, msg);
				}
				@Override
				public void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo) {
					listener.onGetUserDataSucc(deviceInfo.clientSN);
				}
		},(byte) 0x00);
		}
		else
		{
			basicReader.a(infoType, listener, timeoutSeconds);
		}

	}
	
	/**
	 * Send APDU data.
	 * @param slotNo Slot number of the card.
	 * @param apdu Command sent to the card.
	 * @param listener SendAPDUListener, indicate sub-thread's result.
	 */ 
	public void sendAPDU(byte slotNo, byte[] apdu, final BasicReaderListeners.SendAPDUListener listener) {
		basicReader.a(slotNo,apdu,listener);
	}
	
	/**
	 * Open and power on the card.
	 * @param slotNo Slot number of the card.
	 * @param listener PowerUpICCardListener, indicate sub-thread's result.
	 */
	public void powerUpICCard(byte slotNo, final BasicReaderListeners.PowerUpICCardListener listener) {
		basicReader.a(slotNo, listener);
	}
	
	/**
	 * Power off and close the card.
	 * @param slotNo Slot number of the card.
	 * @param listener PowerDownICCardListener, indicate sub-thread's result.
	 */
	public void powerDownICCard(byte slotNo, final BasicReaderListeners.PowerDownICCardListener listener) {
		basicReader.a(slotNo, listener);
	}

	/**
	 * Load primary key.
	 * @param keyIndex Index of the key will be loaded.
	 * @param keyValue Key value.
	 * @param listener Load master key listener, indicate sub-thread's result.
	 */ 
	public void loadMasterKey(Byte keyIndex, byte[] keyValue,
			final BasicReaderListeners.LoadMasterKeyListener listener) {
		basicReader.a(keyIndex, keyValue,listener);
	}
	
	/**
	 * EPP wait and obtain keyboard values.
	 * @param avaiableKeys Effective key values.
	 * @param listener GetDeviceKeyBoardListener, indicate sub-thread's result.
	 * @param timeoutSeconds How long will it wait.
	 */
	public synchronized void waitingDeviceKeyBoard(final List<String> avaiableKeys, final BasicReaderListeners.GetDeviceKeyBoardListener listener, final int timeoutSeconds) {
		// The message is an empty string, and the two byte flags are fixed. Only the key list,
		// listener and timeout come from the caller.
		basicReader.a("", avaiableKeys, (byte)0x01, (byte)0x00, listener, timeoutSeconds);
	}
	
	/**
	 * EPP wait for input string.
	 * @param pinMessage  Message need to be shown.
	 * @param pinLen  Length of PIN.
	 * @param listener WaitForInputDataListener, receives the input.
	 * @param timeoutSeconds  How many seconds it will wait for the input.
	 */

	public synchronized void getInputString(final String pinMessage, byte pinLen,final BasicReaderListeners.WaitForInputDataListener listener, final int timeoutSeconds) {
		// pinLen and the timeout are passed through unchanged; the two flags before them are
		// fixed.
		basicReader.a(pinMessage, (byte)0x0003, (byte)0x01, pinLen, timeoutSeconds, listener);
	}	
	
	
	/**
	 * Cancel trading process.
	 */
	public void cancleTrade() {
		basicReader.f();
	}
	
	/**
	 * Load QR code public key.
	 * @param keyValue Need to be loaded into public key value.
	 * @param listener LoadQrCodePublicKeyListener, indicate sub-thread's result
	 */
	public void loadQrcodePubKey(byte[] keyValue, BasicReaderListeners.LoadQrCodePublicKeyListener listener) {
		basicReader.a(keyValue, listener);
	}
	
	
	/**
	 * Generate QR code image.
	 * @param content Content needs to be encoded.
	 * @param qrLen  Encoded image's length (in width).
	 * @param listener CreateQrCodeImageListener, indicate sub-thread's result.
	 */
	public void craeteQrcodImage(String content, final byte qrLen, BasicReaderListeners.CreateQrCodeImageListener listener) {
		basicReader.a(content, qrLen, listener);
	}
	
	/**
	 * Get signature pad data.
	 * @param pictureData Template data, designed by common users.
	 * @param len  Required Image length.
	 * @param listener GetSignImageListener, indicate sub-thread's result.
	 */
	public synchronized void getSignImage(byte[] pictureData, byte len,
			BasicReaderListeners.GetSignImageListener listener) {
		basicReader.a(pictureData, len, listener);
	}
}
