package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

/** Host stand-in (request context): one per thread. */
public class EBContext {
    private static final ThreadLocal<EBContext> CONTEXT = ThreadLocal.withInitial(EBContext::new);
    private Map<String, String> runningParams = new HashMap<>();

    public static EBContext getContext() {
        return CONTEXT.get();
    }

    public Map<String, String> getRunningParams() {
        return runningParams;
    }

    public void setRunningParams(Map<String, String> runningParams) {
        this.runningParams = runningParams;
    }
}
