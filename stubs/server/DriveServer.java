// Stand-in for Google's Drive v3 server, which cannot be had here: a server on loopback (the JDK's HTTP server) that
// keeps its files in memory and answers what the Drive client sends: files list with q (parents, trashed, mimeType,
// name), spaces, fields and paging; create of a folder, or of a file with content (multipart); update of content.
// Point the app at it with the system property drive.rootUrl set to rootUrl().
package server;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.model.File;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class DriveServer implements AutoCloseable {
    private static final JsonFactory JSON = JacksonFactory.getDefaultInstance();
    private static final String QUOTED = "'((?:[^'\\\\]|\\\\.)*)'";
    private static final Pattern TERM = Pattern.compile(
            QUOTED + "\\s+in\\s+parents|(\\w+)\\s*(!?=)\\s*(?:" + QUOTED + "|(\\w+))");
    private static final String FILE_FIELDS = "kind,id,name,mimeType";

    private final HttpServer http;
    private final Map<String, File> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();

    public DriveServer() throws IOException {
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.http.createContext("/", this::handle);
        this.http.start();
    }

    public String rootUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + this.http.getAddress().getPort()
                + "/";
    }

    /** The content of the file with the id, or null. */
    public synchronized byte[] content(String id) {
        return this.contents.get(id);
    }

    @Override
    public void close() {
        this.http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            method = method != null ? method : exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] request = ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()).readAllBytes();
            // Any Bearer header passes because the token is never checked, whereas Drive answers
            // 401 to a token it does not accept.
            if (auth == null || !auth.startsWith("Bearer ")) {
                throw new DriveError(401, "Login Required");
            } else if (path.equals("/drive/v3/files") && method.equals("GET")) {
                body = select(list(query), query.getOrDefault("fields", "kind,nextPageToken,files(" + FILE_FIELDS + ")"));
            } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
                body = this.save(JSON.fromString(new String(request, StandardCharsets.UTF_8), File.class), null, null);
            } else if (path.equals("/upload/drive/v3/files") && method.equals("POST")) {
                body = this.upload(exchange, request, null);
            } else if (path.startsWith("/upload/drive/v3/files/") && method.equals("PATCH")) {
                body = this.upload(exchange, request, path.substring("/upload/drive/v3/files/".length()));
            } else {
                // Only listing, creating and content upload are served; Drive's get, delete and
                // metadata-only update of a file id get 404 here.
                throw new DriveError(404, "Not Found: " + method + " " + path);
            }
            if (body instanceof File) {
                body = select((File) body, query.getOrDefault("fields", FILE_FIELDS));
            }
        } catch (DriveError | IllegalArgumentException | IOException e) {
            status = e instanceof DriveError ? ((DriveError) e).code : 400;
            // Errors carry only code and message, without the errors list that Drive adds to its
            // error body.
            body = Collections.singletonMap("error", Map.of("code", status, "message", String.valueOf(e.getMessage())));
        }
        byte[] response = JSON.toString(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, response.length);
        exchange.getResponseBody().write(response);
        exchange.close();
    }

    private Map<String, Object> list(Map<String, String> query) {
        List<String> spaces = Arrays.asList(query.getOrDefault("spaces", "drive").split("\\s*,\\s*"));
        Predicate<File> matches = file -> spaces.contains(file.getParents().contains("appDataFolder")
                ? "appDataFolder" : "drive");
        String q = query.getOrDefault("q", "");
        Matcher term = TERM.matcher(q);
        int at = 0;
        // Only terms joined by and are read: a quoted id in parents, and name, mimeType or trashed
        // compared with = or !=; Drive's or, not, contains and parentheses give 400 here.
        while (term.find()) {
            String gap = q.substring(at, term.start()).trim();
            if (!gap.isEmpty() && !(at > 0 && gap.equals("and"))) {
                throw new IllegalArgumentException("Invalid Value: q " + q);
            }
            at = term.end();
            matches = matches.and(term(term));
        }
        if (!q.substring(at).trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid Value: q " + q);
        }
        List<File> found = new ArrayList<>();
        for (File file : this.files.values()) {
            if (matches.test(file)) {
                found.add(file);
            }
        }
        // The page token is a plain index into the matches, whereas Drive's page tokens are
        // opaque.
        int start = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        int end = Math.min(found.size(), start + Integer.parseInt(query.getOrDefault("pageSize", "100")));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("kind", "drive#fileList");
        if (end < found.size()) {
            page.put("nextPageToken", String.valueOf(end));
        }
        page.put("files", found.subList(start, end));
        return page;
    }

    private static Predicate<File> term(Matcher term) {
        if (term.group(1) != null) {
            String parent = unescape(term.group(1));
            return file -> file.getParents().contains(parent);
        }
        String value = term.group(4) != null ? unescape(term.group(4)) : term.group(5);
        Predicate<File> equal;
        switch (term.group(2)) {
            case "name":
                equal = file -> value.equals(file.getName());
                break;
            case "mimeType":
                equal = file -> value.equals(file.getMimeType());
                break;
            case "trashed":
                // No file is ever trashed here, so trashed = false matches every file and trashed
                // = true matches none.
                equal = file -> value.equals("false");
                break;
            default:
                throw new IllegalArgumentException("Invalid Value: q field " + term.group(2));
        }
        return term.group(3).equals("=") ? equal : equal.negate();
    }

    private static String unescape(String quoted) {
        return quoted.replaceAll("\\\\(.)", "$1");
    }

    /** Reads a multipart/related upload: the metadata part, then the content part. */
    private File upload(HttpExchange exchange, byte[] request, String id) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)")
                .matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        // Drive also takes media-only and resumable uploads; only multipart is read here.
        if (!boundary.find()) {
            throw new IllegalArgumentException("Only multipart uploads are served");
        }
        String[] parts = new String(request, StandardCharsets.ISO_8859_1).split("(\r\n)?--" + Pattern.quote(
                boundary.group(1)));
        if (parts.length < 3) {
            throw new IllegalArgumentException("A multipart upload needs metadata and content");
        }
        String[] metadata = parts[1].split("\r\n\r\n", 2);
        String[] media = parts[2].split("\r\n\r\n", 2);
        Matcher type = Pattern.compile("(?i)content-type:\\s*([^\r\n;]+)").matcher(media[0]);
        File changes = JSON.fromString(new String(metadata[1].getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8), File.class);
        return this.save(changes, id, new Object[]{media[1].getBytes(StandardCharsets.ISO_8859_1),
                type.find() ? type.group(1) : "application/octet-stream"});
    }

    /** Creates a file (id null) or changes one; media is {content, its type} or null for a folder or metadata. */
    private File save(File changes, String id, Object[] media) {
        // Ids are sequential (file1, file2 and so on), unlike Drive's opaque ids.
        File file = id == null ? new File().setKind("drive#file").setId("file" + (this.files.size() + 1))
                .setParents(changes.getParents() != null ? changes.getParents() : List.of("root"))
                : this.files.get(id);
        if (file == null) {
            throw new DriveError(404, "File not found: " + id);
        }
        file.setName(changes.getName() != null ? changes.getName() : file.getName());
        file.setMimeType(changes.getMimeType() != null ? changes.getMimeType()
                : file.getMimeType() != null ? file.getMimeType() : media != null ? (String) media[1]
                : "application/octet-stream");
        this.files.put(file.getId(), file);
        if (media != null) {
            this.contents.put(file.getId(), (byte[]) media[0]);
        }
        return file;
    }

    /** Keeps the fields named, as in "nextPageToken, files(id, name)". */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> select(Map<String, Object> source, String fields) {
        Map<String, Object> selected = new LinkedHashMap<>();
        for (String field : fields.split(",(?![^(]*\\))")) {
            int paren = field.indexOf('(');
            String name = (paren < 0 ? field : field.substring(0, paren)).trim();
            Object value = source.get(name);
            if (value instanceof List && paren >= 0) {
                List<Object> items = new ArrayList<>();
                for (Object item : (List<Object>) value) {
                    items.add(select((Map<String, Object>) item, field.substring(paren + 1, field.lastIndexOf(')'))));
                }
                value = items;
            }
            if (value != null) {
                selected.put(name, value);
            }
        }
        return selected;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static final class DriveError extends RuntimeException {
        final int code;

        DriveError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
