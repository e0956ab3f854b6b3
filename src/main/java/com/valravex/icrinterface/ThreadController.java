/*
 * Bundles a status flag, initially -1, with a message and a CountDownLatch.
 */
package com.valravex.icrinterface;

import java.util.concurrent.CountDownLatch;

/**
 * 
 * 工作线程数据交换对象
 *
 */
class ThreadController {

	public int flag = -1;
	public String msg;
	public CountDownLatch latch;
}
