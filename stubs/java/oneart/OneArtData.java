/*
 * Keeps users, validation codes, four kinds of releases, follows and messages in memory and
 * answers API calls by name. call first rejects a token that does not match the given userId with
 * status 10004. It then lets handle pick the case by api name and wraps the data returned as
 * status 200. A Fail becomes 10001 with its message, and any other RuntimeException becomes 10001
 * with a fixed message. A null from handle means the name matched no case. Lists come newest first
 * and are mostly paged by page and size. Releases merge text params, files saved under files and
 * per-image meta arrays.
 */
package oneart;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stands in for the OneArt backend's application logic (the app's server, which cannot be had):
 * users and tokens, SMS validation codes, membership, the four kinds of releases with their
 * images, follows and messages, all kept in memory. OneArtServer carries the HTTP side.
 */
class OneArtData {

    /** One kind of release: its type label, keys, request parts and their model fields. */
    static final class Kind {
        final String type, id, idParam, name, single, release, update, mine;
        final String[] text, meta;

        Kind(String type, String id, String idParam, String name, String single,
                String release, String update, String mine, String text, String meta) {
            this.type = type;
            this.id = id;
            this.idParam = idParam;
            this.name = name;
            this.single = single;
            this.release = release;
            this.update = update;
            this.mine = mine;
            this.text = text.split(" ");
            this.meta = meta.split(" ");
        }
    }

    /** text entries are "param" or "param=field"; single is the model list fed by artPhoto/vividPhoto. */
    static final Kind ART = new Kind("艺术家", "artId", "artId", "artName", "image",
            "artRelease", "updatePublishAndroid", "myRelease",
            "artType artName birthDate brief telephone=telphone mblog", "opusName opusSize opusPrice opusBrief");
    static final Kind EX = new Kind("画展", "exId", "exId", "exName", null,
            "exRelease", "exUpdateAndroid", "exMyRelease",
            "exName beginDate endDate exAddress artName brief curator phoneNum webAddress",
            "authorName opusName opusSize opusMaterial price");
    static final Kind GA = new Kind("画廊", "gaId", "gaId", "gaName", "image",
            "gaRelease", "gaUpdateAndroid", "gaMyRelease",
            "gaName gaAddress artCount createDuration gaArea brief contactsName phoneNum webAddress wXin",
            "authorName opusName opusSize opusMaterial price");
    static final Kind AU = new Kind("拍卖", "auctionId", "auId", "auctionTitle", "companyImages",
            "auRelease", "auUpdateAndroid", "auMyRelease",
            "auName=auctionTitle auContent=auctionContent brief=introduce auDate=auctionTime auAddress=auctionAddress"
                    + " previewDate=preViewTime previewAddress artType auOrganization=organization companyAddress"
                    + " phoneNum=telphone", "artName artSize artBrief");
    static final Kind[] KINDS = {ART, EX, GA, AU};

    static final class User {
        int userId, isNotMember = 1, days;
        String phoneNum, password, identity, token = "";
    }

    static final class Att {
        int userId, opusId;
        String type;
    }

    static final class Msg {
        int id, from, to;
        String content;
        boolean read;
    }

    /** An application error: answered as HTTP 200 with status 10001 and this message. */
    static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** A file part of a multipart request. */
    static final class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private final JsonObject own;
    private final File files, outbox;
    private final Random random = new Random();
    private int nextId = 1;
    private final Map<Integer, User> users = new HashMap<Integer, User>();
    private final Map<Kind, List<JsonObject>> releases = new HashMap<Kind, List<JsonObject>>();
    private final List<Att> atts = new ArrayList<Att>();
    private final List<Msg> msgs = new ArrayList<Msg>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Set<String> checked = new HashSet<String>();

    OneArtData(File dataFile, File files, File outbox) throws IOException {
        own = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        this.files = files;
        this.outbox = outbox;
        for (Kind k : KINDS) {
            releases.put(k, new ArrayList<JsonObject>());
        }
    }

