/*
 * A FrameLayout that flows its children left to right in rows with 5-pixel gaps and can collapse
 * to its first row, with the child whose id is toggle pinned to the right edge of its row.
 * onMeasure and onLayout both run layoutChildren over the same children: the first time to get the
 * height, the second time to place the children, and both passes also set child visibility.
 * toggleView switches between collapsed and expanded. addChildView and removeView keep the
 * BubbleListener informed of the child count and of whether anything overflows, and onClick gives
 * deletable children a two-tap removal.
 */
package za.co.selvevo.connect.rmbpb.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.BubbleListener;
import unnamed.LogUtil;

import za.co.selvevo.connect.rmbpb.R;

public class WrappingLayout extends FrameLayout implements View.OnClickListener {
    private static final String logTag = WrappingLayout.class.getSimpleName();

    private boolean expanded = false;

    /**
     * hasMore becomes true the first time any child wraps and is cleared only in removeView.
     * firstOverflowIndex is the 1-based position of the first child that ever wrapped; it is -1
     * until then and is never reset.
     */
    private boolean hasMore = false;
    private int firstOverflowIndex = -1;

    private BubbleListener bubbleListener;
    private int lineCount = 1;

    public WrappingLayout(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Returns the needed height: the full height when expanded, otherwise the bottom of the first
     * row plus the bottom padding. It reads measured sizes, so the children must already have been
     * measured.
     */
    private int layoutChildren(final int width, final boolean measure) {
        int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        int layoutL = paddingLeft; // x position of left edge for next child
        int layoutR = width - paddingRight; // x position of right edge
        final int nodeCount = getChildCount();
        int layoutT = getPaddingTop(); // y position of current row
        int fromBottom = 0;
        int singleLineHeight = 0; // height while everything fits on the first line
        int togglerWidth = 0;

        lineCount = 1;

        for (int nodeNum = 0; nodeNum < nodeCount; ++nodeNum) {
            final View node = getChildAt(nodeNum);
            final int layoutW = node.getMeasuredWidth(); // width of this node
            final int layoutH = node.getMeasuredHeight(); // height of this node

            boolean isToggler = false;
            if (node.getId() == R.id.toggle) {
                togglerWidth = layoutW;
                isToggler = true;
            }

            int requiredWidth = layoutL + layoutW;
            // On the first row, each non-toggle child also reserves the toggle's width, but only
            // after the toggle has been visited, because togglerWidth starts at 0 on each pass.
            // Children that come before the toggle in child order get no reservation.
            if (lineCount == 1 && !isToggler) {
                requiredWidth = layoutL + layoutW + togglerWidth;
            }

            boolean wrapped;
            if (requiredWidth > layoutR) {
                // A wrap moves down by this child's own height plus 5, not by the height of the
                // row's tallest child. x then restarts at the left padding, so this child opens
                // the new row.
                layoutT += layoutH + 5;

                lineCount++;
                hasMore = true;
                if (firstOverflowIndex == -1) {
                    firstOverflowIndex = nodeNum + 1;
                }
                // Fires on every wrap in both the measure pass and the layout pass, so the
                // listener can be called several times for one layout.
                if (bubbleListener != null) {
                    bubbleListener.onBubbleCountChanged(nodeCount, hasMore);
                }

                if (!expanded) {
                    if (!isToggler) {
                        node.setVisibility(GONE);
                    }
                } else if (isToggler && !hasMore) {
                    node.setVisibility(GONE);
                } else {
                    node.setVisibility(VISIBLE);
                }
                wrapped = true;
                layoutL = paddingLeft;
            } else if (isToggler && !hasMore) {
                node.setVisibility(INVISIBLE);
                wrapped = false;
            } else {
                node.setVisibility(VISIBLE);
                wrapped = false;
            }

            if (!measure) {
                // The toggler sits at the right edge of its row; collapsed, only the first line is placed
                if (isToggler) {
                    Log.d(logTag, "TOGGLER [" + hasMore + "]" + "L[" + (layoutR - togglerWidth) + "] T[" + layoutT + "] R[" + (layoutR - 5) + "] B[" + (layoutT + layoutH) + "]");

                    if (!hasMore) {
                        node.setVisibility(INVISIBLE); // hide the toggler
                    } else {
                        // Places the toggle on the current row with its right edge 5 pixels inside
                        // the content edge. For example, a 60-wide toggle with a content edge at
                        // 400 spans 340 to 395.
                        node.layout(layoutR - togglerWidth,
                                layoutT,
                                layoutR - 5,
                                layoutT + layoutH);
                    }
                } else if (expanded) {
                    node.layout(layoutL,
                            layoutT,
                            layoutL + layoutW,
                            layoutT + layoutH);
                } else if (!wrapped && lineCount == 1) {
                    if (!isToggler) {
                        Log.d(logTag, "L[" + layoutL + "] T[" + layoutT + "] R[" + (layoutL + layoutW) + "] B[" + (layoutT + layoutH) + "]");
                        node.layout(layoutL,
                                layoutT,
                                layoutL + layoutW,
                                layoutT + layoutH);
                    }
                } else {
                    node.setVisibility(GONE);
                }
            }

            // The toggle takes no horizontal space in the flow, so the next child starts where it
            // would have started without it.
            if (isToggler) {
                if (!hasMore) {
                    node.setVisibility(INVISIBLE); // hide the toggler
                }
            } else {
                layoutL += layoutW + 5;
            }

            fromBottom = Math.max(fromBottom, layoutT + layoutH);
            if (lineCount == 1) {
                // singleLineHeight stops updating after the first wrap, which fixes the collapsed
                // height at the bottom of the first row. With no wrap, the collapsed and expanded
                // heights are equal.
                singleLineHeight = fromBottom + getPaddingBottom();
            }
        }

        final int result = fromBottom + getPaddingBottom();

        return expanded
                ? result
                : singleLineHeight;
    }

    public final void toggleView() {
        if (expanded) {
            expanded = false;
        } else {
            expanded = true;
        }

        Log.d(logTag, "toggleView(" + expanded + ")");

        requestLayout();
    }

    public final void addChildView(final View view, final boolean allowDelete) {
        super.addView(view);

        setVisibility(VISIBLE);
        // The child must have a background. Background level 0 marks the child as not yet armed
        // for deletion in onClick. Adding a child also undoes a GONE set by removeView.
        view.getBackground().setLevel(0);
        if (allowDelete) {
            view.setOnClickListener(this);
        }
        if (bubbleListener != null) {
            bubbleListener.onBubbleCountChanged(getChildCount(), hasMore);
        }
    }

    public final boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onClick(final View v) {
        // The first tap arms the child: it raises the background level to 1 and appends a marker
        // to the child's text, which requires the child to be a TextView. A second tap removes the
        // child through the overridden removeView. Levels other than 0 and 1 are ignored.
        if (v.getBackground().getLevel() == 0) {
            v.getBackground().setLevel(1);
            final TextView bubble = (TextView) v;
            bubble.setText(bubble.getText() + "    X");
        } else if (v.getBackground().getLevel() == 1) {
            removeView(v);
            invalidate();
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        // FrameLayout positions the children first, and layoutChildren then re-places them using
        // this view's width.
        layoutChildren(r - l, false);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();

        int height = 0;
        if (getVisibility() != GONE) {
            height = layoutChildren(width, true);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void removeView(final View view) {
        super.removeView(view);

        LogUtil.debug(logTag, "removeView [hasmore:" + hasMore + "][line:" + lineCount + "]");

        if (bubbleListener != null) {
            // hasMore is cleared once the child count falls to the index of the first wrapped
            // child or lower. For example, a first wrap at index 4 gives firstOverflowIndex 5, and
            // hasMore clears at 4 children. This check runs only while a listener is set.
            if (hasMore && getChildCount() <= firstOverflowIndex - 1) {
                hasMore = false;
                LogUtil.debug(logTag, "hasmore is false");
            }
            bubbleListener.onBubbleCountChanged(getChildCount(), hasMore);
        }

        // Hide the layout once a single child is left
        if (getChildCount() == 1) {
            setVisibility(GONE);
        }

        requestLayout();
    }

    /**
     * Sets the bubble listener so that actions can be performed when the current
     * view changes bubble state.
     *
     * @param bubbleListener the bubble listener to set
     */
    public void setOnBubbleListener(final BubbleListener bubbleListener) {
        this.bubbleListener = bubbleListener;
    }
}
