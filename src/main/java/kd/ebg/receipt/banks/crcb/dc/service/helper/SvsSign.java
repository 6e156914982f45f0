/*
 * Requests a signature over some data from a signing service and returns the signature text cut
 * from its reply. signData reads the bank's charset parameter, composeData wraps the data in an
 * XML message, and comm4Sign stores that message in the EBContext running parameters under
 * "requestStr" before calling the inherited doBiz. pack and getHttpHeader read the message back
 * from that same entry, so it must be set before either runs. parse takes the text between the
 * signed_data tags and strips line breaks from it.
 */
package kd.ebg.receipt.banks.crcb.dc.service.helper;

import com.google.common.collect.Maps;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringLength;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractSignImpl;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class SvsSign extends AbstractSignImpl {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(SvsSign.class);

    private SvsSign() {

    }

    private static SvsSign instance = null;

    private static String dataTag = "signed_data";

    @Override
    public String getConnectionURI() {
        //指明运行的通讯串
        return null;
    }

    @Override
    public Map<String, String> getHttpHeader() {
        Map<String, String> runningParams = EBContext.getContext().getRunningParams();

        Map<String, String> httpHeader = Maps.newHashMapWithExpectedSize(1);
        // Reads the message that comm4Sign placed in the running parameters.
        String rqstStr = runningParams.get("requestStr");

        String encoding = RequestContextUtils.getCharset();
        // The length is the byte count of the message in the context charset, not its character
        // count.
        String length = "" + StringLength.getLength4DataWithEncoding(rqstStr, encoding);
        httpHeader.put("Content-Type", "INFOSEC_SIGN/1.0");
        httpHeader.put("Content-Length", length);

        return httpHeader;
    }

    /**
     * Lazily created singleton; synchronized so that concurrent first calls cannot create two
     * instances.
     */
    public static synchronized SvsSign getInstance() {
        if (instance == null) {
            instance = new SvsSign();
        }
        return instance;
    }

    @Override
    public String signData(String oriData) throws UnsupportedEncodingException {
        String reqcharset = RequestContextUtils.getBankParameterValue("charset");
        //1、封装报文
        oriData = composeData(oriData, reqcharset);
        //2、通讯获取数据
        return comm4Sign(oriData);
    }

    public static String composeData(String oriData, String reqcharset) throws UnsupportedEncodingException {
        String sendHead    = "<?xml version=\"1.0\"encoding=\"CHARSET_SIGN\"?><msg><msg_head><msg_type>0</msg_type><msg_id>1005</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>";
        sendHead = sendHead.replace("CHARSET_SIGN", reqcharset);
        // origin_data_len is the byte length in reqcharset, so in UTF-8 "ab" gives 2 but one CJK
        // character gives 3.
        return sendHead
                + "<msg_body><origin_data_len>" + oriData.getBytes(reqcharset).length + "</origin_data_len>"
                + "<origin_data>" + oriData + "</origin_data></msg_body>" + sendEnd;
    }

    /**
     * 签名时使用
     */
    private String comm4Sign(String rqstStr) {
        //设置运行参数
        try {
            SvsSign svsSign = new SvsSign();
            //调用submit过程

            Map<String, String> requestParams = Maps.newHashMapWithExpectedSize(16);
            requestParams.put("requestStr", rqstStr);

            // Replaces the running parameters with a map holding only the composed message.
            EBContext.getContext().setRunningParams(requestParams);
            //业务部分
            return svsSign.doBiz();
        } catch (Exception e) {
            logger.error("签名过程发生异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public String pack() {
        Map<String, String> runningParams = EBContext.getContext().getRunningParams();
        return runningParams.get("requestStr");
    }


    private static String sendEnd = "</msg>";

    @Override
    public String parse(String signData) {
        // An empty or null reply yields "-1" rather than an exception.
        String srcData = "-1";
        if (StringUtils.isEmpty(signData)) {
            return srcData;
        }
        try {
            // The start skips the opening tag, whose length is the tag name plus 2 for the angle
            // brackets: for "<signed_data>AB</signed_data>" it is 0+11+2=13 and the end is 15,
            // giving "AB". A missing closing tag makes indexOf return -1, so substring throws and
            // the exception below is raised.
            srcData = signData.substring(signData.indexOf("<" + dataTag + ">") + dataTag.length()
                    + 2, signData.indexOf("</" + dataTag + ">"));
        } catch (Exception e) {
            logger.info("signData---error---Exception:" + e.getMessage(), e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("签名失败，获取签名结果标签signed_data为空。", "SvsSign_0", "ebg-receipt-banks-crcb-dc", new Object[0]), e);
        }
        // Removes CRLF pairs first, then any lone LF, so the signature comes back as a single
        // line.
        srcData = srcData.replaceAll("\r\n", "").replaceAll("\n", "");
        return srcData;
    }

}
