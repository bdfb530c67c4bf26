/*
 * Downloads pages, images and schematic files from the site and turns them into catalogue
 * listings, build details, thumbnails and imported library files. Every request goes through the
 * Fetcher with a byte cap chosen by kind: 2 MiB for pages, 4 MiB for images and 64 MiB for files.
 * browse and resolve read HTML with regular expressions. resolve yields Download entries, which
 * download then imports into a SchematicLibrary through a temporary file. Relative links are
 * resolved against the page they came from.
 */
package dev.evneno.storage;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Flow;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Reads Abfielder's catalogue and build pages and imports their schematic files, every request going
 * through one Fetcher. The site's base address is the system property evneno.abfielder.url, by
 * default https://abfielder.com/.
 */
public final class AbfielderImport {
    /**
     * Each call passes one of the three caps as maximum.
     */
    interface Fetcher {
        Response fetch(URI uri, int maximum) throws IOException, InterruptedException;
    }

    /**
     * download runs a regex matcher on disposition, so it must not be null. An empty value makes
     * it fall back to the URI's path.
     */
    record Response(byte[] body, String disposition) {}
    /**
     * warning is empty when every card on the page was read.
     */
    public record Catalogue(List<Listing> builds, boolean hasNext, String warning) {}
    public record Listing(String title, String creator, URI page, URI image) {}
    public record Product(String title, URI page, List<Download> downloads) {}
    public record Download(String format, String name, URI uri) {}
    /**
     * pixels holds 160 × 90 = 14400 ARGB values, row by row.
     */
    public record Thumbnail(int width, int height, int[] pixels) {}

    /** Collects a response body and fails, cancelling the transfer, once more than maximum bytes arrive. */
    static final class LimitedBody implements HttpResponse.BodySubscriber<byte[]> {
        private final int maximum;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final CompletableFuture<byte[]> result = new CompletableFuture<>();
        /**
         * onSubscribe sets this before any onNext, so onNext can cancel the transfer.
         */
        private Flow.Subscription subscription;

        LimitedBody(int maximum) { this.maximum = maximum; }

        @Override public CompletionStage<byte[]> getBody() { return result; }

        @Override public void onSubscribe(Flow.Subscription subscription) {
            this.subscription = subscription;
            // Everything is requested at once; the size cap is enforced by counting bytes in
            // onNext, not by pacing demand.
            subscription.request(Long.MAX_VALUE);
        }

        @Override public void onNext(List<ByteBuffer> buffers) {
            // After the cap has failed the future, further buffers are dropped.
            if (result.isDone()) return;
            for (ByteBuffer buffer : buffers) {
                // Checked before copying. With maximum 1024 and 1000 bytes held, a 100-byte buffer
                // fails and is never written.
                if (bytes.size() + buffer.remaining() > maximum) {
                    subscription.cancel();
                    // A 2 MiB cap reads as "over 2048 KiB".
                    result.completeExceptionally(new IOException("Abfielder response is too large (over " + maximum / 1024 + " KiB)"));
                    return;
                }
                byte[] chunk = new byte[buffer.remaining()];
                buffer.get(chunk);
                bytes.writeBytes(chunk);
            }
        }

        @Override public void onError(Throwable error) { result.completeExceptionally(error); }
        /**
         * If the cap already failed the future, complete has no effect and the error stands.
         */
        @Override public void onComplete() { result.complete(bytes.toByteArray()); }
    }

