package kd.ebg.egf.common.utils.string;

/** Host stand-in: string helper. */
public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
