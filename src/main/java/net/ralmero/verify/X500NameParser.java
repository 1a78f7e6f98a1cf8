package net.ralmero.verify;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import javax.security.auth.x500.X500Principal;

/**
 * Reads attribute values out of the RFC 2253 form of a distinguished name
 * (X500Principal.getName()), without javax.naming. Backslash escapes (one character, or two hex
 * digits for one byte of the UTF-8 value) and double quotes are undone; a "#..." value is
 * returned as written.
 */
public final class X500NameParser {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String name;

    public X500NameParser(X500Principal principal) {
        this.name = principal.getName();
    }

    /**
     * Returns the value of the first attribute of the given type, compared ignoring case, or null
     * when the name has none. RFC 2253 writes the RDNs most specific first, so where a name holds
     * several CNs this is the one of the subject itself.
     */
    public String findAttribute(String attributeType) {
        int pos = 0;
        while (pos < name.length()) {
            int equals = name.indexOf('=', pos);
            if (equals == -1) {
                return null;
            }
            String type = name.substring(pos, equals).trim();
            ByteArrayOutputStream value = new ByteArrayOutputStream();
            boolean quoted = false;
            // The value ends at the first ',', '+' or ';' that is neither escaped nor quoted.
            for (pos = equals + 1; pos < name.length(); pos++) {
                char c = name.charAt(pos);
                if (c == '"') {
                    quoted = !quoted;
                    continue;
                }
                if (!quoted && (c == ',' || c == '+' || c == ';')) {
                    break;
                }
                if (c == '\\' && pos + 1 < name.length()) {
                    pos++;
                    if (pos + 1 < name.length() && Character.digit(name.charAt(pos), 16) != -1
                            && Character.digit(name.charAt(pos + 1), 16) != -1) {
                        value.write(Integer.parseInt(name.substring(pos, pos + 2), 16));
                        pos++;
                        continue;
                    }
                }
                int codePoint = name.codePointAt(pos);
                byte[] bytes = new String(Character.toChars(codePoint)).getBytes(UTF_8);
                value.write(bytes, 0, bytes.length);
                pos += Character.charCount(codePoint) - 1;
            }
            if (type.equalsIgnoreCase(attributeType)) {
                return new String(value.toByteArray(), UTF_8);
            }
            pos++;
        }
        return null;
    }
}
