/*
 * Answers media paths by matching each one against a single pattern and building the reply in
 * memory: a DASH manifest or HLS playlist from the catalog item's duration, a subtitle file from
 * its title, or an MP4 init or media segment whose size comes from the height in the path. Every
 * MP4 box goes through box, which writes its length first, so segment builds its moof twice to
 * learn the data offset.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer.ApiError;
import backend.BackendServer.Raw;

/**
 * Stand-in for the streaming host (the app's setting blu.mediaHostUrl and the catalog's media URLs point here):
 * made-up streams built by code, no media file. A title's DASH manifest ({id}.mpd, also under vod/) offers its
 * duration in 10-second fragmented-MP4 segments at two heights (288 and 720 lines) plus a WebVTT subtitle track;
 * a live channel ({id}.m3u8) is an HLS playlist of the last minute in the same segments, moving with the clock, and a
 * trailer clip's ({id}.m3u8) one of its whole length.
 * The samples are H.264 headers around empty pictures: they parse like real video but show nothing.
 */
final class Media {

    static final int SEGMENT_MS = 10_000, FRAME_MS = 200;
    private static final Pattern PATH = Pattern.compile("(?:vod/)?([^/]+?)(?:\\.(mpd|m3u8)|/(v\\d+|live)/(init\\.mp4|\\d+\\.m4s)|/sub-(\\w+)\\.vtt)");

    private final Catalog catalog;

    Media(Catalog catalog) {
        this.catalog = catalog;
    }

