/*
 * Runs the CRCB DC fetch-list and download handlers against a StubBank on a free local port, with
 * bank parameters, per-login settings and the backup root given as system properties. Class setup
 * writes two receipts for account 62 on DAY but a PDF only for S1, and stores three tasks whose
 * logins select a working, an empty and an https download prefix. The tests share the bank, the
 * temporary folder, the in-memory task and detail stores and this thread's EBContext. Each test
 * therefore fetches its own fresh details instead of relying on what another test left behind.
 */
package kd.ebg.receipt.banks.crcb.dc.service.receipt;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.banks.crcb.dc.service.helper.SvsSign;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadTaskStatusEnum;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import stub.StubBank;

public class CrcbDcReceiptTest {
    /**
     * One folder for the whole class: it holds the stub bank's data folder, and its root is also
     * the receipt backup root.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Matches TxnDate 20261201 of both receipts; DAY.plusDays(1) matches none, which gives the "no
     * data" failure below.
     */
    private static final LocalDate DAY = LocalDate.of(2026, 12, 1);
    private static StubBank bank;

    @BeforeClass
    public static void startBank() throws Exception {
        Path data = tmp.newFolder().toPath();
        // The template is filled twice, with (1,1) and (2,2), giving receipts S1 with amount 1.00
        // and S2 with amount 2.00; only S1.pdf exists below, so S2 can never be downloaded.
        String receipt = "{'AcctNo':'62','TxnDate':'20261201','UnionSeqNo':'S%d','TxnAmt':'%d.00','CredFlag':'C','SettlAcct':'9'}";
        Files.write(data.resolve("receipts.json"), String.format("[" + receipt + "," + receipt + "]", 1, 1, 2, 2).getBytes(UTF_8));
        Files.write(data.resolve("S1.pdf"), "one".getBytes(UTF_8));
        // Port 0 lets the system pick a free port, so bank.url can only be set after the bank is
        // created.
        bank = new StubBank(data, 0);
        System.setProperty("bank.url", "http://127.0.0.1:" + bank.getPort());
        System.setProperty("bank.charset", "UTF-8");
        System.setProperty("crcb.receipt_download_pre", System.getProperty("bank.url") + "/download");
        // Login nopre gets an empty download prefix and login tls an https address on port 1, used
        // by the failure tests.
        System.setProperty("nopre.receipt_download_pre", "");
        System.setProperty("tls.receipt_download_pre", "https://127.0.0.1:1");
        System.setProperty("receipt.bakRoot", tmp.getRoot().getPath());
        DownloadTaskService tasks = SpringContextUtil.getBean(DownloadTaskService.class);
        // Task ids 1, 2 and 3 carry the logins crcb, nopre and tls that the property names above
        // are keyed by.
        tasks.save(new DownloadListTask(1, "crcb"));
        tasks.save(new DownloadListTask(2, "nopre"));
        tasks.save(new DownloadListTask(3, "tls"));
    }

    private static BankReceiptHandleRequest request(long taskId, Integer status, LocalDate day) {
        // Account "62" is the AcctNo of both stub receipts.
        return new BankReceiptHandleRequest(taskId, status, "62", day);
    }

    private static List<DownloadListDetail> fetch(LocalDate day) {
        // Always fetches through task 1 with PROCESSING status.
        return new BankReceiptFetchListImpl().doBiz(request(1, TaskStatus.PROCESSING.getId(), day)).getDetails();
    }

    private static List<DownloadListDetail> download(long taskId, List<DownloadListDetail> details) {
        // Replaces whatever an earlier call stored for taskId, then runs the download handler for
        // that task with DOWNLOADING status.
        SpringContextUtil.getBean(DownloadListDetailService.class).save(taskId, details);
        return new BankReceiptDownloadImpl().doBiz(request(taskId, TaskStatus.DOWNLOADING.getId(), DAY)).getDetails();
    }

    @Test
    public void fetchListGivesOneDetailPerReceipt() {
        List<DownloadListDetail> details = fetch(DAY);
        assertEquals(2, details.size());
        // The expected name joins the second receipt's AcctNo, TxnDate, UnionSeqNo, TxnAmt,
        // CredFlag and SettlAcct with "_": 62, 20261201, S2, 2.00, C and 9.
        assertEquals("62_20261201_S2_2.00_C_9.pdf", details.get(1).getFileName());
        JSONObject fileLink = JSONObject.parseObject(details.get(1).getFileLink());
        assertEquals("S2.pdf", fileLink.getString("downloadFileNme"));
        // The stub bank makes a random verify code, so only its presence can be checked.
        assertNotNull(fileLink.getString("verifyCode"));
    }

