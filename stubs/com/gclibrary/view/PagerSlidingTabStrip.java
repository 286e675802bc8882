// Replaces the outside library gclibrary: PagerSlidingTabStrip, tabs with an indicator over a ViewPager.
package com.gclibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 每个标题一个等宽的标签，点击切换页面。页面事件由页面监听者转给 onPageScrolled、onPageSelected。
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private final Paint paint = new Paint();
    private ViewPager pager;
    private int current;
    private float offset;
    private int indicatorColor = 0xFF202020;
    private int underlineColor = 0xFFE3E3E3;
    private int checkedColor = 0xFF202020;
    private int uncheckedColor = 0xFF898989;
    private int indicatorHeight;
    private int indicatorMarginLeft;
    private int underlineHeight = 1;
    private float checkedSize;
    private float uncheckedSize;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        checkedSize = uncheckedSize = 15 * getResources().getDisplayMetrics().scaledDensity;
    }

    public void setViewPager(ViewPager pager, List<String> titles) {
        this.pager = pager;
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        current = pager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(i == current ? checkedColor : uncheckedColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, i == current ? checkedSize : uncheckedSize);
        }
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        current = position;
        offset = positionOffset;
        invalidate();
    }

    public void onPageSelected(int position) {
        current = position;
        offset = 0;
        updateTabs();
    }

    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) onPageSelected(pager.getCurrentItem());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, getWidth(), height, paint);
        if (getChildCount() == 0) return;
        View tab = getChildAt(current);
        // 指示条在标签下方，左右各缩进 indicatorMarginLeft（最多缩进标签宽度的四分之一）
        int margin = Math.min(indicatorMarginLeft, tab.getWidth() / 4);
        float left = tab.getLeft() + offset * tab.getWidth() + margin;
        float right = tab.getRight() + offset * tab.getWidth() - margin;
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    public void setIndicatorColorResource(int colorRes) {
        indicatorColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    // 颜色资源
    public void setCheckedTextColor(int colorRes) {
        checkedColor = ContextCompat.getColor(getContext(), colorRes);
        updateTabs();
    }

    // 颜色资源
    public void setUnCheckedTextColor(int colorRes) {
        uncheckedColor = ContextCompat.getColor(getContext(), colorRes);
        updateTabs();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setIndicatorMarginLeft(int px) {
        indicatorMarginLeft = px;
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        underlineHeight = px;
        invalidate();
    }

    // 选中、未选中的字号（px）
    public void setTextSize(int checkedPx, int uncheckedPx) {
        checkedSize = checkedPx;
        uncheckedSize = uncheckedPx;
        updateTabs();
    }

    public void setTextSize(int px) {
        setTextSize(px, px);
    }
}
