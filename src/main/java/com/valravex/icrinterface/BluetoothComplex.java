/*
 * Holds static state for the POS link: connection and working flags plus a 2048-byte receive
 * buffer, all guarded by the class lock. putInputData appends incoming chunks, getReceivedData
 * scans the buffered bytes for a framed message, and resetBuffer empties it. Parsing never removes
 * bytes, so the same first valid frame keeps being returned until resetBuffer is called.
 */
package com.valravex.icrinterface;

/**
 * Pos 通信类
 *
 */

class BluetoothComplex {

    private static boolean isConnecting;
    /**
     * Fixed capacity; putInputData drops any chunk that would not fit, so a frame longer than this
     * never completes.
     */
    private static byte[] inputBuffer = new byte[2048];
    /**
     * Count of buffered bytes; it advances together with writeOffset, so both stay equal until
     * resetBuffer zeroes them.
     */
    private static int bytesLength = 0;
    private static int writeOffset = 0;

    private static boolean isWorking;

    public static boolean isWorking() {
        synchronized (BluetoothComplex.class) {
            return isWorking;
        }
    }

    public static void setWorking(boolean isWorking) {
        synchronized (BluetoothComplex.class) {
            BluetoothComplex.isWorking = isWorking;
        }
    }

    /**
     * 设备是否连接
     */
    public static boolean deviceIsConnecting() {
        synchronized (BluetoothComplex.class) {
            return isConnecting;
        }
    }

    public static void setDeviceConnected(boolean connecting) {
        synchronized (BluetoothComplex.class) {
            isConnecting = connecting;
        }
    }

    public static void resetBuffer() {
        synchronized (BluetoothComplex.class) {
            bytesLength = 0;
            writeOffset = 0;
        }
    }

    /**
     * Returns the length of the first complete frame whose ETX and LRC check, or 0 if there is
     * none yet; a start byte whose frame fails them is skipped.
     */
    public static int getReceivedData(byte[] buffer) {
        synchronized (BluetoothComplex.class) {
            int i = 0;
            int iStxIndex = 0;
            int iDataLength = 0;
            int iLRCLength = 0;
            while (i < bytesLength) {
                if (inputBuffer[i] == 0x02) {
                    if (i + 1 >= bytesLength) {
                        break;
                    }
                    // A zero byte after STX selects a two-byte big-endian length with data from
                    // i+4; otherwise that byte is the length and data starts at i+2. The data, an
                    // ETX and a check byte must all be buffered, else scanning stops and 0 is
                    // returned to wait for more.
                    if (inputBuffer[i + 1] == 0x00) {
                        if (i + 4 > bytesLength) {
                            break;
                        }
                        iDataLength = ((0xFF & inputBuffer[i + 2]) * 256) + (0XFF & inputBuffer[i + 3]);
                        if (i + 6 + iDataLength <= bytesLength) {
                            iStxIndex = i + 4;
                        } else {
                            break;
                        }
                    } else {
                        iDataLength = 0xFF & inputBuffer[i + 1];
                        if (i + 4 + iDataLength <= bytesLength) {
                            iStxIndex = i + 2;
                        } else {
                            break;
                        }
                    }
                    // The XOR of data, ETX and check byte must be zero; length bytes are not
                    // covered. Example: 02 02 AA BB 03 L with L = AA^BB^03 returns 2 and copies AA
                    // BB.
                    if (inputBuffer[iStxIndex + iDataLength] == 0x03) {
                        byte bLrc = 0;
                        for (iLRCLength = 0; iLRCLength < iDataLength + 2; iLRCLength++) {
                            bLrc = (byte) (bLrc ^ (inputBuffer[iStxIndex + iLRCLength]));
                        }
                        if (bLrc == 0) {
                            // A null buffer only measures the frame; otherwise it must hold
                            // iDataLength bytes.
                            if (null != buffer) {
                                for (iLRCLength = 0; iLRCLength < iDataLength; iLRCLength++) {
                                    buffer[iLRCLength] = inputBuffer[iStxIndex + iLRCLength];
                                }
                            }
                            return iDataLength;
                        }
                    }
                }
                i++;
            }
            return 0;
        }
    }

    public static void putInputData(byte[] buffer, int size) {
        if (0 == size) {
            return;
        }
        if (null == buffer || size < 0 || size > buffer.length) {
            return;
        }

        synchronized (BluetoothComplex.class) {

            if (writeOffset + size > inputBuffer.length) {
                return;
            }

            for (int i = 0; i < size; i++) {
                inputBuffer[writeOffset + i] = buffer[i];
            }
            bytesLength += size;

            if (writeOffset + size <= inputBuffer.length) {
                writeOffset += size;
            }
        }
    }

}
