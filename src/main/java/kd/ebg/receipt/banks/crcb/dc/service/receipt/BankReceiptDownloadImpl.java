/*
 * Downloads the receipt files listed for a task whose status is DOWNLOADING. doBiz loads the task
 * and its detail rows. For each row not yet uploaded successfully, it reads downloadFileNme and
 * verifyCode from the JSON in the row's file link, which the list-fetch handler in this package
 * fills with its file-name query result. It then builds a URL from the configured download prefix
 * and saves the file under a backup folder keyed by bank, account and date. The rows handled are
 * returned as a success. An empty detail list, or a run that handles no row, raises
 * ReceiptException.
 */
package kd.ebg.receipt.banks.crcb.dc.service.receipt;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.DownloadUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
    public DownloadListDetailService downloadListDetailService;

    /**
     * Stores the service in an instance field; doBiz calls this first, so the field is set before
     * any query runs.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        } else if (status != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {

        init(request);

        long taskId = request.getTaskId();
        DownloadTaskService downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
        DownloadListTask task = downloadTaskService.findById(taskId);

        String accNo = request.getAccNo();
        // The task's bank login ID selects which CRCB_DC communication configuration is built
        // below.
        String bankLogin = task.getBankLoginId();
        String transDateStr = LocalDateUtil.formatDate(request.getTransDate());

        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        if (downloadListDetails.size() == 0) {
            throw new ReceiptException(ResManager.loadKDString("本次任务获取的回单文件列表为空。",
                    "BankReceiptDownloadImpl_0", "ebg-receipt-banks-crcb-dc",
                    new Object[0]));
        }
        List<DownloadListDetail> result = new ArrayList<>(16);

        // All files for one account and transaction date go to the same backup folder.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate("CRCB_DC", accNo, transDateStr);

        CrcbDcCommConfig crcbDcCommConfig = EBConfigBuilder.getInstance().buildConfig(CrcbDcCommConfig.class,
                                                                         bankLogin);
        for (DownloadListDetail detail : downloadListDetails) {
            // 有效的回单文件名
            String fileLink = detail.getFileLink();
            String fileName = detail.getFileName();
            // Rows already uploaded are skipped and left out of the result, so a rerun fetches
            // only the remaining files.
            if (detail.getUploadFlag() == UploadTaskStatusEnum.UPLOAD_SUCCESS.getId()) {
                continue;
            }
            JSONObject jsonObject = JSONObject.parseObject(fileLink);
            String downloadFileNme = jsonObject.getString("downloadFileNme");
            String verifyCode = jsonObject.getString("verifyCode");

            // The prefix is checked inside the loop, so an empty prefix raises an error at the
            // first row that still needs a download.
            String urlPre = crcbDcCommConfig.getReceipt_download_pre();

            if (StringUtils.isEmpty(urlPre)) {
                throw new ReceiptException(ResManager.loadKDString("回单文件下载地址不能为空。",
                        "BankReceiptDownloadImpl_1", "ebg-receipt-banks-crcb-dc",
                        new Object[0]));
            }


            StringBuilder url = new StringBuilder();
            // With prefix P, downloadFileNme f1 and verifyCode v9, the URL becomes
            // "P?DownloadFileNme=f1&electricNo=v9".
            url.append(urlPre).append("?DownloadFileNme=").append(downloadFileNme);
            url.append("&electricNo=").append(verifyCode);

            String fileUrl = url.toString();
            // Only a URL beginning with "http:" selects plain http; every other prefix, including
            // "https:", selects https.
            if (fileUrl.startsWith("http:")) {
                RequestContextUtils.setRunningParam("exchangeProtocol", "http");
            } else {
                RequestContextUtils.setRunningParam("exchangeProtocol", "https");
            }
            DownloadUtils.download(fileUrl, fileName, bakFilePath);

            result.add(detail);
        }
        // Reached when every row was already uploaded, so nothing was downloaded in this run.
        if (result.size() == 0) {
            throw new ReceiptException(ResManager.loadKDString("本次任务获取的回单文件为空。",
                    "BankReceiptDownloadImpl_2", "ebg-receipt-banks-crcb-dc",
                    new Object[0]));
        }
        return BankReceiptHandleResponseEB.success(result);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "CRCB_DC_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("重庆农商银行直联版回单文件下载。", "BankReceiptDownloadImpl_3",
                "ebg-receipt-banks-crcb-dc",
                new Object[0]);
    }
}
