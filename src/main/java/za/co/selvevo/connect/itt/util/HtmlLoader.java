package za.co.selvevo.connect.itt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.co.selvevo.connect.itt.FNBApp;

public final class HtmlLoader
{
    private static final String TAG = HtmlLoader.class.getSimpleName();

    /**
     * Replaces iconid:// references with inline base64 PNG data sized in dp.
     */
    private static String inlineIcons(final Context ctx, final String html)
    {
        String result = html;
        final fnb.bi.IconCache iconCache =
                ((FNBApp) ctx.getApplicationContext()).iconCache;

        int at = 0;
        while ((at = result.indexOf("iconid://", at)) != -1)
        {
            // The reference is taken to end at the next double quote.
            final int end = result.indexOf("\"", at);

            final String url = result.substring(at, end);

            final Bitmap bitmap =
                    iconCache.getIcon(url.substring(url.indexOf("/") + 2));

            if (bitmap != null)
            {
                final ByteArrayOutputStream out =
                        new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                final byte[] inlineBitmap = out.toByteArray();
                final String inlineBase64 =
                        android.util.Base64.encodeToString(inlineBitmap,
                                android.util.Base64.DEFAULT);

                // Used only when the display metrics cannot be read.
                float density = 320.0f;

                if (ctx != null){
                    try {
                        density = ctx.getResources().getDisplayMetrics().density;
                    }
                    catch (final Throwable ignore){
                    }
                }

                // calculate dp
                final int heightDp = (int) (bitmap.getHeight() / density);
                // Pixels divided by density, truncated. A 96 px wide icon at density 2.0 gives a
                // width of 48.
                final int widthDp = (int) (bitmap.getWidth() / density);

                // The closing quote is matched too, so a longer id that starts with this one is
                // left alone.
                // Replaces every occurrence of this url and appends width and height attributes
                // after the data URI's closing quote.
                result = result.replace(url + "\"", "data:image/png;base64,"
                        + inlineBase64 + "\" width=\""+widthDp +
                        "\" height=\""+heightDp+"\"");
            }

            // Moves past this reference so the scan continues after it.
            at += url.length();
        }

        return result;
    }

    /**
     * Replaces ${key} placeholders in the given HTML with their labels,
     * inlines iconid:// references and loads the result into the web view.
     * 
     * @param view
     *            the web view to load into
     * @param html
     *            the HTML source; null is treated as empty.
     */
    public static void loadHtml(final WebView view, final String html)
    {

        final Context context = view.getContext();

        final fnb.bi.Labels strings = ((FNBApp) context.getApplicationContext()).labels;

        // Non-greedy, so "${a}${b}" gives two matches rather than one.
        final Pattern paramPattern = Pattern.compile("\\$\\{(.*?)\\}");
        final String actualHtml;

        if (html == null)
        {
            actualHtml = "";
        }
        else
        {
            actualHtml = html;
        }

        final Matcher matcher = paramPattern.matcher(actualHtml);

        final StringBuffer replacedBuffer = new StringBuffer();

        while (matcher.find()){

            final String key = matcher.group(1);
            final String replacement = strings.getLabel(key);
            // Keys without a label are replaced by empty text.
            String safeRep =
                    replacement != null
                    ? replacement : "";

                    // quoteReplacement keeps any $ and \ in labels literal.
                    matcher.appendReplacement(replacedBuffer, Matcher.quoteReplacement(safeRep));
        }
        matcher.appendTail(replacedBuffer);

        // Icons are inlined after label substitution, so labels may themselves contain iconid
        // references.
        final String inputToInline = inlineIcons(context, replacedBuffer.toString());

        // API 11 and above use loadData with base64 content, so %, # and ? stay literal. Earlier
        // versions use loadDataWithBaseURL with no base URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) // API
                                                                       // 11
        {
            view.loadData(android.util.Base64.encodeToString(
                    inputToInline.getBytes(java.nio.charset.Charset.forName("UTF-8")),
                    android.util.Base64.NO_WRAP),
                    "text/html; charset=UTF-8", "base64");
        }
        else
        {
            view.loadDataWithBaseURL(null,
                    inputToInline, "text/html",
                    "UTF-8", null);
        }
    }

}
