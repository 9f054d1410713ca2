package net.talmetra.wordlearn.util;

import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;

/**
 * The grid's entry animation: cells grow from nothing one after another.
 */
public class Anim {
	public LayoutAnimationController getController() {
		Animation animation = new ScaleAnimation(0f, 1f, 0.1f, 1f);
		animation.setDuration(180);
		LayoutAnimationController controller = new LayoutAnimationController(animation, 0.5f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}
}
