/*
 * A VideoView whose size comes from the layout_width and layout_height values in its XML
 * attributes rather than from the parent's measure specs. Both constructors parse those values
 * into fields. onMeasure widens that size to the screen width on a portrait screen, keeps the
 * layout's height-to-width ratio, and writes the result back into the fields. start mutes playback
 * unless the fnb skin applies.
 */
package za.co.selvevo.connect.rmbpb.gui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ConfigHelper;

import za.co.selvevo.connect.rmbpb.R;
import za.co.selvevo.connect.rmbpb.gui.widget.video.VideoView;

public class SplashVideoView extends VideoView {
    private static final String logTag = SplashVideoView.class.getSimpleName();

    /**
     * Matches a whole value made of digits, optionally followed by a decimal part and "px". Both
     * "480" and "480.0px" give 480. Values in dip, negative values, and "480.0" without px do not
     * match, so the field stays at 0.
     */
    private static final Pattern dimensionPattern = Pattern.compile("(\\d+)(?:(?:\\.\\d*)?px)?");

    private int layoutWidth = 0;
    private int layoutHeight = 0;

    public SplashVideoView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        readLayoutSize(attributeSet);
    }

    public SplashVideoView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        readLayoutSize(attributeSet);
    }

    private void readLayoutSize(final AttributeSet attrs) {
        if (attrs != null) {
            // When a name appears more than once, the last matching value wins.
            for(int i=0; i<attrs.getAttributeCount(); i++) {
                final String name = attrs.getAttributeName(i);
                final String value = attrs.getAttributeValue(i);
                if ("layout_width".equals(name)) {
                    final Matcher matcher = dimensionPattern.matcher(value);
                    if (matcher.matches()) {
                        layoutWidth = Integer.parseInt(matcher.group(1));
                    }
                }
                if ("layout_height".equals(name)) {
                    final Matcher matcher = dimensionPattern.matcher(value);
                    if (matcher.matches()) {
                        layoutHeight = Integer.parseInt(matcher.group(1));
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The ratio is height over width only for a taller-than-wide layout size with a width,
        // otherwise 1.0. For example, 320x480 gives 1.5.
        double aspectRatio = 1.0;
        if(layoutWidth > 0 && layoutWidth < layoutHeight) {
            aspectRatio = (double)layoutHeight / layoutWidth;
        }

        final WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final int screenHeight = display.getHeight();
        final int screenWidth = display.getWidth();

        if(screenWidth < screenHeight) {
            // The size changes only on a portrait screen that is larger than the stored size in
            // either dimension. For example, a 320x480 layout on a 720x1280 screen becomes
            // 720x1080. The fields keep the new size, so later passes start from it. With no
            // parsed width, the ratio stays 1.0 and the view becomes a screen-wide square.
            if(screenWidth > layoutWidth || screenHeight > layoutHeight) {
                layoutHeight = (int)(screenWidth * aspectRatio);
                layoutWidth = screenWidth;
            }
        }

        // The parent's measure specs are never consulted, so this size is reported even when it
        // exceeds the space offered.
        setMeasuredDimension(layoutWidth, layoutHeight);
    }

    @Override
    public void start() {

        // Only the default fnb skin plays the video with sound

        final Context context = getContext();
        final Resources resources = context.getResources();
        final String applicationSkin = resources.getString(R.string.applicationSkin);
        // The skin name is compared in lowercase, so "FNB" also counts.
        final boolean fnb = !ConfigHelper.getInstance(context).isCustomSkin(context)
                && applicationSkin.toLowerCase().equals("fnb");

        if (!fnb) {
            setVolume(0.0f);
        }

        super.start();
    }
}
