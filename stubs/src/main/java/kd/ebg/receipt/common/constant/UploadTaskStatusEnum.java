package kd.ebg.receipt.common.constant;

/** Host stand-in: upload statuses of a detail. */
public enum UploadTaskStatusEnum {
    UPLOAD_SUCCESS(1);

    private final int id;

    UploadTaskStatusEnum(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
