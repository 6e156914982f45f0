package kd.ebg.receipt.common.framework.services.receipt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

/** Host stand-in: detail store, in memory, keyed by the task's id. */
public class DownloadListDetailService {
    private final Map<Long, List<DownloadListDetail>> details = new ConcurrentHashMap<>();

    public List<DownloadListDetail> selectByRefId(long refId) {
        return details.getOrDefault(refId, new ArrayList<>());
    }

    public void save(long refId, List<DownloadListDetail> list) {
        details.put(refId, list);
    }
}
