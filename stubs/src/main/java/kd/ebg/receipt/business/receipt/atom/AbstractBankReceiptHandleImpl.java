package kd.ebg.receipt.business.receipt.atom;

/** Host stand-in: receipt handler base class. */
public abstract class AbstractBankReceiptHandleImpl {
    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();

    public boolean isBreak() {
        return false;
    }
}
