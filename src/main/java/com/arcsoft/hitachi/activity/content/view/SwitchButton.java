/*
 * Draws a two-state slider: a cursor image sits at one end of a background container, and the
 * state flips by tapping, by dragging the cursor, or through setChecked. Taps and drags end in
 * changeChecked, which runs a 100 ms TranslateAnimation toward the target edge. When it ends, the
 * cursor bounds are rewritten and re-laid out through a Handler, and only then is isChecked
 * flipped and the listener told. Container and cursor bounds live in shared int fields that
 * onLayout, both touch listeners and the animation read and write. While an animation runs,
 * touches and changeChecked calls are ignored.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.liveviewer.R;

public class SwitchButton extends LinearLayout implements View.OnClickListener{
	private Context context;
	/**
	 * Starts true, so the first layout places the cursor at the right end and shows the true
	 * label.
	 */
	private boolean isChecked=true;
	private View sv_container;
	private ImageView iv_switch_cursor;
	/**
	 * Container and cursor bounds in this view's coordinates, refreshed by onLayout and
	 * overwritten during drags and animations.
	 */
	private int bg_left;
	private int bg_right;
	private int cursor_left;
	private int cursor_right;
	private int cursor_top;
	private int cursor_bottom;
	private TextView switch_text_true;
	private TextView switch_text_false;
	private Animation animation;
	/**
	 * Direction of the pending or last animation, FLAG_MOVE_TRUE toward the right edge or
	 * FLAG_MOVE_FALSE toward the left; the animation end handler reads it to compute the final
	 * bounds.
	 */
	private int currentFlag;
	/**
	 * Set by changeChecked when the target differs from isChecked; only then does the end of the
	 * animation flip the state and notify.
	 */
	private boolean checkedChange=false;
	private static final int FLAG_MOVE_TRUE=0x01;
	private static final int FLAG_MOVE_FALSE=0x02;
	private static final int HANDLE_LAYOUT_CURSOR=100;
	/**
	 * Gap kept between the cursor and the container edges; at 0 the cursor touches the edges.
	 */
	private int margin=0;
	public SwitchButton(Context context) {
		super(context);
		currentFlag=FLAG_MOVE_FALSE;
		this.context=context;
		initView();
	}

	private View mRootView;
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentFlag=FLAG_MOVE_FALSE;
		this.context=context;
		initView();
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		bg_left=sv_container.getLeft();
		bg_right=sv_container.getRight();
		cursor_left=iv_switch_cursor.getLeft();
		cursor_top=iv_switch_cursor.getTop();
		cursor_right=iv_switch_cursor.getRight();
		cursor_bottom=iv_switch_cursor.getBottom();
		
		LOG.d("View", "onLayout");
		layoutCursor();
	}
	@Override
	public void onClick(View v) {
		// Only a click on this view itself toggles; clicks from other views are ignored.
		if (v==this) {
			changeChecked(!isChecked);
		}
	}
	private void initView(){
		LOG.d("View", "initView");
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children here, so v is this view and
		// the touch listener set at the end covers the whole switch.
		View v = inflater.inflate(R.layout.common_switch_button, this);
		sv_container=v.findViewById(R.id.switch_button_container);
		switch_text_true=(TextView) v.findViewById(R.id.switch_text_true);
		switch_text_false=(TextView) v.findViewById(R.id.switch_text_false);
		changeTextColor();
		changeBgColor();
		iv_switch_cursor=(ImageView) v.findViewById(R.id.iv_switch_cursor);
		iv_switch_cursor.setClickable(false);
		iv_switch_cursor.setOnTouchListener(mOnTouchListener);
		mRootView = v;
		mRootView.setOnTouchListener(mOnExTouchListener);
	}
	/**
	 * Decides the state after a drag by comparing the cursor midpoint with half the container
	 * width: with a 100 px container, a 40 px cursor and cursor_left 25, the midpoint 45 is at
	 * most 50, so the result is false.
	 */
	private void calculateIscheck(){
		float bg_center = (float) ((bg_right-bg_left)/2.0);
		float cursor_center = (float) ((cursor_right-cursor_left)/2.0);
		if ((cursor_left+cursor_center)<=bg_center) {
			changeChecked(false);
		}else {
			changeChecked(true);
		}
	}
	private void changeChecked(boolean isChecked){
		// Calls arriving while the cursor is still animating are dropped. When the target equals
		// the current state the animation still runs, which slides a dragged cursor back to its
		// edge without a state change.
		if (animation==null||animation.hasEnded()) {
			if (this.isChecked!=isChecked) {
				checkedChange=true;
			}else {
				checkedChange=false;
			}
			if (isChecked) {
				currentFlag=FLAG_MOVE_TRUE;
			}else {
				currentFlag=FLAG_MOVE_FALSE;
			}
			cursorMove();	
		}
	}
	/**
	 * The distance is measured from the cursor's current position, so it works from a resting edge
	 * and from a dragged position alike: with bg 0..100 and the cursor at 60..100, moving to false
	 * gives distance 60 and a translation of -60.
	 */
	private void cursorMove(){
		animation=null;
		int distance;
		if (currentFlag==FLAG_MOVE_FALSE) {
			distance=Math.abs(cursor_left-bg_left-margin);
			animation = new TranslateAnimation(0, -distance, 0, 0);
		}else {
			distance=Math.abs(bg_right-margin-cursor_right);
			animation = new TranslateAnimation(0, distance, 0, 0);
		}
		animation.setDuration(100);
		animation.setInterpolator(new LinearInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// TranslateAnimation only moves the drawing, so the real bounds are recomputed
				// here: for false the left edge shifts by distance (60 becomes 0 in the example
				// above), for true the right edge is pinned to bg_right minus margin.
				if (currentFlag==FLAG_MOVE_FALSE) {
					cursor_left=cursor_left-distance;
					cursor_right=cursor_left+iv_switch_cursor.getWidth();
				}else {
					cursor_right=bg_right-margin;
					cursor_left=cursor_right-iv_switch_cursor.getWidth();
				}
				
				// The re-layout is posted with a short delay rather than done inside the end
				// callback, and applies the bounds computed just above.
				mHandler.sendEmptyMessageDelayed(HANDLE_LAYOUT_CURSOR, 5);
				// The state flips and the listener fires only after the cursor has arrived.
				if (checkedChange) {
					isChecked=!isChecked;
					if (onCheckedChangeListener!=null) {
						onCheckedChangeListener.onCheckedChanged(isChecked);
					}
					changeTextColor();
					changeBgColor();
				}
			}
		});
		iv_switch_cursor.startAnimation(animation);
	}
	public interface OnCheckedChangeListener{
		public void onCheckedChanged(boolean checked);
	}
	private OnCheckedChangeListener onCheckedChangeListener;
	/**
	 * Created with no looper argument, so it runs on the thread that constructed the view; it only
	 * lays out the cursor at the stored bounds.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_LAYOUT_CURSOR:
				iv_switch_cursor.layout(cursor_left, cursor_top, cursor_right, cursor_bottom);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Exactly one label is visible at a time, the one matching isChecked, drawn in white.
	 */
	private void changeTextColor(){
		if (isChecked) {
			switch_text_true.setTextColor(Color.WHITE);
			switch_text_true.setVisibility(View.VISIBLE);
			switch_text_false.setVisibility(View.INVISIBLE);
		}else {
			switch_text_false.setTextColor(Color.WHITE);
			switch_text_true.setVisibility(View.INVISIBLE);
			switch_text_false.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * A disabled switch always shows the disabled background, whatever its state.
	 */
	private void changeBgColor(){
		if (sv_container != null) {
			if (isEnabled()) {
				sv_container.setBackgroundResource(isChecked()?R.drawable.option_switch_on:R.drawable.option_switch_off);
			} else {
				sv_container.setBackgroundResource(R.drawable.option_switch_off_disable);
			}
		}
	}
	/**
	 * Pins the cursor to the left edge when unchecked and to the right edge when checked, using
	 * its current width; cursor_top and cursor_bottom are reused unchanged.
	 */
	private void layoutCursor(){
		if (!isChecked) {
			cursor_left=bg_left+margin;
			cursor_right=bg_left+margin+iv_switch_cursor.getWidth();
		}else {
			cursor_left=bg_right-margin-iv_switch_cursor.getWidth();
			cursor_right=bg_right-margin;
		}
		iv_switch_cursor.layout(cursor_left, cursor_top,cursor_right, cursor_bottom);
	}
	public boolean isChecked() {
		return isChecked;
	}
	/**
	 * Changes state at once with no animation and notifies the listener before the cursor and
	 * colours are updated; setting the current value does nothing, not even a callback.
	 */
	public void setChecked(boolean isChecked) {
		if (this.isChecked!=isChecked) {
			this.isChecked = isChecked;
			if (onCheckedChangeListener!=null) {
				onCheckedChangeListener.onCheckedChanged(isChecked);
			}
			layoutCursor();
			changeTextColor();
			changeBgColor();
		}
	}
	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (iv_switch_cursor != null) {
			iv_switch_cursor.setEnabled(enabled);
			iv_switch_cursor.setBackgroundResource(enabled?R.drawable.option_switch_handle:R.drawable.option_switch_handle_disable);
		}
		if (sv_container != null) {
			if (enabled) {
				sv_container.setBackgroundResource(isChecked()?R.drawable.option_switch_on: R.drawable.option_switch_off);
			} else {
				sv_container.setBackgroundResource(R.drawable.option_switch_off_disable);
			}
		}
	}
	/**
	 * Attached to the whole switch: lifting or cancelling a touch outside the cursor toggles the
	 * state, and returning true while idle keeps the rest of the gesture coming after ACTION_DOWN.
	 */
	private View.OnTouchListener mOnExTouchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// touches are ignored while the cursor is animating
			boolean handle = false;
			if (animation == null || animation.hasEnded()) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL: {
						changeChecked(!isChecked);
					} break;
				}
				handle = true;
			}
			return handle;
		}
	};
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener(){
		// lastX and bMove persist between the events of one gesture; ACTION_DOWN resets them.
		int lastX = 0;
		boolean bMove = false;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// touches are ignored while the cursor is animating
			boolean handle = false;
			if (animation == null || animation.hasEnded()) {
				View cursor = iv_switch_cursor;
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
							lastX = (int)event.getRawX();
							bMove = false;
							// Captures the cursor's real bounds so a drag starts from where the
							// cursor actually is.
							cursor_left=cursor.getLeft();
							cursor_top=cursor.getTop();
							cursor_right=cursor.getRight();
							cursor_bottom=cursor.getBottom();
					} break;
					case MotionEvent.ACTION_UP: {
							// Any nonzero movement counts as a drag, settled by the cursor's
							// position; a press without movement toggles like a tap.
							if (bMove) {
								calculateIscheck();
							} else {
								changeChecked(!isChecked);
							}
					} break;
					case MotionEvent.ACTION_CANCEL: {
						changeChecked(!isChecked);
					} break;
					case MotionEvent.ACTION_MOVE: {
							// dx is measured from the previous event, since lastX is updated at
							// the end of each move, so the cursor follows the finger step by step.
							int dx = (int)event.getRawX() - lastX;
							LOG.d("test", "onTouch dx " + dx);
							if (dx != 0) {
								bMove = true;
							}
							cursor_left = cursor.getLeft() + dx;
							cursor_right = cursor.getRight() + dx;
							// Clamps the cursor inside the container: with bg 0..100, a 40 px
							// cursor at 50..90 and dx 20, the right edge 110 is pulled back to 100
							// and the left to 60.
							if (cursor_left <= (bg_left + margin)) {
								cursor_left = bg_left + margin;
								cursor_right = cursor_left + cursor.getWidth();
							}

							if (cursor_right >= (bg_right - margin)) {
								cursor_right = bg_right - margin;
								cursor_left = cursor_right - cursor.getWidth();
							}
							cursor.layout(cursor_left, cursor_top,cursor_right, cursor_bottom);
							lastX = (int)event.getRawX();
					} break;
				}
				handle = true;
			}
			return handle;
		}
	};
}
