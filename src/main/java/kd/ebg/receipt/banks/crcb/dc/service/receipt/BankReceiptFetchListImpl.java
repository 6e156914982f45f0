/*
 * Builds the list of receipt files for a task whose status is PROCESSING. doBiz asks the bank for
 * the account's receipts on the transaction date, receiving one JSON string per receipt. For each
 * receipt it makes a second bank call for the file name, then creates a DownloadListDetail holding
 * that reply as the file link, the receipt JSON itself, and a PDF file name built from the
 * account, the date and fields of the receipt. The returned details are what the download handler
 * in this package reads, including downloadFileNme and verifyCode from the file link.
 */
package kd.ebg.receipt.banks.crcb.dc.service.receipt;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.crcb.dc.service.receipt.api.BankQueryReceiptFileNameImpl;
import kd.ebg.receipt.banks.crcb.dc.service.receipt.api.BankQueryReceiptListImpl;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        } else if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {

        long taskId = request.getTaskId();

        //获取DownloadListTask，从中可以获取到银行通道ID、文件逻辑类型等信息
        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        downloadTaskService.findById(taskId);

        List<DownloadListDetail> result = new ArrayList<>(16);
        String accNo = request.getAccNo();
        // The formatted date is used only in the file name, while the LocalDate goes to the bank
        // queries.
        String transDateStr = LocalDateUtil.formatDate(request.getTransDate());
        LocalDate transDate = request.getTransDate();
        // A single bank query for the whole account and date; each list element is one receipt's
        // JSON.
        List<String> jsonList =  BankQueryReceiptListImpl.queryReceiptList(accNo, transDate);

        logger.info("查询到的回单数量-list.size() = {}", jsonList.size());

        // An empty bank reply is treated as an error rather than as an empty success.
        if (jsonList.size() == 0) {
            throw new ReceiptException(ResManager.loadKDString("银行返回：无符合条件的数据。",
                "BankReceiptFetchListImpl_0", "ebg-receipt-banks-crcb-dc",
                new Object[0]));
        }
        //拼接文件名
        for (String jsonStr : jsonList) {
            DownloadListDetail downloadListDetail = new DownloadListDetail();

            // One extra bank call per receipt, so the number of calls grows with the receipt
            // count. Its JSON reply is stored unchanged as the file link.
            String receiptFileNameJsonString = BankQueryReceiptFileNameImpl.queryReceiptFileName(accNo,transDate,jsonStr);

            JSONObject jsonObject = JSONObject.parseObject(jsonStr);

            // getString returns null for a missing key, and StringBuilder appends that as the text
            // "null" in the file name.
            String unionSeqNo = jsonObject.getString("UnionSeqNo");
            String txnAmt = jsonObject.getString("TxnAmt");
            String credFlag = jsonObject.getString("CredFlag");
            String settlAcct = jsonObject.getString("SettlAcct");

            // For account A1, date string D, UnionSeqNo S7, TxnAmt 100.00, CredFlag C and
            // SettlAcct X9, the name is "A1_D_S7_100.00_C_X9.pdf".
            StringBuilder newFileName = new StringBuilder();
            newFileName.append(accNo).append("_");
            newFileName.append(transDateStr).append("_");
            newFileName.append(unionSeqNo).append("_");
            newFileName.append(txnAmt).append("_");
            newFileName.append(credFlag).append("_");
            newFileName.append(settlAcct).append(".pdf");

            downloadListDetail.setFileLink(receiptFileNameJsonString);
            downloadListDetail.setReceiptJson(jsonStr);
            // The download handler saves the file under this name in the backup folder.
            downloadListDetail.setFileName(newFileName.toString());

            //加入list
            result.add(downloadListDetail);
        }
        if (result.size() == 0) {
            throw new ReceiptException(ResManager.loadKDString("本次任务获取的回单文件列表为空。",
                    "BankReceiptFetchListImpl_1", "ebg-receipt-banks-crcb-dc",
                    new Object[0]));
        }
        // 返回成功结果
        return BankReceiptHandleResponseEB.success(result);

    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "CRCB_DC_BankReceiptFetchList";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("获取重庆农商行回单文件列表。", "BankReceiptFetchListImpl_2",
                "ebg-receipt-banks-crcb-dc",
                new Object[0]);
    }

    @Override
    public boolean isBreak() {
        return true;
    }
}