    /** Answers one API call; p are the text params, up the file parts by part name. */
    synchronized JsonObject call(String api, Map<String, String> p, Map<String, List<Upload>> up) {
        try {
            String token = p.get("token");
            if (token != null && p.get("userId") != null) {
                User u = users.get(num(p, "userId"));
                if (u == null || !token.equals(u.token)) {
                    return answer(10004, "该帐号在别处登录,您被迫下线", new JsonObject());
                }
            }
            JsonObject data = handle(api, p, up);
            return data == null ? null : answer(200, "ok", data);
        } catch (Fail e) {
            return answer(10001, e.getMessage(), new JsonObject());
        } catch (RuntimeException e) {
            return answer(10001, "参数错误", new JsonObject());
        }
    }

    private JsonObject handle(String api, Map<String, String> p, Map<String, List<Upload>> up) {
        String phone = p.get("phoneNum");
        JsonObject d = new JsonObject();
        switch (api) {
            case "queryAboutUs":
                return own.getAsJsonObject("about");
            case "queryAD":
                JsonObject ad = own.getAsJsonObject("ads").getAsJsonObject(str(p, "fileType"));
                d.addProperty("imageURL", ad == null ? "" : ad.get("imageURL").getAsString());
                d.addProperty("sellerURL", ad == null ? "" : ad.get("sellerURL").getAsString());
                return d;
            case "vipList":
                d.add("vipList", own.get("vipList"));
                return d;
            case "getArtByCondition":
                return list("artList", ART, p, o -> (str(p, "artType").isEmpty() || is(o, "artType").equals(p.get("artType")))
                        && is(o, "artName").contains(str(p, "artName")));
            case "getExByCondition":
                String month = str(p, "beginDate");
                return list("exList", EX, p, o -> is(o, "exAddress").contains(str(p, "exAddress"))
                        && (month.isEmpty() || is(o, "beginDate").equals(month) || is(o, "beginDate").startsWith(month + ".")));
            case "getGaByCondition":
                return list("gaList", GA, p, o -> is(o, "gaAddress").contains(str(p, "gaAddress")));
            case "getAuByCondition":
                return list("auList", AU, p, o -> is(o, "auctionAddress").contains(str(p, "auAddress")));
            case "checkRegister":
                if (byPhone(phone) != null) {
                    throw new Fail("该手机号已注册");
                }
                return d;
            case "getValidateCode":
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                sms(phone, code);
                return d;
            case "checkValidateCode":
                if (!str(p, "validateCode").equals(codes.get(phone))) {
                    throw new Fail("验证码错误");
                }
                codes.remove(phone);
                checked.add(phone);
                return d;
            case "register":
                if (!checked.contains(phone)) {
                    throw new Fail("请先验证手机号");
                }
                if (byPhone(phone) != null) {
                    throw new Fail("该手机号已注册");
                }
                if (!Arrays.asList("艺术家", "画展", "画廊", "拍卖").contains(str(p, "identity"))) {
                    throw new Fail("请选择身份");
                }
                if (str(p, "password").isEmpty()) {
                    throw new Fail("密码不能为空");
                }
                User nu = new User();
                nu.userId = nextId++;
                nu.phoneNum = phone;
                nu.password = p.get("password");
                nu.identity = p.get("identity");
                users.put(nu.userId, nu);
                checked.remove(phone);
                return login(nu);
            case "login":
                User lu = byPhone(phone);
                if (lu == null || !lu.password.equals(p.get("password"))) {
                    throw new Fail("手机号或密码错误");
                }
                return login(lu);
            case "vipRegister":
                User vu = user(p, "userId");
                int months = num(p, "month");
                boolean plan = false;
                for (JsonElement e : own.getAsJsonArray("vipList")) {
                    plan |= e.getAsJsonObject().get("month").getAsInt() == months;
                }
                if (!plan) {
                    throw new Fail("没有该会员套餐");
                }
                vu.isNotMember = 2;
                vu.days += 30 * months;
                d.addProperty("isNotMember", vu.isNotMember);
                d.addProperty("days", vu.days);
                return d;
            case "mySelf":
                User me = user(p, "userId");
                d.addProperty("isNotMember", me.isNotMember);
                d.addProperty("days", me.days);
                d.add("exList", names(EX, me, "exId", "exName"));
                d.add("gaList", names(GA, me, "gaId", "gaName"));
                d.add("auList", names(AU, me, "auId", "auName"));
                return d;
            case "checkUploadCount":
                User cu = user(p, "userId");
                if (cu.isNotMember != 2 || cu.days <= 0) {
                    throw new Fail("您还不是会员,成为会员才能上传");
                }
                return d;
            case "addAttention":
                return addAttention(p);
            case "delAttention":
                int uid = user(p, "userId").userId, aid = num(p, "attentionId");
                if (!atts.removeIf(a -> a.userId == uid && a.opusId == aid)) {
                    throw new Fail("未关注该信息");
                }
                return d;
            case "attentionShowList":
                return attentionList(p);
            case "checkMsg":
                if (user(p, "userId") == user(p, "msgUserId")) {
                    throw new Fail("不能给自己留言");
                }
                return d;
            case "sendMsg":
                Msg m = new Msg();
                m.from = user(p, "userId").userId;
                m.to = user(p, "comUserId").userId;
                m.content = str(p, "content");
                if (m.content.trim().isEmpty() || m.from == m.to) {
                    throw new Fail(m.from == m.to ? "不能给自己留言" : "留言不能为空");
                }
                m.id = nextId++;
                msgs.add(m);
                return d;
            case "msgShowList":
                return conversations(p);
            case "msgDetailShowList":
                int mine = user(p, "userId").userId, other = user(p, "comUserId").userId;
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (int i = msgs.size() - 1; i >= 0; i--) {
                    Msg dm = msgs.get(i);
                    if (dm.from == mine && dm.to == other || dm.from == other && dm.to == mine) {
                        JsonObject r = new JsonObject();
                        r.addProperty("phoneNum", users.get(dm.from).phoneNum);
                        r.addProperty("roleId", users.get(dm.from).identity);
                        r.addProperty("content", dm.content);
                        rows.add(r);
                    }
                }
                d.add("msgDetailList", page(rows, p));
                return d;
            case "changeStatus":
                int reader = user(p, "userId").userId, sender = user(p, "comUserId").userId;
                for (Msg cm : msgs) {
                    cm.read |= cm.from == sender && cm.to == reader;
                }
                return d;
        }
        for (Kind k : KINDS) {
            if (api.equals(k.release) || api.equals(k.update)) {
                release(k, p, up, api.equals(k.update));
                return d;
            }
            if (api.equals(k.mine)) {
                User ru = user(p, "userId");
                String id = k == ART ? null : str(p, k.idParam);
                d.add("releaseList", page(find(k, o -> is(o, "userId").equals(String.valueOf(ru.userId))
                        && (id == null || is(o, k.id).equals(id))), null));
                return d;
            }
        }
        return null;
    }

