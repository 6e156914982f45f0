package stub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.crcb.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.crcb.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * Stand-in for the host's part: runs the fetch-list and the download handler on one task.
 * Usage: Example <settings file> <account> <yyyy-MM-dd> [bank login, default crcb]
 */
public class Example {
    public static void main(String[] args) throws Exception {
        System.getProperties().load(Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8));
        LocalDate transDate = LocalDate.parse(args[2]);
        SpringContextUtil.getBean(DownloadTaskService.class).save(new DownloadListTask(1, args.length > 3 ? args[3] : "crcb"));

        BankReceiptFetchListImpl fetch = new BankReceiptFetchListImpl();
        System.out.println(fetch.getBizDesc());
        List<DownloadListDetail> details = fetch.doBiz(new BankReceiptHandleRequest(1,
                TaskStatus.PROCESSING.getId(), args[1], transDate)).getDetails();
        for (DownloadListDetail detail : details) {
            System.out.println(detail.getFileName() + " " + detail.getFileLink());
        }
        SpringContextUtil.getBean(DownloadListDetailService.class).save(1, details);

        BankReceiptDownloadImpl download = new BankReceiptDownloadImpl();
        System.out.println(download.getBizDesc());
        String folder = FileStorageUtil.getFileBakPathByAccNoAndDate("CRCB_DC", args[1], LocalDateUtil.formatDate(transDate));
        for (DownloadListDetail detail : download.doBiz(new BankReceiptHandleRequest(1,
                TaskStatus.DOWNLOADING.getId(), args[1], transDate)).getDetails()) {
            System.out.println(Paths.get(folder, detail.getFileName()));
        }
    }
}
