package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the bank's front-end and signing server: "/" signs, "/receipt*" queries answer
 * from receipts.json, "/download" sends a file. Usage: StubBank <data folder> <port>
 */
public class StubBank {
    private final Path data;
    private final KeyPair keys;
    private final Map<String, String> verifyCodes = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StubBank(Path data, int port) throws IOException, GeneralSecurityException {
        this.data = data;
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        new StubBank(Paths.get(args[0]), Integer.parseInt(args[1]));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The check applied to every query: sign is the signature of body. */
    public boolean verify(byte[] body, String sign) throws GeneralSecurityException {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(body);
        return verifier.verify(Base64.getMimeDecoder().decode(sign));
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            byte[] body = ByteStreams.toByteArray(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (path.equals("/download")) {
                answer = download(exchange.getRequestURI().getQuery());
            } else if (path.equals("/")) {
                answer = sign(body);
            } else if (verify(body, exchange.getRequestHeaders().getFirst("sign"))) {
                Charset charset = Charset.forName(type.substring(type.indexOf("charset=") + 8));
                answer = query(JSON.parseObject(new String(body, charset)), path.equals("/receiptList")).getBytes(charset);
            } else {
                throw new IllegalArgumentException("signature does not match the body");
            }
        } catch (Exception e) {
            status = 400;
            answer = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /** Signs the bytes of origin_data in the charset that the XML declares. */
    private byte[] sign(byte[] body) throws GeneralSecurityException {
        String head = new String(body, StandardCharsets.ISO_8859_1);
        Charset charset = Charset.forName(head.replaceAll("(?s).*?encoding=\"([^\"]*)\".*", "$1"));
        String xml = new String(body, charset);
        String origin = xml.substring(xml.indexOf("<origin_data>") + 13, xml.indexOf("</origin_data>"));
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(origin.getBytes(charset));
        String signed = Base64.getMimeEncoder().encodeToString(signer.sign());
        return ("<msg><msg_body><signed_data>" + signed + "</signed_data></msg_body></msg>").getBytes(charset);
    }

    /** The day's receipts, or the file of the receipt with the request's UnionSeqNo. */
    private String query(JSONObject request, boolean list) throws IOException {
        String json = new String(Files.readAllBytes(data.resolve("receipts.json")), StandardCharsets.UTF_8);
        List<JSONObject> found = JSON.parseArray(json, JSONObject.class);
        found.removeIf(receipt -> !receipt.getString("AcctNo").equals(request.getString("AcctNo"))
                || !receipt.getString("TxnDate").equals(request.getString("TxnDate"))
                || !list && !receipt.getString("UnionSeqNo").equals(request.getString("UnionSeqNo")));
        if (list) {
            return JSON.toJSONString(found);
        }
        String fileName = found.get(0).getString("UnionSeqNo") + ".pdf";
        String verifyCode = verifyCodes.computeIfAbsent(fileName, name -> UUID.randomUUID().toString());
        return new JSONObject().fluentPut("downloadFileNme", fileName).fluentPut("verifyCode", verifyCode).toJSONString();
    }

    private byte[] download(String query) throws IOException {
        String fileName = query.replaceAll(".*DownloadFileNme=([^&]*).*", "$1");
        if (!query.replaceAll(".*electricNo=([^&]*).*", "$1").equals(verifyCodes.get(fileName))) {
            throw new IllegalArgumentException("wrong verify code for " + fileName);
        }
        return Files.readAllBytes(data.resolve(fileName));
    }
}
