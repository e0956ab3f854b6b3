// Stand-in for the Landi M35/M36 reader SDK: firmware/file download progress callback (only passed along).
package com.landicorp.liu.comm.api;

public interface DownloadCallback {
}
