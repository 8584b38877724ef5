// Stand-in for the OpenAI API server, for runs and tests on this machine; no part of the app.
// It answers POST completions and POST edits in the API's JSON shape, computed from the request:
// a completion's text is the prompt's first max_tokens words, an edit's text is the input (it
// follows no instruction), and tokens are counted as words. A request without "Bearer <token>"
// gets 401.
package openai;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class OpenAiStandIn {
    /** The last request's Authorization header and body, for tests to read. */
    public static volatile String lastAuthorization;
    public static volatile JsonObject lastRequest;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/completions", exchange -> answer(exchange, true));
        server.createContext("/v1/edits", exchange -> answer(exchange, false));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("OpenAI API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/v1/");
    }

    private static void answer(HttpExchange exchange, boolean completion) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            send(exchange, 405, error("Only POST is served"));
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject request = new Gson().fromJson(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        lastAuthorization = auth;
        lastRequest = request;
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        // Any other token is accepted. The real API answers 401 to a key it does not recognise;
        // here only a missing, empty or literal null token is refused.
        if (token.isEmpty() || token.equals("null")) {
            send(exchange, 401, error("Incorrect API key provided"));
            return;
        }

        String[] words = words(string(request, completion ? "prompt" : "input"));
        String[] textWords = words;
        int promptTokens = words.length;
        if (completion) {
            int maxTokens = request.has("max_tokens") ? request.get("max_tokens").getAsInt() : 16;
            textWords = Arrays.copyOf(words, Math.min(maxTokens, words.length));
        } else {
            promptTokens += words(string(request, "instruction")).length;
        }

        JsonObject choice = new JsonObject();
        choice.addProperty("text", String.join(" ", textWords));
        choice.addProperty("index", 0);
        choice.addProperty("finish_reason", textWords.length < words.length ? "length" : "stop");
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject usage = new JsonObject();
        usage.addProperty("prompt_tokens", promptTokens);
        usage.addProperty("completion_tokens", textWords.length);
        usage.addProperty("total_tokens", promptTokens + textWords.length);

        JsonObject body = new JsonObject();
        body.addProperty("id", (completion ? "cmpl-" : "edit-") + System.nanoTime());
        body.addProperty("object", completion ? "text_completion" : "edit");
        body.addProperty("created", System.currentTimeMillis() / 1000);
        body.addProperty("model", string(request, "model"));
        body.add("choices", choices);
        body.add("usage", usage);
        send(exchange, 200, body);
    }

    private static String string(JsonObject request, String key) {
        return request.has(key) ? request.get(key).getAsString() : "";
    }

    private static String[] words(String text) {
        return text.trim().isEmpty() ? new String[0] : text.trim().split("\\s+");
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", "invalid_request_error");
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
