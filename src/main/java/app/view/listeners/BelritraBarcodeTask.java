/*
 * Runnable that hands a captured Barcode to BelritraViewModel. Kind 0 calls storeSelectedBarcode,
 * and any other kind calls storeRecognizedBarcode, each with the view model and barcode fixed at
 * construction.
 */
package app.view.listeners;

import com.dalvaza.installer.view.systems.daltenor.scan.BelritraViewModel;
import com.belritra.datacapture.barcode.data.Barcode;

public final class BelritraBarcodeTask implements Runnable {
    public final Barcode barcode;
    public final int kind;
    public final BelritraViewModel model;

    /**
     * The barcode is captured when the task is built, so running it later stores that exact
     * instance.
     */
    public BelritraBarcodeTask(BelritraViewModel belritraViewModel, Barcode barcode, int n) {
        this.kind = n;
        this.model = belritraViewModel;
        this.barcode = barcode;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                BelritraViewModel.storeRecognizedBarcode(this.model, this.barcode);
                return;
            }
            case 0: 
        }
        BelritraViewModel.storeSelectedBarcode(this.model, this.barcode);
    }
}
