package ebaserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in's in-memory state, read from seed.json (field names are the seed's keys). */
public final class Data {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern RELATIVE = Pattern.compile("([+-])(\\d+)([dh])");

    public static final class Lang { public String name, description, version; public boolean showGoogle; public Map<String, String> texts = new LinkedHashMap<>(); }
    public static final class Domain { public String name, value; }
    public static final class Position { public String id, description; }
    public static final class Push { public String alias, deviceId, lastLoginDate, os; public int hasNotification, hasMessage, hasApprove; }

    public static final class User {
        public String id, password, domain = "", firstname, lastname, mail, profession, department, twoFactorCode, googleMail;
        public boolean webDelegation;
        public Push push;
        public String display() { return firstname + " " + lastname; }
    }

    public static final class Event {
        public int id, signType;
        public String text;
        public Map<String, String> texts = new LinkedHashMap<>();
        public boolean confirm, fast = true, reason, form, signature, ends, timeStamp;
        String text(String lang) { return texts.getOrDefault(lang, text); }
    }

    public static final class Step { public String name, user, position; public List<String> events = new ArrayList<>(); }
    public static final class Project { public String name, caption, color; public boolean delegable = true; public List<Step> flow = new ArrayList<>(); }
    public static final class Attr { public String name, value; public boolean date; }
    public static final class Doc { public String title, body, note; }

    public static final class Req {
        public int id, step, eventId;
        public String user, kind, position, date, done, event, reason, by, owner;
        public boolean seen, deleted;
        boolean approve() { return "approve".equals(kind); }
        boolean pending() { return approve() && done == null; }
    }

    public static final class Proc {
        public int id, step, repeat;
        public String project, initiator, date, status = "active", reason;
        public boolean seen;
        public List<Attr> attributes = new ArrayList<>();
        public List<Doc> documents = new ArrayList<>();
        public List<String> watchers = new ArrayList<>(), notify = new ArrayList<>();
        public List<Req> requests = new ArrayList<>();
        public boolean active() { return "active".equals(status); }
        public Req req(int id) { for (Req r : requests) if (r.id == id) return r; return null; }
    }

    public static final class Msg {
        public int id, process, request, parent;
        public String from, subject, content, date;
        public boolean important, sentDeleted;
        public List<String> to = new ArrayList<>(), cc = new ArrayList<>();
        public Set<String> readBy = new HashSet<>(), inboxDeleted = new HashSet<>();
        boolean receiver(String u) { return to.contains(u) || cc.contains(u); }
        boolean party(String u) { return from.equals(u) || receiver(u); }
    }

    public static final class Deleg {
        public int id, type;
        public String from, to, position = "", start, end;
        public List<String> projects = new ArrayList<>();
        public boolean noExpire, startProcess, approve;
        boolean active() {
            LocalDate today = LocalDate.now();
            return !today.isBefore(LocalDate.parse(start)) && (noExpire || !today.isAfter(LocalDate.parse(end)));
        }
    }

    public static final class App { public int id, type; public String caption, project, body; public boolean report; public List<App> childs = new ArrayList<>(); }

    public List<Lang> languages = new ArrayList<>();
    public boolean domainVisible, showRememberMe;
    public List<Domain> domains = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Position> positions = new ArrayList<>();
    public Map<String, Event> events = new LinkedHashMap<>();
    public List<Project> projects = new ArrayList<>();
    public List<Proc> processes = new ArrayList<>();
    public List<Msg> messages = new ArrayList<>();
    public List<Deleg> delegations = new ArrayList<>();
    public List<App> applications = new ArrayList<>();

