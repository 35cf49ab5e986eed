/*
 * Builds a drawing tool bar from an inflated layout and turns taps on its tabs, color swatches,
 * shape buttons and seek bars into calls on the shared PaintModel singleton. A tab click moves the
 * tab highlight, sets a paint style and opens that tab's PopupWindow. Each popup is built the
 * first time it is needed and reused after that. Before it is shown, each popup reads the model's
 * current width, alpha, color or shape into its controls. The pen, brush and shape popups hold
 * PaintPreView observers of the model, which dispose removes, and the constructor's Context must
 * be an Activity because showPopupWindow casts it.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.arcsoft.hitachi.Resolution;
import com.arcsoft.hitachi.activity.common.SimulateTouchEvent;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.paint.PaintModel;
import com.arcsoft.hitachi.paint.view.PaintPreView;
import com.arcsoft.hitachi.resolution.WidthHeightResolution;

import java.util.HashMap;

/**
 * The base type to draw bar.
 * PopupWindow is used to show the subView.
 *
 */
public class DrawBarBase {
    
    /** The style is vertical */
    public static final int STYLE_VERTICAL = 1;
    /** The style is horizontal */
    public static final int STYLE_HORIZONTAL = 0;
    
    /** Eraser tab */
    public static final int TAB_ERASER = 0;
    /** Pen tab */
    public static final int TAB_PEN = 1;
    /** Brush tab */
    public static final int TAB_BRUSH = 2;
    /** Shape tab */
    public static final int TAB_SHAPE = 3;
    /** No tab is selected */
    public static final int TAB_NONE = -1;
    
    /** Erase all items */
    public static final int NOTIFY_ERASEALL = 0x080200;
    
    /** The context */
    protected Context mContext;
    /** The root view */
    private View mRootView;
    
    /** Eraser */
    private ImageView mViewEraser;
    /** Pen */
    private ImageView mViewPen;
    /** Brush */
    private ImageView mViewBrush;
    /** Color */
    protected ImageView mViewColor;
    /** Shape */
    private ImageView mViewShape;
    
    /** The eraser dialog */
    private PopupWindow mEraserWindow;
    /** The pen dialog */
    private PopupWindow mPenWindow;
    /** The brush dialog */
    private PopupWindow mBrushWindow;
    /** The color dialog */
    private PopupWindow mColorWindow;
    /** The shape dialog */
    private PopupWindow mShapeWindow;
    
    /** Record which tab is selected. */
    private ImageView mLastSelectTab;
    
    /**
     * Set through setListener and may be null; the click handler checks for null before sending
     * NOTIFY_ERASEALL with null data.
     */
    private UICmdListener mListener;
    
    /** The color item views by view id */
    private HashMap<Integer, ImageView> mColorView = new HashMap<Integer, ImageView>();
    /** The color item views by color value */
    private HashMap<Integer, ImageView> mColorValue = new HashMap<Integer, ImageView>();
    
    /**
     * The swatch whose parent carries the selection background. It is compared by reference, so
     * tapping the same swatch again does nothing.
     */
    private ImageView mLastSelectColor;
    /**
     * The pen popup's preview and width bar stay null until showPenDialog first runs, which is why
     * dispose and the refresh code check them.
     */
    private PaintPreView mPenPreView;
    private SeekBar mPenSeekBar;

    /**
     * The brush popup's controls are created on its first opening. The alpha bar runs inverted
     * against the model's alpha.
     */
    private PaintPreView mBrushPreView;
    private SeekBar mBrushWidthSeekBar;
    private SeekBar mBrushAlphaSeekBar;
    
    /**
     * The shape popup's controls are created on its first opening. Each shape button holds an
     * Integer tag that is passed to PaintModel.changeDrawShape, and mLastSelectShape tracks which
     * button shows its selected image.
     */
    private PaintPreView mShapePreView;
    private ImageView mShapeRect;
    private ImageView mShapeOval;
    private ImageView mShapeLine;
    private ImageView mShapeGesture;
    private ImageView mLastSelectShape;
    private SeekBar mShapeWidthSeekBar;
    
    /** Erase all button */
    private ImageView mEraserAll;
    /** Erase dot button */
    private ImageView mEraserDot;
    /** Use to simulate touch event. */
    private SimulateTouchEvent mSimulateTouchEvent;
    
