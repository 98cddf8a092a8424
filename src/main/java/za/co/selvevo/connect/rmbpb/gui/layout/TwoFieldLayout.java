package za.co.selvevo.connect.rmbpb.gui.layout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import za.co.selvevo.connect.rmbpb.R;

/**
 * Bottom-aligns child 0 at the left and child 1 at the right. Exactly two children are expected,
 * with `gap` pixels kept between them.
 */
public class TwoFieldLayout extends FrameLayout {

  private static final String logTag = TwoFieldLayout.class.getSimpleName();

  private int gap = 0;
    
  public TwoFieldLayout(Context context) {
    super(context);
  }
  
  public TwoFieldLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    // Only this constructor reads the gap, from the first styleable attribute; otherwise it stays
    // 0.
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TwoFieldLayout);
    gap = array.getDimensionPixelOffset(0, 0);
    array.recycle();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    View leftView = getChildAt(0);
    View rightView = getChildAt(1);
    int w = right - left, h = bottom - top;
    int l = getPaddingLeft(), r = getPaddingRight();
    int lw = leftView.getMeasuredWidth(), rw = rightView.getMeasuredWidth();
    
    // Both children are aligned to the full height, so bottom padding is not applied.
    leftView.layout(l, h - leftView.getMeasuredHeight(), l + lw, h);
    rightView.layout(w - r - rw, h - rightView.getMeasuredHeight(), w - r, h);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    Resources resources = getResources();
    View leftView = getChildAt(0);
    View rightView = getChildAt(1);
    int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    int lw = leftView.getMeasuredWidth(), rw = rightView.getMeasuredWidth();
    int excess = 0, hlw, hrw;
    
    // Children are re-measured only on overflow; otherwise FrameLayout's measurements stand.
    if (lw + rw + gap > w) {
      excess = lw + rw + gap - w;
      
      // shrink the left field by its share of the overflow, but keep a minimum width
      lw -= lw * excess / (lw + rw);
      // Example: w=250, lw=200, rw=100, gap=10 gives excess=60 and left 200-40=160, so right gets
      // 80. Left never drops below 12dp.
      hlw = Math.max((int) (12 * resources.getDisplayMetrics().density), lw);
      hrw = w - hlw - gap;
      
      leftView.measure(MeasureSpec.makeMeasureSpec(hlw, MeasureSpec.AT_MOST), heightMeasureSpec);
      rightView.measure(MeasureSpec.makeMeasureSpec(hrw, MeasureSpec.AT_MOST), heightMeasureSpec);
    }
  }
}
