/*
 * Moves the PDF view's currentPage forward or back by one. On each move it starts the page label's
 * slide animation and moves the view to the new page.
 */
package za.co.selvevo.connect.itt.gui.templates;

import za.co.selvevo.connect.itt.gui.util.PageNavigationListener;

final class PdfPageStepper implements PageNavigationListener {
    final TemplatePdfView pdfView;

    PdfPageStepper(TemplatePdfView pdfView) {
        this.pdfView = pdfView;
    }

    @Override
    public final void nextPage() {
        // Pages are counted from zero, so valid pages run from 0 to pageCount minus 1.
        if (this.pdfView.currentPage < this.pdfView.pageCount) {
            this.pdfView.currentPage = this.pdfView.currentPage + 1;
            // With pageCount 3, stepping forward from page 2 reaches 3. That step is undone and
            // nothing else happens.
            if (this.pdfView.currentPage == this.pdfView.pageCount) {
                this.pdfView.currentPage--;
                return;
            }
            // Moving forward slides the label in. If there is no label, only the page changes.
            if (this.pdfView.pageLabel != null) {
                this.pdfView.pageLabel.startAnimation(this.pdfView.slideInAnimation);
            }
            TemplatePdfView.goToPage(this.pdfView, this.pdfView.currentPage);
        }
    }

    @Override
    public final void previousPage() {
        // Page 0 is the lower bound, so going back from it does nothing.
        if (this.pdfView.currentPage > 0) {
            this.pdfView.currentPage = this.pdfView.currentPage - 1;
            if (this.pdfView.pageLabel != null) {
                this.pdfView.pageLabel.startAnimation(this.pdfView.slideOutAnimation);
            }
            TemplatePdfView.goToPage(this.pdfView, this.pdfView.currentPage);
        }
    }
}
