/*
 * An image row holding a size and an image id; the public constructor fixes the kind to Image,
 * while the private one starts with a null size and id 0.
 */
package com.quasavo.hxcbzs.trans.model;

public class CBUICardItemImage extends CBUICardItem {
	public CGSize size;
	public int imageId;
	
	private CBUICardItemImage(int tag,CBUICardItemType type)
	{
		super(tag,type);
		size = null;
		imageId = 0;
	}
	
	public CBUICardItemImage(int tag, CGSize size, int imageId)
	{
		super(tag,CBUICardItemType.CBUICardItemType_Image);
		this.size = size;
		this.imageId = imageId;
	}
}