    /**
     * Swatch view ids, read in parallel with COLOR_VALUE by index. The loop in showColorDialog
     * runs over this array's length, so COLOR_VALUE must have at least as many entries; both hold
     * 18.
     */
    private static final int[] COLOR_VIEW_RESID = new int[] {
        R.id.color_0,           R.id.color_1,           R.id.color_2,
        R.id.color_3,           R.id.color_4,           R.id.color_5,
        R.id.color_6,           R.id.color_7,           R.id.color_8,
        R.id.color_9,           R.id.color_10,          R.id.color_11,
        R.id.color_12,          R.id.color_13,          R.id.color_14,
        R.id.color_15,          R.id.color_16,          R.id.color_17
    };
    
    /**
     * ARGB color ints, one per swatch. Each becomes its swatch's tag, its ColorDrawable and its
     * key in mColorValue, so the model's current color is marked only if it equals one of these
     * exactly.
     */
    private static final int[] COLOR_VALUE = new int[] {
        0xffff0000,             0xffffff00,             0xff00ff00,
        0xff00ffff,             0xff0000ff,             0xffff00ff,
        0xfff29b76,             0xfffff799,             0xff8fc31f,
        0xff0067ee,             0xff556fb5,             0xffea68a2,
        0xffffffff,             0xffdcdcdc,             0xffb5b5b5,
        0xff7d7d7d,             0xff434343,             0xff000000
    };
    
