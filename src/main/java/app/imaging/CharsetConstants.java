/*
 * Holds charsets resolved once at class load: Shift_JIS, GB2312 when the platform supports it
 * (else null), and the platform default. isJapaneseDefault is true only when that default equals
 * SJIS or EUC_JP.
 */
package app.imaging;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public abstract class CharsetConstants {
    public static final Charset sjisCharset = Charset.forName("SJIS");
    public static final Charset gb2312Charset;
    public static final boolean isJapaneseDefault;
    public static final Charset defaultCharset = Charset.defaultCharset();

    static {
        Charset charset;
        try {
            // Only this lookup catches UnsupportedCharsetException, so users of gb2312Charset must
            // handle null.
            charset = Charset.forName("GB2312");
        } catch (UnsupportedCharsetException e) {
            charset = null;
        }
        gb2312Charset = charset;
        Charset eucJp = Charset.forName("EUC_JP");
        boolean japaneseDefault = true;
        if (!sjisCharset.equals(defaultCharset) && !eucJp.equals(defaultCharset)) {
            japaneseDefault = false;
        }
        isJapaneseDefault = japaneseDefault;
    }
}
