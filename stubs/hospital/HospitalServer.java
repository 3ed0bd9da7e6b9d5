// Stand-in for the hospital's server, which can't be had here: a small working HTTP server on
// 127.0.0.1 that serves the calls of the app's RetrofitService under /jaitsign/ from the seed data
// in stubs/hospital/seed.json, and keeps the records and shared documents the app saves in memory.
package hospital;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import crypto.CryptoHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class HospitalServer {
    /**
     * A saved record (tab 4) or a shared temp document (tab 5): its listed row, the app's formInfo,
     * the page images and the document text.
     */
    public static class Document {
        public Map<String, String> row = new LinkedHashMap<>();
        public Map<String, String> formInfo = new LinkedHashMap<>();
        public JsonObject images = new JsonObject();
        public String text = "";
    }

    private static final String[] DATE_COLUMNS = {"진료일", "입원일", "수술일자"};
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    public final HttpServer http;
    public final JsonObject seed;
    public final List<Document> records = new ArrayList<>();
    public final List<Document> shared = new ArrayList<>();
    private int nextSeq = 1;

    /**
     * Listens on 127.0.0.1 at port (0 takes a free one).
     */
    public HospitalServer(int port, File seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/jaitsign/", this::handle);
    }

    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        HospitalServer server = new HospitalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("stubs/hospital/seed.json"));
        server.start();
        System.out.println("hospital server on " + server.address());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/jaitsign/".length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject contents = new JsonObject();
        if (exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            contents = JsonParser.parseString(JsonParser.parseString(body).getAsJsonObject().get("contents").getAsString()).getAsJsonObject();
        }
        Object answer;
        int status = 200;
        try {
            switch (call) {
                case "":
                    answer = "jaitsign";
                    break;
                case "login":
                    answer = find(seed.getAsJsonArray("users"), "idnumber", query.get("id"));
                    status = answer == null ? 404 : 200;
                    break;
                case "initset":
                    answer = initSet(query.get("ept"));
                    break;
                case "list":
                    answer = list(Integer.parseInt(query.get("tab")), query);
                    break;
                case "saveData":
                    Date savedAt = new Date();
                    save(records, contents, null, savedAt);
                    answer = result("성공 " + now("yyyy-MM-dd_HH-mm-ss", savedAt));
                    break;
                case "saveimg":
                    answer = saveImg(contents);
                    break;
                case "Doc_temshare_save":
                    share(contents);
                    answer = result("성공");
                    break;
                case "DocComple_Update":
                    answer = open(records, contents, "완료");
                    break;
                case "Doctemshare_Update":
                    answer = open(shared, contents, "미완료");
                    break;
                case "DocPreView":
                    Document record = bySeq(records, formInfo(contents).get("서식지순번"));
                    answer = record == null ? new JsonObject() : record.images;
                    break;
                default:
                    answer = "unknown call " + call;
                    status = 404;
            }
        } catch (Exception e) {
            answer = result("실패 - " + e);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject initSet(String ept) {
        List<String> onDevice = Arrays.asList((ept == null ? "" : ept).split(","));
        JsonObject initSet = new JsonObject();
        JsonArray bottomlist = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("forms")) {
            JsonObject form = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("code", form.get("code").getAsString());
            item.addProperty("name", form.get("name").getAsString());
            item.addProperty("version", form.get("version").getAsString());
            if (!onDevice.contains(form.get("code").getAsString() + "_" + form.get("version").getAsString())) {
                item.addProperty("formdata", form.get("text").getAsString());
            }
            bottomlist.add(item);
        }
        initSet.add("bottomlist", bottomlist);
        for (String key : new String[]{"deptcode", "wardcode", "drcode", "middlelist_i", "middlelist_e", "middlelist_o", "middlelist_s", "middlelist_t"}) {
            initSet.add(key, seed.get(key));
        }
        JsonArray initdata = seed.getAsJsonArray("initdata").deepCopy();
        JsonObject serverIp = new JsonObject();
        serverIp.addProperty("code", "SERVER_IP_1");
        serverIp.addProperty("name", "http://" + address() + "/jaitsign/");
        initdata.add(serverIp);
        initSet.add("initdata", initdata);
        return initSet;
    }

    private List<Map<String, ?>> list(int tab, Map<String, String> query) {
        List<Map<String, ?>> rows = new ArrayList<>();
        String name = query.getOrDefault("name", "");
        if (tab == 4 || tab == 5) {
            for (Document document : tab == 4 ? records : shared) {
                String patient = document.row.getOrDefault(tab == 4 ? "환자명" : "성명", "");
                if (patient.contains(name)) {
                    rows.add(document.row);
                }
            }
            return rows;
        }
        boolean inpatient = Boolean.parseBoolean(query.get("inpatient"));
        for (JsonElement element : seed.getAsJsonArray("patients")) {
            JsonObject patient = element.getAsJsonObject();
            Map<String, Object> row = gson.fromJson(patient.get("row"), Map.class);
            if (patient.get("tab").getAsInt() == tab
                    && String.valueOf(row.get("성명")).contains(name)
                    && String.valueOf(row.get("PT_PHONE")).contains(query.getOrDefault("phone", ""))
                    && matches(query.get("dept"), row.get("DEPT")) && matches(query.get("ward"), row.get("WARD"))
                    && (inpatient || matches(query.get("date"), row.get(DATE_COLUMNS[tab])))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static boolean matches(String wanted, Object value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    /**
     * Keeps the document of a save request: into the given one, or else as a new one in documents.
     */
    private Document save(List<Document> documents, JsonObject contents, Document document, Date savedAt) {
        Map<String, String> formInfo = formInfo(contents);
        if (document == null) {
            document = new Document();
            document.row.put("서식지순번", String.valueOf(nextSeq++));
            documents.add(document);
        }
        document.formInfo.putAll(formInfo);
        document.images = JsonParser.parseString(contents.get("imgstr").getAsString()).getAsJsonObject();
        String file = JsonParser.parseString(contents.get("doc_complete_json").getAsString()).getAsJsonObject().get("doc_complete_json").getAsString();
        document.text = new String(Base64.getDecoder().decode(file), StandardCharsets.UTF_8);
        if (documents == records) {
            document.row.put("작성일시", now("yyyy-MM-dd HH:mm:ss", savedAt));
            document.row.put("환자번호", formInfo.get("ptno"));
            document.row.put("환자명", formInfo.get("ptname"));
            document.row.put("서식명", formInfo.get("doc_name"));
            document.row.put("작성자", formInfo.get("writer"));
            // a shared temp document that is saved leaves the shared list
            shared.remove(bySeq(shared, formInfo.get("서식지순번")));
        }
        return document;
    }

    private Object saveImg(JsonObject contents) {
        Document record = bySeq(records, formInfo(contents).get("서식지순번"));
        if (record == null) {
            return result("실패 - 기록을 찾을 수 없습니다.");
        }
        Date savedAt = new Date();
        save(records, contents, record, savedAt);
        return result("성공 " + now("yyyy-MM-dd_HH-mm-ss", savedAt));
    }

    private void share(JsonObject contents) {
        Map<String, String> formInfo = formInfo(contents);
        Document document = save(shared, contents, bySeq(shared, formInfo.get("서식지순번")), null);
        String seq = document.row.get("서식지순번");
        document.row.put("임시저장일시", formInfo.getOrDefault("임시저장일시", now("yyyy-MM-dd HH:mm:ss", new Date())));
        document.row.put("환자번호", formInfo.get("ptno"));
        document.row.put("성명", formInfo.get("ptname"));
        document.row.put("서식명", formInfo.get("doc_name"));
        document.row.put("저장형태", formInfo.get("저장형태"));
        document.row.put("타입", formInfo.get("tab"));
        document.row.put("파일위치", formInfo.getOrDefault("파일위치", "doc_temshare_save/" + seq));
        document.row.put("최초임시저장", formInfo.getOrDefault("최초임시저장", document.row.get("임시저장일시")));
    }

    /**
     * Answers a listed row with its document, encrypted as the app keeps it: the header's
     * key:"value" pairs, "/rowdata", then the document text.
     */
    private Map<String, Object> open(List<Document> documents, JsonObject contents, String saved) throws Exception {
        Map<String, Object> answer = new HashMap<>();
        Document document = bySeq(documents, formInfo(contents).get("서식지순번"));
        if (document == null) {
            answer.put("resultString", "해당 문서가 없습니다.");
            return answer;
        }
        Map<String, String> header = new LinkedHashMap<>(document.formInfo);
        header.putAll(document.row);
        header.remove("서식지순번");
        header.put("저장여부", saved);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : header.entrySet()) {
            text.append(text.length() == 0 ? "" : ",").append(entry.getKey()).append(":\"").append(entry.getValue()).append("\"");
        }
        text.append("/rowdata").append(document.text);
        answer.put("resultString", "성공");
        answer.put("docstr", new CryptoHelper(3).encrypt(text.toString()));
        answer.put("서식지순번", document.row.get("서식지순번"));
        return answer;
    }

    private Map<String, String> formInfo(JsonObject contents) {
        Map<String, String> formInfo = new LinkedHashMap<>();
        JsonObject object = JsonParser.parseString(contents.get("formInfo").getAsString()).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            formInfo.put(entry.getKey(), entry.getValue().isJsonNull() ? "" : entry.getValue().getAsString());
        }
        return formInfo;
    }

    private static Document bySeq(List<Document> documents, String seq) {
        for (Document document : documents) {
            if (document.row.get("서식지순번").equals(seq)) {
                return document;
            }
        }
        return null;
    }

    private static Map<String, String> result(String result) {
        Map<String, String> answer = new HashMap<>();
        answer.put("result", result);
        return answer;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String now(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.KOREA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return format.format(date);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return query;
    }
}
