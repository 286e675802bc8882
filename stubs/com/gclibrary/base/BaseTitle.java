// Replaces the outside library gclibrary: the title bar (baseTitle) of BaseActivity and BaseFragment.
package com.gclibrary.base;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gclibrary.util.ScrUtils;

/**
 * 左边返回键、中间标题、右边文字。未设置标题时不显示。
 */
public class BaseTitle extends RelativeLayout {

    private static final int TEXT = 0xFF202020;

    private final ImageView ivLeft;
    private final TextView tvTitle;
    private final TextView tvRight;

    public BaseTitle(final Activity activity) {
        super(activity);
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);
        int size = ScrUtils.dpToPx(activity, 44);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(TEXT);
        paint.setStrokeWidth(ScrUtils.dpToPx(activity, 2));
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 返回箭头直接画出来，库里没有图片资源
        ivLeft = new ImageView(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                float cx = getWidth() / 2f, cy = getHeight() / 2f, d = getHeight() / 6f;
                canvas.drawLine(cx + d / 2, cy - d, cx - d / 2, cy, paint);
                canvas.drawLine(cx - d / 2, cy, cx + d / 2, cy + d, paint);
            }
        };
        ivLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        addView(ivLeft, new LayoutParams(size, size));

        tvTitle = new TextView(activity);
        tvTitle.setTextColor(TEXT);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        tvTitle.setSingleLine(true);
        tvTitle.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
        lp.addRule(CENTER_IN_PARENT);
        addView(tvTitle, lp);

        tvRight = new TextView(activity);
        tvRight.setTextColor(TEXT);
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvRight.setGravity(Gravity.CENTER);
        int pad = ScrUtils.dpToPx(activity, 15);
        tvRight.setPadding(pad, 0, pad, 0);
        tvRight.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(tvRight, lp);

        View line = new View(activity);
        line.setBackgroundColor(0xFFE3E3E3);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(line, lp);
    }

    public void setTvTitle(String title) {
        tvTitle.setText(title);
        setVisibility(VISIBLE);
    }

    public void setTvRight(String text) {
        tvRight.setText(text);
        tvRight.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public ImageView getIvLeft() {
        return ivLeft;
    }
}
