/*
 * Stand-in for the payment gateway, which can't be had here: a small JDK-only HTTP server that does the
 * STC Pay and 3-D Secure work the library asks of it (OTPs, purchases, saved customers, 3-D Secure
 * checks). Not the real gateway's API.
 * Run alone: java stubs/GatewayStub.java 8080   (the environment is then http://localhost:8080/)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GatewayStub {
    /** Response codes: a status, then a message code; "000" is success, "044" a missing parameter. */
    public static final String SUCCESS = "20000", MISSING_PARAMETER = "00044", NO_WALLET = "00045",
            WRONG_OTP = "00046", UNKNOWN_TOKEN = "00047", FAILED_THREE_DS = "00048";
    private static final Pattern PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** The OTP last sent to each number (9 digits), as the SMS carried it. */
    public final Map<String, String> sentOtps = new ConcurrentHashMap<>();
    /** The customer's number behind each token that a purchase gave out. */
    private final Map<String, String> customers = new ConcurrentHashMap<>();
    /** The SDK token behind each 3-D Secure response token that the check page gave out. */
    private final Map<String, String> threeDsChecks = new ConcurrentHashMap<>();
    /** Every request received, in order. */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    public GatewayStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/FortAPI/paymentApi", exchange -> respond(exchange, payment(read(exchange))));
        server.createContext("/FortAPI/sdk/complete3DsMobile", exchange -> respond(exchange, completeThreeDs(read(exchange))));
        server.createContext("/3ds", this::threeDsPage);
        server.start();
    }

    public String environment() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, String> read(HttpExchange exchange) throws IOException {
        Map<String, String> request = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        received.add(request);
        return request;
    }

    private static void respond(HttpExchange exchange, Map<String, String> response) throws IOException {
        byte[] body = write(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The check page (/3ds?sdk_token=...): the customer passes, and it redirects with a response token. */
    private void threeDsPage(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        // Every visit passes at once: the page hands out a response token and redirects without
        // presenting any challenge to the cardholder, whereas in real 3-D Secure the check may ask
        // the cardholder to authenticate and can fail.
        String responseToken = UUID.randomUUID().toString().replace("-", "");
        threeDsChecks.put(responseToken, query.replaceFirst("^.*sdk_token=([^&]*).*$", "$1"));
        exchange.getResponseHeaders().set("Location", environment() + "FortAPI/sdk/process3DsMobile?response_token=" + responseToken);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private Map<String, String> completeThreeDs(Map<String, String> request) {
        Map<String, String> response = new LinkedHashMap<>(request);
        String sdkToken = threeDsChecks.remove(String.valueOf(request.get("response_token")));
        if (sdkToken != null && sdkToken.equals(request.get("sdk_token"))) succeed(response);
        else fail(response, FAILED_THREE_DS, "3-D Secure check not passed");
        return response;
    }

    private Map<String, String> payment(Map<String, String> request) {
        Map<String, String> response = new LinkedHashMap<>(request);
        response.remove("otp");
        String command = request.containsKey("command") ? request.get("command") : request.get("service_command");
        if ("GET_CUSTOMER_ACCOUNTS".equals(command)) customerAccounts(request, response);
        else if ("GENERATE_OTP".equals(command)) generateOtp(request, response);
        else if ("PURCHASE".equals(command)) purchase(request, response);
        else fail(response, MISSING_PARAMETER, "Unknown command: " + command);
        return response;
    }

    private void customerAccounts(Map<String, String> request, Map<String, String> response) {
        String number = customers.get(String.valueOf(request.get("token_name")));
        if (number == null) fail(response, UNKNOWN_TOKEN, "Unknown token");
        else succeed(response).put("masked_phone_number", mask(number));
    }

    private void generateOtp(Map<String, String> request, Map<String, String> response) {
        String number = customerNumber(request, response, "amount", "currency", "merchant_reference");
        if (number == null) return;
        String otp = String.format("%04d", random.nextInt(10000));
        sentOtps.put(number, otp);
        // The code only goes to standard output and never reaches the customer's phone, whereas
        // the real STC Pay flow delivers the OTP to the customer by SMS.
        System.out.println("SMS to 0" + number + ": your STC Pay OTP is " + otp);
        succeed(response);
    }

    private void purchase(Map<String, String> request, Map<String, String> response) {
        String number = customerNumber(request, response, "amount", "currency", "merchant_reference", "otp");
        if (number == null) return;
        if (!request.get("otp").equals(sentOtps.get(number))) {
            fail(response, WRONG_OTP, "Invalid OTP");
            return;
        }
        sentOtps.remove(number);
        String token = customers.entrySet().stream().filter(e -> e.getValue().equals(number))
                .map(Map.Entry::getKey).findFirst().orElse(UUID.randomUUID().toString().replace("-", ""));
        customers.put(token, number);
        succeed(response).put("token_name", token);
    }

    /** The 9-digit number a request is for, or null with the failure written, once the fields it needs are there. */
    private String customerNumber(Map<String, String> request, Map<String, String> response, String... needed) {
        for (String field : needed) {
            if (request.get(field) == null || request.get(field).isEmpty()) {
                fail(response, MISSING_PARAMETER, "Missing parameter: " + field);
                return null;
            }
        }
        String phone = String.valueOf(request.get("phone_number"));
        String number = phone.contains("*") ? customers.get(String.valueOf(request.get("token_name"))) : phone.replaceAll("\\D", "");
        if (number != null && phone.contains("*") && !mask(number).equals(phone)) number = null;
        if (number != null && number.length() >= 9) number = number.substring(number.length() - 9);
        // Wallets here exist only for numbers on the STC network (prefixes 50, 53, 55).
        if (number == null || !number.matches("5[035]\\d{7}")) {
            fail(response, NO_WALLET, "No STC Pay wallet for this number");
            return null;
        }
        return number;
    }

    private static String mask(String number) {
        return "0" + number.substring(0, 3) + "****" + number.substring(7);
    }

    private static Map<String, String> succeed(Map<String, String> response) {
        response.put("response_code", SUCCESS);
        response.put("response_message", "Success");
        return response;
    }

    private static void fail(Map<String, String> response, String code, String message) {
        response.put("response_code", code);
        response.put("response_message", message);
    }

    /** Reads a flat JSON object; values that are not strings are kept as written. */
    static Map<String, String> parse(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = PAIR.matcher(json);
        while (m.find()) map.put(unescape(m.group(1)), m.group(3) != null ? unescape(m.group(3)) : m.group(2));
        return map;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') out.append(c);
            else if ((c = s.charAt(++i)) == 'u') { out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
            else out.append(c == 'n' ? '\n' : c == 't' ? '\t' : c);
        }
        return out.toString();
    }

    static String write(Map<String, String> map) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (out.length() > 1) out.append(',');
            out.append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        return out.append('}').toString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    public static void main(String[] args) throws IOException {
        GatewayStub stub = new GatewayStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Gateway stand-in at " + stub.environment());
    }
}
