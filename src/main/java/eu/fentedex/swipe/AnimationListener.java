/*
 * Callback AnimatedTitle invokes on the first frame drawn after startAnimation.
 */
package eu.fentedex.swipe;

public interface AnimationListener {
	public void onAnimationFinished();
}
