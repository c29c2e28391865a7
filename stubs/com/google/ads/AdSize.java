// Stand-in for the ad service's banner size, which is not rebuilt here: only the banner that the
// screens ask for, by its height in dp.
package com.google.ads;

public class AdSize {

	/**
	 * Only the 50 dp height is kept; the library's banner size also has a width of 320 dp.
	 */
	public static final AdSize BANNER = new AdSize(50);

	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}
