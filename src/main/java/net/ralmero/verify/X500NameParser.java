package net.ralmero.verify;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import javax.security.auth.x500.X500Principal;

/**
 * Reads attribute values out of the RFC 2253 form of a distinguished name, without javax.naming.
 *
 * <p>Handles quoted values, backslash escapes (single characters and hex pairs of UTF-8 bytes),
 * hex-encoded values ("#0c03..." of a BER string), multi-valued RDNs joined by '+', and both ','
 * and ';' between RDNs.
 */
public final class X500NameParser {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String name;
    private final int length;
    private int pos;

    public X500NameParser(X500Principal principal) {
        this.name = principal.getName();
        this.length = this.name.length();
    }

    /**
     * Returns the value of the first attribute of the given type, compared ignoring case, or null
     * when the name has none. RFC 2253 writes the RDNs most specific first, so where a name holds
     * several CNs this is the one of the subject itself.
     *
     * @throws IllegalStateException when the name is malformed
     */
    public String findAttribute(String attributeType) {
        pos = 0;
        skipSpaces();
        if (pos == length) {
            return null;
        }
        while (true) {
            String type = readType();
            skipSpaces();
            String value;
            if (pos == length) {
                value = "";
            } else if (name.charAt(pos) == '"') {
                value = readQuotedValue();
            } else if (name.charAt(pos) == '#') {
                value = readHexValue();
            } else {
                value = readStringValue();
            }
            if (type.equalsIgnoreCase(attributeType)) {
                return value;
            }
            if (pos == length) {
                return null;
            }
            char separator = name.charAt(pos);
            if (separator != ',' && separator != ';' && separator != '+') {
                throw malformed();
            }
            pos++;
            skipSpaces();
            if (pos == length) {
                throw malformed();
            }
        }
    }

    private IllegalStateException malformed() {
        return new IllegalStateException("Malformed distinguished name: " + name);
    }

    private void skipSpaces() {
        while (pos < length && name.charAt(pos) == ' ') {
            pos++;
        }
    }

    /**
     * Reads a keyword ("CN") or a dotted OID ("2.5.4.3", optionally "OID.2.5.4.3") and the '='
     * after it.
     */
    private String readType() {
        int start = pos;
        while (pos < length && name.charAt(pos) != '=') {
            pos++;
        }
        if (pos == length) {
            throw malformed();
        }
        String type = name.substring(start, pos).trim();
        pos++;
        if (type.length() > 4 && type.regionMatches(true, 0, "OID.", 0, 4)) {
            type = type.substring(4);
        }
        if (type.length() == 0) {
            throw malformed();
        }
        for (int i = 0; i < type.length(); i++) {
            char c = type.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '-' || c == '.')) {
                throw malformed();
            }
        }
        return type;
    }

    /**
     * Reads an unquoted value up to the next unescaped ',', ';' or '+'. Unescaped trailing spaces
     * are dropped; escaped ones are kept.
     */
    private String readStringValue() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int significant = 0;
        while (pos < length) {
            char c = name.charAt(pos);
            if (c == ',' || c == ';' || c == '+') {
                break;
            }
            if (c == '\\') {
                readEscape(bytes);
                significant = bytes.size();
            } else {
                pos = appendCodePoint(bytes, pos);
                if (c != ' ') {
                    significant = bytes.size();
                }
            }
        }
        return new String(bytes.toByteArray(), 0, significant, UTF_8);
    }

    /**
     * Reads a value between double quotes, where only '"' and '\' need escaping; the spaces after
     * the closing quote are skipped.
     */
    private String readQuotedValue() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        pos++;
        while (true) {
            if (pos == length) {
                throw malformed();
            }
            char c = name.charAt(pos);
            if (c == '"') {
                pos++;
                break;
            }
            if (c == '\\') {
                readEscape(bytes);
            } else {
                pos = appendCodePoint(bytes, pos);
            }
        }
        skipSpaces();
        return new String(bytes.toByteArray(), UTF_8);
    }

    /**
     * Reads '#' and the hex digits of a BER-encoded value. A string type is decoded to its text;
     * any other encoding is returned as written, '#' included.
     */
    private String readHexValue() {
        int start = pos;
        pos++;
        while (pos < length && Character.digit(name.charAt(pos), 16) != -1) {
            pos++;
        }
        int digits = pos - start - 1;
        if (digits == 0 || digits % 2 != 0) {
            throw malformed();
        }
        String text = name.substring(start, pos);
        skipSpaces();

        byte[] encoded = new byte[digits / 2];
        for (int i = 0; i < encoded.length; i++) {
            encoded[i] = (byte) ((Character.digit(text.charAt(1 + 2 * i), 16) << 4)
                    | Character.digit(text.charAt(2 + 2 * i), 16));
        }
        String decoded = decodeBerString(encoded);
        return decoded != null ? decoded : text;
    }

    /**
     * Reads a backslash escape: two hex digits stand for one byte of the UTF-8 value, any other
     * character stands for itself.
     */
    private void readEscape(ByteArrayOutputStream bytes) {
        pos++;
        if (pos == length) {
            throw malformed();
        }
        int high = Character.digit(name.charAt(pos), 16);
        if (high != -1) {
            if (pos + 1 == length || Character.digit(name.charAt(pos + 1), 16) == -1) {
                throw malformed();
            }
            int low = Character.digit(name.charAt(pos + 1), 16);
            bytes.write((high << 4) | low);
            pos += 2;
        } else {
            pos = appendCodePoint(bytes, pos);
        }
    }

    /**
     * Appends the character at index as UTF-8, a surrogate pair as one code point, and returns the
     * index after it.
     */
    private int appendCodePoint(ByteArrayOutputStream bytes, int index) {
        int codePoint = name.codePointAt(index);
        int count = Character.charCount(codePoint);
        byte[] encoded = name.substring(index, index + count).getBytes(UTF_8);
        bytes.write(encoded, 0, encoded.length);
        return index + count;
    }

    /**
     * Decodes a DER string (tag, length, contents); null for other types or a bad length.
     */
    private static String decodeBerString(byte[] encoded) {
        if (encoded.length < 2) {
            return null;
        }
        int tag = encoded[0] & 0xff;
        int offset = 2;
        int contentLength = encoded[1] & 0xff;
        if (contentLength > 0x7f) {
            int lengthBytes = contentLength & 0x7f;
            if (lengthBytes == 0 || lengthBytes > 3 || encoded.length < 2 + lengthBytes) {
                return null;
            }
            contentLength = 0;
            for (int i = 0; i < lengthBytes; i++) {
                contentLength = (contentLength << 8) | (encoded[2 + i] & 0xff);
            }
            offset += lengthBytes;
        }
        if (offset + contentLength != encoded.length) {
            return null;
        }
        String charset;
        switch (tag) {
            case 0x0c: // UTF8String
                charset = "UTF-8";
                break;
            case 0x12: // NumericString
            case 0x13: // PrintableString
            case 0x16: // IA5String
            case 0x1a: // VisibleString
                charset = "US-ASCII";
                break;
            case 0x14: // TeletexString
                charset = "ISO-8859-1";
                break;
            case 0x1c: // UniversalString
                charset = "UTF-32BE";
                break;
            case 0x1e: // BMPString
                charset = "UTF-16BE";
                break;
            default:
                return null;
        }
        try {
            return new String(encoded, offset, contentLength, Charset.forName(charset));
        } catch (IllegalArgumentException e) {
            // No such charset on this runtime: the value stays in its hex form.
            return null;
        }
    }
}
