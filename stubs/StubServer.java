/*
 * Stand-in for the servers the app calls, which can't be had here: the bank's core API, its NIBSS
 * client API, Magtipon, Paystack and Nyenwezi. One HTTP server on 127.0.0.1, at the port of
 * settings.json's apiURL; each API under its own path prefix, as settings.json's URLs name them.
 * It keeps its data in memory, seeded from stubs/data.json. Tests start it in-process; alone:
 *   mvn -B test-compile exec:java -Dexec.mainClass=stubs.StubServer -Dexec.classpathScope=test
 */
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

public final class StubServer {

    static final Path SETTINGS = Path.of("src/main/assets/settings.json");
    static final Path DATA = Path.of("stubs/data.json");

    final Store store;
    private final HttpServer http;

    private StubServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (Api api : new Api[] {new CoreApi(store), new NibssApi(store), new MagtiponApi(store),
                new PaystackApi(store), new NyenweziApi(store)}) {
            http.createContext(api.prefix().isEmpty() ? "/" : api.prefix(), api);
        }
        http.start();
    }

    /** Starts a server with fresh data from stubs/data.json. */
    public static StubServer start() throws IOException {
        return start(data -> { });
    }

    /** Starts a server whose data from stubs/data.json the given edit changes first (a test's own case). */
    public static StubServer start(Consumer<JsonObject> edit) throws IOException {
        String apiUrl = JsonParser.parseString(Files.readString(SETTINGS, StandardCharsets.UTF_8))
                .getAsJsonObject().get("apiURL").getAsString();
        JsonObject data = JsonParser.parseString(Files.readString(DATA, StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(data);
        return new StubServer(Store.load(data), URI.create(apiUrl).getPort());
    }

    /** The server's whole state (data, ledger, SMS outbox, sessions, payments) as JSON, for tests to read. */
    public JsonObject state() {
        synchronized (store) {
            return Api.GSON.toJsonTree(store).getAsJsonObject();
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Replacement servers listening; stop with Ctrl+C.");
    }
}
