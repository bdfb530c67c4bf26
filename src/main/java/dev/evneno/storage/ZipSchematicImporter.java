/*
 * Pulls a schematic out of a ZIP archive for SchematicLibrary.importFile. It screens entries by
 * count, extension and path, then ranks them by format. Candidates are extracted one at a time to
 * a temporary file, checked against their declared size and CRC, and passed back to importFile.
 * The first one that imports is returned. One byte budget of LIMIT covers every extraction
 * attempt.
 */
package dev.evneno.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class ZipSchematicImporter {
    private static final long LIMIT = 64L * 1024 * 1024;

    /**
     * The four-byte signatures checked are "PK" followed by 3,4 (local file header), 5,6 (end
     * record of an empty archive) or 7,8 (spanning marker).
     */
    static boolean isZip(Path source) throws IOException {
        try (InputStream in = Files.newInputStream(source)) {
            byte[] head = in.readNBytes(4);
            return head.length == 4 && head[0] == 'P' && head[1] == 'K'
                    && ((head[2] == 3 && head[3] == 4) || (head[2] == 5 && head[3] == 6) || (head[2] == 7 && head[3] == 8));
        }
    }

    /**
     * Lower ranks are tried first; 4 marks an unsupported name, which is skipped.
     */
    static int priority(String filename) {
        String lower = filename.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".litematic")) return 0;
        if (lower.endsWith(".litematica")) return 1;
        if (lower.endsWith(".schem")) return 2;
        if (lower.endsWith(".easy.json")) return 3;
        return 4;
    }

    /**
     * Rejects absolute paths, anything containing a colon, and any ".." segment. It then returns
     * the last segment, so "a/b/house.schem" gives "house.schem".
     */
    private static String basename(String name) throws IOException {
        if (name.length() > 1024) throw new IOException("ZIP schematic path is too long");
        String normalized = name.replace('\\', '/');
        if (normalized.startsWith("/") || normalized.contains(":")) throw new IOException("Unsafe schematic path in ZIP");
        for (String part : normalized.split("/")) if (part.equals("..")) throw new IOException("Unsafe schematic path in ZIP");
        return normalized.substring(normalized.lastIndexOf('/') + 1);
    }

    static Path importArchive(Path source, SchematicLibrary library) throws IOException {
        // This limits the archive file itself; extracted bytes are counted separately below.
        if (Files.size(source) > LIMIT) throw new IOException("ZIP is too large (maximum 64 MiB)");
        try (ZipFile zip = new ZipFile(source.toFile())) {
            ArrayList<ZipEntry> candidates = new ArrayList<>();
            int count = 0;
            for (var entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = entries.nextElement();
                // The count is taken before skipping, so directories and unsupported entries count
                // toward the 4,096 cap.
                if (++count > 4_096) throw new IOException("ZIP contains too many entries");
                if (entry.isDirectory() || priority(entry.getName()) == 4) continue;
                String name = basename(entry.getName());
                // Skips "._" resource-fork copies and the "__MACOSX/" folder.
                if (name.startsWith("._") || entry.getName().replace('\\', '/').startsWith("__MACOSX/")) continue;
                candidates.add(entry);
                if (candidates.size() > 32) throw new IOException("ZIP contains too many schematics");
            }
            candidates.sort(Comparator.comparingInt((ZipEntry e) -> priority(e.getName()))
                    .thenComparing(ZipEntry::getName, String.CASE_INSENSITIVE_ORDER).thenComparing(ZipEntry::getName));
            if (candidates.isEmpty()) throw new IOException("ZIP contains no .litematic or .schem files");
            // The budget is shared across candidates, so bytes from failed attempts still use it
            // up.
            long remaining = LIMIT; IOException last = null;
            for (ZipEntry entry : candidates) {
                // An unknown size is -1 and passes here; the loop below still counts the real
                // bytes.
                if (entry.getSize() > remaining) throw new IOException("ZIP schematic exceeds the extraction limit");
                Path temp = Files.createTempFile("megaze-zip-", ".tmp");
                try {
                    CRC32 crc = new CRC32(); long size = 0;
                    try (InputStream input = zip.getInputStream(entry); OutputStream output = Files.newOutputStream(temp)) {
                        byte[] buffer = new byte[8192]; int read;
                        while ((read = input.read(buffer)) != -1) {
                            // Extraction stops as soon as the bytes read so far would pass the
                            // remaining budget.
                            if (read > remaining) throw new IOException("ZIP schematic exceeds the extraction limit");
                            output.write(buffer, 0, read); crc.update(buffer, 0, read); size += read; remaining -= read;
                        }
                    }
                    if (entry.getSize() != size || entry.getCrc() != crc.getValue()) throw new IOException("Corrupt schematic inside ZIP");
                    // Passing a nested archive to importFile would send it back into ZIP handling.
                    if (isZip(temp)) { last = new IOException("Nested ZIP schematics are unsupported"); continue; }
                    // importFile gets the cleaned entry name for its extension and target name. A
                    // failure is recorded and the next candidate is tried.
                    try { return library.importFile(temp, basename(entry.getName())); }
                    catch (IOException invalid) { last = invalid; }
                } finally { Files.deleteIfExists(temp); }
            }
            // The last failure is attached as the cause.
            throw new IOException("ZIP contains no valid supported schematic", last);
        }
    }
}
