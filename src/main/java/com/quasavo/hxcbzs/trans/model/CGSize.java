/*
 * Plain mutable pair of integer width and height; the no-argument constructor leaves both zero.
 */
package com.quasavo.hxcbzs.trans.model;

public class CGSize {
	public int width;

	public int height;

	public CGSize() {
	}

	public CGSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
