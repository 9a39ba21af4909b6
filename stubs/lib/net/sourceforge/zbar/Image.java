// Working replacement for ZBar's Java binding (net.sourceforge.zbar): a camera frame. Only the
// "Y800" format (greyscale, or the Y plane that leads an NV21 preview frame) is read.
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
