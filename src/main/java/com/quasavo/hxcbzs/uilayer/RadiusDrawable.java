package com.quasavo.hxcbzs.uilayer;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * A rounded background with its own radius for each corner, in one colour set normally and
 * another while pressed. Radii are in pixels.
 */
public class RadiusDrawable extends StateListDrawable {

	public RadiusDrawable(float topLeftRadius, float topRightRadius,
			float bottomLeftRadius, float bottomRightRadius,
			int[] colorDefault, int[] colorPressed, int borderColor) {

		float[] radii = getRadius(topLeftRadius, topRightRadius,
				bottomLeftRadius, bottomRightRadius);

		// The unpressed state comes first, so any state without pressed falls to it.
		addState(new int[]{-android.R.attr.state_pressed},
				createGradientDrawable(radii, colorDefault, borderColor));
		addState(new int[]{android.R.attr.state_pressed},
				createGradientDrawable(radii, colorPressed, borderColor));
	}

	private GradientDrawable createGradientDrawable(float[] radii, int[] color,
			int borderColor) {

		// The colours run from top to bottom.
		GradientDrawable gradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, color);
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		// A one-pixel border in both states, so the outline stays while pressed.
		gradientDrawable.setStroke(1, borderColor);
		gradientDrawable.setCornerRadii(radii);
		return gradientDrawable;
	}

	/**
	 * GradientDrawable takes the corners as x/y pairs clockwise from top-left (top-left,
	 * top-right, bottom-right, bottom-left), while the constructor takes bottom-left before
	 * bottom-right.
	 */
	private float[] getRadius(float topLeft, float topRight, float bottomLeft,
			float bottomRight) {
		// Example: (4, 4, 0, 8) gives {4,4, 4,4, 8,8, 0,0}: top corners 4, bottom-right 8,
		// bottom-left square.
		return new float[]{topLeft, topLeft, topRight, topRight,
				bottomRight, bottomRight, bottomLeft, bottomLeft};
	}
}
