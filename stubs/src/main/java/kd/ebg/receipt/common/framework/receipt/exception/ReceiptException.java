package kd.ebg.receipt.common.framework.receipt.exception;

/** Host stand-in: receipt exception. */
public class ReceiptException extends RuntimeException {
    public ReceiptException(String message) {
        super(message);
    }
}
