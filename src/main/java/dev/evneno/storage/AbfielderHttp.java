/*
 * Fetches pages and files from one remote host over HTTP/1.1, with request pacing, at most one
 * quick retry, redirects followed by hand, and a shared cooldown after refusals. fetch is the
 * entry point and is synchronized, so one caller at a time reads and writes the pacing timestamp
 * and the block fields. Each request goes through the pluggable Transport. The injected clock and
 * Sleeper drive all waiting, so timing can be replaced without real delays. A detected browser
 * challenge or a refusing status opens a block window, and later calls fail at once until it ends.
 */
package dev.evneno.storage;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.LongSupplier;

import org.slf4j.LoggerFactory;

final class AbfielderHttp implements AbfielderImport.Fetcher {
    record Reply(int status, Map<String, List<String>> headers, byte[] body) {
        String header(String key) {
            // The lookup ignores case and returns the first value of the first matching header, or
            // an empty string when the header is absent, so callers compare or test isBlank
            // without null checks.
            return headers.entrySet().stream().filter(it -> it.getKey().equalsIgnoreCase(key)).flatMap(it -> it.getValue().stream()).findFirst().orElse("");
        }
    }

    interface Transport {
        Reply get(URI uri, int maximum) throws IOException, InterruptedException;
    }

    interface Sleeper {
        void sleep(long milliseconds) throws InterruptedException;
    }

    private final Transport transport;
    private final LongSupplier clock;
    private final Sleeper sleeper;
    /**
     * The earliest time the next request may start; each request sets it to 500 ms after its own
     * start time.
     */
    private long nextRequest;
    /**
     * While the clock is below this, fetch throws with the stored status and verification flag
     * instead of contacting the host.
     */
    private long blockedUntil;
    private int blockedStatus;
    private boolean blockedVerification;

    AbfielderHttp() {
        this(network(), System::currentTimeMillis, Thread::sleep);
    }

    AbfielderHttp(Transport transport, LongSupplier clock, Sleeper sleeper) {
        this.transport = transport;
        this.clock = clock;
        this.sleeper = sleeper;
    }

