package com.arcsoft.hitachi.indicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arcsoft.hitachi.activity.HomeActivity;
import com.arcsoft.hitachi.liveviewer.R;

import java.util.List;

/**
 * The tab strip above HomeActivity's pager: one title_flow_indicator view per tab, all the same
 * width. A footer line runs along the bottom, and a triangle on it follows the pager's scroll to
 * point at the page shown. Tapping a tab switches the pager to it.
 */
public class TitleIndicator extends LinearLayout implements View.OnClickListener {

	private ViewPager mViewPager;

	/** The pager's scroll position counted in pages, e.g. 1.5 halfway between tab 1 and 2. */
	private float mScrollPages = 0;

	private final int mTitlePadding;

	private final int mClipPadding;

	private final ColorStateList mTextColor;

	private final float mTextSizeNormal;

	private final float mTextSizeSelected;

	private final float mFooterLineHeight;

	private final float mFooterTriangleHeight;

	private final Paint mPaintFooter = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Path mPath = new Path();

	public TitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		float density = getResources().getDisplayMetrics().density;
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleIndicator);
		mTitlePadding = a.getDimensionPixelSize(R.styleable.TitleIndicator_titlePadding, 0);
		mClipPadding = a.getDimensionPixelSize(R.styleable.TitleIndicator_clipPadding, 0);
		ColorStateList textColor = a.getColorStateList(R.styleable.TitleIndicator_textColor);
		// Without a colour set, the selected tab's name is white and the others grey.
		mTextColor = textColor != null ? textColor : new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
				new int[] { Color.WHITE, Color.LTGRAY });
		mTextSizeNormal = a.getDimension(R.styleable.TitleIndicator_textSizeNormal, 14 * scaledDensity);
		mTextSizeSelected = a.getDimension(R.styleable.TitleIndicator_textSizeSelected, mTextSizeNormal);
		mFooterLineHeight = a.getDimension(R.styleable.TitleIndicator_footerLineHeight, 2 * density);
		mFooterTriangleHeight = a.getDimension(R.styleable.TitleIndicator_footerTriangleHeight, 6 * density);
		mPaintFooter.setStyle(Paint.Style.FILL);
		mPaintFooter.setColor(a.getColor(R.styleable.TitleIndicator_footerColor, Color.WHITE));
		a.recycle();
	}

	/**
	 * Builds one view per tab: the name with the tab's icon above it, and its background. The
	 * tips mark shows on tabs that have tips and were told of a change.
	 */
	public void init(int startPos, List<HomeActivity.TabInfo> tabs, ViewPager pager) {
		removeAllViews();
		mViewPager = pager;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < tabs.size(); i++) {
			HomeActivity.TabInfo tab = tabs.get(i);
			View tabView = inflater.inflate(R.layout.title_flow_indicator, this, false);
			TextView title = (TextView) tabView.findViewById(R.id.tab_title);
			title.setText(tab.getName());
			title.setTextColor(mTextColor);
			title.setPadding(mTitlePadding, title.getPaddingTop(), mTitlePadding, title.getPaddingBottom());
			title.setCompoundDrawablesWithIntrinsicBounds(0, tab.getIcon(), 0, 0);
			if (tab.getBackground() != 0) {
				tabView.setBackgroundResource(tab.getBackground());
			}
			tabView.findViewById(R.id.tab_title_tips).setVisibility(
					tab.hasTips && tab.notifyChange ? View.VISIBLE : View.GONE);
			tabView.findViewById(R.id.tab_title_sum).setVisibility(View.GONE);
			tabView.setTag(i);
			tabView.setOnClickListener(this);
			addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
		mScrollPages = startPos;
		onSwitched(startPos);
	}

	/**
	 * offset is the pager's scroll in pixels: (page width + margin) * page + offset in the page.
	 */
	public void onScrolled(int offset) {
		if (mViewPager == null) {
			return;
		}
		int pageWidth = mViewPager.getWidth() + mViewPager.getPageMargin();
		if (pageWidth > 0) {
			mScrollPages = (float) offset / pageWidth;
			invalidate();
		}
	}

	/**
	 * Marks the tab at position as the selected one.
	 */
	public void onSwitched(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			View tabView = getChildAt(i);
			boolean selected = i == position;
			tabView.setSelected(selected);
			TextView title = (TextView) tabView.findViewById(R.id.tab_title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? mTextSizeSelected : mTextSizeNormal);
		}
		invalidate();
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		if (mViewPager != null) {
			mViewPager.setCurrentItem(position);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		float height = getHeight();
		float tabWidth = (float) getWidth() / count;

		// The line along the whole bottom, inset by the clip padding.
		canvas.drawRect(mClipPadding, height - mFooterLineHeight, getWidth() - mClipPadding, height,
				mPaintFooter);

		// The triangle stands on the line, in the middle of the page shown.
		float centerX = (mScrollPages + 0.5f) * tabWidth;
		float base = height - mFooterLineHeight;
		mPath.reset();
		mPath.moveTo(centerX - mFooterTriangleHeight, base);
		mPath.lineTo(centerX + mFooterTriangleHeight, base);
		mPath.lineTo(centerX, base - mFooterTriangleHeight);
		mPath.close();
		canvas.drawPath(mPath, mPaintFooter);
	}
}
