package com.aliyun.identity.stub;

import com.aliyun.identity.platform.config.OSSConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the identity service, on 127.0.0.1: the session's object store, which checks the
 * request's signature and keeps the uploaded objects, and the OCR endpoint (POST /ocr). Reading a
 * card is not something this stand-in can do: it answers from the picture it finds (uploaded under
 * the given name, or sent inline): none or undecodable gives an OCR error, one smaller than
 * MIN_WIDTH x MIN_HEIGHT a poor-picture answer, one taller than wide the wrong type, and any other
 * a success with what it measured.
 */
public class IdentityServiceStub {
    public static final int MIN_WIDTH = 200;
    public static final int MIN_HEIGHT = 100;

    private final HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final String bucketName = "identity-stub";
    private final String accessKeyId = "key-" + UUID.randomUUID();
    private final String accessKeySecret = UUID.randomUUID().toString();
    private final String securityToken = UUID.randomUUID().toString();

    public IdentityServiceStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ocr", this::ocr);
        server.createContext("/", this::store);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getOcrUrl() {
        return getUrl() + "/ocr";
    }

    /**
     * @return the store and the credentials of a new session
     */
    public OSSConfig newOssConfig() {
        OSSConfig config = new OSSConfig();
        config.OssEndPoint = getUrl();
        config.BucketName = bucketName;
        config.FileNamePrefix = "certify/" + UUID.randomUUID() + "/";
        config.AccessKeyId = accessKeyId;
        config.AccessKeySecret = accessKeySecret;
        config.SecurityToken = securityToken;
        return config;
    }

    /**
     * @return the object stored under bucket/name, or null
     */
    public byte[] getObject(String name) {
        return objects.get("/" + bucketName + "/" + name);
    }

    public void stop() {
        server.stop(0);
    }

    private void store(HttpExchange exchange) throws IOException {
        String resource = exchange.getRequestURI().getPath();
        // This stub accepts only PUT and answers 405 to anything else, whereas OSS also serves
        // other methods on objects, such as GET.
        if (!"PUT".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, new byte[0]);
            return;
        }
        String token = exchange.getRequestHeaders().getFirst("x-oss-security-token");
        // This stub signs with an empty Content-MD5 line and uses x-oss-security-token as its only
        // x-oss- header. OSS signs with the request's Content-MD5 value and with all x-oss-
        // headers, sorted.
        String stringToSign = "PUT\n\n" + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                + exchange.getRequestHeaders().getFirst("Date") + "\n"
                + (token == null ? "" : "x-oss-security-token:" + token + "\n") + resource;
        byte[] body = exchange.getRequestBody().readAllBytes();
        // This stub never compares the Date header with its own clock, while OSS rejects a request
        // whose date is too far from the server's time. It also takes the bucket from the path
        // without checking that the bucket exists.
        if (!securityToken.equals(token)
                || !("OSS " + accessKeyId + ":" + hmacSha1(stringToSign)).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 403, "SignatureDoesNotMatch".getBytes(StandardCharsets.UTF_8));
            return;
        }
        objects.put(resource, body);
        reply(exchange, 200, new byte[0]);
    }

    private void ocr(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        byte[] picture = null;
        if (request.has("image") && !request.get("image").isJsonNull()) {
            picture = Base64.getDecoder().decode(request.get("image").getAsString());
        } else if (request.has("ossFileName") && !request.get("ossFileName").isJsonNull()) {
            picture = getObject(request.get("ossFileName").getAsString());
        }
        BufferedImage image = picture == null ? null : ImageIO.read(new ByteArrayInputStream(picture));

        JsonObject answer = new JsonObject();
        if (image == null) {
            answer.addProperty("code", "OcrError");
            answer.addProperty("message", picture == null ? "no picture" : "picture cannot be decoded");
        } else if (image.getWidth() < MIN_WIDTH || image.getHeight() < MIN_HEIGHT) {
            answer.addProperty("code", "PoorQuality");
            answer.addProperty("message", "picture too small");
        } else if (image.getHeight() > image.getWidth()) {
            answer.addProperty("code", "DocTypeError");
            answer.addProperty("message", "not card-shaped");
        } else {
            answer.addProperty("code", "Success");
            JsonObject ocrInfo = new JsonObject();
            ocrInfo.add("side", request.get("side"));
            ocrInfo.addProperty("width", String.valueOf(image.getWidth()));
            ocrInfo.addProperty("height", String.valueOf(image.getHeight()));
            answer.add("ocrInfo", ocrInfo);
        }
        reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String hmacSha1(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
