// Stand-in for the Landi M35/M36 reader SDK: the PIN entry request; the PIN block is made with this
// card number, and the entry waits for keys at most timeout seconds.
package com.landicorp.mpos.reader.model;

public class MPosInputPinDataIn {
	public String pan;
	public byte timeout;
}
