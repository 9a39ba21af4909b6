/*
 * Builds row-major luminance frames, one byte a pixel and width*height bytes long, that tests feed
 * to the scan screens as camera preview data; blank sets every byte to 0xFF and code draws a ZXing
 * symbol centred on it by writing 0 to each dark module.
 */
package com.quarivio.client.shaishufang;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

/** Camera preview frames (Y800: one luminance byte a pixel) for the scan screens' tests. */
public class ScanFrames {

    /** A white frame with nothing on it. */
    public static byte[] blank(int width, int height) {
        byte[] y = new byte[width * height];
        Arrays.fill(y, (byte) 0xFF);
        return y;
    }

    /** A white frame with the code rendered by ZXing in its middle. */
    public static byte[] code(int width, int height, String contents, BarcodeFormat format) throws WriterException {
        byte[] y = blank(width, height);
        boolean square = format == BarcodeFormat.QR_CODE;
        // QR codes get a square of three quarters of the shorter side; other formats get three
        // quarters of the width by a third of the height, e.g. 640x480 asks 360x360 for QR and
        // 480x160 for EAN_13.
        BitMatrix m = new MultiFormatWriter().encode(contents, format, square ? Math.min(width, height) * 3 / 4 : width * 3 / 4, square ? Math.min(width, height) * 3 / 4 : height / 3);
        int left = (width - m.getWidth()) / 2;
        int top = (height - m.getHeight()) / 2;
        for (int row = 0; row < m.getHeight() && top + row < height; row++) {
            for (int col = 0; col < m.getWidth(); col++) {
                // Only dark modules are written, light ones keep blank's white, and rows falling
                // above or below the frame are skipped.
                if (m.get(col, row) && top + row >= 0) y[(top + row) * width + left + col] = 0;
            }
        }
        return y;
    }
}
