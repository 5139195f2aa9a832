package com.melvitra;

public final class StyleableAttrs {
	public static final int[] attrIds;

	static {
		(new int[1])[0] = 16842931;
		(new int[1])[0] = 16843071;
		(new int[1])[0] = 2130968621;
		// Lookups by position into attrIds depend on this order, so entries must not be reordered.
		attrIds = new int[]{2130968632, 2130968633, 2130968757, 2130968838, 2130968839, 2130968840, 2130968841,
				2130968875, 2130968876, 2130968877, 2130968878, 2130968996, 2130969088, 2130969089, 2130969191};
		(new int[1])[0] = 2130969198;
		(new int[1])[0] = 2130968642;
		(new int[1])[0] = 16842948;
		(new int[1])[0] = 2130969081;
		(new int[1])[0] = 2130968872;
		(new int[1])[0] = 2130968645;
		(new int[1])[0] = 16843161;
	}
}
