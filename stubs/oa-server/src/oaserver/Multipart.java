// Part of the OA backend stand-in (see OaServer): not the real server.
package oaserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A multipart/form-data body split into its parts. */
public class Multipart {

    public static class Part {
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public String name;
        /** null for a plain form field. */
        public String filename;
        public byte[] body;

        public String text() {
            return new String(body, Wire.UTF8);
        }
    }

    public static List<Part> parse(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<Part>();
        String boundary = param(contentType, "boundary");
        if (boundary == null) {
            return parts;
        }
        byte[] delim = ("--" + boundary).getBytes(Wire.UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(Wire.UTF8), start);
            if (headerEnd < 0 || headerEnd > end) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, start, headerEnd - start, Wire.UTF8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    part.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
            }
            String disposition = part.headers.get("content-disposition");
            part.name = param(disposition, "name");
            part.filename = param(disposition, "filename");
            int bodyStart = headerEnd + 4;
            part.body = new byte[Math.max(0, end - bodyStart)];
            System.arraycopy(body, bodyStart, part.body, 0, part.body.length);
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    /** A ;-separated header parameter, quotes removed. */
    private static String param(String header, String key) {
        if (header == null) {
            return null;
        }
        for (String p : header.split(";")) {
            String s = p.trim();
            if (s.toLowerCase().startsWith(key + "=")) {
                String v = s.substring(key.length() + 1);
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
