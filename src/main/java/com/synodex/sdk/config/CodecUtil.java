/*
 * Defines the wire format codes that NetworkClient.postRequest chains together. Method "2" routes
 * text through CipherUtil, and any other number passes it through unchanged. Compression "1" wraps
 * streams in gzip. Requests are encrypted and then gzipped on write. Responses are gunzipped on
 * read and then decrypted.
 */
package com.synodex.sdk.config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CodecUtil {

    /**
     * Null or empty content returns "" before sMethod is parsed. Otherwise a non-numeric sMethod
     * throws NumberFormatException.
     */
    public static String encrypt(String sContent, String sMethod) throws Exception {
        if (sContent == null || sContent.length() == 0) {
            return "";
        }

        int method = Integer.parseInt(sMethod);
        if (method == 2) {
            return CipherUtil.encrypt(sContent);
        } else {
            return sContent;
        }
    }

    public static String decrypt(String sContent, String sMethod) throws Exception {
        if (sContent == null || sContent.length() == 0) {
            return "";
        }

        int method = Integer.parseInt(sMethod);
        if (method == 2) {
            return CipherUtil.decrypt(sContent);
        } else {
            return sContent;
        }
    }

    /**
     * Returns null on any read error. That includes a stream that is not gzip when sMethod is "1",
     * because GZIPInputStream rejects a bad header. Bytes are decoded as UTF-8.
     */
    public static String readAll(InputStream in, String sMethod) {
        String result = null;
        byte[] buff = new byte[1024];
        int len = -1;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream reader = null;
        try {
            boolean isCompress = "1".equals(sMethod);
            if (isCompress) {
                reader = new GZIPInputStream(in);
            } else {
                reader = in;
            }

            while ((len = reader.read(buff)) > 0) {
                out.write(buff, 0, len);
            }

            if (isCompress) {
                reader.close();
            }

            out.flush();
            result = out.toString("utf-8");
            out.close();
            out = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the gzip reader also closes the stream it wraps, so in is closed on every
            // path.
            try {
                (reader != null ? reader : in).close();
            } catch (Exception e) {
                // do not worry about this when closing
            }
        }

        return result;
    }

    /**
     * Both branches close out, so the caller cannot write to it afterwards. finish() writes the
     * gzip trailer before the close.
     */
    public static void writeCompressed(OutputStream out, String source, String sMethod) throws IOException {
        try {
            if ("1".equals(sMethod)) {
                GZIPOutputStream gos = new GZIPOutputStream(out);
                byte[] data = source.getBytes("utf-8");
                gos.write(data);
                gos.finish();
                gos.close();
            } else {
                out.write(source.getBytes("utf-8"));
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Logs the error, then rethrows it, so postRequest sees the failure and returns null.
            throw e;
        }
    }
}
