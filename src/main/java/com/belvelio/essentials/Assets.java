package com.belvelio.essentials;

import javax.microedition.lcdui.Image;

import unnamed.GameUtil;

/**
 * Banner, selector and footer art, sized from the screen. The fields are set when the class is
 * first used, which comes after GameScreen has copied the screen size into GameUtil.
 */
public final class Assets {

	/**
	 * Height of the top and bottom banners, an eighth of the screen height.
	 */
	public static int edgeMargin = GameUtil.screenHeight / 8;
	public static Image adFallbackImage = load("/images/ui/ad_banner.png", GameUtil.screenWidth, edgeMargin);
	public static Image selectorImage = load("/images/ui/selector.png", GameUtil.screenWidth, edgeMargin / 8);
	public static Image leftFooterImage = load("/images/ui/footer_left.png", GameUtil.screenWidth / 4, edgeMargin);
	public static Image rightFooterImage = load("/images/ui/footer_right.png", GameUtil.screenWidth / 4, edgeMargin);

	private static Image load(final String name, final int width, final int height) {
		try {
			return GameUtil.scaleImage(Image.createImage(name), width, height);
		} catch (final java.io.IOException error) {
			error.printStackTrace();
			return null;
		}
	}
}