    /**
     * One listener serves the tabs, swatches, shape buttons and erase-all button, using
     * independent ifs rather than an else-if chain. For the eraser, pen, brush and shape tabs,
     * only a tap on a tab that is not yet selected moves the highlight and changes the paint
     * style. Tapping the selected tab again just reopens its popup, so the model's style is not
     * reset.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (v == mViewEraser) {
                if (mLastSelectTab != mViewEraser) {
                    updateTabSelectState(mViewEraser);
                    // The style codes passed to changePaintStyle are chosen only in this handler,
                    // one per tab; nothing in this class reads them back.
                    PaintModel.getInstance().changePaintStyle(3);
                    showEraserDialog(v);
                } else {
                    showEraserDialog(v);
                }
            }
            
            if (v == mViewPen) {
                if (mLastSelectTab != mViewPen) {
                    updateTabSelectState(mViewPen);
                    PaintModel.getInstance().changePaintStyle(0);
                    showPenDialog(v);
                } else {
                    showPenDialog(v);
                }
            }
            
            if (v == mViewBrush) {
                if (mLastSelectTab != mViewBrush) {
                    updateTabSelectState(mViewBrush);
                    PaintModel.getInstance().changePaintStyle(6);
                    showBrushDialog(v);
                } else {
                    showBrushDialog(v);
                }
            }
            
            // The color tab never becomes mLastSelectTab. It is highlighted on its own while its
            // popup is open and cleared by the popup's dismiss listener, so the current drawing
            // tab stays selected underneath.
            if (v == mViewColor) {
                updateColorTabState(true);
                showColorDialog(v);
            }
            
            if (v == mViewShape) {
                if (mLastSelectTab != mViewShape) {
                    updateTabSelectState(mViewShape);
                    PaintModel.getInstance().changePaintStyle(7);
                    showShapeDialog(v);
                } else {
                    showShapeDialog(v);
                }
            }
            
            // Swatches are recognised by view id in mColorView, which is filled only when the
            // color popup is first built. Otherwise the tag's color goes to the model and the
            // selection background moves from the old swatch's parent to the new one's.
            if (mColorView != null && mColorView.containsKey(v.getId()) && mLastSelectColor != v) {
                int color = (Integer) v.getTag();
                PaintModel.getInstance().changePaintColor(color);
                
                ((View)v.getParent()).setBackgroundResource(R.drawable.draw_color_item_select);
                if (mLastSelectColor != null) {
                    ((View)mLastSelectColor.getParent()).setBackgroundResource(0);
                }
                mLastSelectColor = (ImageView)v;
            }
            
            // Sets the highlighted shape and passes the button's Integer tag to changeDrawShape.
            // Unlike the tab branches, the model call happens even when the shape is already
            // selected; updateShapeSelectState ignores that repeat on its own.
            if (v == mShapeRect || v == mShapeOval || v == mShapeLine || v == mShapeGesture) {
                updateShapeSelectState((ImageView)v);
                PaintModel.getInstance().changeDrawShape((Integer)v.getTag());
            }
            
            if (v == mEraserAll && mListener != null) {
                mListener.onUiCmd(NOTIFY_ERASEALL, null);
            }
        }
    };
    
    /**
     * Maps each seek bar to a model setter. The pen, brush-width and shape-width bars all write
     * the same stroke width, so moving one changes what the others show the next time their popup
     * opens. fromUser is ignored, so programmatic setProgress calls that move a bar also reach the
     * model.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mPenSeekBar == seekBar) {
                PaintModel.getInstance().changePaintStrokeWidth(progress);
            } else if (mBrushWidthSeekBar == seekBar) {
                PaintModel.getInstance().changePaintStrokeWidth(progress);
            } else if (mBrushAlphaSeekBar == seekBar) {
                // The alpha bar is inverted. With max 255, progress 0 sends alpha 255 and progress
                // 200 sends alpha 55, so moving the bar right makes strokes more transparent.
                PaintModel.getInstance().changePaintAlpha(seekBar.getMax() - progress);
            } else if (mShapeWidthSeekBar == seekBar) {
                PaintModel.getInstance().changePaintStrokeWidth(progress);
            }
        }
    };
    
    /**
     * Inflates rootViewId without a parent and wires the five tab views; popups are created only
     * on the first tap of their tab.
     */
    public DrawBarBase(Context context, int rootViewId) {
        mContext = context;
        mSimulateTouchEvent = new SimulateTouchEvent(mContext);
        mRootView = LayoutInflater.from(context).inflate(rootViewId, null);
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Consume all touch events on the root view so they are not passed on.
                return true;
            }
        });
        // Each cast assumes the layout's draw_* views are ImageViews. A missing id yields null,
        // and the setOnClickListener calls below then throw NullPointerException.
        mViewEraser = (ImageView)mRootView.findViewById(R.id.draw_eraser);
        mViewPen = (ImageView)mRootView.findViewById(R.id.draw_pen);
        mViewBrush = (ImageView)mRootView.findViewById(R.id.draw_brush);
        mViewColor = (ImageView)mRootView.findViewById(R.id.draw_color);
        mViewShape = (ImageView)mRootView.findViewById(R.id.draw_shape);
        
        mViewEraser.setOnClickListener(mOnClickListener);
        mViewPen.setOnClickListener(mOnClickListener);
        mViewBrush.setOnClickListener(mOnClickListener);
        mViewColor.setOnClickListener(mOnClickListener);
        mViewShape.setOnClickListener(mOnClickListener);
        
        init();
    }
    
    /**
     * Returns true in landscape. The popups use it to pick the vertical panel background and
     * dimension set in landscape and the horizontal set otherwise.
     */
    public boolean isVerticalStyle() {
        Configuration config = mContext.getResources().getConfiguration();
        return (Configuration.ORIENTATION_LANDSCAPE == config.orientation);
    }
    
    /**
     * Maps the selected tab view back to a TAB_ constant and returns TAB_NONE for anything else.
     * The color tab is never stored in mLastSelectTab, so it cannot be reported here.
     */
    public int getSelectTab() {
        return (mLastSelectTab == mViewEraser) ? TAB_ERASER : 
            (mLastSelectTab == mViewPen) ? TAB_PEN :
            (mLastSelectTab == mViewBrush) ? TAB_BRUSH :
            (mLastSelectTab == mViewShape) ? TAB_SHAPE : TAB_NONE;
    }
    
    /**
     * Changes only the tab highlight, not the model's paint style. Values other than the four tab
     * constants, TAB_NONE included, are ignored and leave the current selection in place.
     */
    public void updateSelectTab(int tab) {
        if (tab == TAB_ERASER) {
            updateTabSelectState(mViewEraser);
        } else if (tab == TAB_PEN) {
            updateTabSelectState(mViewPen);
        } else if (tab == TAB_BRUSH) {
            updateTabSelectState(mViewBrush);
        } else if (tab == TAB_SHAPE) {
            updateTabSelectState(mViewShape);
        }
    }
    
    /**
     * Init some objects.
     */
    private void init() {
        // Only the pen tab's images change here. changePaintStyle is not called, so the model
        // keeps whatever style it already holds.
        updateTabSelectState(mViewPen);
    }
    
    /**
     * Get the root view of draw bar menu
     * @return the root view
     */
    public View getView() {
        return mRootView;
    }
    
    /**
     * Release some resources
     */
    public void dispose() {
        // Without this, the singleton PaintModel would keep the previews as observers after the
        // bar is gone. Popups are left as they are; dismissAllPopupWindow closes them.
        if (mPenPreView != null) {
            PaintModel.getInstance().deleteObserver(mPenPreView);
        }
        if (mBrushPreView != null) {
            PaintModel.getInstance().deleteObserver(mBrushPreView);
        }
        if (mShapePreView != null) {
            PaintModel.getInstance().deleteObserver(mShapePreView);
        }
    }
    
    /**
     * Works before any popup exists, since windows that were never opened are null and skipped.
     */
    public void dismissAllPopupWindow() {
        if (mEraserWindow != null) {
            mEraserWindow.dismiss();
        }
        if (mPenWindow != null) {
            mPenWindow.dismiss();
        }
        if (mBrushWindow != null) {
            mBrushWindow.dismiss();
        }
        if (mColorWindow != null) {
            mColorWindow.dismiss();
        }
        if (mShapeWindow != null) {
            mShapeWindow.dismiss();
        }
        // Dismissing mColorWindow already clears the color tab through its dismiss listener. This
        // call also covers the case where that window was never created.
        updateColorTabState(false);
    }
    
    /**
     * Whether any popupWindow is showing
     * @return true:any window is showing, false:no window is showing
     */
    public boolean isPopupWindowShowing() {
        // A null window counts as not showing, so this returns false until some popup has been
        // opened.
        if ((mEraserWindow != null && mEraserWindow.isShowing()) ||
                (mPenWindow != null && mPenWindow.isShowing()) ||
                (mBrushWindow != null && mBrushWindow.isShowing()) ||
                (mColorWindow != null && mColorWindow.isShowing()) ||
                (mShapeWindow != null && mShapeWindow.isShowing())) {
            return true;
        }
        return false;
    }
    
    /**
     * Puts the selected image on selectView and the plain image back on the previous tab, then
     * moves the draw_tab_select background between their parents. Null, or the tab already
     * selected, is ignored. On the first call mLastSelectTab is null, so no old tab is restored
     * and only the new parent gets a background.
     */
    private void updateTabSelectState(ImageView selectView) {
        if (selectView != null && selectView != mLastSelectTab) {
            if (selectView == mViewEraser) {
                selectView.setImageResource(R.drawable.draw_eraser_select);
            } else if (selectView == mViewPen) {
                selectView.setImageResource(R.drawable.draw_pen_select);
            } else if (selectView == mViewBrush) {
                selectView.setImageResource(R.drawable.draw_brush_select);
            } else if (selectView == mViewColor) {
                selectView.setImageResource(R.drawable.draw_color_select);
            } else if (selectView == mViewShape) {
                selectView.setImageResource(R.drawable.draw_shape_select);
            }
            
            if (mLastSelectTab == mViewEraser) {
                mLastSelectTab.setImageResource(R.drawable.draw_eraser);
            } else if (mLastSelectTab == mViewPen) {
                mLastSelectTab.setImageResource(R.drawable.draw_pen);
            } else if (mLastSelectTab == mViewBrush) {
                mLastSelectTab.setImageResource(R.drawable.draw_brush);
            } else if (mLastSelectTab == mViewColor) {
                mLastSelectTab.setImageResource(R.drawable.draw_color);
            } else if (mLastSelectTab == mViewShape) {
                mLastSelectTab.setImageResource(R.drawable.draw_shape);
            }
            ((View)selectView.getParent()).setBackgroundResource(R.drawable.draw_tab_select);
            if (mLastSelectTab != null) {
                ((View)mLastSelectTab.getParent()).setBackgroundResource(0);
            }
            mLastSelectTab = selectView;
        }
    }
    
    /**
     * Highlights or clears the color tab directly without touching mLastSelectTab, so opening the
     * color popup does not change what getSelectTab reports.
     */
    private void updateColorTabState(boolean select) {
        if (mViewColor != null) {
            mViewColor.setImageResource(select ? R.drawable.draw_color_select : R.drawable.draw_color);
            ((View)mViewColor.getParent()).setBackgroundResource(select ? R.drawable.draw_tab_select : 0);
        }
    }
    
    /**
     * Does the same image swap as updateTabSelectState for the four shape buttons, but sets no
     * parent background. It returns early on null or on the shape already selected.
     */
    private void updateShapeSelectState(ImageView selectView) {
        if (selectView != null && selectView != mLastSelectShape) {
            if (selectView == mShapeRect) {
                selectView.setImageResource(R.drawable.draw_shape_rect_select);
            } else if (selectView == mShapeOval) {
                selectView.setImageResource(R.drawable.draw_shape_oval_select);
            } else if (selectView == mShapeLine) {
                selectView.setImageResource(R.drawable.draw_shape_line_select);
            } else if (selectView == mShapeGesture) {
                selectView.setImageResource(R.drawable.draw_shape_gesture_select);
            }
            
            if (mLastSelectShape == mShapeRect) {
                mLastSelectShape.setImageResource(R.drawable.draw_shape_rect);
            } else if (mLastSelectShape == mShapeOval) {
                mLastSelectShape.setImageResource(R.drawable.draw_shape_oval);
            } else if (mLastSelectShape == mShapeLine) {
                mLastSelectShape.setImageResource(R.drawable.draw_shape_line);
            } else if (mLastSelectShape == mShapeGesture) {
                mLastSelectShape.setImageResource(R.drawable.draw_shape_gesture);
            }
            mLastSelectShape = selectView;
        }
    }
    
    /**
     * The eraser has no popup dialog, so nothing is shown.
     * @param refView The reference view
     */
    private void showEraserDialog(View refView) {
    }
    
    /**
     * Show pen popup dialog
     * @param refView The reference view, which is used to show popup dialog
     */
    private void showPenDialog(View refView) {
        // The popup is built once, sized from the orientation and device type at that moment, and
        // later calls reuse it at that size. Tablet dimensions apply only in landscape; portrait
        // uses the horizontal set on every device.
        if (mPenWindow == null) {
            int width = 0;
            int height = 0;
            if (isVerticalStyle()) {
                if (SystemUtils.isTablet()) {
                    width = (int) refView.getContext().getResources().getDimension(R.dimen.tablet_draw_vertical_pen_dialog_width);
                    height = (int) refView.getContext().getResources().getDimension(R.dimen.tablet_draw_vertical_pen_dialog_height);
                } else {
                    width = (int) refView.getContext().getResources().getDimension(R.dimen.draw_vertical_pen_dialog_width);
                    height = (int) refView.getContext().getResources().getDimension(R.dimen.draw_vertical_pen_dialog_height);
                }
            } else {
                width = (int) refView.getContext().getResources().getDimension(R.dimen.draw_horizontal_pen_dialog_width);
                height = (int) refView.getContext().getResources().getDimension(R.dimen.draw_horizontal_pen_dialog_height);
            }
            mPenWindow = getPopupWindow(R.layout.draw_pen_dialog, width, height);
            
            mPenPreView = new PaintPreView(mContext);
            // Registering as an observer lets the preview redraw when the model changes; dispose
            // undoes this.
            PaintModel.getInstance().addObserver(mPenPreView);
            
            View contentView = mPenWindow.getContentView();
            View layout = contentView.findViewById(R.id.draw_pen_layout);
            if (isVerticalStyle()) {
                layout.setBackgroundResource(R.drawable.draw_menu_panel_vertical);
            } else {
                layout.setBackgroundResource(R.drawable.draw_menu_panel_horizontal);
            }
            // The cast requires draw_pen_layout's parent in the dialog layout to be a
            // RelativeLayout, or it throws ClassCastException. The panel is given the popup's own
            // width and height.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            params.width = width;
            params.height = height;
            layout.setLayoutParams(params);
            
            ViewGroup view = (ViewGroup) contentView.findViewById(R.id.draw_pen_preview);
            view.addView(mPenPreView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            mPenSeekBar = (SeekBar) contentView.findViewById(R.id.pen_width_seek_bar);
            // Width range is 0 to 30; a model width above 30 shows as a full bar.
            mPenSeekBar.setMax(30);
            mPenSeekBar.setOnSeekBarChangeListener(mOnSeekBarListener);
        }
        // Pushes the model's current state to its observers, so the preview matches the model each
        // time the popup opens, not only the first time.
        PaintModel.getInstance().notifyObserver();
        
        // The listener is already attached, so if this moves the bar, the value is written back to
        // the model.
        int progress = PaintModel.getInstance().getPaintWidth();
        if (mPenSeekBar != null) {
            mPenSeekBar.setProgress(progress);
        }
        showPopupWindow(mPenWindow, refView);
    }
    
    /**
     * Show brush popup dialog
     * @param refView The reference view, which is used to show popup dialog
     */
    private void showBrushDialog(View refView) {
        // Built once, like the pen popup, with an extra alpha bar ranging from 0 to 255.
        if (mBrushWindow == null) {
            int width = 0;
            int height = 0;
            if (isVerticalStyle()) {
                if (SystemUtils.isTablet()) {
                    width = (int) refView.getContext().getResources().getDimension(R.dimen.tablet_draw_vertical_brush_dialog_width);
                    height = (int) refView.getContext().getResources().getDimension(R.dimen.tablet_draw_vertical_brush_dialog_height);
                } else {
                    width = (int) refView.getContext().getResources().getDimension(R.dimen.draw_vertical_brush_dialog_width);
                    height = (int) refView.getContext().getResources().getDimension(R.dimen.draw_vertical_brush_dialog_height);
                }
            } else {
                width = (int) refView.getContext().getResources().getDimension(R.dimen.draw_horizontal_brush_dialog_width);
                height = (int) refView.getContext().getResources().getDimension(R.dimen.draw_horizontal_brush_dialog_height);
            }
            mBrushWindow = getPopupWindow(R.layout.draw_brush_dialog, width, height);
            
            mBrushPreView = new PaintPreView(mContext);
            PaintModel.getInstance().addObserver(mBrushPreView);
            
            View contentView = mBrushWindow.getContentView();
            View layout = contentView.findViewById(R.id.draw_brush_layout);
            if (isVerticalStyle()) {
                layout.setBackgroundResource(R.drawable.draw_menu_panel_vertical);
            } else {
                layout.setBackgroundResource(R.drawable.draw_menu_panel_horizontal);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            params.width = width;
            params.height = height;
            layout.setLayoutParams(params);
            
            ViewGroup view = (ViewGroup) contentView.findViewById(R.id.draw_brush_preview);
            view.addView(mBrushPreView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            mBrushWidthSeekBar = (SeekBar) contentView.findViewById(R.id.brush_width_seek_bar);
            mBrushWidthSeekBar.setMax(30);
            mBrushWidthSeekBar.setOnSeekBarChangeListener(mOnSeekBarListener);
            
            mBrushAlphaSeekBar = (SeekBar) contentView.findViewById(R.id.brush_alpha_seek_bar);
            mBrushAlphaSeekBar.setMax(255);
            mBrushAlphaSeekBar.setOnSeekBarChangeListener(mOnSeekBarListener);
        }
        PaintModel.getInstance().notifyObserver();
        
        int progress = PaintModel.getInstance().getPaintWidth();
        if (mBrushWidthSeekBar != null) {
            mBrushWidthSeekBar.setProgress(progress);
        }
        
        int alpha = PaintModel.getInstance().getPaintAlpha();
        if (mBrushAlphaSeekBar != null) {
            // Stored inverted to match onProgressChanged: with max 255, model alpha 255 gives
            // progress 0 and alpha 55 gives progress 200.
            mBrushAlphaSeekBar.setProgress(mBrushAlphaSeekBar.getMax() - alpha);
        }
        
        showPopupWindow(mBrushWindow, refView);
    }
    
    /**
     * Show color popup dialog
     * @param refView The reference view, which is used to show popup dialog
     */
    private void showColorDialog(View refView) {
        // Built once. The loop tags each swatch with its color, paints it with a ColorDrawable,
        // and indexes it in mColorView by view id and in mColorValue by color. It also registers
        // the dismiss listener that clears the color tab highlight.
        if (mColorWindow == null) {
            int width = 0;
            int height = 0;
            if (isVerticalStyle()) {
                if (SystemUtils.isTablet()) {
                    width = (int) refView.getContext().getResources().getDimension(R.dimen.tablet_draw_vertical_color_dialog_width);
                    height = (int) refView.getContext().getResources().getDimension(R.dimen.tablet_draw_vertical_color_dialog_height);
                } else {
                    width = (int) refView.getContext().getResources().getDimension(R.dimen.draw_vertical_color_dialog_width);
                    height = (int) refView.getContext().getResources().getDimension(R.dimen.draw_vertical_color_dialog_height);
                }
            } else {
                width = (int) refView.getContext().getResources().getDimension(R.dimen.draw_horizontal_color_dialog_width);
                height = (int) refView.getContext().getResources().getDimension(R.dimen.draw_horizontal_color_dialog_height);
            }
            mColorWindow = getPopupWindow(R.layout.draw_color_dialog, width, height);
            
            PaintModel.getInstance().getPaintColor();
            View contentView = mColorWindow.getContentView();
            View layout = contentView.findViewById(R.id.draw_color_layout);
            if (isVerticalStyle()) {
                layout.setBackgroundResource(R.drawable.draw_menu_panel_vertical);
            } else {
                layout.setBackgroundResource(R.drawable.draw_menu_panel_color_horizontal);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            params.width = width;
            params.height = height;
            layout.setLayoutParams(params);
            
            ImageView imageView = null;
            int size = COLOR_VIEW_RESID.length;
            // Every id in COLOR_VIEW_RESID must exist in draw_color_dialog; a missing one returns
            // null and the next line throws.
            for (int i = 0; i < size; i++) {
                imageView = (ImageView)contentView.findViewById(COLOR_VIEW_RESID[i]);
                imageView.setOnClickListener(mOnClickListener);
                imageView.setTag(COLOR_VALUE[i]);
                imageView.setImageDrawable(new ColorDrawable(COLOR_VALUE[i]));
                mColorView.put(imageView.getId(), imageView);
                mColorValue.put(COLOR_VALUE[i], imageView);
                WidthHeightResolution.adjustDrawColorItem((View)imageView.getParent());
            }
            
            // Any dismissal, including one from an outside touch, clears the color tab highlight
            // set when the popup opened.
            mColorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    updateColorTabState(false);
                }
            });
        }
        
        // Marks the swatch equal to the model's color each time the popup opens. If the color is
        // not in the palette, no swatch is marked and mLastSelectColor keeps its old value.
        int color = PaintModel.getInstance().getPaintColor();
        ImageView imageView = mColorValue.get(color);
        if (imageView != null) {
            ((View)imageView.getParent()).setBackgroundResource(R.drawable.draw_color_item_select);
            mLastSelectColor = imageView;
        }
        showPopupWindow(mColorWindow, refView);
    }
    
    /**
     * Show shape popup dialog
     * @param refView The reference view, which is used to show popup dialog
     */
    private void showShapeDialog(View refView) {
        // Built once. The four shape buttons get Integer tags that are also the codes compared
        // with getPaintShape below, so a tag and its branch there must change together.
        if (mShapeWindow == null) {
            int width = 0;
            int height = 0;
            if (isVerticalStyle()) {
                if (SystemUtils.isTablet()) {
                    width = (int) refView.getContext().getResources().getDimension(R.dimen.tablet_draw_vertical_shape_dialog_width);
                    height = (int) refView.getContext().getResources().getDimension(R.dimen.tablet_draw_vertical_shape_dialog_height);
                } else {
                    width = (int) refView.getContext().getResources().getDimension(R.dimen.draw_vertical_shape_dialog_width);
                    height = (int) refView.getContext().getResources().getDimension(R.dimen.draw_vertical_shape_dialog_height);
                }
            } else {
                width = (int) refView.getContext().getResources().getDimension(R.dimen.draw_horizontal_shape_dialog_width);
                height = (int) refView.getContext().getResources().getDimension(R.dimen.draw_horizontal_shape_dialog_height);
            }
            mShapeWindow = getPopupWindow(R.layout.draw_shape_dialog, width, height);
            
            View contentView = mShapeWindow.getContentView();
            View layout = contentView.findViewById(R.id.draw_shape_layout);
            if (isVerticalStyle()) {
                layout.setBackgroundResource(R.drawable.draw_menu_panel_vertical);
            } else {
                layout.setBackgroundResource(R.drawable.draw_menu_panel_horizontal);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            params.width = width;
            params.height = height;
            layout.setLayoutParams(params);
            
            mShapeRect = (ImageView)contentView.findViewById(R.id.shape_rect);
            mShapeOval = (ImageView)contentView.findViewById(R.id.shape_oval);
            mShapeLine = (ImageView)contentView.findViewById(R.id.shape_line);
            mShapeGesture = (ImageView)contentView.findViewById(R.id.shape_gesture);
            
            mShapeRect.setOnClickListener(mOnClickListener);
            mShapeOval.setOnClickListener(mOnClickListener);
            mShapeLine.setOnClickListener(mOnClickListener);
            mShapeGesture.setOnClickListener(mOnClickListener);
            
            mShapeRect.setTag(11);
            mShapeOval.setTag(12);
            mShapeLine.setTag(16);
            mShapeGesture.setTag(10);
            WidthHeightResolution.adjustDrawShapeItem((View)mShapeRect.getParent());
            WidthHeightResolution.adjustDrawShapeItem((View)mShapeOval.getParent());
            WidthHeightResolution.adjustDrawShapeItem((View)mShapeLine.getParent());
            
            mShapePreView = new PaintPreView(mContext);
            PaintModel.getInstance().addObserver(mShapePreView);
            
            ViewGroup view = (ViewGroup) contentView.findViewById(R.id.draw_shape_preview);
            view.addView(mShapePreView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            mShapeWidthSeekBar = (SeekBar) contentView.findViewById(R.id.shape_width_seek_bar);
            mShapeWidthSeekBar.setMax(30);
            mShapeWidthSeekBar.setOnSeekBarChangeListener(mOnSeekBarListener);
        }
        
        // Highlights the button whose tag matches the model's shape; any other value leaves the
        // previous highlight in place.
        int shape = PaintModel.getInstance().getPaintShape();
        if (shape == 11) {
            updateShapeSelectState(mShapeRect);
        } else if (shape == 12) {
            updateShapeSelectState(mShapeOval);
        } else if (shape == 16) {
            updateShapeSelectState(mShapeLine);
        } else if (shape == 10) {
            updateShapeSelectState(mShapeGesture);
        }
        // Refreshes the preview from the model before showing, as in the pen popup.
        PaintModel.getInstance().notifyObserver();
        
        int progress = PaintModel.getInstance().getPaintWidth();
        if (mShapeWidthSeekBar != null) {
            mShapeWidthSeekBar.setProgress(progress);
        }
        showPopupWindow(mShapeWindow, refView);
    }
    
    /**
     * Creates a popup of the given size around a freshly inflated layout. The transparent
     * ColorDrawable gives the window a background without hiding the panel's own. With that and
     * setOutsideTouchable(true), a touch outside the popup closes it.
     */
    private PopupWindow getPopupWindow(int layoutId, int width, int height) {
        PopupWindow pWindow = new PopupWindow(mContext);
        pWindow.setWidth(width);
        pWindow.setHeight(height);
        View contentView = LayoutInflater.from(mContext).inflate(layoutId, null);
        pWindow.setContentView(contentView);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        pWindow.setBackgroundDrawable(dw);
        pWindow.setOutsideTouchable(true);
        pWindow.setTouchable(true);
        return pWindow;
    }
    
    /**
     * Places the popup just below the parent of refView: y is the parent's top in the window plus
     * its drawing-rect bottom. With CENTER_HORIZONTAL the x offset is measured from the screen
     * center, which lines the popup's center up with the parent's center. For a parent at x 200
     * and 80 wide on a 720-wide screen, x is 200 + (40 - 360) = -120, centering the popup at 240.
     */
    protected void showPopupWindow(PopupWindow pWindow, View refView) {
        int[] location = new int[2];
        ((View)refView.getParent()).getLocationInWindow(location);
        Rect outRect = new Rect();
        ((View)refView.getParent()).getDrawingRect(outRect);
        // The cast throws ClassCastException unless mContext is an Activity.
        Resolution resolustion = new Resolution((Activity)mContext);
        int y = location[1] + outRect.bottom;
        int x = location[0] + (outRect.right/2 - resolustion.getScreenWidth()/2);
        // The color popup hangs from the top-right corner instead, with an x offset of -10 at the
        // same y; the computed x plays no part in this branch.
        if (refView == mViewColor) {
            pWindow.showAtLocation((View)refView.getParent(), Gravity.RIGHT | Gravity.TOP, -10, y);
        } else {
            pWindow.showAtLocation((View)refView.getParent(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y);
        }
    }
    
    /**
     * Replaces any previous listener; passing null stops the erase-all notice from being sent.
     */
    public void setListener(UICmdListener listener) {
        mListener = listener;
    }
}
