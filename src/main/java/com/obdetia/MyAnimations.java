/*
 * Builds 300 ms horizontal slides measured in fractions of the view's own width, so 1 is one full
 * width; the in-animations end at 0 and the out-animations start at 0.
 */
package com.obdetia;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** 左右滑动切换的动画, 移动距离为视图自身的宽度 */
public class MyAnimations
{
	private static Animation Slide(float fromX, float toX)
	{
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(300);
		return anim;
	}

	public static Animation inFromRightAnimation()
	{
		return Slide(1, 0);
	}

	public static Animation outToLeftAnimation()
	{
		return Slide(0, -1);
	}

	public static Animation inFromLeftAnimation()
	{
		return Slide(-1, 0);
	}

	public static Animation outToRightAnimation()
	{
		return Slide(0, 1);
	}
}
