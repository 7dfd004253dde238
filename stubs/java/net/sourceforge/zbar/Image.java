package net.sourceforge.zbar;

/**
 * Stand-in for ZBar's Image (whose native library can't load here): holds RGB4 pixels or Y800
 * grey bytes, and converts RGB4 to Y800.
 */
public class Image {
    final int width;
    final int height;
    private final String format;
    int[] pixels;
    byte[] grey;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(int[] data) {
        pixels = data;
    }

    /** Only RGB4 to Y800 is known: each pixel becomes its luma byte. */
    public Image convert(String toFormat) {
        if (!"Y800".equals(toFormat) || !"RGB4".equals(format)) throw new UnsupportedOperationException(format + " to " + toFormat);
        Image converted = new Image(width, height, toFormat);
        converted.grey = new byte[width * height];
        for (int i = 0; i < converted.grey.length; i++) {
            int p = pixels[i];
            converted.grey[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
        }
        return converted;
    }
}
