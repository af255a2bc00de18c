/*
 * Stand-in for the ad network SDK's banner, which can't be had here. It has only the members
 * GameScreen calls. No ad service is reached, so no ad is ever loaded and show() is never needed;
 * the game then falls back to its own banner art and the developer's site.
 */
package vserv;

public final class VservAdBanner {
	/** True once an ad has been loaded; this stand-in loads none. */
	public boolean loaded = false;

	/** Would show the loaded ad; with none loaded there is nothing to show. */
	public void show() {
	}
}
