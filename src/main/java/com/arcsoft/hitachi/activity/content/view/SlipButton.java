/*
 * A custom on/off slide switch drawn from an on background, an off background and a handle bitmap,
 * with "ON" and "OFF" labels. The view is its own OnTouchListener: a down inside the area starts a
 * slide, a move tracks x, and an up picks the state from which half the finger was lifted in.
 * OnChangedListener is called only when that choice changes. onDraw paints from the slide position
 * or the settled choice. SetInitStatus lets callers force a state, and with its dialog flag set,
 * the next draw places the handle from isOff.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.liveviewer.R;

public class SlipButton extends View implements View.OnTouchListener {

    private Context mContext;

    /**
     * Btn_On is the left half and Btn_Off the right half of the narrowed width; both are rebuilt
     * on every resize.
     */
    private Rect Btn_On, Btn_Off;

    /**
     * NowChoose true means the right half was chosen (on), and isOff is then false. OnSlip is true
     * only between a down and an up.
     */
    private boolean NowChoose = false;
    private boolean OnSlip = false;
    /**
     * Set once a listener is registered; it guards the ChgLsn call in onTouch.
     */
    private boolean isChgLsnOn = false;
    private boolean isOff = false;

    private float DownX, NowX;

    /**
     * A one-shot flag; the next onDraw uses the forced-state path and then clears it.
     */
    private boolean isShowDialog = false;

    private OnChangedListener ChgLsn;
    private Bitmap bg_on, bg_off, slip_btn;

    private int mViewHight;
    private int mViewWidth;
    private DisplayMetrics mDisplayMetrics;

    public SlipButton(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {

        mDisplayMetrics = new DisplayMetrics();
        // The cast requires the view to be created with an Activity as its context.
        Activity act = (Activity) mContext;
        act.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.option_switch_on);
        bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.option_switch_off);
        slip_btn = BitmapFactory.decodeResource(getResources(), R.drawable.option_switch_handle);

        setOnTouchListener(this);
    }

    public SlipButton(Context context) {
        super(context);
        mContext = context;
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Drawing and touch tests use a width 5 pixels narrower than the view. For example, w=105
        // gives 100, so Btn_On spans 0 to 50 and Btn_Off spans 50 to 100.
        mViewWidth = w - 5;
        mViewHight = h;

        Btn_On = new Rect(0, 0, mViewWidth / 2, mViewHight);
        Btn_Off = new Rect(mViewWidth / 2, 0, mViewWidth,
                mViewHight);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // A down beyond the narrowed width or the height returns false, so the gesture is
                // not consumed and no state changes.
                if (event.getX() > mViewWidth || event.getY() > mViewHight) {
                    return false;
                }

                OnSlip = true;
                DownX = event.getX();
                NowX = DownX;
                LOG.d("ACITON_DOWN", "isOff------------");

                break;

            case MotionEvent.ACTION_MOVE:

                NowX = event.getX();

                break;

            case MotionEvent.ACTION_UP:

                OnSlip = false;
                boolean LastChoose = NowChoose;

                // Only the release point counts. With width 100, lifting at x=50 selects on and
                // lifting at 49 selects off, so a simple tap on either half picks that half.
                if (event.getX() >= (mViewWidth / 2))
                {
                    NowChoose = true;
                    isOff = false;
                } else
                {
                    NowChoose = false;
                    isOff = true;
                }
                LOG.d("ACITON_UP", "isOff------------");
                if (isChgLsnOn && LastChoose != NowChoose) {
                    ChgLsn.OnChanged(NowChoose, isOff);
                }
                break;
            default:
                break;
        }
        // Returning true for every handled event keeps the later move and up events of the gesture
        // coming to this view.
        invalidate();
        return true;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        Paint paintText = new Paint();

        float x;
        int i;
        Rect slip_btn_src = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
        Rect bg_src = new Rect(0, 0, bg_off.getWidth(), bg_off.getHeight());
        Rect bg_dest = new Rect(0, 0, mViewWidth, mViewHight - 3);
        Rect slip_btn_dest;

        if (!isShowDialog) {

            // Background choice: while no slide is in progress, it follows which half the last
            // touch x (NowX) fell in. During a slide it follows isOff from the last up or
            // SetInitStatus. Before any touch, NowX is 0, so the off background shows.
            if (NowX < (mViewWidth / 2)) {
                if (OnSlip == false) {
                    canvas.drawBitmap(bg_off, bg_src, bg_dest, paint);
                } else {
                    if (isOff == false) {

                        canvas.drawBitmap(bg_on, bg_src, bg_dest, paint);

                    } else {

                        canvas.drawBitmap(bg_off, bg_src, bg_dest, paint);

                    }

                }
            } else {
                if (OnSlip == false) {
                    canvas.drawBitmap(bg_on, bg_src, bg_dest, paint);
                } else {
                    if (isOff == true) {

                        canvas.drawBitmap(bg_off, bg_src, bg_dest, paint);

                    } else {

                        canvas.drawBitmap(bg_on, bg_src, bg_dest, paint);

                    }
                }

            }

            paintText.setColor(Color.WHITE);
            paintText.setAntiAlias(true);
            paintText.getFontMetrics();

            Rect rect = new Rect();
            String str = "ON";
            paintText.getTextBounds(str, 0, str.length(), rect);

            // Scales the text so the measured height of "ON" becomes half the view height. For
            // example, a height of 40 and bounds 9 high give 20/9 ≈ 2.22, which turns size 12 into
            // 26.
            float proportion = (mViewHight / 2f) / rect.height();
            int textsize = (int) paintText.getTextSize();
            int textCurrentSize = (int) (textsize * proportion);
            paintText.setTextSize(textCurrentSize);

            canvas.drawText("OFF", mViewWidth / 2 + mViewWidth / 40,
                    mViewHight * 2 / 3, paintText);
            canvas.drawText("ON", mViewWidth / 8, mViewHight * 2 / 3, paintText);

            // While sliding, the handle's left edge sits half a width left of the finger. With
            // width 100 and NowX 80, x is 30 and the handle spans 30 to 80.
            if (OnSlip) {

                if (NowX >= mViewWidth)

                    x = mViewWidth - mViewWidth / 4;
                else
                    x = NowX - (mViewWidth / 2);

            } else {

                if (NowChoose == true) {

                    x = Btn_Off.left;

                } else {

                    x = Btn_On.left;

                }

            }

            // Clamping keeps x between 0 and half the width, so the half-width handle never leaves
            // the view.
            if (x < 0) {

                x = 0;

            } else if (x > (mViewWidth / 2))
            {
                x = mViewWidth / 2;

            }
            i = (int) x;

            slip_btn_dest = new Rect(i, 0, (int) (mViewWidth / 2 + x), mViewHight - 3);

            canvas.drawBitmap(slip_btn, slip_btn_src, slip_btn_dest, paint);
        } else {
            if (isOff == false) {
                canvas.drawBitmap(bg_on, bg_src, bg_dest, paint);
            } else {
                canvas.drawBitmap(bg_off, bg_src, bg_dest, paint);
            }

            paintText.setColor(Color.WHITE);
            paintText.setAntiAlias(true);
            paintText.getFontMetrics();

            Rect rect = new Rect();
            String str = "ON";
            paintText.getTextBounds(str, 0, str.length(), rect);

            float proportion = (mViewHight / 2f) / rect.height();
            int textsize = (int) paintText.getTextSize();
            int textCurrentSize = (int) (textsize * proportion);
            paintText.setTextSize(textCurrentSize);

            canvas.drawText("OFF", mViewWidth / 2 + mViewWidth / 40,
                    mViewHight * 2 / 3, paintText);
            canvas.drawText("ON", mViewWidth / 8, mViewHight * 2 / 3, paintText);

            if (!isOff) {
                slip_btn_dest = new Rect(mViewWidth / 2, 0, mViewWidth, mViewHight - 3);
                NowChoose = true;
            } else {
                slip_btn_dest = new Rect(0, 0, mViewWidth / 2, mViewHight - 3);
                NowChoose = false;
            }

            canvas.drawBitmap(slip_btn, slip_btn_src, slip_btn_dest, paint);

            // Cleared so the following draws go back to the touch-driven path.
            isShowDialog = false;
        }
    }

    public void SetOnChangedListener(OnChangedListener l) {
        isChgLsnOn = true;
        ChgLsn = l;
    }

    /**
     * CheckState is stored as isOff, so true means off. A resting handle moves to match only when
     * isDialogShow is true, because the normal path places it from NowChoose.
     */
    public void SetInitStatus(boolean CheckState, boolean isDialogShow) {
        isShowDialog = isDialogShow;
        isOff = CheckState;
        invalidate();
    }

    /**
     * A new thread's only job is postInvalidate, which schedules a redraw on the UI thread, so
     * this may be called from any thread.
     */
    public void ThreadInvalidate() {

        Thread thread = new Thread() {
            @Override
            public void run() {
                SlipButton.this.postInvalidate();
            }
        };
        thread.start();

    }

}
