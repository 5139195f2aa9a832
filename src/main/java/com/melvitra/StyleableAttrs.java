/*
 * Holds a fixed array of integer attribute ids, filled once in a static initializer.
 */
package com.melvitra;

public final class StyleableAttrs {
	public static final int[] attrIds;

	static {
		attrIds = new int[]{2130968632, 2130968633, 2130968757, 2130968838, 2130968839, 2130968840, 2130968841,
				2130968875, 2130968876, 2130968877, 2130968878, 2130968996, 2130969088, 2130969089, 2130969191};
	}
}
