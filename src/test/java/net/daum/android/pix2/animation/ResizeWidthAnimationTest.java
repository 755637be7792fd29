/*
 * Checks that a ResizeWidthAnimation with a duration of 0 sets the view's target layout width on
 * its first frame.
 */
package net.daum.android.pix2.animation;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResizeWidthAnimationTest {

	/** Closing the filter strip without animation sets the button width on the first frame. */
	@Test
	public void zeroDurationAppliesAtOnce() {
		View view = new View(RuntimeEnvironment.getApplication());
		view.setLayoutParams(new ViewGroup.LayoutParams(300, 50));
		view.layout(0, 0, 300, 50);
		ResizeWidthAnimation animation = new ResizeWidthAnimation(view, 144);
		animation.setDuration(0);
		// A single frame at the current animation time; with zero duration this is already the
		// end, so 300 must become 144 without any further frames.
		animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
		assertEquals(144, view.getLayoutParams().width);
	}
}
