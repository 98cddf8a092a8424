/*
 * Lays out an SMS compose panel from three children found by id: a text field, a send button and a
 * count view. onMeasure sets the panel's height to fit the taller of two things: the text field,
 * or the count view stacked over the button. onLayout pins the button to the bottom-right corner
 * inside the padding. It then stretches the text field from the left padding up to the button and
 * places the count view above the button.
 */
package za.co.selvevo.connect.rmbpb.gui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import za.co.selvevo.connect.rmbpb.R;

public class SMSEditPanelLayout extends FrameLayout {
  
  private static final String logTag = SMSEditPanelLayout.class.getSimpleName();
  
  public SMSEditPanelLayout(Context context) {
    super(context);
  }

  public SMSEditPanelLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SMSEditPanelLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    View editText = findViewById(R.id.editText1);
    View count = findViewById(R.id.sms_count);
    View send = findViewById(R.id.send);
    int w = getWidth(), h = getHeight();
    int l = getPaddingLeft(), b = h - getPaddingBottom(), r = w - getPaddingRight();
    // The button is placed first because the text field and the count view both take their
    // positions from its left and top edges.
    send.layout(r - send.getMeasuredWidth(), b - send.getMeasuredHeight(), r, b);
    
    LayoutParams editTextParams = (LayoutParams) editText.getLayoutParams();
    editText.layout(l, b - editText.getMeasuredHeight(), send.getLeft() - editTextParams.rightMargin, b);
    
    LayoutParams countParams = (LayoutParams) count.getLayoutParams();
    int cl = send.getLeft() + countParams.leftMargin;
    // The count view's top is the higher of the text field's top and the slot just above the
    // button. For example, with bottom 200, a 40-tall button, a 20-tall count view and a bottom
    // margin of 4, the slot starts at 136, but a 100-tall text field starting at 100 pulls it up
    // to 100.
    int ct = Math.min(editText.getTop(), send.getTop() - count.getMeasuredHeight() - countParams.bottomMargin);
    // The count view gets the button's measured width rather than its own, so it lines up with the
    // button column.
    count.layout(cl, ct, cl + send.getMeasuredWidth(), ct + count.getMeasuredHeight());
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    View editText = findViewById(R.id.editText1);
    View count = findViewById(R.id.sms_count);
    View send = findViewById(R.id.send);

    measureChild(editText, widthMeasureSpec, heightMeasureSpec);
    measureChild(count, widthMeasureSpec, heightMeasureSpec);
    measureChild(send, widthMeasureSpec, heightMeasureSpec);
    
    int he = editText.getMeasuredHeight() + editText.getPaddingTop() + editText.getPaddingBottom();
    int hs = send.getMeasuredHeight();
    int hc = count.getMeasuredHeight() + hs;
    LayoutParams params = (LayoutParams) count.getLayoutParams();
    // Height is the larger of the text field (plus its own padding) and count view plus button
    // (plus the count view's bottom margin), with the panel's vertical padding added; the width
    // from the FrameLayout pass is kept.
    int height = Math.max(he, hc + params.bottomMargin) + getPaddingTop() + getPaddingBottom();
    
    setMeasuredDimension(getMeasuredWidth(), height);
  }
}
