/*
 * Turns touch input on an ImageViewTouch into panning, pinch zoom, double-tap zoom and page flips.
 * onTouch is installed as the view's touch listener. It passes each event first to the scale
 * detector and then to the gesture detector, both of which call back into this object, and then
 * does its own finger-up cleanup. The callbacks share flags: mScale blocks scrolling and flinging
 * while a pinch is active, and mLastFilp stops a flipping touch-up from also asking for the play
 * controls. Flips and control requests go out only as messages on the Handler passed to the
 * constructor.
 */
package com.arcsoft.hitachi.activity.manager;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.activity.content.PhotoPlayContent;
import com.arcsoft.hitachi.activity.content.view.ImageViewTouch;

public class PhotoGestureManager implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener,ScaleGestureDetector.OnScaleGestureListener,View.OnTouchListener {
	/**
	 * While true, the tap, double-tap, scroll and fling callbacks return false and do nothing.
	 */
	boolean mPaused = false;
	/**
	 * Set in onScroll when a zoomed image is dragged toward a side for which getImgLeft() or
	 * getImgRight() reports true.
	 */
	boolean mNeedFling = false;
	boolean mScroll = false;
	/**
	 * True from onScaleBegin until the next ACTION_POINTER_UP or ACTION_UP clears it in onTouch.
	 */
	boolean mScale = false;
	/**
	 * Raised by moveNextOrPrevious and consumed by the ACTION_UP branch of onTouch, so one gesture
	 * never both flips and shows the controls.
	 */
	boolean mLastFilp = false;
	private int mFlingStat = 0;
	private float mFlingX = 0.0f;
	private float mFlingY = 0.0f;
	/**
	 * A flip needs more than 240 px of horizontal travel and more than 400 px/s of horizontal
	 * speed; a swipe from x=500 to x=200 at -900 px/s passes both and flips to the next item.
	 */
	private static final int FLING_MIN_DISTANCE = 240;
	private static final int FLING_THRESHOLD_VELOCITY = 400;

	private ImageViewTouch mImageView = null;
	private GestureDetector mGuestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private Handler mHandler;
	public PhotoGestureManager(ImageViewTouch imageview,Handler handler) {
		mImageView = imageview;
		mHandler = handler;
		enableSwipeScaleEvent();

		mGuestureDetector = new GestureDetector(imageview.getContext(),this);
		mGuestureDetector.setOnDoubleTapListener(this);

		mScaleDetector = new ScaleGestureDetector(imageview.getContext(),this);
	}

	@Override
    public boolean onTouch(View v, MotionEvent event) {
		// The scale detector sees the event first, so an onScaleBegin on this event has already
		// set mScale before the gesture detector's onScroll or onFling runs.
		mScaleDetector.onTouchEvent(event);
		mGuestureDetector.onTouchEvent(event);
		
		int action = event.getAction();
        // Masking strips the pointer index, so ACTION_POINTER_UP matches whichever finger lifts.
        int c = action & MotionEvent.ACTION_MASK;
        switch (c) {
            case MotionEvent.ACTION_DOWN:
				mLastFilp = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
				// A pinch that left the image below fit size snaps back to 1x when a finger lifts.
				if (mImageView.getScale() < 1f) {
					mImageView.zoomTo(1f);
				}
				mScale = false;
                break;
			case MotionEvent.ACTION_UP:
				mImageView.postTranslateCenter(0,0);
				if (mImageView.getScale() < 1f) {
					mImageView.zoomTo(1f);
				}
				mScale = false;
				// onFling runs inside mGuestureDetector.onTouchEvent above, before this switch. A
				// touch-up that flipped the page therefore consumes the flag and posts no
				// MESSAGE_VIEW_CAHNGE.
				if (mLastFilp) {
					mLastFilp = false;
				} else {
					if (mHandler != null) {
						// MESSAGE_VIEW_CAHNGE: show the play controls
						mHandler.removeMessages(PhotoPlayContent.MESSAGE_VIEW_CAHNGE);
						mHandler.sendEmptyMessageDelayed(PhotoPlayContent.MESSAGE_VIEW_CAHNGE, PhotoPlayContent.TIMER_VIEW_CAHNGE_DELAY);
					}
				}
				break;
			
			default:
				break;
        }
        
		// Always consuming the event keeps the rest of the touch stream coming to this listener.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// onTouch returns true whatever this returns, so the detector still reports the gestures
		// that follow.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mPaused == true) {
			return false;
		}
		return true;
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		if (mPaused == true ||mScale == true) { 
			return false;
		}

