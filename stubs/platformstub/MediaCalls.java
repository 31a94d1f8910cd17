// Part of the platform server stand-in: the game master's video uploads. It takes the multipart
// POST on apis/sdk/upload_gm_video, keeps the file and serves it back on GET at the URL it answers.
package platformstub;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

class MediaCalls {
    static final String UPLOAD_PATH = "apis/sdk/upload_gm_video";
    private static final String FILES_PATH = "/gm_video/";
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final PlatformServer server;

    MediaCalls(PlatformServer server) {
        this.server = server;
    }

    /** Stores the form's fields (and the file's name, type and size) as received, keeps the file. */
    JSONObject upload(String contentType, byte[] body) throws Exception {
        String boundary = "--" + contentType.replaceAll(".*boundary=", "");
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JSONObject form = new JSONObject();
        byte[] file = null;
        for (String part : text.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            String name = head.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                form.put("file_field", name).put("filename", head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"))
                        .put("file_type", head.replaceAll("(?s).*Content-Type: ([^\r\n]*).*", "$1"))
                        .put("file_size", value.length());
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                form.put(name, value);
            }
        }
        server.store(UPLOAD_PATH, form);
        if (file == null || !"video_file".equals(form.optString("file_field"))) {
            return new JSONObject().put("error_code", 1201).put("error_msg", "no video_file");
        }
        String path = FILES_PATH + form.optString("game_id") + "/" + form.getString("filename");
        files.put(path, file);
        return new JSONObject().put("error_code", 0).put("error_msg", "").put("data", server.baseUrl() + path.substring(1));
    }

    /** An uploaded file by its URL path; null if none. */
    byte[] file(String path) {
        return files.get(path);
    }
}
