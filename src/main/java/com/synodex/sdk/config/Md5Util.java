/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters. It returns null
 * on any failure, including null input, because the NullPointerException is caught.
 */
package com.synodex.sdk.config;

import java.security.MessageDigest;

public class Md5Util {

    public final static String md5Hex( final String data ) {
        try
        {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(data.getBytes("utf-8"));
            byte[] bTmp = messagedigest.digest();
            StringBuffer sb = new StringBuffer( "" );
            int v;
            for (int offset = 0; offset < bTmp.length; offset++)
            {
                v = bTmp[offset];
                // Java bytes are signed, so adding 256 maps, for example, -1 to 255, which prints
                // as "ff". Values below 16 get a leading zero, so 10 becomes "0a".
                if( v < 0 ) {
                    v += 256;
                }
                if (v < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }

            return sb.toString().toLowerCase();

        }
        catch ( Exception e ) {
            e.printStackTrace();
            return null;
        }
    }
}
