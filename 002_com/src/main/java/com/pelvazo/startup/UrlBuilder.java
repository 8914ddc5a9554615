package com.pelvazo.startup;

import java.io.UnsupportedEncodingException;

import app.lib.core.net.UrlEncoder;

/** A service URL (null values left out), signed: api_sig = md5hex(secret + the query up to api_key=KEY) */
public final class UrlBuilder {

    private final StringBuffer url;
    private boolean hasQuery;

    public UrlBuilder(String baseUrl) {
        url = new StringBuffer(String.valueOf(baseUrl));
        hasQuery = baseUrl != null && baseUrl.indexOf('?') != -1;
    }

    public void addParam(String name, String value) {
        if (value == null) {
            return;
        }
        url.append(hasQuery ? '&' : '?').append(UrlEncoder.encode(name))
            .append('=').append(UrlEncoder.encode(value));
        hasQuery = true;
    }

    public String buildSignedUrl(String apiKey, String apiSecret) {
        String signed = url.toString() + (hasQuery ? '&' : '?') + "api_key="
            + UrlEncoder.encode(apiKey);
        String data = (apiSecret == null ? "" : apiSecret) + signed.substring(signed.indexOf('?') + 1);
        byte[] bytes;
        try {
            bytes = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = data.getBytes();
        }
        return signed + "&api_sig=" + md5Hex(bytes);
    }

    private static final int[] SHIFT = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};

    /** MD5 (RFC 1321); CLDC has no MessageDigest */
    static String md5Hex(byte[] msg) {
        int[] k = new int[64];
        for (int i = 0; i < 64; i++) {
            k[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
        int padded = ((msg.length + 8) / 64 + 1) * 64;
        byte[] buf = new byte[padded];
        System.arraycopy(msg, 0, buf, 0, msg.length);
        buf[msg.length] = (byte) 0x80;
        long bits = (long) msg.length * 8;
        for (int i = 0; i < 8; i++) {
            buf[padded - 8 + i] = (byte) (bits >>> (8 * i));
        }
        int[] h = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
        int[] m = new int[16];
        for (int off = 0; off < padded; off += 64) {
            for (int i = 0; i < 16; i++) {
                int p = off + i * 4;
                m[i] = (buf[p] & 0xff) | (buf[p + 1] & 0xff) << 8
                    | (buf[p + 2] & 0xff) << 16 | (buf[p + 3] & 0xff) << 24;
            }
            int a = h[0], b = h[1], c = h[2], d = h[3];
            for (int i = 0; i < 64; i++) {
                int f, g;
                if (i < 16) {
                    f = (b & c) | (~b & d);
                    g = i;
                } else if (i < 32) {
                    f = (d & b) | (~d & c);
                    g = (5 * i + 1) % 16;
                } else if (i < 48) {
                    f = b ^ c ^ d;
                    g = (3 * i + 5) % 16;
                } else {
                    f = c ^ (b | ~d);
                    g = (7 * i) % 16;
                }
                f += a + k[i] + m[g];
                a = d;
                d = c;
                c = b;
                int s = SHIFT[(i / 16) * 4 + i % 4];
                b += (f << s) | (f >>> (32 - s));
            }
            h[0] += a;
            h[1] += b;
            h[2] += c;
            h[3] += d;
        }
        StringBuffer hex = new StringBuffer(32);
        for (int i = 0; i < 16; i++) {
            int v = (h[i / 4] >>> (8 * (i % 4))) & 0xff;
            hex.append("0123456789abcdef".charAt(v >> 4)).append("0123456789abcdef".charAt(v & 15));
        }
        return hex.toString();
    }
}
