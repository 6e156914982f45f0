package kd.ebg.receipt.banks.crcb.dc.service.receipt.api;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;

/**
 * Asks the bank for one receipt's "downloadFileNme" and "verifyCode", signed like the list query.
 */
public class BankQueryReceiptFileNameImpl extends BankQueryReceiptListImpl {

    public static String queryReceiptFileName(String accNo, LocalDate transDate, String receiptJson) {
        return query(new BankQueryReceiptFileNameImpl(), accNo, transDate, JSONObject.parseObject(receiptJson));
    }

    @Override
    public String getConnectionURI() {
        return "/receiptFileName";
    }
}
