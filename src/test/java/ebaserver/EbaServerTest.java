package ebaserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class EbaServerTest {
    private final HttpClient client = HttpClient.newHttpClient();
    private EbaServer server;

    @Before
    public void start() throws Exception {
        server = EbaServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject send(HttpRequest.Builder request) throws Exception {
        HttpResponse<String> res = client.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        assertEquals(200, res.statusCode());
        return JsonParser.parseString(res.body()).getAsJsonObject();
    }

    private JsonObject post(String path, String json) throws Exception {
        return send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + "/" + path))
                .header("Content-Type", "application/json; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8)));
    }

    private JsonObject login(String id, String password, String domain) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        body.addProperty("password", password);
        body.addProperty("domain", domain);
        body.addProperty("language", "english");
        return post("api/Login/Login", body.toString());
    }

    private JsonObject token(String id, String password) throws Exception {
        JsonObject res = login(id, password, "");
        assertTrue(res.get("Status").getAsBoolean());
        return res.getAsJsonObject("Token");
    }

    private static String list(JsonObject token, int index, String search) {
        JsonObject body = new JsonObject();
        body.add("Token", token);
        body.addProperty("Index", index);
        body.addProperty("SearchText", search);
        body.addProperty("ProjectName", "");
        body.addProperty("delegationId", -1);
        return body.toString();
    }

    @Test
    public void loginThenMainListIsPaged() throws Exception {
        JsonObject token = token("ayse", "ayse123");
        assertFalse(token.get("twoFactorAuthenticationEnabledField").getAsBoolean());
        assertEquals("Ayşe Yılmaz", token.get("usernameField").getAsString());

        JsonObject first = post("api/MainScreen/MainList", list(token, 0, ""));
        assertTrue(first.get("Status").getAsBoolean());
        assertEquals(31, first.get("Count").getAsInt());
        assertEquals(20, first.getAsJsonArray("MainObjectList").size());
        assertEquals(11, post("api/MainScreen/MainList", list(token, 1, "")).getAsJsonArray("MainObjectList").size());
        assertEquals(2, post("api/MainScreen/MainList", list(token, 0, "laptop")).get("Count").getAsInt());

        JsonObject counts = post("api/MainScreen/AllCount", token.toString());
        assertEquals(31, counts.get("All").getAsInt());
        assertEquals(26, counts.get("Approves").getAsInt());
    }

    @Test
    public void unknownOrMissingTokenAnswersErrorCode1() throws Exception {
        JsonObject stale = new JsonObject();
        stale.addProperty("idField", "no-such-session");
        JsonObject res = post("api/MainScreen/MainList", list(stale, 0, ""));
        assertFalse(res.get("Status").getAsBoolean());
        assertEquals(1, res.get("ErrorCode").getAsInt());
        assertEquals(1, post("api/Approves/All", "{\"Index\":0}").get("ErrorCode").getAsInt());
        assertEquals(1, post("api/MainScreen/AllCount", "").get("ErrorCode").getAsInt());
    }

    @Test
    public void badCredentialsDoNotAnswerErrorCode1() throws Exception {
        for (JsonObject res : new JsonObject[]{login("ayse", "wrong", ""), login("nobody", "x", ""),
                login("zeynep", "zeynep123", ""), login("ayse", "ayse123", "SOLRABEX")}) {
            assertFalse(res.get("Status").getAsBoolean());
            assertNotEquals(1, res.get("ErrorCode").getAsInt());
            assertFalse(res.get("ErrorMessage").getAsString().isEmpty());
        }
        assertTrue(login("zeynep", "zeynep123", "SOLRABEX").get("Status").getAsBoolean());
    }

    @Test
    public void twoFactorLoginChecksTheIssuedChallenge() throws Exception {
        String base = "http://127.0.0.1:" + server.port() + "/api/";
        JsonObject first = send(HttpRequest.newBuilder(URI.create(base + "Login/?id=emre&password=emre123&language=english&domain=")).GET());
        JsonObject pending = first.getAsJsonObject("Token");
        assertTrue(pending.get("twoFactorAuthenticationEnabledField").getAsBoolean());
        assertEquals(1, post("api/MainScreen/AllCount", pending.toString()).get("ErrorCode").getAsInt());
        String challenge = pending.get("mFAParamsField").getAsString();
        JsonObject ok = send(HttpRequest.newBuilder(URI.create(base + "TwoFactorAuthentication/Login/?id=emre&password=emre123&mfaParam="
                + challenge + "&language=english&twoFactorCode=246810&domain=")).GET());
        assertTrue(ok.get("Status").getAsBoolean());
        assertTrue(post("api/MainScreen/AllCount", ok.getAsJsonObject("Token").toString()).get("Status").getAsBoolean());
    }

    @Test
    public void continueAsksForReasonThenMovesTheRequestOn() throws Exception {
        JsonObject token = token("ayse", "ayse123");
        String reject = "{\"Token\":" + token + ",\"EventId\":2,\"ProcessId\":1003,\"RequestId\":2,\"EventFormId\":0,\"ReasonText\":";
        JsonObject ask = post("api/ProcessEvents/Continue", reject + "\"\"}");
        assertFalse(ask.get("ContinueStatus").getAsBoolean());
        assertTrue(ask.get("HasReason").getAsBoolean());
        assertTrue(post("api/ProcessEvents/Continue", reject + "\"No cover that week\"}").get("ContinueStatus").getAsBoolean());
        assertEquals("rejected", server.process(1003).status);
        assertEquals(25, post("api/MainScreen/AllCount", token.toString()).get("Approves").getAsInt());
        JsonObject open = post("api/Users/OpenRequestFromMail", "{\"Token\":" + token + ",\"Param\":\"" + EbaServer.mailParam(1003, 2, 0, 0) + "\"}");
        assertEquals(1003, open.get("ProcessID").getAsInt());
    }
}
