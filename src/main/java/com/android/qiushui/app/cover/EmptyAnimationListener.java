package com.android.qiushui.app.cover;

import android.view.animation.Animation;

/**
 * Does nothing on any event; the constructor ignores its dialog argument.
 */
final class EmptyAnimationListener implements Animation.AnimationListener {
	@Override
	public final void onAnimationEnd(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	EmptyAnimationListener(CoverDialog dialog) {
	}
}
