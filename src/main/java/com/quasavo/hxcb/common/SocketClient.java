/*
 * Wraps a blocking TCP socket and reports int result codes instead of exceptions. connect()
 * resolves the host and opens the socket, sendData() and sendString() write to it, receiveData()
 * reads an exact number of bytes, and close() closes it. All I/O goes through the single
 * _socketClient, which is set back to null whenever connect() fails. Every call except close() may
 * store its code in _lastRet for getLastRet().
 */
package com.quasavo.hxcb.common;

import com.quasavo.hxcbzs.trans.common.DLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class SocketClient {
	private static final String TAG = "SocketClient";
	/**
	 * Null means never connected, a failed lookup or a connect that failed or timed out.
	 */
	private Socket _socketClient = null;
	private int _port;
	public static final int ERROR_UNCONNECTED = -4;
	public static final int ERROR_UNKNOW_HOST = -3;
	public static final int OK = 0;
	public static final int ERROR_GENERIC = -1;
	public static final int ERROR_TIMEOUT = -2;
	/**
	 * Holds the code of the latest connect, send or receive. The send calls skip it when no socket
	 * exists, receiveData records ERROR_UNCONNECTED in that case, and close() never changes it.
	 */
	private int _lastRet;
	
	public int getLastRet() {
		return _lastRet;
	}
	
	/**
	 * Returns OK, ERROR_TIMEOUT, ERROR_UNKNOW_HOST or ERROR_GENERIC. timeout is the connect
	 * timeout in milliseconds, and 0 waits without limit, as Socket.connect defines.
	 */
	public int connect(String afeHost, int afePort, int timeout) {
		int ret = OK;
		
		try {
			_port = afePort;
			
			InetAddress addr = InetAddress.getByName(afeHost);
			
			DLog.d(TAG, "addr=" + addr);
			SocketAddress sockaddr = new InetSocketAddress(addr, afePort);
			_socketClient = new Socket();
			
			_socketClient.connect(sockaddr, timeout);
			
			
		} catch (SocketTimeoutException e) {
			// Closes the socket that failed to connect before the reference is cleared.
			close();
			_socketClient = null;
			ret = ERROR_TIMEOUT;
		} catch (UnknownHostException e) {
			_socketClient = null;
			ret = ERROR_UNKNOW_HOST;
		} catch (IOException e) {
			_socketClient = null;
			ret = ERROR_GENERIC;
			e.printStackTrace();
		}
		_lastRet = ret;
        return ret;
	}
	
	/**
	 * Closes the socket but keeps the reference, so _socketClient stays non-null afterwards. A
	 * later send or receive then reaches the closed socket and returns ERROR_GENERIC rather than
	 * ERROR_UNCONNECTED.
	 */
	public int close() {
		int ret = OK;
		
		if(_socketClient != null) {
			try {
				_socketClient.close();
			} catch (IOException e) {
				ret = ERROR_GENERIC;
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Writes the first length bytes of data in one call, and length must not exceed data.length.
	 * Returns OK or ERROR_GENERIC, or ERROR_UNCONNECTED when no socket exists.
	 */
	public int sendData(byte[] data, int length, int timeout) {
    	int ret = OK;
    	
    	if(_socketClient == null) {
    		ret = ERROR_UNCONNECTED;
    	} else {
    		OutputStream out = null;
        	try {
        		out = _socketClient.getOutputStream();
        		out.write(data, 0, length);
        	} catch (IOException e) {
        		ret = ERROR_GENERIC;
        		e.printStackTrace();
        	}
        	_lastRet = ret;
    	}
    	
    	return ret;
	}

	public int sendString(String data) {
		int ret = OK;

		if (_socketClient == null) {
			ret = ERROR_UNCONNECTED;
		} else {
			try {
				// Encodes as UTF-8 and writes the whole byte array, so the byte count can exceed
				// data.length(): "é" is one char but two bytes.
				byte[] byteMsg = data.getBytes("UTF-8");
				OutputStream out = _socketClient.getOutputStream();
				out.write(byteMsg, 0, byteMsg.length);
			} catch (IOException e) {
				ret = ERROR_GENERIC;
				e.printStackTrace();
			}
			_lastRet = ret;
		}
		return ret;
	}

	/**
	 * Returns length once exactly that many bytes have arrived. Stream end gives ERROR_GENERIC,
	 * and a read that waits longer than timeout gives ERROR_TIMEOUT; in both cases the bytes
	 * already read are discarded and data is left untouched.
	 */
	public int receiveData(byte[] data, int length, int timeout) {
		DLog.d(TAG, "receiveData");
		int ret = OK;
		
		if(_socketClient == null) {
    		ret = ERROR_UNCONNECTED;
    		_lastRet = ret;
    	} else {
    		try {
				// The timeout applies to each read() call, not to the whole loop, and 0 means no
				// limit. With length 3 and timeout 1000, a peer sending one byte just inside each
				// wait keeps the call going for close to 3 s.
				_socketClient.setSoTimeout(timeout);
				
				InputStream in = null;
				in = _socketClient.getInputStream();
				
				// Bytes collect in this scratch buffer and reach data only after the full count
				// arrives; data must hold at least length bytes.
				byte[] recvData = new byte[length];
				
				int totalRecvLen = 0;
				int offset = 0;
				int recvLen = 0;
				boolean isFinished = false;
				
				while(!isFinished) {
					// Asks only for what is still missing: length 10 with 4 bytes read so far
					// requests 6 at offset 4. With length 0, the read returns 0, the loop ends at
					// once and the call returns 0.
					int needRecvLen = length - totalRecvLen;
					
					try {
						recvLen = in.read(recvData, offset, needRecvLen);
						DLog.d(TAG, "received length = " + recvLen);
						if(recvLen == -1) {
							isFinished = true;
							ret = ERROR_GENERIC;
						}
						else {
							totalRecvLen += recvLen;
							offset += recvLen;
							
							if(totalRecvLen == length) {
								isFinished = true;
							}
						}
					} catch(SocketTimeoutException e) {
						isFinished = true;
						ret = ERROR_TIMEOUT;
					}
				}
				
				if(ret == OK) {
					for(int n=0 ; n<length ; n++) {
						data[n] = recvData[n];
					}
					ret = length;
				}
				_lastRet = ret;
				// The success, stream-end and timeout cases all return here. The lines after the
				// catch blocks run only when a SocketException or IOException escaped the loop.
				return ret;
			} catch (SocketException e) {
				ret = ERROR_GENERIC;
				e.printStackTrace();
			} catch (IOException e) {
				ret = ERROR_GENERIC;
				e.printStackTrace();
			}
    		_lastRet = ret;
    	}
		return ret;
	}

}
