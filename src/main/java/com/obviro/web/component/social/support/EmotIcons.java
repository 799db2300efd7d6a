/*
 * Seven emoticons, each pairing a text symbol with an image file; getImage wraps the file name in
 * an img tag with a fixed emoticon path and the cemoicon class.
 */
package com.obviro.web.component.social.support;

public enum EmotIcons {
	SAD("sad.gif", ":("), HAPPY("smile.gif", ":)"), OH("oh_my.gif", ":O"), BLUSH(
			"blush.gif", ":S"), GRIN("big_grin.gif", ":D"), TONGUE(
			"tongue.gif", ":P"), WINK("wink.gif", ";)");

	final String image;
	final String symbol;

	EmotIcons(String image, String symbol) {
		this.image = image;
		this.symbol = symbol;
	}

	public String getImage() {
		return "<img src=\"/netview/css/css-images/chat/emoticons/" + image
				+ "\" class=\"cemoicon\">";
	}

	public String getSymbol() {
		return symbol;
	}
}
