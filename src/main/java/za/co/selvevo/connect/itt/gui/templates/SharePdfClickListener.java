/*
 * A share button handler that offers the PDF to other apps through a send intent. It does this
 * only when a file name is set and a file of that name exists in the external cache directory.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

import za.co.selvevo.connect.itt.net.util.media.MediaFileUtils;
import za.co.selvevo.connect.itt.util.Strings;

final class SharePdfClickListener implements View.OnClickListener {
    final TemplatePdfView pdfView;

    SharePdfClickListener(TemplatePdfView pdfView) {
        this.pdfView = pdfView;
    }

    @Override
    public final void onClick(View v) {
        TemplatePdfView templatePdfView = this.pdfView;
        if (Strings.isNotEmpty(templatePdfView.fileName)) {
            try {
                // Creates the sharepdf cache directory first. The shared Uri comes from pdfFile,
                // while the existence check below uses fileName in the external cache directory.
                MediaFileUtils.getCacheFile(templatePdfView, "sharepdf").mkdirs();
                Uri uri = Uri.fromFile(templatePdfView.pdfFile);
                // If the check fails, nothing is sent. Any exception, including one from
                // startActivity, is swallowed, so the click then has no effect.
                if (new File(templatePdfView.getApplicationContext().getExternalCacheDir(), templatePdfView.fileName).exists()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    templatePdfView.startActivity(intent);
                }
            } catch (Throwable th) {
            }
        }
    }
}
