package kd.ebg.receipt.business.receipt.atom;

import java.io.UnsupportedEncodingException;

/** Host stand-in: signing base class. */
public abstract class AbstractSignImpl extends AbstractCommImpl {
    public abstract String signData(String oriData) throws UnsupportedEncodingException;
}