    private static final int PAGE_LIMIT = 2 * 1024 * 1024, IMAGE_LIMIT = 4 * 1024 * 1024, FILE_LIMIT = 64 * 1024 * 1024;
    private static final Pattern CARD = Pattern.compile("<div\\s+class=\"w3-col m6 l3\"\\s*>");
    /**
     * Only links to a product-details page with a numeric id count as a build link.
     */
    private static final Pattern PAGE_LINK = Pattern.compile("href=\"([^\"]*ProductDetails\\.php\\?id=\\d+[^\"]*)\"");
    private static final Pattern IMAGE = Pattern.compile("(?i)<img\\s[^>]*src=\"([^\"]+)\"");
    /**
     * The back-reference makes the closing tag match the opening level, from h1 to h6.
     */
    private static final Pattern HEADING = Pattern.compile("(?is)<h([1-6])[^>]*>(.*?)</h\\1>");
    private static final Pattern CREATOR = Pattern.compile("(?s)>\\s*By\\s+([^<]+)<");
    private static final Pattern TITLE = Pattern.compile("(?is)<h1[^>]*>(.*?)</h1>");
    /**
     * Only the presence of an anchor whose text starts with "Next" is checked.
     */
    private static final Pattern NEXT = Pattern.compile("(?is)<a\\s[^>]*>\\s*Next\\b");
    private static final Pattern TABLE = Pattern.compile("(?is)<table[^>]*class=\"[^\"]*\\bw3-table\\b[^\"]*\"[^>]*>(.*?)</table>");
    /**
     * Matches anchors whose text reads "Download .<ext>"; group 2 is the extension.
     */
    private static final Pattern DOWNLOAD = Pattern.compile("(?is)<a\\s[^>]*href=\"([^\"]+)\"[^>]*>\\s*Download\\s*\\.(\\w+)\\s*</a>");
    /**
     * Accepts a quoted or bare filename in a Content-Disposition value.
     */
    private static final Pattern FILENAME = Pattern.compile("(?i)filename\\s*=\\s*\"?([^\";]+)\"?");

    private final Fetcher fetcher;

    public AbfielderImport() { this.fetcher = new AbfielderHttp(); }

    /** The site's base address, always ending in "/". */
    static URI site() {
        String address = System.getProperty("evneno.abfielder.url", "https://abfielder.com/");
        return URI.create(address.endsWith("/") ? address : address + "/");
    }

    /** Passes only the site's own scheme, host and port. */
    static void checkHost(URI uri) throws IOException {
        URI site = site();
        // URI.getPort is -1 when no port is written, so a link that spells out a port the site
        // address omits is rejected. A relative URI has a null scheme and host, and
        // equalsIgnoreCase(null) is false, so it is rejected too.
        if (!site.getScheme().equalsIgnoreCase(uri.getScheme())
                || !site.getHost().equalsIgnoreCase(uri.getHost()) || site.getPort() != uri.getPort())
            throw new IOException("Only " + site.getScheme() + "://" + site.getAuthority() + " links can be opened");
    }

    public static URI catalogueUri(String query, String sort, int page) {
        // Only the query is URL-encoded; sort and page are inserted as given.
        return site().resolve("Products/BrowseProducts.php?search=" + URLEncoder.encode(query, StandardCharsets.UTF_8)
                + "&sort=" + sort + "&page=" + page);
    }

    public Catalogue browse(String query, String sort, int page) throws IOException, InterruptedException {
        URI address = catalogueUri(query, sort, page);
        String html = read(address);
        ArrayList<Listing> builds = new ArrayList<>();
        int unreadable = 0;
        // Each card runs from its opening tag to the next card's; the last one to the end of the page.
        String[] cards = CARD.split(html, -1);
        for (int i = 1; i < cards.length; i++) {
            Matcher link = PAGE_LINK.matcher(cards[i]);
            URI build = link.find() ? link(address, link.group(1)) : null;
            // A card without a readable build link is counted for the warning rather than listed.
            if (build == null) {
                unreadable++;
                continue;
            }
            Matcher image = IMAGE.matcher(cards[i]), heading = HEADING.matcher(cards[i]), creator = CREATOR.matcher(cards[i]);
            builds.add(new Listing(heading.find() ? text(heading.group(2)) : "Untitled build",
                    creator.find() ? text(creator.group(1)) : "Unknown creator", build, image.find() ? link(address, image.group(1)) : null));
        }
        // With 3 unreadable cards the warning begins "3 builds on this page".
        return new Catalogue(List.copyOf(builds), NEXT.matcher(html).find(),
                unreadable == 0 ? "" : unreadable + " builds on this page could not be read. Use Website to see them.");
    }

