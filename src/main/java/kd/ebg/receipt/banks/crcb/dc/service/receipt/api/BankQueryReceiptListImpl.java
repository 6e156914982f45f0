/*
 * Builds one signed JSON query, runs the inherited doBiz with it and returns the bank's answer as
 * text. query fills the given body, serializes it once, signs that text and stores text and
 * signature as the running parameters of the current EBContext. getHttpHeader and pack read both
 * values back from there, so they give a usable request only after query has stored them in that
 * same context. queryReceiptList starts from an empty body, while BankQueryReceiptFileNameImpl
 * reuses query with its own URI and a receipt as the body.
 */
package kd.ebg.receipt.banks.crcb.dc.service.receipt.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.crcb.dc.service.helper.SvsSign;
import kd.ebg.receipt.business.receipt.atom.AbstractCommImpl;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;

/**
 * Asks the bank for the receipts of one account and day. The JSON body is signed with SvsSign;
 * the signature goes in the "sign" header.
 */
public class BankQueryReceiptListImpl extends AbstractCommImpl {

    public static List<String> queryReceiptList(String accNo, LocalDate transDate) {
        String receipts = query(new BankQueryReceiptListImpl(), accNo, transDate, new JSONObject());
        // Each element of the answer array is turned back into its own JSON string, so
        // [{"UnionSeqNo":"S1"},{"UnionSeqNo":"S2"}] gives two strings, one per receipt, and []
        // gives an empty list.
        return JSON.parseArray(receipts).stream().map(JSON::toJSONString).collect(Collectors.toList());
    }

    static String query(AbstractCommImpl comm, String accNo, LocalDate transDate, JSONObject body) {
        try {
            // These puts overwrite any AcctNo or TxnDate already in body, including those of a
            // receipt passed in by the file-name query.
            body.put("AcctNo", accNo);
            body.put("TxnDate", LocalDateUtil.formatDate(transDate));
            // The text is fixed here: this same string is both signed and later returned by pack,
            // so signature and request body stay identical.
            String rqstStr = body.toJSONString();
            // signData replaces the running parameters, so they are set after it.
            String sign = SvsSign.getInstance().signData(rqstStr);
            Map<String, String> requestParams = Maps.newHashMapWithExpectedSize(2);
            requestParams.put("requestStr", rqstStr);
            requestParams.put("sign", sign);
            EBContext.getContext().setRunningParams(requestParams);
            return comm.doBiz();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public String getConnectionURI() {
        return "/receiptList";
    }

    @Override
    public Map<String, String> getHttpHeader() {
        Map<String, String> httpHeader = Maps.newHashMapWithExpectedSize(2);
        httpHeader.put("Content-Type", "application/json;charset=" + RequestContextUtils.getCharset());
        httpHeader.put("sign", EBContext.getContext().getRunningParams().get("sign"));
        return httpHeader;
    }

    @Override
    public String pack() {
        return EBContext.getContext().getRunningParams().get("requestStr");
    }

    @Override
    public String parse(String response) {
        // The answer is passed on unchanged; callers decide how to read it.
        return response;
    }
}