    @Test
    public void downloadWritesTheBankFilesAndSkipsUploaded() throws Exception {
        List<DownloadListDetail> details = fetch(DAY);
        // S2 has no file in the stub bank, so it is marked uploaded; the download then returns and
        // writes only S1.
        details.get(1).setUploadFlag(UploadTaskStatusEnum.UPLOAD_SUCCESS.getId());
        assertEquals(1, download(1, details).size());
        // bakRoot is the temporary root, so receipts land under CRCB_DC, then the account, then
        // the yyyyMMdd day.
        Path folder = tmp.getRoot().toPath().resolve("CRCB_DC/62/20261201");
        assertEquals("one", new String(Files.readAllBytes(folder.resolve(details.get(0).getFileName())), UTF_8));
        assertFalse(Files.exists(folder.resolve(details.get(1).getFileName())));
        assertThrows(RuntimeException.class, () -> download(3, fetch(DAY)));
        // The failed https attempt on task 3 still leaves exchangeProtocol set to https in this
        // thread's context.
        assertEquals("https", EBContext.getContext().getRunningParams().get("exchangeProtocol"));
    }

    @Test
    public void signDataSignsItsOwnText() throws Exception {
        String sign = SvsSign.getInstance().signData("ab中");
        // The stub checks with its own key pair; the second check fails because "ab" lacks the
        // three UTF-8 bytes of 中 that were signed.
        assertTrue(bank.verify("ab中".getBytes(UTF_8), sign));
        assertFalse(bank.verify("ab".getBytes(UTF_8), sign));
    }

    @Test
    public void matchTakesOnlyItsOwnStatus() {
        IBankReceiptHandle[] handles = {new BankReceiptFetchListImpl(), new BankReceiptDownloadImpl()};
        // statuses[i] belongs to handles[i], and statuses[1 - i] is the other handler's status,
        // which must be rejected.
        TaskStatus[] statuses = {TaskStatus.PROCESSING, TaskStatus.DOWNLOADING};
        for (int i = 0; i < 2; i++) {
            assertFalse(handles[i].match(null));
            assertFalse(handles[i].match(request(1, null, DAY)));
            assertTrue(handles[i].match(request(1, statuses[i].getId(), DAY)));
            assertFalse(handles[i].match(request(1, statuses[1 - i].getId(), DAY)));
        }
    }

    @Test
    public void failuresEndTheJobWithTheirMessage() {
        // A day with no receipts ends the fetch with the bank's "no data meeting the conditions"
        // message.
        assertEquals("银行返回：无符合条件的数据。",
                assertThrows(ReceiptException.class, () -> fetch(DAY.plusDays(1))).getMessage());
        assertEquals("本次任务获取的回单文件列表为空。",
                assertThrows(ReceiptException.class, () -> download(1, new ArrayList<>())).getMessage());
        // Task 2 uses login nopre, whose empty download prefix stops the download before any
        // request.
        assertEquals("回单文件下载地址不能为空。",
                assertThrows(ReceiptException.class, () -> download(2, fetch(DAY))).getMessage());
        List<DownloadListDetail> uploaded = fetch(DAY);
        // With every detail already uploaded nothing is left to download, which gives a failure of
        // its own, distinct from the empty-list one above.
        uploaded.forEach(detail -> detail.setUploadFlag(UploadTaskStatusEnum.UPLOAD_SUCCESS.getId()));
        assertEquals("本次任务获取的回单文件为空。",
                assertThrows(ReceiptException.class, () -> download(1, uploaded)).getMessage());
    }

    @Test
    public void svsSignParsesTheAnswerAndCountsBytes() throws Exception {
        SvsSign svsSign = SvsSign.getInstance();
        assertEquals("-1", svsSign.parse(""));
        // CR LF pairs and lone LF are removed while a lone CR stays: "a\r\nb\rc\nd" becomes
        // "ab\rcd".
        assertEquals("ab\rcd", svsSign.parse("<signed_data>a\r\nb\rc\nd</signed_data>"));
        assertThrows(RuntimeException.class, () -> svsSign.parse("<signed_data>abc"));
        // The length counts bytes, not characters: "ab中" is 1 + 1 + 3 = 5 bytes in UTF-8.
        assertTrue(SvsSign.composeData("ab中", "UTF-8").contains("<origin_data_len>5</origin_data_len>"));
        // The Content-Length header is taken from the stored requestStr, so the running parameters
        // must be set before getHttpHeader is called.
        EBContext.getContext().setRunningParams(Collections.singletonMap("requestStr", "ab中"));
        assertEquals("5", svsSign.getHttpHeader().get("Content-Length"));
    }
}
