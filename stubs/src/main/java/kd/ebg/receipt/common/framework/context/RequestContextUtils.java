package kd.ebg.receipt.common.framework.context;

import kd.ebg.egf.common.context.EBContext;

/** Host stand-in (request context): bank parameters are system properties "bank.<name>". */
public class RequestContextUtils {
    public static String getBankParameterValue(String name) {
        return System.getProperty("bank." + name);
    }

    public static String getCharset() {
        return getBankParameterValue("charset");
    }

    public static void setRunningParam(String key, String value) {
        EBContext.getContext().getRunningParams().put(key, value);
    }
}
