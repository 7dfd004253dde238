package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

/**
 * Stand-in for ZBar's ImageScanner: decodes a Y800 image with ZXing core.
 */
public class ImageScanner {
    private SymbolSet mResults = new SymbolSet(Collections.emptyList());

    /** Returns the number of symbols found: 0 or 1. */
    public int scanImage(Image image) {
        mResults = new SymbolSet(Collections.emptyList());
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.grey, image.width, image.height,
                    0, 0, image.width, image.height, false);
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
            // At most one symbol is returned, because MultiFormatReader decodes a single code,
            // while ZBar's scanImage counts every symbol it finds.
            mResults = new SymbolSet(Collections.singletonList(new Symbol(result)));
            return 1;
        } catch (Exception notFound) {
            return 0;
        }
    }

    public SymbolSet getResults() {
        return mResults;
    }
}
