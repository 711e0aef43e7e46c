package com.solrabex.eba;

/**
 * Arrays of resource IDs as integer constants.
 */
public final class StyleableIds {
	/**
	 * The ids within each array are in ascending numeric order.
	 */
	public static final int[] firstIds = { 0x7f040000, 0x7f040001 };
	public static final int[] secondIds = { 0x7f04026d };
	/**
	 * Final fixes only the array reference; callers can still overwrite its elements.
	 */
	public static final int[] thirdIds = { 0x7f0400e1, 0x7f0401fa, 0x7f0401fb, 0x7f040259 };
}
