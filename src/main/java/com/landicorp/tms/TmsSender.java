/*
 * Sends each entry that listFiles returns for a directory over a Bluetooth socket, with one
 * FileTransfer per entry, all from within the constructor. Outcomes are exposed through two public
 * fields that callers read after construction. failed becomes 1 after a null argument, an
 * unlistable path, or the first nonzero download code, and that code stops the loop. resultMessage
 * collects text for each attempt.
 */
package com.landicorp.tms;

import android.bluetooth.BluetoothSocket;

import java.io.File;

public class TmsSender
{
    private static final String TAG = "L_tmsSend";
    /**
     * Texts are appended with no separator, so two successes give "tmsSend successfultmsSend
     * successful".
     */
    public String resultMessage = "";
    /**
     * An empty directory also leaves this 0, with no transfer attempted.
     */
    public int failed = 0;

    public TmsSender(BluetoothSocket bluetoothSocket, String path)
    {
        if ((bluetoothSocket == null) || (path == null))
        {
            Logger.error(TAG, "(bluetoothSocket==null)||(path==null)");
            this.failed = 1;
            this.resultMessage += "bluetoothSocket=" + "null" + "||" + "path=" + "null";
            return;
        }
        Logger.info(TAG, "bluetoothSocket=" + bluetoothSocket + "," + "path=" + path);
        File fileDir = new File(path);
        // This is null when path is not a listable directory. The entries come in an unspecified
        // order.
        File[] files = fileDir.listFiles();
        if (files == null)
        {
            this.resultMessage += "path error";
            this.failed = 1;
            return;
        }
        for (int i = 0; i < files.length; i++)
        {
            Logger.info(TAG, "i=" + i + "," + "file name=" + files[i].getName());

            String filePath = files[i].getAbsolutePath();
            Logger.info(TAG, "i=" + i + "," + "filePath=" + filePath);
            FileTransfer landi_download = new FileTransfer(bluetoothSocket, filePath);

            int ret = landi_download.download(filePath, null);
            if (ret != 0)
            {
                Logger.error(TAG, "landi_download.downLoad failed,ret=" + ret);
                switch (ret)
                {
                // -6 has no case here, so it falls to default and gives the same text as -8.
                case -8:
                    this.resultMessage += "unknown error";
                    break;
                case -7:
                    this.resultMessage += "it is downloading currently, it can not download now.";
                    break;
                case -5:
                    this.resultMessage += "file transmit error";
                    break;
                case -4:
                    this.resultMessage += "Failed to operate the file";
                    break;
                case -3:
                    this.resultMessage += "file path error";
                    break;
                case -2:
                    this.resultMessage += "handshark error";
                    break;
                case -1:
                    this.resultMessage += "unsurpported file error";
                    break;
                default:
                    this.resultMessage += "unknown error";
                }

                this.failed = 1;
            }
            else
            {
                this.resultMessage += "tmsSend successful";
                this.failed = 0;
            }

            // The transfer is closed before the failure check, so it is released even on the
            // iteration that breaks.
            landi_download.close();

            // Entries after the first failure are never attempted.
            if (this.failed != 0)
            {
                Logger.error(TAG, "i=" + i + "," + "download error happen");
                break;
            }
        }
    }
}
