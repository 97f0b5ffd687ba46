// Stand-in for the vision library's Barcode (its detectors run only inside Google Play services,
// absent here): a decoded code's text.
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    public String displayValue;

    public Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