    Object serve(String path) {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) throw new ApiError(404, "errors.notFound", "No such media");
        JsonObject item = catalog.item(m.group(1));
        int seconds = item.has("duration") ? item.get("duration").getAsInt() : 0;
        if ("mpd".equals(m.group(2))) return new Raw(200, "application/dash+xml", mpd(m.group(1), seconds, item.has("drm")).getBytes(StandardCharsets.UTF_8));
        if ("m3u8".equals(m.group(2))) return new Raw(200, "application/vnd.apple.mpegurl", playlist(m.group(1), seconds).getBytes(StandardCharsets.UTF_8));
        if (m.group(5) != null) return new Raw(200, "text/vtt", vtt(BackendServer.Json.str(item, "title"), seconds).getBytes(StandardCharsets.UTF_8));
        int height = "live".equals(m.group(3)) ? 288 : Integer.parseInt(m.group(3).substring(1));
        if (m.group(4).equals("init.mp4")) return new Raw(200, "video/mp4", init(height * 16 / 9, height));
        long segment = Long.parseLong(m.group(4).replace(".m4s", ""));
        if (!"live".equals(m.group(3)) && segment * SEGMENT_MS >= seconds * 1000L) throw new ApiError(404, "errors.notFound", "No such segment");
        return new Raw(200, "video/mp4", segment(segment));
    }

    /** A protected title's video set names Widevine, with a PSSH box whose data is the title's id (there is no key). */
    private static String mpd(String id, int seconds, boolean drm) {
        StringBuilder video = new StringBuilder();
        for (int height : new int[]{288, 720}) {
            video.append(String.format(Locale.ROOT, "<Representation id=\"v%d\" codecs=\"avc1.42C01E\" bandwidth=\"%d\" width=\"%d\" height=\"%d\" frameRate=\"5\">"
                    + "<SegmentTemplate timescale=\"1000\" duration=\"%d\" startNumber=\"0\" initialization=\"%s/$RepresentationID$/init.mp4\" media=\"%s/$RepresentationID$/$Number$.m4s\"/>"
                    + "</Representation>", height, height * 2000, height * 16 / 9, height, SEGMENT_MS, id, id));
        }
        return "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT" + seconds + "S\""
                + " minBufferTime=\"PT2S\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\"><Period id=\"0\" start=\"PT0S\">"
                + "<AdaptationSet id=\"1\" contentType=\"video\" mimeType=\"video/mp4\" segmentAlignment=\"true\" startWithSAP=\"1\">"
                + (drm ? "<ContentProtection xmlns:cenc=\"urn:mpeg:cenc:2013\" schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"><cenc:pssh>"
                + Base64.getEncoder().encodeToString(box("pssh", 0, WIDEVINE, id.length(), id.getBytes(StandardCharsets.US_ASCII))) + "</cenc:pssh></ContentProtection>" : "")
                + video + "</AdaptationSet>"
                + "<AdaptationSet id=\"2\" contentType=\"text\" mimeType=\"text/vtt\" lang=\"tr\"><Representation id=\"sub-tr\" bandwidth=\"256\"><BaseURL>" + id
                + "/sub-tr.vtt</BaseURL></Representation></AdaptationSet></Period></MPD>";
    }

    /** A clip's whole length; for a live channel the last six whole segments before now, which the player reloads as the window moves on. */
    private static String playlist(String id, int seconds) {
        long last = seconds > 0 ? (seconds - 1) / (SEGMENT_MS / 1000) : System.currentTimeMillis() / SEGMENT_MS - 1;
        long first = seconds > 0 ? 0 : last - 5;
        String dir = seconds > 0 ? "/v288/" : "/live/";
        StringBuilder s = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n"
                + "#EXT-X-MAP:URI=\"" + id + dir + "init.mp4\"\n");
        for (long n = first; n <= last; n++) s.append("#EXTINF:10.0,\n").append(id).append(dir).append(n).append(".m4s\n");
        return s.append(seconds > 0 ? "#EXT-X-ENDLIST\n" : "").toString();
    }

    private static String vtt(String title, int seconds) {
        StringBuilder s = new StringBuilder("WEBVTT\n");
        for (int t = 0; t < seconds; t += 30) {
            s.append(String.format(Locale.ROOT, "\n%s --> %s\n%s (%d)\n", time(t + 1), time(t + 5), title, t / 30 + 1));
        }
        return s.toString();
    }

    private static String time(int s) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d.000", s / 3600, s / 60 % 60, s % 60);
    }

    // --- Fragmented MP4 (ISO BMFF): an init segment with one H.264 track, media segments of key frames ---

    /** Writes a box: size, type, then the parts (byte arrays, ints as 4 bytes, longs as 8 bytes). */
    private static byte[] box(String type, Object... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof byte[]) body.writeBytes((byte[]) p);
            else if (p instanceof Long) for (int i = 56; i >= 0; i -= 8) body.write((int) ((Long) p >> i));
            else for (int i = 24; i >= 0; i -= 8) body.write((Integer) p >> i);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = body.size() + 8;
        for (int i = 24; i >= 0; i -= 8) out.write(size >> i);
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    private static byte[] zeros(int n) {
        return new byte[n];
    }

    private static final byte[] WIDEVINE = {(byte) 0xED, (byte) 0xEF, (byte) 0x8B, (byte) 0xA9, 0x79, (byte) 0xD6, 0x4A, (byte) 0xCE,
            (byte) 0xA3, (byte) 0xC8, 0x27, (byte) 0xDC, (byte) 0xD5, 0x1D, 0x21, (byte) 0xED};

    private static final int[] MATRIX = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};

    private static byte[] matrix() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int v : MATRIX) for (int i = 24; i >= 0; i -= 8) out.write(v >> i);
        return out.toByteArray();
    }

    static byte[] init(int width, int height) {
        byte[] sps = sps(width, height), pps = {0x68, (byte) 0xCE, 0x38, (byte) 0x80};
        ByteArrayOutputStream avcC = new ByteArrayOutputStream();
        avcC.writeBytes(new byte[]{1, 0x42, (byte) 0xC0, 0x1E, (byte) 0xFF, (byte) 0xE1, 0, (byte) sps.length});
        avcC.writeBytes(sps);
        avcC.writeBytes(new byte[]{1, 0, (byte) pps.length});
        avcC.writeBytes(pps);
        byte[] avc1 = box("avc1", zeros(6), (1 << 16), zeros(14), (width << 16) | height, 0x480000, 0x480000, 0, (1 << 16), zeros(30),
                (0x18 << 16) | 0xFFFF, box("avcC", avcC.toByteArray()));
        byte[] stbl = box("stbl", box("stsd", 0, 1, avc1), box("stts", 0, 0), box("stsc", 0, 0), box("stsz", 0, 0, 0), box("stco", 0, 0));
        byte[] minf = box("minf", box("vmhd", 1, zeros(8)), box("dinf", box("dref", 0, 1, box("url ", 1))), stbl);
        byte[] mdia = box("mdia", box("mdhd", 0, 0, 0, 1000, 0, 0x55C40000), box("hdlr", 0, 0, "vide".getBytes(StandardCharsets.US_ASCII), zeros(12),
                "Video\0".getBytes(StandardCharsets.US_ASCII)), minf);
        byte[] trak = box("trak", box("tkhd", 3, 0, 0, 1, 0, 0, zeros(8), 0, 0, matrix(), width << 16, height << 16), mdia);
        byte[] mvhd = box("mvhd", 0, 0, 0, 1000, 0, 0x10000, 0x01000000, zeros(8), matrix(), zeros(24), 2);
        byte[] moov = box("moov", mvhd, trak, box("mvex", box("trex", 0, 1, 1, 0, 0, 0)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(box("ftyp", "iso6".getBytes(StandardCharsets.US_ASCII), 0, "iso6dashavc1".getBytes(StandardCharsets.US_ASCII)));
        out.writeBytes(moov);
        return out.toByteArray();
    }

    /** Segment n: one key frame every FRAME_MS from n * SEGMENT_MS (ms timescale), each an IDR slice NAL. */
    static byte[] segment(long n) {
        int count = SEGMENT_MS / FRAME_MS;
        byte[] sample = {0, 0, 0, 6, 0x65, (byte) 0x88, (byte) 0x84, 0x21, (byte) 0xA0, (byte) 0x80};
        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            sizes.writeBytes(new byte[]{0, 0, 0, (byte) sample.length});
            data.writeBytes(sample);
        }
        // trun's data offset counts from the moof's first byte to the first sample in mdat: built once to measure it
        byte[] moof = moof(n, count, 0, sizes.toByteArray());
        moof = moof(n, count, moof.length + 8, sizes.toByteArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(moof);
        out.writeBytes(box("mdat", data.toByteArray()));
        return out.toByteArray();
    }

    private static byte[] moof(long n, int count, int dataOffset, byte[] sizes) {
        return box("moof", box("mfhd", 0, (int) n + 1), box("traf", box("tfhd", 0x020008, 1, FRAME_MS),
                box("tfdt", 0x01000000, n * SEGMENT_MS), box("trun", 0x000201, count, dataOffset, sizes)));
    }

    /** A baseline-profile sequence parameter set for width x height (multiples of 16), with no VUI. */
    private static byte[] sps(int width, int height) {
        Bits b = new Bits();
        b.u(66, 8).u(0xC0, 8).u(30, 8).ue(0).ue(0).ue(2).ue(1).u(0, 1).ue(width / 16 - 1).ue(height / 16 - 1).u(1, 1).u(1, 1).u(0, 1).u(0, 1).u(1, 1);
        byte[] rbsp = b.bytes();
        byte[] nal = new byte[rbsp.length + 1];
        nal[0] = 0x67;
        System.arraycopy(rbsp, 0, nal, 1, rbsp.length);
        return nal;
    }

    /** Bit writer for the parameter set: fixed-width fields and Exp-Golomb codes, padded to a byte with zeros. */
    private static final class Bits {
        private final StringBuilder bits = new StringBuilder();

        Bits u(int value, int n) {
            for (int i = n - 1; i >= 0; i--) bits.append((value >> i) & 1);
            return this;
        }

        Bits ue(int value) {
            int n = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(0, n - 1).u(value + 1, n);
        }

        byte[] bytes() {
            while (bits.length() % 8 != 0) bits.append('0');
            byte[] out = new byte[bits.length() / 8];
            for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
            return out;
        }
    }
}
