package kd.ebg.receipt.banks.crcb.dc.service.receipt;

/**
 * The settings of one bank login, filled by EBConfigBuilder.
 */
public class CrcbDcCommConfig {
    // Address that receipt files are downloaded from.
    private String receipt_download_pre;

    public String getReceipt_download_pre() {
        return receipt_download_pre;
    }
}