    static Data load() {
        Gson gson = new Gson();
        try (Reader in = new InputStreamReader(EbaServer.class.getResourceAsStream("/ebaserver/seed.json"), StandardCharsets.UTF_8)) {
            Data d = gson.fromJson(in, Data.class);
            List<Proc> all = new ArrayList<>();
            for (Proc p : d.processes) {
                String json = gson.toJson(p);
                for (int i = 0; i < Math.max(1, p.repeat); i++) {
                    Proc c = gson.fromJson(json, Proc.class);
                    c.id = p.id + i;
                    c.date = ISO.format(time(c.date).minusHours(5L * i));
                    for (Attr a : c.attributes) a.value = a.date ? ISO.format(time(a.value)) : a.value.replace("{n}", String.valueOf(i + 1));
                    all.add(c);
                }
            }
            d.processes = all;
            for (Proc p : all) d.build(p);
            for (Msg m : d.messages) m.date = ISO.format(time(m.date));
            for (Deleg g : d.delegations) {
                g.start = time(g.start).toLocalDate().toString();
                g.end = g.end == null ? null : time(g.end).toLocalDate().toString();
            }
            return d;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /ebaserver/seed.json", e);
        }
    }

    /** Seed times are ISO or relative to the start of the server: "-30h", "-2d", "+7d". */
    static LocalDateTime time(String s) {
        Matcher m = RELATIVE.matcher(s);
        if (!m.matches()) return LocalDateTime.parse(s, ISO);
        long n = Long.parseLong(m.group(2)) * (m.group(1).equals("-") ? -1 : 1);
        LocalDateTime t = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        return m.group(3).equals("d") ? t.plusDays(n) : t.plusHours(n);
    }

    static String now() { return ISO.format(LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)); }

    /** Creates the requests of a seeded process: done steps, the pending step (or the end notifications), notices. */
    private void build(Proc p) {
        Project pr = project(p.project);
        LocalDateTime t = time(p.date);
        boolean finished = !p.active();
        int done = finished ? p.step + 1 : p.step;
        for (int i = 0; i < done; i++) {
            Req r = addRequest(p, i, "approve", ISO.format(t.plusHours(3L * i)));
            Event e = event(pr.flow.get(i).events.get(0));
            if (i == p.step && "rejected".equals(p.status))
                for (String k : pr.flow.get(i).events) if (event(k).ends) e = event(k);
            r.done = ISO.format(t.plusHours(3L * i + 1));
            r.event = e.text;
            r.eventId = e.id;
            r.reason = e.reason ? p.reason : null;
            r.by = r.user;
            r.seen = true;
        }
        String at = ISO.format(t.plusHours(3L * done));
        if (!finished) addRequest(p, p.step, "approve", at).seen = p.seen;
        for (String u : p.notify) addRequest(p, p.step, "notification", at).user = u;
        if (finished) notifyEnd(p, at);
    }

    Req addRequest(Proc p, int step, String kind, String date) {
        Step s = project(p.project).flow.get(step);
        Req r = new Req();
        r.id = p.requests.size() + 1;
        r.step = step;
        r.kind = kind;
        r.user = "$initiator".equals(s.user) ? p.initiator : s.user;
        r.position = "approve".equals(kind) ? s.position : null;
        r.date = date;
        p.requests.add(r);
        return r;
    }

    void notifyEnd(Proc p, String date) {
        Set<String> to = new LinkedHashSet<>();
        to.add(p.initiator);
        to.addAll(p.watchers);
        for (String u : to) {
            Req r = addRequest(p, p.step, "notification", date);
            r.user = u;
            r.seen = p.seen;
        }
    }

    User user(String id) { for (User u : users) if (u.id.equalsIgnoreCase(id == null ? "" : id)) return u; return null; }
    Project project(String name) { for (Project p : projects) if (p.name.equalsIgnoreCase(name)) return p; return null; }
    Proc proc(int id) { for (Proc p : processes) if (p.id == id) return p; return null; }
    Msg msg(int id) { for (Msg m : messages) if (m.id == id) return m; return null; }
    Deleg deleg(int id) { for (Deleg g : delegations) if (g.id == id) return g; return null; }
    Position position(String id) { for (Position p : positions) if (p.id.equals(id)) return p; return null; }
    Event event(String key) { return events.get(key); }
    String display(String userId) { User u = user(userId); return u == null ? userId : u.display(); }
}
