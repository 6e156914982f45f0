package kd.ebg.receipt.business.receipt.atom;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import kd.ebg.receipt.common.framework.context.RequestContextUtils;

/**
 * Host stand-in (bank communication): posts pack() to the bank parameter
 * "url" plus getConnectionURI() in the context charset and returns parse(answer); an error
 * status throws.
 */
public abstract class AbstractCommImpl {
    public abstract String pack();

    public abstract String parse(String answer);

    public abstract String getConnectionURI();

    public abstract Map<String, String> getHttpHeader();

    public String doBiz() throws IOException {
        String uri = getConnectionURI();
        String charset = RequestContextUtils.getCharset();
        URL url = new URL(RequestContextUtils.getBankParameterValue("url") + (uri == null ? "" : uri));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        getHttpHeader().forEach(conn::setRequestProperty);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(pack().getBytes(charset));
        }
        try (InputStream in = conn.getInputStream()) {
            return parse(new String(ByteStreams.toByteArray(in), charset));
        }
    }
}