    private JsonObject login(User u) {
        u.token = UUID.randomUUID().toString();
        JsonObject d = new JsonObject();
        d.addProperty("userId", u.userId);
        d.addProperty("token", u.token);
        d.addProperty("identity", u.identity);
        d.addProperty("roleId", u.identity);
        d.addProperty("address", "");
        d.addProperty("phoneNum", u.phoneNum);
        d.addProperty("reDays", u.days);
        d.addProperty("isNotMember", u.isNotMember);
        return d;
    }

    private void release(Kind k, Map<String, String> p, Map<String, List<Upload>> up, boolean update) {
        User u = user(p, "userId");
        List<Upload> single = up.containsKey(k == ART ? "artPhoto" : "vividPhoto")
                ? up.get(k == ART ? "artPhoto" : "vividPhoto") : new ArrayList<Upload>();
        JsonObject o;
        if (update) {
            int id = num(p, k.idParam);
            List<JsonObject> found = find(k, r -> r.get(k.id).getAsInt() == id && r.get("userId").getAsInt() == u.userId);
            if (found.isEmpty()) {
                throw new Fail("该信息不存在");
            }
            o = found.get(0);
        } else {
            if (k == ART && !find(k, r -> r.get("userId").getAsInt() == u.userId).isEmpty()) {
                throw new Fail("您已发布过资料,请修改");
            }
            if ((k == ART || k == GA) && single.isEmpty()) {
                throw new Fail("请上传图片");
            }
            o = new JsonObject();
            o.addProperty(k.id, nextId++);
            o.addProperty("userId", u.userId);
            for (String t : k.text) {
                o.addProperty(t.substring(t.indexOf('=') + 1), "");
            }
            o.add("imageList", new JsonArray());
            if (k.single != null) {
                o.add(k.single, new JsonArray());
            }
            releases.get(k).add(o);
        }
        for (String t : k.text) {
            String value = p.get(t.split("=")[0]);
            if (value != null) {
                o.addProperty(t.substring(t.indexOf('=') + 1), value);
            }
        }
        Set<String> deleted = new HashSet<String>(Arrays.asList(str(p, "deleteFileName").split(",")));
        String retain = p.get("retainFileName");
        Set<String> retained = new HashSet<String>(Arrays.asList(str(p, "retainFileName").split(",")));
        JsonArray works = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("imageList")) {
            String name = baseName(e);
            if (!deleted.contains(name) && (retain == null || retained.contains(name))) {
                works.add(e);
            }
        }
        for (Upload f : up.containsKey("fileUp") ? up.get("fileUp") : new ArrayList<Upload>()) {
            works.add(store(f));
        }
        for (String m : k.meta) {
            JsonArray values = p.containsKey(m) ? JsonParser.parseString(p.get(m)).getAsJsonArray() : null;
            for (int i = 0; i < works.size(); i++) {
                JsonObject w = works.get(i).getAsJsonObject();
                if (values != null || !w.has(m)) {
                    w.addProperty(m, values != null && i < values.size() ? values.get(i).getAsString() : "");
                }
            }
        }
        o.add("imageList", works);
        if (k.single != null) {
            JsonArray pics = new JsonArray();
            for (JsonElement e : o.getAsJsonArray(k.single)) {
                if (k == AU ? !deleted.contains(baseName(e)) : single.isEmpty()) {
                    pics.add(e);
                }
            }
            for (Upload f : single) {
                pics.add(store(f));
            }
            o.add(k.single, pics);
        }
    }

    private JsonObject store(Upload f) {
        String ext = f.fileName.contains(".") ? f.fileName.substring(f.fileName.lastIndexOf('.') + 1).toLowerCase() : "jpg";
        String url = "upload/" + UUID.randomUUID().toString().replace("-", "") + "." + ext;
        File file = new File(files, url);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), f.bytes);
        } catch (IOException e) {
            throw new Fail("文件保存失败");
        }
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("fileType", ext);
        return o;
    }

    private JsonObject addAttention(Map<String, String> p) {
        User u = user(p, "userId");
        Kind k = kind(str(p, "attType"));
        int opus = num(p, "opusId");
        if (find(k, o -> o.get(k.id).getAsInt() == opus).isEmpty()) {
            throw new Fail("该信息不存在");
        }
        for (Att a : atts) {
            if (a.userId == u.userId && a.opusId == opus) {
                throw new Fail("已关注");
            }
        }
        Att a = new Att();
        a.userId = u.userId;
        a.opusId = opus;
        a.type = k.type;
        atts.add(a);
        return new JsonObject();
    }

    /** Whole entities the user follows, newest follow first. */
    private JsonObject attentionList(Map<String, String> p) {
        User u = user(p, "userId");
        Kind k = kind(str(p, "type"));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (int i = atts.size() - 1; i >= 0; i--) {
            Att a = atts.get(i);
            List<JsonObject> found = find(k, o -> o.get(k.id).getAsInt() == a.opusId);
            if (a.userId == u.userId && a.type.equals(k.type) && !found.isEmpty()) {
                JsonObject o = found.get(0).deepCopy();
                rows.add(o);
            }
        }
        JsonObject d = new JsonObject();
        d.add("attentionList", page(rows, p));
        return d;
    }

    /** One row per conversation, newest first, oriented by its last message (status 1 = read). */
    private JsonObject conversations(Map<String, String> p) {
        int me = user(p, "userId").userId;
        Map<Integer, Msg> last = new LinkedHashMap<Integer, Msg>();
        for (int i = msgs.size() - 1; i >= 0; i--) {
            Msg m = msgs.get(i);
            if (m.from == me || m.to == me) {
                last.putIfAbsent(m.from == me ? m.to : m.from, m);
            }
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Map.Entry<Integer, Msg> e : last.entrySet()) {
            Msg m = e.getValue();
            JsonObject r = new JsonObject();
            r.addProperty("status", m.read ? 1 : 0);
            r.addProperty("phoneNum", users.get(e.getKey()).phoneNum);
            r.addProperty("roleId", users.get(e.getKey()).identity);
            r.addProperty("sendStatus", m.from == me ? 1 : 0);
            r.addProperty("userId", m.from);
            r.addProperty("communId", m.id);
            r.addProperty("comUserId", m.to);
            rows.add(r);
        }
        JsonObject d = new JsonObject();
        d.add("comList", page(rows, p));
        return d;
    }

    private JsonObject list(String key, Kind k, Map<String, String> p, Predicate<JsonObject> match) {
        JsonObject d = new JsonObject();
        d.add(key, page(find(k, match), p));
        return d;
    }

    /** Releases of a kind that match, newest first. */
    private List<JsonObject> find(Kind k, Predicate<JsonObject> match) {
        List<JsonObject> all = releases.get(k), out = new ArrayList<JsonObject>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (match.test(all.get(i))) {
                out.add(all.get(i));
            }
        }
        return out;
    }

    /** The 1-based page of rows that p's page and size ask for; all rows when p is null. */
    private static JsonArray page(List<JsonObject> rows, Map<String, String> p) {
        int size = p == null ? rows.size() : num(p, "size"), from = p == null ? 0 : (num(p, "page") - 1) * size;
        JsonArray a = new JsonArray();
        for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++) {
            a.add(rows.get(i));
        }
        return a;
    }

    private JsonArray names(Kind k, User u, String idKey, String nameKey) {
        JsonArray a = new JsonArray();
        for (JsonObject o : find(k, r -> r.get("userId").getAsInt() == u.userId)) {
            JsonObject n = new JsonObject();
            n.add(idKey, o.get(k.id));
            n.add(nameKey, o.get(k.name));
            a.add(n);
        }
        return a;
    }

    private void sms(String phone, String code) {
        System.out.println("SMS to " + phone + ": " + code);
        outbox.getAbsoluteFile().getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(outbox, true), StandardCharsets.UTF_8)) {
            w.write(phone + " " + code + "\n");
        } catch (IOException e) {
            throw new Fail("短信发送失败");
        }
    }

    private static Kind kind(String type) {
        for (Kind k : KINDS) {
            if (k.type.equals(type)) {
                return k;
            }
        }
        throw new Fail("类型错误");
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phoneNum.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User user(Map<String, String> p, String key) {
        User u = users.get(num(p, key));
        if (u == null) {
            throw new Fail("用户不存在");
        }
        return u;
    }

    private static String baseName(JsonElement image) {
        String url = image.getAsJsonObject().get("url").getAsString();
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static String is(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static String str(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key);
    }

    private static int num(Map<String, String> p, String key) {
        return Integer.parseInt(str(p, key).trim());
    }

    static JsonObject answer(int status, String message, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.addProperty("msg", message);
        o.add("data", data);
        return o;
    }
}
