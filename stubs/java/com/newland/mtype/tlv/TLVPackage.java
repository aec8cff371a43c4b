// Stands for the Newland SDK's BER-TLV list (com.newland.mtype.tlv, absent).
package com.newland.mtype.tlv;

import java.util.LinkedHashMap;
import java.util.Map;

public class TLVPackage {

    private Map<Integer, byte[]> values = new LinkedHashMap<Integer, byte[]>();

    /** Reads BER-TLV items (multi-byte tags, 81/82 long lengths); the value of a tag is kept as is. */
    public void unpack(byte[] b) {
        int i = 0;
        while (i < b.length) {
            int tag = b[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                int t;
                do {
                    t = b[i++] & 0xFF;
                    tag = (tag << 8) | t;
                } while ((t & 0x80) != 0);
            }
            int len = b[i++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n; k++) {
                    len = (len << 8) | (b[i++] & 0xFF);
                }
            }
            byte[] v = new byte[len];
            System.arraycopy(b, i, v, 0, len);
            i += len;
            values.put(tag, v);
        }
    }

    public byte[] getValue(int tag) {
        return values.get(tag);
    }
}
