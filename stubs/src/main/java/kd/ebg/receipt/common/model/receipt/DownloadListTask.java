package kd.ebg.receipt.common.model.receipt;

/** Host stand-in: download task. */
public class DownloadListTask {
    private final long id;
    private final String bankLoginId;

    public DownloadListTask(long id, String bankLoginId) {
        this.id = id;
        this.bankLoginId = bankLoginId;
    }

    public long getId() {
        return id;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }
}
