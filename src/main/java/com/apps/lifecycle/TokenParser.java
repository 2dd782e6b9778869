/*
 * Accepts a token only if it is 24 Base64 characters that decode to exactly 18 bytes, then reads
 * the first four bytes as a big-endian unsigned int into the value. Any failed check returns an
 * invalid result.
 */
package com.apps.lifecycle;

import android.util.Base64;

import java.nio.ByteBuffer;

public class TokenParser {
    public static ParseResult parse(String token) {
        ParseResult result = new ParseResult();
        if (token == null || token.length() != 24) {
            result.setValid(false);
            return result;
        }

        byte[] decoded = null;
        try {
            decoded = Base64.decode(token, 2);
        } catch (Exception e) {
            result.setValid(false);
            return result;
        }

        if (decoded.length != 18) {
            result.setValid(false);
            return result;
        }

        byte[] version = new byte[4];
        System.arraycopy(decoded, 0, version, 0, 4);

        byte eid = decoded[8];

        try {
            result.setValid(true);
            // The mask keeps the value unsigned: for example, bytes FF FF FF FF give 4294967295.
            result.value = ByteBuffer.wrap(version).getInt() & 0xFFFFFFFFL;
        } catch (Exception e) {
            return result;
        }

        return result;
    }
}
