// Stand-in for the app's backend (the /ws/ endpoints): profiles, stories, likes and comments kept in memory, loaded from data.json and settings.json beside this file.
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend extends NanoHTTPD {

    /** settings.json: page_limit, the maintenance switch and the settings every reply carries. */
    public final JSONObject config;
    /** Stories and comments, newest first. */
    public final List<JSONObject> stories = new ArrayList<>();
    public final List<JSONObject> comments = new ArrayList<>();
    /** Profiles by device_id, and the device_id of each token issued. */
    public final Map<String, JSONObject> profiles = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** The user ids that like or have viewed each story, by cm_id. */
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, Set<String>> views = new HashMap<>();
    private final File uploads;

    public Backend() throws IOException, JSONException {
        super("127.0.0.1", 0);
        config = read("settings.json");
        JSONObject data = read("data.json");
        JSONArray list = data.getJSONArray("stories");
        for (int i = 0; i < list.length(); i++) {
            JSONObject story = list.getJSONObject(i);
            String id = story.getString("cm_id");
            story.put("cm_type_id", "1").put("updated_at", story.getString("created_at"))
                    .put("link", "http://rewards.example/claim/" + id).put("slug", "https://rewards.example/r/" + id)
                    .put("image", "").put("width", 0).put("height", 0);
            stories.add(0, story);
            likes.put(id, new HashSet<String>());
            views.put(id, new HashSet<String>());
        }
        list = data.getJSONArray("comments");
        for (int i = 0; i < list.length(); i++) {
            comments.add(0, list.getJSONObject(i).put("profile_pic", ""));
        }
        uploads = Files.createTempDirectory("uploads").toFile();
    }

    /** Starts on a free loopback port and routes the app's backend hosts to it. */
    public static Backend startLocal() throws IOException, JSONException {
        Backend backend = new Backend();
        backend.start(SOCKET_READ_TIMEOUT, true);
        System.setProperty("backend.url", "http://127.0.0.1:" + backend.getListeningPort());
        return backend;
    }

    public static void main(String[] args) throws Exception {
        startLocal();
        System.out.println("Backend stand-in at " + System.getProperty("backend.url"));
        Thread.currentThread().join();
    }

    private static JSONObject read(String name) throws IOException, JSONException {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        try {
            if (session.getUri().startsWith("/upload/profile/")) { // a saved photo, by its file name
                File photo = new File(uploads, new File(session.getUri()).getName());
                return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new FileInputStream(photo), photo.length());
            }
            session.parseBody(files);
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, List<String>> param : session.getParameters().entrySet()) {
                params.put(param.getKey(), param.getValue().get(0));
            }
            JSONObject reply = handle(session.getUri().replaceFirst("^/ws/", ""),
                    session.getHeaders().get("user-authorization"), params, files);
            Response response = newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
            response.closeConnection(true);
            return response;
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private JSONObject handle(String endpoint, String auth, Map<String, String> params, Map<String, String> files)
            throws IOException, JSONException {
        if (config.getBoolean("maintenance")) {
            return new JSONObject().put("code", "503").put("success", false)
                    .put("message", config.getString("maintenance_message"))
                    .put("image", config.getString("maintenance_image"));
        }
        JSONObject reply = new JSONObject().put("code", "200").put("settings", config.getJSONObject("settings"));
        String deviceId = param(params, "device_id");
        if (endpoint.equals("get_profile") || endpoint.equals("login")) {
            if (auth == null || auth.isEmpty()) {
                return unauthorized();
            }
            JSONObject profile = profiles.get(deviceId);
            if (endpoint.equals("get_profile")) {
                return profile == null ? reply.put("success", false).put("message", "No profile for this device")
                        : reply.put("success", true).put("data", profile);
            }
            if (profile == null) {
                profile = new JSONObject().put("user_id", String.valueOf(profiles.size() + 1)).put("profile_pic", "");
                profiles.put(deviceId, profile);
            }
            updateProfile(profile, params, files);
            String token = UUID.randomUUID().toString();
            tokens.put(token, deviceId);
            return reply.put("success", true).put("data", new JSONObject(profile.toString()).put("token", token));
        }
        JSONObject user = profiles.get(tokens.get(auth));
        if (user == null) {
            return unauthorized();
        }
        String userId = user.getString("user_id");
        String cmId = param(params, "cm_id");
        JSONObject story = find(stories, "cm_id", cmId);
        switch (endpoint) {
            case "update_profile":
                updateProfile(user, params, files);
                return reply.put("success", true).put("message", "Profile updated").put("data", user);
            case "update_fcm_token":
                user.put("fcm_token", param(params, "fcm_token"));
                return reply.put("success", true);
            case "get_cm":
                List<JSONObject> shown = new ArrayList<>();
                for (JSONObject each : stories) {
                    shown.add(withUserState(each, userId));
                }
                return page(reply, shown, "cm_id", params);
            case "get_cm_comments":
                List<JSONObject> storyComments = new ArrayList<>();
                for (JSONObject comment : comments) {
                    if (comment.getString("cm_id").equals(cmId)) {
                        storyComments.add(comment);
                    }
                }
                return page(reply, storyComments, "cm_comment_id", params);
        }
        if (story == null) {
            return reply.put("success", false).put("message", "No such story");
        }
        switch (endpoint) {
            case "get_cm_by_id":
                story.put("view_count", story.getInt("view_count") + 1);
                views.get(cmId).add(userId);
                return reply.put("success", true).put("data", withUserState(story, userId));
            case "like_unlike_cm":
                boolean like = param(params, "is_like").equals("1");
                if (like ? likes.get(cmId).add(userId) : likes.get(cmId).remove(userId)) {
                    story.put("like_count", story.getInt("like_count") + (like ? 1 : -1));
                }
                return reply.put("success", true);
            case "add_cm_comment":
                String text = param(params, "comment").trim();
                if (text.isEmpty()) {
                    return reply.put("success", false).put("message", "The comment is empty");
                }
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                comments.add(0, new JSONObject().put("cm_comment_id", String.valueOf(comments.size() + 1))
                        .put("cm_id", cmId).put("user_id", userId).put("comment", text)
                        .put("first_name", user.optString("first_name")).put("last_name", user.optString("last_name"))
                        .put("gender", user.optString("gender")).put("profile_pic", user.optString("profile_pic"))
                        .put("created_at", utc.format(new Date())));
                return reply.put("success", true).put("message", "Comment added");
            default:
                return reply.put("success", false).put("message", "Unknown endpoint " + endpoint);
        }
    }

    private static JSONObject unauthorized() throws JSONException {
        return new JSONObject().put("code", "401").put("success", false).put("message", "Unauthorized");
    }

    private static String param(Map<String, String> params, String name) {
        return params.containsKey(name) ? params.get(name) : "";
    }

    private static JSONObject find(List<JSONObject> list, String key, String id) throws JSONException {
        for (JSONObject each : list) {
            if (each.getString(key).equals(id)) {
                return each;
            }
        }
        return null;
    }

    /** A copy of the story with the user's is_like and is_view and its comment_count. */
    private JSONObject withUserState(JSONObject story, String userId) throws JSONException {
        String id = story.getString("cm_id");
        int commentCount = 0;
        for (JSONObject comment : comments) {
            if (comment.getString("cm_id").equals(id)) {
                commentCount++;
            }
        }
        return new JSONObject(story.toString()).put("comment_count", commentCount)
                .put("is_like", likes.get(id).contains(userId) ? "1" : "0")
                .put("is_view", views.get(id).contains(userId) ? "1" : "0");
    }

    /**
     * One page of a newest-first list from offset. first_id "0" asks for the first page; later
     * pages send that page's first id, and only items no newer than it are counted, so items
     * added since do not shift the pages.
     */
    private JSONObject page(JSONObject reply, List<JSONObject> newestFirst, String key, Map<String, String> params)
            throws JSONException {
        String firstId = param(params, "first_id");
        List<JSONObject> fixed = new ArrayList<>();
        for (JSONObject each : newestFirst) {
            if (firstId.isEmpty() || firstId.equals("0") || Integer.parseInt(each.getString(key)) <= Integer.parseInt(firstId)) {
                fixed.add(each);
            }
        }
        int limit = config.getInt("page_limit");
        int offset = Integer.parseInt(param(params, "offset").isEmpty() ? "0" : param(params, "offset"));
        JSONArray list = new JSONArray();
        for (int i = offset; i < Math.min(fixed.size(), offset + limit); i++) {
            list.put(fixed.get(i));
        }
        JSONObject meta = new JSONObject().put("limit", String.valueOf(limit)).put("total", String.valueOf(fixed.size()));
        return reply.put("success", true).put("data", new JSONObject().put("meta", meta).put("list", list));
    }

    private void updateProfile(JSONObject profile, Map<String, String> params, Map<String, String> files)
            throws IOException, JSONException {
        for (String field : new String[]{"first_name", "last_name", "email", "country_name", "country_name_code", "gender", "fcm_token"}) {
            if (params.containsKey(field)) {
                profile.put(field, params.get(field));
            }
        }
        if (files.containsKey("profile_pic")) {
            String name = profile.getString("user_id") + "_" + System.currentTimeMillis() + ".jpg";
            Files.copy(new File(files.get("profile_pic")).toPath(), new File(uploads, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            profile.put("profile_pic", "http://127.0.0.1:" + getListeningPort() + "/upload/profile/" + name);
        } else if (param(params, "remove_profile_pic").equals("1")) {
            profile.put("profile_pic", "");
        }
    }
}
