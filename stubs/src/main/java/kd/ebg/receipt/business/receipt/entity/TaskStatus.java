package kd.ebg.receipt.business.receipt.entity;

/** Host stand-in: task statuses. */
public enum TaskStatus {
    PROCESSING(1), DOWNLOADING(2);

    private final int id;

    TaskStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