    public Product resolve(String url) throws IOException, InterruptedException {
        URI address;
        try {
            // A relative link parses here but then fails checkHost, because it has no scheme or
            // host.
            address = new URI(url.strip());
        } catch (URISyntaxException exception) {
            throw new IOException("Paste a full Abfielder build-page link");
        }
        checkHost(address);
        String html = read(address);
        ArrayList<Download> downloads = new ArrayList<>();
        for (Matcher table = TABLE.matcher(html); table.find();)
            for (Matcher link = DOWNLOAD.matcher(table.group(1)); link.find();) {
                URI file = link(address, link.group(1));
                if (file == null) continue;
                // ".../<hash>_<Name>.litematic" is shown as "<Name>".
                String name = file.getPath().substring(file.getPath().lastIndexOf('/') + 1).replaceFirst("^[0-9a-fA-F]+_", "");
                downloads.add(new Download(link.group(2).toLowerCase(Locale.ROOT),
                        name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name, file));
            }
        if (downloads.isEmpty()) throw new IOException("This page has no public schematic downloads. Use View build page.");
        Matcher heading = TITLE.matcher(html);
        return new Product(heading.find() ? text(heading.group(1)) : "Abfielder build", address, List.copyOf(downloads));
    }

    public Path download(Download download, SchematicLibrary library) throws IOException, InterruptedException {
        Response response = fetcher.fetch(download.uri(), FILE_LIMIT);
        Matcher disposition = FILENAME.matcher(response.disposition());
        String name = disposition.find() ? disposition.group(1).strip() : download.uri().getPath();
        // Keeps the part after the last '/' or '\', so "a/b\c.schem" becomes "c.schem".
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        // The temp file is deleted in the finally block whether the import succeeds or throws.
        Path temp = Files.createTempFile("megaze-abfielder-", ".tmp");
        try {
            Files.write(temp, response.body());
            return library.importFile(temp, name);
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    /** The image scaled to cover 160×90, keeping its proportions and cropping the overflow evenly. */
    public Thumbnail thumbnail(URI uri) throws IOException, InterruptedException {
        // ImageIO.read returns null when no installed reader recognises the bytes.
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(fetcher.fetch(uri, IMAGE_LIMIT).body()));
        if (source == null) throw new IOException("Unsupported Abfielder image");
        BufferedImage target = new BufferedImage(160, 90, BufferedImage.TYPE_INT_ARGB);
        // Takes the larger ratio so the image covers the whole frame. A 320×240 image gets
        // max(0.5, 0.375) = 0.5, becomes 160×120 and is drawn at y = -15, cropping 15 rows at the
        // top and 15 at the bottom.
        double scale = Math.max(160.0 / source.getWidth(), 90.0 / source.getHeight());
        // Rounding up keeps rounding from leaving a blank edge column or row.
        int width = (int) Math.ceil(source.getWidth() * scale), height = (int) Math.ceil(source.getHeight() * scale);
        Graphics2D g = target.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, (160 - width) / 2, (90 - height) / 2, width, height, null);
        g.dispose();
        return new Thumbnail(160, 90, target.getRGB(0, 0, 160, 90, null, 0, 160));
    }

    private String read(URI uri) throws IOException, InterruptedException {
        // Always decoded as UTF-8, whatever charset the response declares.
        return new String(fetcher.fetch(uri, PAGE_LIMIT).body(), StandardCharsets.UTF_8);
    }

    /** An href resolved against the page it is on; null when it is not a usable address. */
    private static URI link(URI base, String href) {
        try {
            // Entities such as &amp; in query strings are decoded first. Spaces become %20 because
            // URI.resolve(String) parses with URI.create, which rejects them with
            // IllegalArgumentException.
            return base.resolve(text(href).replace(" ", "%20"));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /** Tags removed, the common entities decoded and white space collapsed. */
    private static String text(String html) {
        // &amp; is replaced last, so "&amp;lt;" becomes the literal "&lt;" rather than "<".
        return html.replaceAll("<[^>]*>", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&").replaceAll("\\s+", " ").strip();
    }
}
