/*
 * Shows the chameleon sprite as a frame animation inside a FrameLayout and switches between the
 * normal, eating and game-over sprite sheets. Each switch stops the running AnimationDrawable,
 * swaps the ImageView's drawable and starts the new one, so mAnimation always points at what is on
 * screen. Game over also slides and fades the sprite with property animators, and resetAnimation
 * undoes that movement and fade.
 */
package mobi.lorsaza.camaleao.fragments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mobi.lorsaza.camaleao.R;

@SuppressLint("NewApi")
public class CamaleonLayout extends FrameLayout {
	//Context:
	private Context mContext;

	//Views:
	private ViewHolderCamaleon mHolder = new ViewHolderCamaleon();

	//Animations:
	private AnimationDrawable mAnimation;

	public CamaleonLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();

	}

	public CamaleonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public CamaleonLayout(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		View camaleonView = inflate(getContext(), R.layout.camaleon, null);
		mHolder.sprite = (ImageView) camaleonView.findViewById(R.id.cSprite);

		// Troca do spritesheet aqui:
		normalAnimation();

		addView(camaleonView);
	}
	
	// Reset the camaleon's position and opacity
	public void resetAnimation() {
		// With a single target value the animator runs from the current value, so a zero duration
		// snaps y back to 0 at once, undoing the drop from gameOverAnimation. Alpha is restored to
		// 1 the same way.
		ObjectAnimator transAnimation = ObjectAnimator.ofFloat(mHolder.sprite, "y", 0f);
		transAnimation.setDuration(0);
		transAnimation.start();
		ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(mHolder.sprite, "alpha", 1f);
		alphaAnimation.setDuration(0);
		alphaAnimation.start();			
	}

	public void normalAnimation() {
		if(mAnimation != null)
			mAnimation.stop();
		mHolder.sprite.setImageDrawable(getResources().getDrawable(R.animator.sp_normal));
		mAnimation = (AnimationDrawable) mHolder.sprite.getDrawable();
		mAnimation.start();
	}
	public void eatAnimation() {
		if(mAnimation != null)
			mAnimation.stop();
		mHolder.sprite.setImageDrawable(getResources().getDrawable(R.animator.sp_eat));
		mAnimation = (AnimationDrawable) mHolder.sprite.getDrawable();
		mAnimation.start();
	}
	public void gameOverAnimation() {
		if(mAnimation != null)
			mAnimation.stop();
		mHolder.sprite.setImageDrawable(getResources().getDrawable(R.animator.sp_gameover));
		mAnimation = (AnimationDrawable) mHolder.sprite.getDrawable();
		mAnimation.start();
		
		// Moves the sprite from its current y to 200 over one second while alpha fades from 1 to 0
		// in 900 ms, so it is fully transparent before the drop ends.
		ObjectAnimator transAnimation = ObjectAnimator.ofFloat(mHolder.sprite, "y", 200f);
		transAnimation.setDuration(1000);
		transAnimation.start();
		ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(mHolder.sprite, View.ALPHA, 1f,0f);
		alphaAnimation.setDuration(900);
		alphaAnimation.start();			
	}

	static class ViewHolderCamaleon {
		// Sprite:
		private ImageView sprite;
	}
}
