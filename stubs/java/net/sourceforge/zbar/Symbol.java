package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/**
 * Stand-in for ZBar's Symbol: one ZXing result, typed with ZBar's ids.
 */
public class Symbol {
    public static final int NONE = 0;
    public static final int EAN13 = 13;
    public static final int CODE128 = 128;
    public static final int QRCODE = 64;

    private final Result mResult;

    Symbol(Result result) {
        mResult = result;
    }

    public String getData() {
        return mResult.getText();
    }

    public int getType() {
        BarcodeFormat format = mResult.getBarcodeFormat();
        // Any other format gives NONE here, unlike ZBar, which reports each symbol's own type.
        return format == BarcodeFormat.QR_CODE ? QRCODE : format == BarcodeFormat.EAN_13 ? EAN13
                : format == BarcodeFormat.CODE_128 ? CODE128 : NONE;
    }
}