		if (mImageView.getScale() > 1f) {
			// Start x below current x means the finger is moving right.
			if (e1.getX() < e2.getX()) {
				if (mImageView.getImgLeft()) {
					mNeedFling = true;
				}
			} else {
				if (mImageView.getImgRight()) {
					mNeedFling = true;
				}
			}
		}


		float left = mImageView.getTransX();
		float top = mImageView.getTransY();
		LOG.d("test", "transX = " + left + " , transY = " + top);
		// Records the drag direction in mFlingStat.
		checkFlingStat(e1.getX(),e1.getY(),e2.getX(),e2.getY());
		
		float factor = mImageView.getScale() ;
		// At exactly 1x the image is not panned, which leaves horizontal swipes to onFling for
		// page flips.
		if (factor != 1f ) {
			mImageView.postTranslate(-(float)distanceX, -(float)distanceY);
		}
		mScroll = true;
		// These are the per-event increments from the detector, not the total drag distance.
		mFlingX = distanceX;
		mFlingY = distanceY;
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (mPaused == true || mScale == true) { 
			return false;
		}

		// While zoomed in, a fling is consumed without flipping, so a fast pan never changes the
		// page.
		if (mImageView.getScale() > 1f) {
			return true;
		}
		
		// Start x minus end x above the limit is a leftward swipe, which goes to the next item;
		// the mirrored test goes to the previous one.
		if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE) && (Math.abs(velocityX) > FLING_THRESHOLD_VELOCITY)) {
			moveNextOrPrevious(1);
		} else if ((e2.getX() - e1.getX() > FLING_MIN_DISTANCE) && (Math.abs(velocityX) > FLING_THRESHOLD_VELOCITY)) {
			moveNextOrPrevious(-1);	
		}

		return true;
	}

	private void moveNextOrPrevious(int step) {
		// Set before the message is posted, because the ACTION_UP branch of onTouch runs right
		// after this callback on the same event.
		mLastFilp = true;
		// MESSAGE_FLIP_PREV: previous item, MESSAGE_FLIP_NEXT: next item
		if (step == -1) {
			// Only -1 means previous; every other step value flips to the next item.
			mHandler.sendEmptyMessageDelayed(PhotoPlayContent.MESSAGE_FLIP_PREV, 0);
		} else {
			mHandler.sendEmptyMessageDelayed(PhotoPlayContent.MESSAGE_FLIP_NEXT, 0);
		}
	}

	void setImage(int step, boolean reset) {
	}


	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (mPaused == true) {
			return false;
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (mPaused == true) {
			return false;
		}
		// Toggles the zoom: above 2x it returns to 1x, otherwise it zooms to 4x around the tap, so
		// a double tap at 1.5x goes to 4x.
		if (mImageView.getScale() > 2f) {
			mImageView.zoomTo(1f);
		} else {
			mImageView.zoomToPoint(4f, e.getX(), e.getY());
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		if (mPaused == true) {
			return false;
		}
		return false;
	}

	/**
	 * Stores 2 when x decreased and 1 when x increased; on a purely vertical drag, upward gives 2
	 * and downward gives 1. A drag with no movement keeps the old value. For example, X1=300 and
	 * X2=100 gives 2.
	 */
	private void checkFlingStat(float X1, float Y1, float X2, float Y2) {
		float xDistance = X1 - X2;
		float yDistance = Y1 - Y2;
		if (xDistance > 0) {
			mFlingStat = 2;
		} else if (xDistance < 0) {
			mFlingStat = 1;
		} else if (xDistance == 0) {
			if (yDistance > 0) {
				mFlingStat = 2;
			} else if (yDistance < 0) {
				mFlingStat = 1;
			}
		}
	}

	@Override
	public boolean onScale(ScaleGestureDetector de) {
		// Multiplies the current scale by this frame's factor around the focus point, so scale 2
		// with factor 1.1 becomes 2.2.
		mImageView.zoomTo(mImageView.getScale() * de.getScaleFactor(),de.getFocusX(),de.getFocusY());
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector arg0) {
		mScale = true;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector arg0) {
	}
	/**
	 * Disable the gesture event
	 */
	public void disableSwipeScaleEvent() {
    	// Removing the listener stops every gesture as well as the control-display messages sent
    	// on touch-up.
    	if(mImageView != null){
    		mImageView.setOnTouchListener(null);
    	}
	}
	
	/**
	 * Enable the gesture event
	 */
	public void enableSwipeScaleEvent() {
		if(mImageView != null){
    		mImageView.setOnTouchListener(this);
    	}
	}
}
