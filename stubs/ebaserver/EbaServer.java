// Stand-in for the EBA workflow server backend, which cannot be had: a small HTTP/JSON server on 127.0.0.1 that
// answers every endpoint of com.solrabex.eba.api2.EbaApi from in-memory state seeded from seed.json, and serves
// the document, event-form and application pages and the flow-graph images the app shows.
// Start: java -cp target/classes:<gson> ebaserver.EbaServer [port]   (or -Deba.port=PORT; default 8080, 0 = free port)
package ebaserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class EbaServer {
    static final int PAGE = 20;
    private static final int NONE = 0, BODY = 1, BARE = 2;
    private static final SecureRandom RND = new SecureRandom();
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("y-M-d");

    /** ErrorCode 1 = missing/unknown token, 2 = bad credentials, 3 = delegation no longer valid, 4 = not found / invalid,
     *  5 = not allowed, 6 = validation. */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static final class Session { String id = key(), pageKey = key(), user, acting, language; int delegationId = -1; }
    static final class Signing { String user, path, phone; }
    static final class Form { int id, pid, rid, event; String note; }
    private record Route(int auth, Function<Call, Map<String, Object>> handler) {}
    private record Item(Data.Proc p, Data.Req r, Data.Msg m, String date) {}

    /** One API call: its JSON body or query, the base URL it came to, and who acts (after AsDelegate: the delegator). */
    final class Call {
        final JsonObject body;
        final Map<String, String> query;
        final String base;
        Session session;
        String me;
        Data.Deleg deleg;

        Call(JsonObject body, Map<String, String> query, String base) { this.body = body; this.query = query; this.base = base; }

        String s(String k) { return str(body, k); }
        String q(String k) { return query.getOrDefault(k, ""); }
        boolean b(String k) {
            JsonElement e = body.get(k);
            return e != null && e.isJsonPrimitive() && ("true".equalsIgnoreCase(e.getAsString()) || "1".equals(e.getAsString()));
        }
        int i(String k) { return num(body, k); }
        List<String> list(String k) {
            List<String> out = new ArrayList<>();
            JsonElement e = body.get(k);
            if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
            return out;
        }
        String lang() { return session == null ? d.languages.get(0).name : session.language; }
    }

    private final Data d = Data.load();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> challenges = new HashMap<>();
    private final Map<String, Signing> signings = new HashMap<>();
    private final Set<String> signed = new HashSet<>();
    private final Map<Integer, Form> forms = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("eba.port", 8080);
        EbaServer s = start(port);
        System.out.println("EBA server stand-in listening on http://127.0.0.1:" + s.port() + "/");
    }

    public static EbaServer start(int port) throws IOException { return new EbaServer(port); }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** For tests: the stored user (password, push settings in {@code push}). */
    public synchronized Data.User user(String id) { return d.user(id); }

    /** For tests: a stored process with its requests. */
    public synchronized Data.Proc process(int id) { return d.proc(id); }

    /** For tests: a stored message (recipients, readBy, parent, process). */
    public synchronized Data.Msg message(int id) { return d.msg(id); }

    /** For tests: forgets every session, so the tokens handed out so far are unknown (ErrorCode 1). */
    public synchronized void dropSessions() { sessions.clear(); }

    /** The OpenRequestFromMail {@code Param} of a mail link: base64 of "pid:rid:msgId" (plus ":delegationId" if > 0). */
    public static String mailParam(int processId, int requestId, int messageId, int delegationId) {
        String plain = processId + ":" + requestId + ":" + messageId + (delegationId > 0 ? ":" + delegationId : "");
        return Base64.getEncoder().encodeToString(plain.getBytes(UTF_8));
    }

    private EbaServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), low = path.toLowerCase(Locale.ROOT);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + port();
            byte[] in = ex.getRequestBody().readAllBytes();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            int api = low.indexOf("/api/"), pages = low.indexOf("/pages/");
            if (api >= 0) {
                Route route = routes.get(low.substring(api + 1).replaceAll("/+$", ""));
                String base = "http://" + host + path.substring(0, api) + "/";
                Map<String, Object> out = route == null ? error(404, "Unknown service " + path) : api(route, in, query, base);
                send(ex, route == null ? 404 : 200, "application/json; charset=utf-8", gson.toJson(out));
            } else if (pages >= 0) {
                String[] page = page(low.substring(pages + 7).split("/"), query, new String(in, UTF_8));
                send(ex, Integer.parseInt(page[0]), "text/html; charset=utf-8", page[1]);
            } else {
                send(ex, 200, "text/plain; charset=utf-8", "EBA server stand-in. The API is under /api/.");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] out = text.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(out); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) q.put(URLDecoder.decode(part.substring(0, eq), UTF_8), URLDecoder.decode(part.substring(eq + 1), UTF_8));
            }
        return q;
    }

    private synchronized Map<String, Object> api(Route route, byte[] in, Map<String, String> query, String base) {
        try {
            JsonObject body = new JsonObject();
            String text = new String(in, UTF_8).trim();
            if (!text.isEmpty()) {
                JsonElement e;
                try { e = JsonParser.parseString(text); } catch (RuntimeException bad) { throw new Fail(4, "The request is not valid JSON"); }
                if (e.isJsonObject()) body = e.getAsJsonObject();
            }
            Call c = new Call(body, query, base);
            if (route.auth != NONE) auth(c, route.auth == BARE);
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("Status", true);
            res.putAll(route.handler.apply(c));
            return res;
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return error(9, "Server error: " + e);
        }
    }

    private static Map<String, Object> error(int code, String message) { return m("Status", false, "ErrorCode", code, "ErrorMessage", message); }

    private void auth(Call c, boolean bare) {
        JsonElement t = bare ? c.body : c.body.get("Token");
        String id = t != null && t.isJsonObject() ? str(t.getAsJsonObject(), "idField") : null;
        Session s = id == null ? null : sessions.get(id);
        if (s == null) throw new Fail(1, "The session has expired, please log in again");
        c.session = s;
        c.me = s.acting;
        if (s.delegationId > 0) {
            Data.Deleg g = d.deleg(s.delegationId);
            if (g == null || !g.active() || !g.to.equals(s.user)) throw new Fail(3, "The delegation is no longer valid");
            c.deleg = g;
            return;
        }
        int hint = bare ? num(t.getAsJsonObject(), "delegationIdField") : c.i("delegationId");
        Data.Deleg g = hint > 0 ? d.deleg(hint) : null;
        if (g != null && g.active() && g.to.equals(s.user)) {
            c.deleg = g;
            c.me = g.from;
        }
    }

    private Call as(String me, Data.Deleg g) {
        Call c = new Call(new JsonObject(), Map.of(), "");
        c.me = me;
        c.deleg = g;
        return c;
    }

    private void on(String path, int auth, Function<Call, Map<String, Object>> handler) {
        routes.put(("api/" + path).toLowerCase(Locale.ROOT), new Route(auth, handler));
    }

    private void routes() {
        on("Login/Login", NONE, c -> login(c.s("id"), c.s("password"), c.s("domain"), c.s("language")));
        on("Login", NONE, c -> login(c.q("id"), c.q("password"), c.q("domain"), c.q("language")));
        on("TwoFactorAuthentication/Login", NONE, this::twoFactorLogin);
        on("Login/GoogleLogin", NONE, this::googleLogin);
        on("TwoFactorAuthentication/IsEnabled", NONE, c -> m("Enabled", d.users.stream().anyMatch(u -> !blank(u.twoFactorCode))));
        on("languages/GetServerLanguage", NONE, c -> m("Languages", map(d.languages, l -> m("nameField", l.name,
                "descriptionField", l.description, "versionCodeField", l.version, "showGoogleButtonField", l.showGoogle))));
        on("Login/GetDomains", NONE, c -> m("DomainVisible", d.domainVisible, "Domains", map(d.domains, x -> m("Name", x.name, "Value", x.value))));
        on("Login/GetRememberMeStatus", NONE, c -> m("ShowRememberMe", d.showRememberMe));
        on("Languages/GetLanguage", BARE, c -> m("ClientLanguage", map(new ArrayList<>(language(c.lang()).texts.entrySet()),
                e -> m("keyField", e.getKey(), "valueField", e.getValue()))));
        on("login/AsDelegate", BODY, this::asDelegate);
        on("Users/SetPushNotStatus", BODY, this::setPush);
        on("Password/Change", BODY, this::changePassword);

        on("MainScreen/AllCount", BARE, c -> m("All", mainItems(c).size(), "Approves", approvals(c).size(),
                "Notifications", notifications(c).size(), "Messages", inbox(c).size()));
        on("MainScreen/MainList", BODY, this::mainList);
        on("MainScreen/MainListProjectBased", BARE, c -> groups(mainItems(c)));
        on("Approves/All", BODY, c -> processPage(c, approvals(c), null));
        on("Approves/AllProjectBased", BARE, c -> groups(approvals(c)));
        on("Approves/AllWithProjectFilter", BODY, c -> processPage(c, approvals(c), c.s("ProjectName")));
        on("Notifications/All", BODY, c -> processPage(c, notifications(c), null));
        on("Notifications/AllProjectBased", BARE, c -> groups(notifications(c)));
        on("Notifications/AllWithProjectFilter", BODY, c -> processPage(c, notifications(c), c.s("ProjectName")));
        on("MainScreen/DeleteEbaNotification", BODY, c -> {
            ownNotification(c, c.i("ProcessId"), c.i("RequestId")).deleted = true;
            return m();
        });
        on("MainScreen/DeleteNotificationList", BODY, this::deleteNotifications);

        on("Messages/MainMessages", BODY, this::mainMessages);
        on("Messages/MainMessagesBasedProject", BODY, c -> groups(c.i("ListType") == 1 ? sent(c) : inbox(c)));
        on("Messages/MessagesByProcess", BODY, this::messagesByProcess);
        on("Messages/MessagesCountByProcess", BODY, c -> m("Count", d.messages.stream()
                .filter(x -> x.process == c.i("ProcessId") && x.party(c.me)).count()));
        on("Message/Create", BODY, this::createMessage);
        on("Message/GetMessageToAndCC", BODY, this::messageToAndCC);
        on("Message/SetAsSeen", BODY, c -> {
            Data.Msg x = d.msg(c.i("MessageId"));
            if (x != null && x.party(c.me)) x.readBy.add(c.me);
            return m();
        });
        on("MainScreen/DeleteEbaMessage", BODY, this::deleteMessage);

        on("ProcessHistory/ProcessEventsAndAttributes", BODY, this::processEvents);
        on("ProcessEvents/Continue", BODY, this::continueProcess);
        on("ProcessAttributes/SetAsSeen", BODY, c -> {
            Data.Proc p = d.proc(c.i("ProcessId"));
            Data.Req r = p == null ? null : p.req(c.i("RequestId"));
            if (r != null && r.user.equals(c.me)) r.seen = true;
            return m();
        });
        on("Documents/ShowDocuments", BODY, this::showDocuments);
        on("FlowGraphs/FlowGraphImage", BODY, this::flowGraph);
        on("ProcessHistory/ProcessHistory", BODY, this::processHistory);
        on("MobileSignature/InitializeMobileSigning", BODY, this::initializeSigning);
        on("MobileSignature/FinalizeMobileSigning", BODY, this::finalizeSigning);

        on("History/AllHistoryCount", BODY, c -> m("Approves", history(c, 0).size(), "Notifications", history(c, 1).size(),
                "SendItems", history(c, 2).size()));
        on("History/GetHistoryGroup", BODY, c -> groups(filter(history(c, c.i("HistoryType")), null, c.s("SearchText"))));
        on("History/GetHistoryList", BODY, c -> processPage(c, history(c, c.i("HistoryType")), c.s("ProjectName")));

        on("TakenDelegation/Properties", BARE, this::takenDelegations);
        on("GivenDelegation/ListDelegations", BARE, this::givenDelegations);
        on("GivenDelegation/AddDelegation", BODY, this::addDelegation);
        on("GivenDelegation/delete", BODY, c -> {
            Data.Deleg g = d.deleg(c.i("DelegationId"));
            if (g == null || !g.from.equals(c.session.user)) throw new Fail(4, "Delegation not found");
            d.delegations.remove(g);
            return m();
        });
        on("Users/All", BARE, c -> m("Users", userItems(map(d.users, u -> u.id)), "Visibilities", List.of()));
        on("Projects/DelegableProjects", BARE, c -> m("Projects", map(d.projects.stream().filter(p -> p.delegable).toList(),
                p -> m("nameField", p.name, "descriptionField", p.caption))));
        on("Positions/DelegablePositions", BARE, c -> m("Positions", map(d.positions, p -> m("idField", p.id, "descriptionField", p.description))));
        on("Applications/UserApplications", BARE, c -> m("NodeItem", m("idField", 0, "captionField", "Applications", "nodeTypeField", 0,
                "parentIdField", -1, "itemKeyField", "root", "expandedField", true, "parametersField", List.of(),
                "childsField", map(d.applications, a -> node(a, 0)))));
        on("Applications/OpenApplication", BODY, this::openApplication);
        on("Users/OpenRequestFromMail", BODY, this::openFromMail);
    }

    // ---------------------------------------------------------------- login

    private Map<String, Object> login(String id, String password, String domain, String language) {
        Data.User u = credentials(id, password, domain);
        String lang = language(language).name;
        if (!blank(u.twoFactorCode)) {
            String challenge = key();
            challenges.put(challenge, u.id);
            return m("Token", m("idField", "2fa-" + challenge, "usernameField", u.display(), "languageField", lang, "userIdField", u.id,
                    "webDelegationField", false, "twoFactorAuthenticationEnabledField", true, "mFAParamsField", challenge, "delegationIdField", -1));
        }
        return m("Token", token(session(u.id, u.id, lang, -1)));
    }

    private Data.User credentials(String id, String password, String domain) {
        Data.User u = d.user(id);
        // an empty domain is no domain given: user and password alone decide
        if (u == null || !u.password.equals(password) || !blank(domain) && !norm(u.domain).equalsIgnoreCase(norm(domain)))
            throw new Fail(2, "Wrong user name, password or domain");
        return u;
    }

    private Map<String, Object> twoFactorLogin(Call c) {
        Data.User u = credentials(c.q("id"), c.q("password"), c.q("domain"));
        String owner = challenges.remove(c.q("mfaParam"));
        if (!u.id.equals(owner)) throw new Fail(2, "The verification has expired, please log in again");
        if (!c.q("twoFactorCode").trim().equals(u.twoFactorCode)) throw new Fail(2, "Wrong verification code");
        return m("Token", token(session(u.id, u.id, language(c.q("language")).name, -1)));
    }

    private Map<String, Object> googleLogin(Call c) {
        String email = norm(c.s("email"));
        String token = norm(c.s("googleToken"));
        String[] jwt = token.split("\\.");
        if (jwt.length == 3) {
            try {
                JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(jwt[1]), UTF_8)).getAsJsonObject();
                String claimed = str(claims, "email");
                if (claimed != null && !claimed.equalsIgnoreCase(email)) throw new Fail(2, "The Google account does not match the e-mail");
            } catch (JsonParseException | IllegalArgumentException | IllegalStateException ignored) {
                // not a readable JWT: only the e-mail is matched
            }
        }
        for (Data.User u : d.users)
            if (!email.isEmpty() && email.equalsIgnoreCase(u.googleMail))
                return m("Token", token(session(u.id, u.id, language(c.s("language")).name, -1)));
        throw new Fail(2, "No user may sign in with this Google account");
    }

    private Map<String, Object> asDelegate(Call c) {
        Data.Deleg g = d.deleg(c.i("DelegationId"));
        if (g == null || !g.to.equals(c.session.user) || !g.active()) throw new Fail(4, "The delegation is not active");
        return m("Token", token(session(c.session.user, g.from, c.session.language, g.id)));
    }

    private Session session(String user, String acting, String language, int delegationId) {
        Session s = new Session();
        s.user = user;
        s.acting = acting;
        s.language = language;
        s.delegationId = delegationId;
        sessions.put(s.id, s);
        return s;
    }

    private Map<String, Object> token(Session s) {
        return m("idField", s.id, "usernameField", d.display(s.acting), "languageField", s.language, "userIdField", s.acting,
                "webDelegationField", s.delegationId <= 0 && d.user(s.user).webDelegation,
                "twoFactorAuthenticationEnabledField", false, "delegationIdField", s.delegationId);
    }

    private Data.Lang language(String name) {
        for (Data.Lang l : d.languages) if (l.name.equalsIgnoreCase(norm(name))) return l;
        return d.languages.get(0);
    }

    private Map<String, Object> setPush(Call c) {
        Data.Push p = new Data.Push();
        p.alias = c.s("Alias");
        p.deviceId = c.s("DeviceId");
        p.lastLoginDate = c.s("LastLoginDate");
        p.os = c.s("Os");
        p.hasNotification = c.i("HasNotification");
        p.hasMessage = c.i("HasMessage");
        p.hasApprove = c.i("HasApprove");
        d.user(c.session.user).push = p;
        return m();
    }

    private Map<String, Object> changePassword(Call c) {
        Data.User u = d.user(c.session.user);
        String next = c.s("NewPassword");
        if (!u.password.equals(c.s("CurrentPassword"))) throw new Fail(6, "The current password is wrong");
        if (blank(next)) throw new Fail(6, "The new password is empty");
        if (!next.equals(c.s("NewPasswordAgain"))) throw new Fail(6, "The new passwords do not match");
        u.password = next;
        return m();
    }

    // ---------------------------------------------------------------- lists

    private boolean inScope(Call c, Data.Proc p, Data.Req r) {
        Data.Deleg g = c.deleg;
        if (g == null || g.type == 0) return true;
        if (g.type == 1) return p != null && g.projects.contains(p.project);
        return r != null && g.position.equals(r.position);
    }

    private boolean inScope(Call c, Data.Msg x) {
        return c.deleg == null || c.deleg.type == 0 || c.deleg.type == 1 && inScope(c, d.proc(x.process), null);
    }

    private List<Item> approvals(Call c) {
        List<Item> out = new ArrayList<>();
        for (Data.Proc p : d.processes)
            for (Data.Req r : p.requests)
                if (r.pending() && p.active() && r.user.equals(c.me) && inScope(c, p, r)) out.add(new Item(p, r, null, r.date));
        return out;
    }

    private List<Item> notifications(Call c) {
        List<Item> out = new ArrayList<>();
        for (Data.Proc p : d.processes)
            for (Data.Req r : p.requests)
                if (!r.approve() && !r.deleted && r.user.equals(c.me) && inScope(c, p, r)) out.add(new Item(p, r, null, r.date));
        return out;
    }

    private List<Item> inbox(Call c) {
        List<Item> out = new ArrayList<>();
        for (Data.Msg x : d.messages)
            if (x.receiver(c.me) && !x.inboxDeleted.contains(c.me) && inScope(c, x)) out.add(new Item(d.proc(x.process), null, x, x.date));
        return out;
    }

    private List<Item> sent(Call c) {
        List<Item> out = new ArrayList<>();
        for (Data.Msg x : d.messages)
            if (x.from.equals(c.me) && !x.sentDeleted && inScope(c, x)) out.add(new Item(d.proc(x.process), null, x, x.date));
        return out;
    }

    private List<Item> mainItems(Call c) {
        List<Item> all = new ArrayList<>(approvals(c));
        all.addAll(notifications(c));
        all.addAll(inbox(c));
        return all;
    }

    /** HistoryType 0: requests the user answered, 1: notifications received, 2: processes the user started. */
    private List<Item> history(Call c, int type) {
        LocalDate from = appDate(c.s("StartDate")), to = appDate(c.s("FinishDate"));
        List<Item> out = new ArrayList<>();
        if (type == 1) out.addAll(notifications(c));
        for (Data.Proc p : d.processes) {
            if (type == 2 && p.initiator.equals(c.me) && inScope(c, p, null)) out.add(new Item(p, p.requests.get(0), null, p.date));
            if (type == 0)
                for (Data.Req r : p.requests)
                    if (r.approve() && r.done != null && r.user.equals(c.me) && inScope(c, p, r)) out.add(new Item(p, r, null, r.done));
        }
        out.removeIf(i -> from != null && LocalDate.parse(i.date.substring(0, 10)).isBefore(from)
                || to != null && LocalDate.parse(i.date.substring(0, 10)).isAfter(to));
        return out;
    }

    private String project(Item i) { return i.p == null ? null : i.p.project; }

    private List<Item> filter(List<Item> items, String project, String search) {
        String q = norm(search).toLowerCase(Locale.ROOT);
        List<Item> out = new ArrayList<>();
        for (Item i : items) {
            if (!blank(project) && !project.equalsIgnoreCase(project(i))) continue;
            if (!q.isEmpty() && !text(i).toLowerCase(Locale.ROOT).contains(q)) continue;
            out.add(i);
        }
        out.sort(Comparator.comparing((Item i) -> i.date).thenComparing(i -> i.p == null ? 0 : i.p.id)
                .thenComparing(i -> i.m == null ? 0 : i.m.id).reversed());
        return out;
    }

    private String text(Item i) {
        StringBuilder sb = new StringBuilder();
        if (i.m != null) sb.append(i.m.subject).append(' ').append(i.m.content).append(' ').append(d.display(i.m.from)).append(' ');
        else {
            Data.Project pr = d.project(i.p.project);
            sb.append(pr.name).append(' ').append(pr.caption).append(' ').append(d.display(i.p.initiator)).append(' ')
                    .append(pr.flow.get(i.r.step).name).append(' ').append(i.p.id).append(' ');
            for (Data.Attr a : i.p.attributes) sb.append(a.value).append(' ');
        }
        return sb.toString();
    }

    private static <T> List<T> slice(List<T> all, int index) {
        long from = Math.max(0, index) * (long) PAGE;
        return from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + PAGE));
    }

    private Map<String, Object> processPage(Call c, List<Item> items, String project) {
        List<Item> all = filter(items, project, c.s("SearchText"));
        return m("Count", all.size(), "Processes", map(slice(all, c.i("Index")), i -> processItem(c, i.p, i.r)));
    }

    private Map<String, Object> mainList(Call c) {
        List<Item> all = filter(mainItems(c), c.s("ProjectName"), c.s("SearchText"));
        return m("Count", all.size(), "MainObjectList", map(slice(all, c.i("Index")), i -> i.m != null
                ? m("Type", 3, "Message", messageItem(c, i.m), "Date", i.date)
                : i.r.approve() ? m("Type", 1, "Approve", processItem(c, i.p, i.r), "Date", i.date)
                : m("Type", 2, "Notification", processItem(c, i.p, i.r), "Date", i.date)));
    }

    private Map<String, Object> groups(List<Item> items) {
        List<Object> out = new ArrayList<>();
        for (Data.Project pr : d.projects) {
            long n = items.stream().filter(i -> pr.name.equals(project(i))).count();
            if (n > 0) out.add(m("captionField", pr.caption, "nameField", pr.name, "countField", n, "colorField", pr.color));
        }
        return m("Processes", out);
    }

    private boolean actionable(Call c, Data.Proc p, Data.Req r) {
        return r.pending() && p.active() && r.user.equals(c.me) && (c.deleg == null || c.deleg.approve && inScope(c, p, r));
    }

    private List<Data.Event> stepEvents(Data.Proc p, Data.Req r) {
        return map(d.project(p.project).flow.get(r.step).events, d::event);
    }

    private Map<String, Object> processItem(Call c, Data.Proc p, Data.Req r) {
        Data.Project pr = d.project(p.project);
        List<Object> attrs = new ArrayList<>(map(p.attributes, a -> m("Name", a.name, "Value", a.value, "IsDate", a.date)));
        attrs.add(m("Name", "Initiator", "Value", d.display(p.initiator), "IsDate", false));
        List<Object> events = actionable(c, p, r) ? map(stepEvents(p, r), e -> m("Id", e.id, "Text", e.text(c.lang()),
                "Confirm", e.confirm, "FastApprove", e.fast, "IconName", e.signature ? "sign" : e.ends ? "reject" : "approve")) : List.of();
        int owned = r.owner == null ? 0 : r.owner.equals(c.me) ? 1 : 2;
        return m("ProcessId", p.id, "RequestId", r.id, "ProjectName", p.project, "ProjectCaption", pr.caption,
                "RequestDate", r.date, "Date", r.date, "Attributes", attrs, "Events", events, "IsSeen", r.seen,
                "OwnedStatus", owned, "OwnedById", owned == 2 ? d.display(r.owner) : null, "ShowEvents", true, "ShowFlowgraph", true,
                "StatusId", p.active() ? 0 : "approved".equals(p.status) ? 1 : 2,
                "StatusName", p.active() ? pr.flow.get(p.step).name : "approved".equals(p.status) ? "Approved" : "Rejected",
                "Type", r.approve() ? 1 : 2);
    }

    private Map<String, Object> messageItem(Call c, Data.Msg x) {
        return m("Id", x.id, "From", d.display(x.from), "Subject", x.subject, "Content", x.content,
                "Description", x.content.length() > 80 ? x.content.substring(0, 80) : x.content, "SentDate", x.date,
                "IsRead", x.from.equals(c.me) || x.readBy.contains(c.me), "Important", x.important,
                "ProcessId", x.process, "RequestId", x.request, "Type", x.receiver(c.me) ? 0 : 1);
    }

    private List<Object> userItems(List<String> ids) {
        return map(ids, id -> {
            Data.User u = d.user(id);
            return m("idField", u.id, "firstnameField", u.firstname, "lastnameField", u.lastname, "mailField", u.mail,
                    "professionNameField", u.profession, "departmentNameField", u.department);
        });
    }

    private Data.Req ownNotification(Call c, int pid, int rid) {
        Data.Proc p = d.proc(pid);
        Data.Req r = p == null ? null : p.req(rid);
        if (r == null || r.approve() || r.deleted || !r.user.equals(c.me)) throw new Fail(4, "Notification " + pid + "/" + rid + " not found");
        return r;
    }

    private Map<String, Object> deleteNotifications(Call c) {
        List<Data.Req> found = new ArrayList<>();
        JsonElement list = c.body.get("ProcessRequests");
        if (list != null && list.isJsonArray())
            for (JsonElement e : list.getAsJsonArray())
                found.add(ownNotification(c, num(e.getAsJsonObject(), "ProcessId"), num(e.getAsJsonObject(), "RequestId")));
        for (Data.Req r : found) r.deleted = true;
        return m("Deleted", found.size());
    }

    // ---------------------------------------------------------------- messages

    private Map<String, Object> mainMessages(Call c) {
        List<Item> all = filter(c.i("ListType") == 1 ? sent(c) : inbox(c), c.s("ProjectName"), c.s("SearchText"));
        return m("Count", all.size(), "Messages", map(slice(all, c.i("Index")), i -> messageItem(c, i.m)));
    }

    private Map<String, Object> messagesByProcess(Call c) {
        int pid = c.i("ProcessId");
        List<Object> out = new ArrayList<>();
        for (Data.Msg x : d.messages) {
            if (x.process != pid || x.parent != 0) continue;
            List<Object> kids = map(d.messages.stream().filter(k -> k.parent == x.id && k.party(c.me)).toList(), k -> messageItem(c, k));
            if (!x.party(c.me) && kids.isEmpty()) continue;
            Map<String, Object> item = messageItem(c, x);
            item.put("Childs", kids);
            out.add(0, item);
        }
        return m("Count", out.size(), "Messages", out);
    }

    private Map<String, Object> createMessage(Call c) {
        List<String> to = knownUsers(c.list("TOList")), cc = knownUsers(c.list("CCList"));
        if (to.isEmpty()) throw new Fail(6, "Add at least one recipient");
        if (blank(c.s("Subject")) || blank(c.s("MessageContent"))) throw new Fail(6, "The subject and the message are required");
        int pid = c.i("ProcessId"), rid = pid > 0 ? c.i("RequestId") : 0, reply = c.i("ReplyId");
        if (pid > 0 && visibleProcess(c, pid).req(rid) == null && rid > 0) throw new Fail(4, "Request " + pid + "/" + rid + " not found");
        Data.Msg parent = reply > 0 ? d.msg(reply) : null;
        if (reply > 0 && (parent == null || !parent.party(c.me))) throw new Fail(4, "Message " + reply + " not found");
        if (parent != null && parent.parent > 0) parent = d.msg(parent.parent);
        Data.Msg x = new Data.Msg();
        x.id = d.messages.stream().mapToInt(k -> k.id).max().orElse(0) + 1;
        x.from = c.me;
        x.to = to;
        x.cc = cc;
        x.process = pid > 0 ? pid : parent != null ? parent.process : 0;
        x.request = pid > 0 ? rid : parent != null ? parent.request : 0;
        x.parent = parent == null ? 0 : parent.id;
        x.subject = c.s("Subject");
        x.content = c.s("MessageContent");
        x.important = c.b("Important");
        x.date = Data.now();
        d.messages.add(x);
        return m("MessageId", x.id);
    }

    private List<String> knownUsers(List<String> ids) {
        Set<String> out = new LinkedHashSet<>();
        for (String id : ids) {
            Data.User u = d.user(id);
            if (u == null) throw new Fail(6, "Unknown user " + id);
            out.add(u.id);
        }
        return new ArrayList<>(out);
    }

    private Map<String, Object> messageToAndCC(Call c) {
        Data.Msg x = d.msg(c.i("MessageId"));
        if (x == null || !x.party(c.me)) throw new Fail(4, "Message not found");
        Set<String> to = new LinkedHashSet<>(), cc = new LinkedHashSet<>(x.cc);
        to.add(x.from);
        to.addAll(x.to);
        to.remove(c.me);
        cc.remove(c.me);
        cc.removeAll(to);
        return m("MessageToAndCC", m("toField", userItems(new ArrayList<>(to)), "ccField", userItems(new ArrayList<>(cc))));
    }

    private Map<String, Object> deleteMessage(Call c) {
        Data.Msg x = d.msg(c.i("MessageId"));
        if (c.i("MessageType") == 1) {
            if (x == null || !x.from.equals(c.me) || x.sentDeleted) throw new Fail(4, "Message not found");
            x.sentDeleted = true;
        } else {
            if (x == null || !x.receiver(c.me) || !x.inboxDeleted.add(c.me)) throw new Fail(4, "Message not found");
        }
        return m();
    }

    // ---------------------------------------------------------------- process detail and actions

    private boolean involved(String user, Data.Proc p) {
        if (p.initiator.equals(user) || p.watchers.contains(user)) return true;
        for (Data.Req r : p.requests) if (r.user.equals(user)) return true;
        for (Data.Msg x : d.messages) if (x.process == p.id && x.party(user)) return true;
        return false;
    }

    private Data.Proc visibleProcess(Call c, int pid) {
        Data.Proc p = d.proc(pid);
        if (p == null) throw new Fail(4, "Process " + pid + " not found");
        if (!involved(c.me, p) || c.deleg != null && c.deleg.type == 1 && !c.deleg.projects.contains(p.project))
            throw new Fail(5, "You have no access to process " + pid);
        return p;
    }

    private Data.Req request(Call c, Data.Proc p, int rid) {
        if (rid > 0) {
            Data.Req r = p.req(rid);
            if (r == null) throw new Fail(4, "Request " + p.id + "/" + rid + " not found");
            return r;
        }
        for (Data.Req r : p.requests) if (r.pending() && r.user.equals(c.me)) return r;
        return p.requests.get(p.requests.size() - 1);
    }

    private Map<String, Object> processEvents(Call c) {
        Data.Proc p = visibleProcess(c, c.i("ProcessId"));
        Map<String, Object> item = processItem(c, p, request(c, p, c.i("RequestId")));
        return m("Count", 1, "Processes", List.of(item), "ShowEvents", true, "OwnedStatus", item.get("OwnedStatus"), "OwnedById", item.get("OwnedById"));
    }

    private static String signPath(Data.Proc p, Data.Req r) { return "sign/" + p.id + "/" + r.id; }

    private Map<String, Object> continueProcess(Call c) {
        Data.Proc p = visibleProcess(c, c.i("ProcessId"));
        Data.Req r = request(c, p, c.i("RequestId"));
        if (!r.pending() || !p.active()) throw new Fail(4, "The request is no longer waiting for an answer");
        if (!r.user.equals(c.me)) throw new Fail(5, "The request is not assigned to you");
        if (!actionable(c, p, r)) throw new Fail(5, "The delegation does not allow answering this request");
        Map<String, Object> res = m("ContinueStatus", false, "HasKEP", false, "HasSignature", false, "HasValidation", false,
                "HasReason", false, "HasEventForm", false, "HasSigned", false, "AddTimeStamp", false, "SignType", 0,
                "ProjectCaption", d.project(p.project).caption, "OwnedStatus", 0);
        int eventId = c.i("EventId");
        if (eventId == 0) {
            r.owner = r.owner == null ? c.me : null;
            res.put("ContinueStatus", true);
            res.put("OwnedStatus", r.owner == null ? 0 : 1);
            return res;
        }
        Data.Event e = stepEvents(p, r).stream().filter(x -> x.id == eventId).findFirst()
                .orElseThrow(() -> new Fail(4, "Event " + eventId + " is not offered on this request"));
        String reason = c.s("ReasonText");
        if (e.reason && blank(reason)) {
            res.put("HasReason", true);
            return res;
        }
        Form form = forms.get(c.i("EventFormId"));
        if (e.form && (form == null || form.pid != p.id || form.rid != r.id || form.event != e.id)) {
            Form f = new Form();
            f.id = forms.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
            f.pid = p.id;
            f.rid = r.id;
            f.event = e.id;
            forms.put(f.id, f);
            res.put("HasEventForm", true);
            res.put("EventFormPath", c.base + "pages/form/" + f.id + "?k=" + c.session.pageKey);
            return res;
        }
        String path = signPath(p, r);
        if (e.signature && !signed.contains(path)) {
            if (c.b("HasSigned")) throw new Fail(6, "The document has not been signed");
            res.put("HasSignature", true);
            res.put("SignType", e.signType);
            res.put("AddTimeStamp", e.timeStamp);
            res.put("Document", m("pathField", path, "useEmbeddedPDFSignatureField", false, "signatureVisibilityOnPageField", true,
                    "signatureTextField", "Signed by " + d.display(c.me), "signatureLeftPositionField", 40, "signatureTopPositionField", 700,
                    "signatureWidthField", 200, "signatureHeightField", 60, "signatureVisiblePageField", 1, "isKepMailField", false,
                    "kepMessageIdField", 0, "dontCreateRecordField", false, "refreshPackageXmlField", false,
                    "signRequiredField", true, "signedField", false, "signatureInfoField", ""));
            return res;
        }
        r.done = Data.now();
        r.event = e.text;
        r.eventId = e.id;
        r.reason = blank(reason) ? null : reason;
        if (form != null && e.form && !blank(form.note)) r.reason = (r.reason == null ? "" : r.reason + " / ") + "Form: " + form.note;
        r.by = c.session.user;
        r.seen = true;
        r.owner = null;
        signed.remove(path);
        forms.values().removeIf(f -> f.pid == p.id && f.rid == r.id);
        List<Data.Step> flow = d.project(p.project).flow;
        if (!e.ends && r.step + 1 < flow.size()) {
            p.step = r.step + 1;
            d.addRequest(p, p.step, "approve", r.done);
        } else {
            p.status = e.ends ? "rejected" : "approved";
            p.step = r.step;
            d.notifyEnd(p, r.done);
        }
        res.put("ContinueStatus", true);
        return res;
    }

    private List<Data.Doc> documents(Data.Proc p) {
        if (!p.documents.isEmpty()) return p.documents;
        Data.Doc doc = new Data.Doc();
        doc.title = d.project(p.project).caption;
        doc.body = "Request form of process " + p.id + ".";
        p.documents.add(doc);
        return p.documents;
    }

    private Map<String, Object> showDocuments(Call c) {
        Data.Proc p = visibleProcess(c, c.i("ProcessId"));
        Data.Req r = request(c, p, c.i("RequestId"));
        List<Object> out = new ArrayList<>();
        List<Data.Doc> docs = documents(p);
        for (int n = 0; n < docs.size(); n++)
            out.add(m("linkField", c.base + "pages/doc/" + p.id + "/" + r.id + "/" + n + "?k=" + c.session.pageKey,
                    "publicFieldsField", List.of(m("nameField", "Title", "valueField", docs.get(n).title))));
        return m("Documents", out);
    }

    private Map<String, Object> processHistory(Call c) {
        Data.Proc p = visibleProcess(c, c.i("ProcessId"));
        List<Data.Step> flow = d.project(p.project).flow;
        return m("Items", map(p.requests, r -> m("approverDescriptionField", d.display(r.user)
                        + (r.by != null && !r.by.equals(r.user) ? " (" + d.display(r.by) + ")" : ""),
                "approverUserIdField", r.user, "userIdField", r.by, "descriptionField", r.approve() ? flow.get(r.step).name : "Notification",
                "requestDateField", r.date, "responseDateField", r.done, "reasonField", r.reason,
                "textField", r.approve() ? (r.done == null ? "Waiting" : r.event) : "Notified", "requestIdField", r.id,
                "requestTypeField", r.approve() ? 1 : 2, "statusField", r.done == null ? 0 : 1, "positionField", r.position,
                "visibleField", true)), "Columns", List.of(), "ApproverDescription", 1);
    }

    private Map<String, Object> flowGraph(Call c) {
        Data.Proc p = visibleProcess(c, c.i("ProcessId"));
        List<Data.Step> flow = d.project(p.project).flow;
        int scale = Math.max(1, Math.min(3, c.i("Scale"))), w = 150, h = 64, gap = 36, n = flow.size() + 1;
        BufferedImage img = new BufferedImage((gap + n * (w + gap)) * scale, (h + 2 * gap) * scale, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.scale(scale, scale);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, gap + n * (w + gap), h + 2 * gap);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < n; i++) {
            int x = gap + i * (w + gap);
            boolean end = i == flow.size(), done = !end && (i < p.step || !p.active() && i <= p.step), current = p.active() && i == p.step;
            if (i > 0) {
                g.setColor(Color.DARK_GRAY);
                g.drawLine(x - gap, gap + h / 2, x - 4, gap + h / 2);
                g.fillPolygon(new int[]{x - 10, x - 2, x - 10}, new int[]{gap + h / 2 - 5, gap + h / 2, gap + h / 2 + 5}, 3);
            }
            g.setColor(end ? (p.active() ? new Color(0xEEEEEE) : "approved".equals(p.status) ? new Color(0xC8E6C9) : new Color(0xFFCDD2))
                    : done ? new Color(0xC8E6C9) : current ? new Color(0xFFE0B2) : new Color(0xEEEEEE));
            if (end) g.fillOval(x + w / 4, gap, w / 2, h); else g.fillRoundRect(x, gap, w, h, 14, 14);
            g.setColor(current ? new Color(0xE65100) : Color.DARK_GRAY);
            if (end) g.drawOval(x + w / 4, gap, w / 2, h); else g.drawRoundRect(x, gap, w, h, 14, 14);
            g.setColor(Color.BLACK);
            String title = end ? (p.active() ? "End" : "approved".equals(p.status) ? "Approved" : "Rejected") : flow.get(i).name;
            g.drawString(title, x + (w - g.getFontMetrics().stringWidth(title)) / 2, gap + (end ? h / 2 + 4 : 26));
            if (!end) {
                String who = d.display("$initiator".equals(flow.get(i).user) ? p.initiator : flow.get(i).user);
                g.drawString(who, x + (w - g.getFontMetrics().stringWidth(who)) / 2, gap + 46);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new Fail(4, "The flow graph could not be drawn");
        }
        return m("ReturnValue", Base64.getEncoder().encodeToString(out.toByteArray()));
    }

    private Map<String, Object> initializeSigning(Call c) {
        if (blank(c.s("phoneNumber"))) throw new Fail(6, "Enter the mobile phone number");
        String path = norm(c.s("filePath"));
        String[] part = path.split("/");
        Data.Proc p = part.length == 3 && part[0].equals("sign") && part[1].matches("\\d+") ? d.proc(Integer.parseInt(part[1])) : null;
        Data.Req r = p == null || !part[2].matches("\\d+") ? null : p.req(Integer.parseInt(part[2]));
        if (r == null || !actionable(c, p, r) || stepEvents(p, r).stream().noneMatch(e -> e.signature))
            throw new Fail(4, "No document awaiting your signature at " + path);
        Signing s = new Signing();
        s.user = c.me;
        s.path = path;
        s.phone = c.s("phoneNumber");
        String uuid = UUID.randomUUID().toString();
        signings.put(uuid, s);
        return m("TransactionUUID", uuid);
    }

    private Map<String, Object> finalizeSigning(Call c) {
        String uuid = norm(c.s("transactionUUID"));
        Signing s = signings.get(uuid);
        if (s == null || !s.user.equals(c.me) || !blank(c.s("path")) && !s.path.equals(c.s("path")))
            throw new Fail(4, "Unknown signing transaction");
        signings.remove(uuid);
        signed.add(s.path);
        try {
            byte[] sig = MessageDigest.getInstance("SHA-256").digest((s.path + "|" + s.phone + "|" + uuid).getBytes(UTF_8));
            return m("SignatureBase64", Base64.getEncoder().encodeToString(sig));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- delegations, applications, mail links

    private Map<String, Object> takenDelegations(Call c) {
        List<Object> out = new ArrayList<>();
        for (Data.Deleg g : d.delegations) {
            if (!g.to.equals(c.session.user) || !g.active()) continue;
            Call giver = as(g.from, g);
            out.add(m("idField", g.id, "descriptionField", d.display(g.from), "userIDField", g.from, "delegationToField", g.to,
                    "approvalsField", approvals(giver).size(), "notificationsField", notifications(giver).size(), "ownerTypeField", g.type,
                    "loginStatusField", 0, "approveProcessPermissionField", g.approve, "startAProcessPermissionField", g.startProcess,
                    "processFilterField", g.projects, "applicationMenuAllowedField", List.of()));
        }
        return m("UserReqProperties", out);
    }

    private Map<String, Object> givenDelegations(Call c) {
        List<Object> full = new ArrayList<>(), position = new ArrayList<>(), process = new ArrayList<>();
        for (Data.Deleg g : d.delegations) {
            if (!g.from.equals(c.session.user)) continue;
            Data.Position pos = g.type == 2 ? d.position(g.position) : null;
            Map<String, Object> item = m("idField", g.id, "descriptionField", d.display(g.to), "startDateField", g.start,
                    "expireDateField", g.noExpire ? "-" : g.end, "startaprocessPermissionField", cap(g.startProcess),
                    "approvePermissionField", cap(g.approve), "activeField", cap(g.active()),
                    "positionField", pos == null ? null : pos.description,
                    "processField", g.type == 1 ? String.join(", ", map(g.projects, k -> d.project(k).caption)) : null);
            (g.type == 1 ? process : g.type == 2 ? position : full).add(item);
        }
        return m("FullDelegation", full, "PositionBasedDelegation", position, "ProcessBasedDelegation", process);
    }

    private Map<String, Object> addDelegation(Call c) {
        Data.User to = d.user(c.s("User"));
        int type = c.i("DelType");
        if (to == null) throw new Fail(6, "Choose the user to delegate to");
        if (to.id.equals(c.session.user)) throw new Fail(6, "You cannot delegate to yourself");
        if (type < 0 || type > 2) throw new Fail(6, "Unknown delegation type " + type);
        List<String> projects = new ArrayList<>();
        if (type == 1) {
            for (String k : c.list("Process")) {
                Data.Project pr = d.project(k);
                if (pr == null || !pr.delegable) throw new Fail(6, "Unknown process " + k);
                projects.add(pr.name);
            }
            if (projects.isEmpty()) throw new Fail(6, "Choose at least one process");
        }
        if (type == 2 && d.position(c.s("Position")) == null) throw new Fail(6, "Choose a position");
        LocalDate start = appDate(c.s("StartDate")), end = appDate(c.s("EndDate"));
        if (start == null) start = LocalDate.now();
        if (!c.b("NoExpire") && (end == null || end.isBefore(start))) throw new Fail(6, "The end date must not be before the start date");
        Data.Deleg g = new Data.Deleg();
        g.id = d.delegations.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        g.from = c.session.user;
        g.to = to.id;
        g.type = type;
        g.projects = projects;
        g.position = type == 2 ? c.s("Position") : "";
        g.start = start.toString();
        g.noExpire = c.b("NoExpire");
        g.end = g.noExpire ? null : end.toString();
        g.startProcess = c.b("StartAProcessPermission");
        g.approve = c.b("ApprovePermission");
        d.delegations.add(g);
        return m("DelegationId", g.id);
    }

    private Map<String, Object> node(Data.App a, int parent) {
        return m("idField", a.id, "captionField", a.caption, "nodeTypeField", a.type, "parentIdField", parent,
                "itemKeyField", "app" + a.id, "expandedField", false, "parametersField", List.of(),
                "childsField", map(a.childs, k -> node(k, a.id)));
    }

    private Data.App app(List<Data.App> apps, int id) {
        for (Data.App a : apps) {
            Data.App hit = a.id == id ? a : app(a.childs, id);
            if (hit != null) return hit;
        }
        return null;
    }

    private Map<String, Object> openApplication(Call c) {
        Data.App a = app(d.applications, c.i("NodeId"));
        if (a == null || !a.childs.isEmpty()) throw new Fail(4, "Application " + c.i("NodeId") + " not found");
        if (!c.b("StartProcess")) {
            if (a.type == 1) throw new Fail(4, "This application starts a process");
            return m("AppUrl", c.base + "pages/app/" + a.id + "?k=" + c.session.pageKey);
        }
        if (a.type != 1) throw new Fail(4, "This application does not start a process");
        if (c.deleg != null && (!c.deleg.startProcess || c.deleg.type == 1 && !c.deleg.projects.contains(a.project)))
            throw new Fail(5, "The delegation does not allow starting this process");
        Data.Proc p = new Data.Proc();
        p.id = d.processes.stream().mapToInt(x -> x.id).max().orElse(1000) + 1;
        p.project = a.project;
        p.initiator = c.me;
        p.date = Data.now();
        Data.Attr subject = new Data.Attr();
        subject.name = "Subject";
        subject.value = a.caption + " of " + d.display(c.me);
        p.attributes.add(subject);
        d.processes.add(p);
        return m("ProcessId", p.id, "RequestId", d.addRequest(p, 0, "approve", p.date).id);
    }

    private Map<String, Object> openFromMail(Call c) {
        int[] v;
        try {
            String[] part = new String(Base64.getDecoder().decode(norm(c.s("Param")).replace(' ', '+')), UTF_8).split(":");
            if (part.length < 3 || part.length > 4) throw new IllegalArgumentException();
            v = new int[4];
            for (int i = 0; i < part.length; i++) v[i] = Integer.parseInt(part[i].trim());
        } catch (IllegalArgumentException e) {
            throw new Fail(4, "Invalid request");
        }
        String me = c.session.user;
        Data.Proc p = v[0] > 0 ? d.proc(v[0]) : null;
        Data.Req r = p != null && v[1] > 0 ? p.req(v[1]) : null;
        Data.Msg x = v[2] > 0 ? d.msg(v[2]) : null;
        if (v[0] < 0 || v[1] < 0 || v[2] < 0 || v[0] > 0 && p == null || v[1] > 0 && r == null || v[2] > 0 && x == null || v[0] + v[2] == 0) throw new Fail(4, "Invalid request");
        Map<String, Object> res = m("ProcessID", v[0], "RequestID", v[1], "MessageID", v[2], "User", me, "Delegated", false);
        boolean direct = p != null ? involved(me, p) : x.party(me);
        boolean othersTurn = r != null && r.pending() && !r.user.equals(me);
        if (v[3] == 0 && direct && !othersTurn) return res;
        for (Data.Deleg g : d.delegations)
            if (g.to.equals(me) && g.active() && (v[3] > 0 ? g.id == v[3] : !othersTurn || g.from.equals(r.user))
                    && (p == null ? x.party(g.from) : involved(g.from, p) && (g.type != 1 || g.projects.contains(p.project)))) {
                res.putAll(m("Delegated", true, "DelegationID", g.id, "DelegationFrom", d.display(g.from), "DelegationFromUser", g.from,
                        "DelegationFromType", g.type, "ProcessFilter", String.join(",", g.projects)));
                return res;
            }
        if (v[3] == 0 && direct) return res;
        throw new Fail(5, "You have no access to this request");
    }

    // ---------------------------------------------------------------- pages (documents, event forms, applications)

    private synchronized String[] page(String[] seg, Map<String, String> q, String posted) {
        Session s = null;
        for (Session x : sessions.values()) if (x.pageKey.equals(q.get("k"))) s = x;
        if (s == null || seg.length < 2) return new String[]{"403", html("Link expired", "<p>Open the request again in the app.</p>", "")};
        Call c = as(s.acting, s.delegationId > 0 ? d.deleg(s.delegationId) : null);
        c.session = s;
        try {
            switch (seg[0]) {
                case "doc": return docPage(c, seg, posted);
                case "form": return formPage(c, seg, posted);
                case "app": return appPage(c, seg);
                default: return new String[]{"404", html("Not found", "", "")};
            }
        } catch (Fail | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return new String[]{"404", html("Not found", "<p>" + esc(e.getMessage()) + "</p>", "")};
        }
    }

    private String[] docPage(Call c, String[] seg, String posted) {
        Data.Proc p = visibleProcess(c, Integer.parseInt(seg[1]));
        Data.Req r = request(c, p, Integer.parseInt(seg[2]));
        Data.Doc doc = documents(p).get(Integer.parseInt(seg[3]));
        if (seg.length > 4 && seg[4].equals("save")) {
            doc.note = posted;
            return new String[]{"200", "saved"};
        }
        Data.Project pr = d.project(p.project);
        StringBuilder b = new StringBuilder("<p>" + esc(pr.caption) + " #" + p.id + " &middot; " + esc(pr.flow.get(r.step).name) + "</p><table>");
        for (Data.Attr a : p.attributes) b.append("<tr><td>").append(esc(a.name)).append("</td><td>").append(esc(a.value)).append("</td></tr>");
        b.append("</table><p>").append(esc(doc.body)).append("</p>");
        if (stepEvents(p, r).stream().anyMatch(e -> e.signature))
            b.append("<p>Signature: ").append(signed.contains(signPath(p, r)) ? "signed" : "awaiting mobile signature").append("</p>");
        b.append("<p>Note<br><textarea id=\"note\" rows=\"3\" cols=\"40\">").append(esc(doc.note)).append("</textarea></p>")
                .append("<p>Barcode <input id=\"barcode\"></p>");
        String js = "function saveDocumentForMobile(i){post(location.pathname+'/save'+location.search,document.getElementById('note').value);}"
                + "function _getBarcodeValue(v){document.getElementById('barcode').value=v;}"
                + "function continueProcessForMobile(i){saveDocumentForMobile(0);Android.continueProcess(i);}";
        return new String[]{"200", html(doc.title, b.toString(), js)};
    }

    private String[] formPage(Call c, String[] seg, String posted) {
        Form f = forms.get(Integer.parseInt(seg[1]));
        if (f == null) throw new Fail(4, "This form is no longer open");
        Data.Proc p = visibleProcess(c, f.pid);
        if (seg.length > 2 && seg[2].equals("save")) {
            f.note = posted;
            return new String[]{"200", "saved"};
        }
        String body = "<p>" + esc(d.project(p.project).caption) + " #" + p.id + " &middot; " + esc(d.event(key(f.event)).text(c.lang()))
                + "</p><p>Note<br><textarea id=\"note\" rows=\"4\" cols=\"40\">" + esc(f.note) + "</textarea></p>";
        String js = "function getEventFormIdForMobile(){Android.setEventFormId('" + f.id + "');}"
                + "function saveEventDocumentForMobile(i){post(location.pathname+'/save'+location.search,document.getElementById('note').value,"
                + "function(ok){Android.eventFormResultForMobile(ok?'success':'error');});}";
        return new String[]{"200", html("Event form " + f.id, body, js)};
    }

    private String key(int eventId) {
        for (Map.Entry<String, Data.Event> e : d.events.entrySet()) if (e.getValue().id == eventId) return e.getKey();
        return null;
    }

    private String[] appPage(Call c, String[] seg) {
        Data.App a = app(d.applications, Integer.parseInt(seg[1]));
        if (a == null || a.type == 1 || !a.childs.isEmpty()) throw new Fail(4, "Application not found");
        StringBuilder b = new StringBuilder();
        if (a.body != null) b.append("<p>").append(esc(a.body)).append("</p>");
        if (a.report) {
            b.append("<table><tr><td>Process</td><td>Step</td><td>Since</td></tr>");
            for (Item i : filter(approvals(c), null, null))
                b.append("<tr><td>").append(esc(d.project(i.p.project).caption)).append(" #").append(i.p.id).append("</td><td>")
                        .append(esc(d.project(i.p.project).flow.get(i.r.step).name)).append("</td><td>").append(i.date).append("</td></tr>");
            b.append("</table>");
        }
        return new String[]{"200", html(a.caption, b.toString(), "")};
    }

    private static String html(String title, String body, String js) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}td{border:1px solid #ccc;padding:4px 8px}"
                + "table{border-collapse:collapse}</style><script>"
                + "function ready(){if(window.Android&&Android.ebaFormIsReady)Android.ebaFormIsReady();}"
                + "function singlePageOpen(d){if(typeof d==='string')d=JSON.parse(d);if(d&&d.path)location.href=d.path;}"
                + "function singlePageClear(){document.body.innerHTML='';}"
                + "function slideBackForMobile(){history.back();}"
                + "function post(u,v,f){var x=new XMLHttpRequest();x.open('POST',u);x.onloadend=function(){if(f)f(x.status==200);};x.send(v);}"
                + js + "</script></head><body onload=\"ready()\"><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    private static <A, B> List<B> map(List<A> in, Function<A, B> f) {
        List<B> out = new ArrayList<>();
        for (A a : in) out.add(f.apply(a));
        return out;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String k) {
        String v = str(o, k);
        try {
            return v == null || v.isBlank() ? 0 : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(4, "Invalid " + k + ": " + v);
        }
    }

    private static LocalDate appDate(String s) {
        if (blank(s)) return null;
        try {
            return LocalDate.parse(s.trim().length() > 10 ? s.trim().substring(0, 10) : s.trim(), APP_DATE);
        } catch (RuntimeException e) {
            throw new Fail(6, "Invalid date " + s);
        }
    }

    private static String key() {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        return java.util.HexFormat.of().formatHex(b);
    }

    private static boolean blank(String s) { return s == null || s.isBlank(); }
    private static String norm(String s) { return s == null ? "" : s.trim(); }
    private static String cap(boolean b) { return b ? "True" : "False"; }
    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
