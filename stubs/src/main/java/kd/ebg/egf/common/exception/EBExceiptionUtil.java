package kd.ebg.egf.common.exception;

/** Host stand-in: exception factory. */
public class EBExceiptionUtil {
    public static RuntimeException serviceException(Throwable e) {
        return new RuntimeException(e);
    }

    public static RuntimeException serviceException(String message, Throwable e) {
        return new RuntimeException(message, e);
    }
}
