// Working replacement for ZBar's Java binding (net.sourceforge.zbar), whose native decoder no
// registry serves: scanImage hands the Y800 frame on to ZXing (com.google.zxing:core) and keeps
// the symbols it finds. The density settings have no counterpart in ZXing and are ignored.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageScanner {
    private static final Map<Integer, BarcodeFormat> FORMATS = new LinkedHashMap<>();

    static {
        FORMATS.put(Symbol.EAN13, BarcodeFormat.EAN_13);
        FORMATS.put(Symbol.ISBN13, BarcodeFormat.EAN_13);
        FORMATS.put(Symbol.EAN8, BarcodeFormat.EAN_8);
        FORMATS.put(Symbol.UPCA, BarcodeFormat.UPC_A);
        FORMATS.put(Symbol.UPCE, BarcodeFormat.UPC_E);
        FORMATS.put(Symbol.CODE39, BarcodeFormat.CODE_39);
        FORMATS.put(Symbol.CODE128, BarcodeFormat.CODE_128);
        FORMATS.put(Symbol.QRCODE, BarcodeFormat.QR_CODE);
    }

    /** Enabled symbologies; all of them until a setConfig(NONE, ENABLE, 0). */
    private final List<Integer> enabled = new ArrayList<>(FORMATS.keySet());
    private SymbolSet results = new SymbolSet();

    public void setConfig(int symbology, int config, int value) {
        if (config != Config.ENABLE) {
            return;
        }
        if (symbology == Symbol.NONE) {
            enabled.clear();
            if (value != 0) {
                enabled.addAll(FORMATS.keySet());
            }
        } else if (value != 0) {
            if (!enabled.contains(symbology)) {
                enabled.add(symbology);
            }
        } else {
            enabled.remove(Integer.valueOf(symbology));
        }
    }

    /** Scans the frame; returns the number of symbols found (0 or 1). */
    public int scanImage(Image image) {
        results = new SymbolSet();
        // The format is never checked, so any frame is read as Y800; ZBar's scanner returns -1 for
        // frames not in Y800 or GREY.
        if (image.data == null || enabled.isEmpty()) {
            return 0;
        }
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int symbology : enabled) {
            if (FORMATS.containsKey(symbology) && !formats.contains(FORMATS.get(symbology))) {
                formats.add(FORMATS.get(symbology));
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        Result result = decode(reader, image.data, image.width, image.height);
        if (result == null) {
            // A portrait preview shows the code turned by 90 degrees in the landscape frame.
            result = decode(reader, rotate(image.data, image.width, image.height), image.height, image.width);
        }
        if (result == null) {
            return 0;
        }
        // Only the first symbol ZXing finds is kept; ZBar reports every symbol in the frame.
        results.add(new Symbol(symbologyOf(result.getBarcodeFormat()), result.getText()));
        return 1;
    }

    public SymbolSet getResults() {
        return results;
    }

    private static Result decode(MultiFormatReader reader, byte[] y, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(y, width, height, 0, 0, width, height, false);
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private static byte[] rotate(byte[] y, int width, int height) {
        byte[] out = new byte[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                out[col * height + (height - 1 - row)] = y[row * width + col];
            }
        }
        return out;
    }

    /**
     * EAN-13 results take whichever of EAN13 and ISBN13 comes first in enabled; ZBar reports 978
     * or 979 codes as ISBN13 whenever ISBN13 is enabled.
     */
    private int symbologyOf(BarcodeFormat format) {
        for (int symbology : enabled) {
            if (FORMATS.get(symbology) == format) {
                return symbology;
            }
        }
        return Symbol.NONE;
    }
}
