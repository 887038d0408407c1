/*
 * Keeps two in-memory maps for each experiment name. The first holds the alternative participate
 * gave each client, and convert requires that entry. The second holds the clients that converted,
 * which conversions returns as a copy in first-conversion order. Every request is checked by name
 * before either handler touches any state.
 */
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import backend.BackendServer.ApiError;
import backend.BackendServer.Json;
import backend.BackendServer.Req;

/**
 * Stand-in for the SixPack A/B-testing server that com.brivolor.sixpack calls (GET participate and GET convert,
 * mounted under sixpack/): a client taking part is given one of the alternatives the app names, at random, and keeps
 * it on later calls; a forced alternative is answered as is and not kept; a conversion counts only for a client that
 * takes part. The traffic fraction is not applied: every client takes part. Answers in the SixPack shape
 * {status, client_id, experiment {name}, alternative {name}}; a bad request answers 400 with status "failed".
 */
final class Experiments {

    private final Random random = new Random();
    /** experiment -> client -> alternative */
    private final Map<String, Map<String, String>> chosen = new HashMap<>();
    /** experiment -> clients that converted */
    private final Map<String, Set<String>> converted = new HashMap<>();

    private static ApiError failed(String message) {
        return new ApiError(400, "failed", message);
    }

    /** Every value of a query key that may repeat (alternatives=a&alternatives=b). */
    private static List<String> all(Req r, String key) {
        List<String> values = new ArrayList<>();
        for (String pair : r.rawQuery == null ? new String[0] : r.rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(key) && kv.length == 2) values.add(URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String name(Req r) {
        String name = r.q("experiment");
        if (name == null || !name.matches("[a-z0-9][a-z0-9\\-_ ]*")) throw failed("bad experiment name");
        if (r.q("client_id") == null || r.q("client_id").isEmpty()) throw failed("missing client_id");
        return name;
    }

    Object participate(Req r) {
        String name = name(r), client = r.q("client_id"), force = r.q("force");
        List<String> alternatives = all(r, "alternatives");
        if (alternatives.size() < 2) throw failed("at least two alternatives are required");
        String alternative;
        if (force != null && alternatives.contains(force)) {
            alternative = force;
        } else {
            Map<String, String> clients = chosen.computeIfAbsent(name, k -> new HashMap<>());
            alternative = clients.get(client);
            if (alternative == null || !alternatives.contains(alternative)) {
                alternative = alternatives.get(random.nextInt(alternatives.size()));
                clients.put(client, alternative);
            }
        }
        return Json.obj("status", "ok", "client_id", client, "experiment", Json.obj("name", name), "alternative", Json.obj("name", alternative));
    }

    Object convert(Req r) {
        String name = name(r), client = r.q("client_id");
        String alternative = chosen.getOrDefault(name, new HashMap<>()).get(client);
        if (alternative == null) throw failed("this client does not take part in " + name);
        converted.computeIfAbsent(name, k -> new LinkedHashSet<>()).add(client);
        return Json.obj("status", "ok", "client_id", client, "experiment", Json.obj("name", name), "alternative", Json.obj("name", alternative));
    }

    List<String> conversions(String experiment) {
        return new ArrayList<>(converted.getOrDefault(experiment, new LinkedHashSet<>()));
    }
}
