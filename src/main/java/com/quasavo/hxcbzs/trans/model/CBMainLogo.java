package com.quasavo.hxcbzs.trans.model;

/**
 * One tile of the main screen: its name and its image.
 */
public class CBMainLogo {

	private String name;
	private int imageId;

	/**
	 * Both values are fixed once built; there are no setters.
	 */
	public CBMainLogo(String name, int imageId) {
		this.name = name;
		this.imageId = imageId;
	}

	public String getName() {
		return name;
	}

	public int getImageId() {
		return imageId;
	}
}
