package kd.ebg.receipt.common.framework.services.receipt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.receipt.common.model.receipt.DownloadListTask;

/** Host stand-in: task store, in memory. */
public class DownloadTaskService {
    private final Map<Long, DownloadListTask> tasks = new ConcurrentHashMap<>();

    public DownloadListTask findById(long id) {
        return tasks.get(id);
    }

    public void save(DownloadListTask task) {
        tasks.put(task.getId(), task);
    }
}