    static HttpRequest request(URI uri) {
        return HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(30))
                .header("User-Agent", "MegaZeSchematics/0.1.41")
                .header("Accept", "text/html,image/png,image/jpeg,*/*;q=0.8").header("Accept-Encoding", "identity")
                .header("Referer", "https://abfielder.com/").GET().build();
    }

    static HttpClient networkClient() {
        // Redirects are turned off here because fetch follows them itself and checks the host of
        // every target.
        return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).connectTimeout(Duration.ofSeconds(15))
                .cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER))
                .followRedirects(HttpClient.Redirect.NEVER).build();
    }

    private static Transport network() {
        var client = networkClient();
        return (uri, max) -> {
            // The body is read through a LimitedBody built with the caller's maximum.
            HttpResponse<byte[]> response = client.send(request(uri), info -> new AbfielderImport.LimitedBody(max));
            return new Reply(response.statusCode(), response.headers().map(), response.body());
        };
    }

    @Override
    public synchronized AbfielderImport.Response fetch(URI uri, int maximum) throws IOException, InterruptedException {
        // Allows up to five hops; a URI that still redirects after the fifth ends in the exception
        // after the loop.
        for (int redirects = 0; redirects < 5; redirects++) {
            AbfielderImport.checkHost(uri);
            Reply response = null;
            // Each URI gets at most two attempts; the second happens only after a temporary status
            // whose delay is at most 5 s.
            for (int attempt = 0; attempt < 2; attempt++) {
                if (clock.getAsLong() < blockedUntil) throw denied(blockedStatus, blockedVerification, blockedUntil - clock.getAsLong());
                waitUntil(nextRequest);
                nextRequest = clock.getAsLong() + 500;
                response = transport.get(uri, maximum);
                var verification = challenge(response);
                int status = response.status();
                if (verification) {
                    LoggerFactory.getLogger("evneno").warn("Abfielder browser verification: HTTP {}, path={}", status, uri.getPath());
                    // A challenge served with status 200 is recorded as 403. Either way, the host
                    // is blocked for 30 s.
                    block(status == 200 ? 403 : status, true, 30_000);
                    throw denied(blockedStatus, true, 30_000);
                }
                if (status == 200 || (status >= 300 && status < 400)) break;
                // For example, a 429 with Retry-After "3" gives 3000 ms, so the first attempt
                // waits and retries. A value of "10" gives 10000 ms, which skips the retry and
                // sets a 10 s cooldown.
                long delay = status == 429 ? retryDelay(response.header("Retry-After"), clock.getAsLong()) : 2000;
                boolean temporary = status == 403 || status == 429 || status == 502 || status == 503 || status == 504;
                if (temporary && attempt == 0 && delay <= 5000) {
                    waitUntil(clock.getAsLong() + delay);
                    continue;
                }
                // A 403 blocks for 30 s, a 429 for the server's delay, and 502 to 504 for 5 s;
                // other failures such as 404 throw without any block.
                long cooldown = status == 403 ? 30_000 : status == 429 ? delay : temporary ? 5000 : 0;
                LoggerFactory.getLogger("evneno").warn("Abfielder HTTP {}, path={}, cooldown={}s", status, uri.getPath(), cooldown / 1000);
                if (cooldown > 0) block(status, false, cooldown);
                throw denied(status, false, cooldown);
            }
            // This is reached only through the break, so the status is 200 or 3xx; a 200 returns
            // the body with its Content-Disposition value.
            if (response.status() < 300 || response.status() >= 400)
                return new AbfielderImport.Response(response.body(), response.header("Content-Disposition"));
            var location = response.header("Location");
            if (location.isBlank()) throw new IOException("Invalid Abfielder redirect");
            try {
                // A relative Location resolves against the current URI, so "/file" keeps the
                // scheme and host.
                uri = uri.resolve(location);
            } catch (IllegalArgumentException exception) {
                throw new IOException("Invalid Abfielder redirect", exception);
            }
            AbfielderImport.checkHost(uri);
        }
        throw new IOException("Too many Abfielder redirects");
    }

    private void waitUntil(long deadline) throws InterruptedException {
        long delay = deadline - clock.getAsLong();
        if (delay > 0) sleeper.sleep(delay);
    }

    private void block(int status, boolean verification, long delay) {
        blockedStatus = status;
        blockedVerification = verification;
        blockedUntil = clock.getAsLong() + delay;
    }

    private static IOException denied(int status, boolean verification, long delay) {
        if (verification)
            return new IOException("Abfielder needs browser verification (HTTP " + status + "). Use Website to download.");
        // Rounds up to whole seconds with a floor of 1: 1500 ms gives 2 s and 0 ms gives 1 s.
        long seconds = Math.max(1, (delay + 999) / 1000);
        if (status == 403)
            return new IOException("Abfielder denied this connection (HTTP 403). Wait " + seconds + "s or use Website.");
        if (status == 429)
            return new IOException("Abfielder rate limit (HTTP 429). Wait " + seconds + "s, then Retry.");
        return new IOException("Abfielder returned HTTP " + status + ". Try again later or use Website.");
    }

    static boolean challenge(Reply reply) {
        if (reply.header("cf-mitigated").equalsIgnoreCase("challenge")) return true;
        var body = new String(reply.body(), 0, Math.min(reply.body().length, 16_384), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
        // Because && binds tighter than ||, the "just a moment" title alone counts. The "attention
        // required" title counts only if the vendor marker also appears in the first 16 KiB.
        return body.contains("<title>just a moment") || body.contains("<title>attention required") && body.contains("cloudflare");
    }

    static long retryDelay(String value, long now) {
        try {
            // A number of seconds is clamped to 1 to 300, so "0" gives 1000 ms and "900" gives
            // 300000 ms. Otherwise an HTTP date's distance from now is clamped to the same range.
            // Anything else, including the empty string from a missing header, gives 2000 ms.
            return Math.clamp(Long.parseLong(value.trim()), 1, 300) * 1000;
        } catch (NumberFormatException ignored) {
            try {
                return Math.clamp(ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() - now, 1000, 300_000);
            } catch (DateTimeParseException exception) {
                return 2000;
            }
        }
    }
}
