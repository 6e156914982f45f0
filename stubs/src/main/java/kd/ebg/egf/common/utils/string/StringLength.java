package kd.ebg.egf.common.utils.string;

import java.nio.charset.Charset;

/** Host stand-in (string helper): the byte count in an encoding. */
public class StringLength {
    public static int getLength4DataWithEncoding(String data, String encoding) {
        return data.getBytes(Charset.forName(encoding)).length;
    }
}
