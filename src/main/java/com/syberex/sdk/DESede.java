/*
 * Provides DES and two-key triple-DES encryption in ECB mode without padding, a SHA-1 helper, and
 * MAC and PIN-block routines built on those ciphers. The MAC and PIN routines pick single DES or
 * triple DES by key length, and encrypt3 and decrypt3 expand a 16-byte key to 24 bytes. Cipher
 * exceptions are caught and printed rather than thrown.
 */
package com.syberex.sdk;

import java.math.BigInteger;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DESede {

    /**
     * Digests only buf[start, start+len) by copying it out first; returns the 20-byte SHA-1 value,
     * or null if the digest cannot be created.
     */
    public static byte[] SHA1(byte[] buf, int start, int len) {
        byte[] da = new byte[len];
        System.arraycopy(buf, start, da, 0, len);
        byte[] bs=null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            bs = md.digest(da);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bs;
    }

    /**
     * Computes m cubed modulo the fixed hex modulus pzs and prints the result in lowercase hex.
     */
    public static void testrsa() {
        //== RSA加密密钥：
        String sp = "B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C733" +
                "1768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E2" +
                "3073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36" +
                "F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33D";

        BigInteger pzs = new BigInteger(sp, 16);
        BigInteger e = new BigInteger("3", 10);
        BigInteger m = new BigInteger("65012046010DF6718050311B695E48E07380FCBBFBE0E6922F37C8E2BB5A02B3C76707D786E" +
                "1BE47E6BDF4DD9AF032BA0426519E88A10C6AD4240F513A47077E07B4F1BCD51DD6BB57E63692C989A7B195EACA662D0E8729" +
                "596E623A0CE82C4A1AC54122A7C008604929E3527DCD9AA6192AB80B667B6E503824C222BEA8939AF192D05042E22777746638C" +
                "D513EB382E72FE8124D52ECABD92FE153E989CE8C3D3862520DD013C19D4A796FCCE5FE48", 16);


        BigInteger f = m.pow(3);
        BigInteger s = f.mod(pzs);

        System.out.println(s.toString(16));

    }


    /**
     * Two-key triple DES: bytes 0-7 and 8-15 of key16 act as K1 and K2, laid out K1 K2 K1 in the
     * 24-byte key by copying bytes 0-7 again into 16-23. With NoPadding the input length must be a
     * multiple of 8.
     */
    public static byte[] encrypt3(byte[] input8, byte[] key16) {
        byte[] input = input8;
        byte[] keyBytes = new byte[24];
        System.arraycopy(key16, 0, keyBytes, 0, 16);
        System.arraycopy(key16, 0, keyBytes, 16, 8);
        SecretKeySpec key = new SecretKeySpec(keyBytes, "DESede");
        int ctLength;

        byte[] bs=null;
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NOPADDING");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // Encrypt.
            bs = new byte[cipher.getOutputSize(input.length)];
            // update encrypts whole blocks into bs and doFinal writes any remainder at offset
            // ctLength; a length that is not a multiple of 8 makes doFinal throw, which the catch
            // prints.
            ctLength = cipher.update(input, 0, input.length, bs, 0);
            ctLength += cipher.doFinal(bs, ctLength);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bs;
    }


    /**
     * Inverse of encrypt3 with the same K1 K2 K1 key layout; the key copy sits inside the try
     * here, so a short key or a bad input length returns null.
     */
    public static byte[] decrypt3(byte[] s, byte[] key16) {
        byte[] input = s;

        byte[] bs=null;
        try {
            byte[] keyBytes = new byte[24];
            System.arraycopy(key16, 0, keyBytes, 0, 16);
            System.arraycopy(key16, 0, keyBytes, 16, 8);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "DESede");
            Cipher cipher = Cipher.getInstance("DESede/ECB/NOPADDING");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Decrypt.
            bs = new byte[cipher.getOutputSize(input.length)];
            int ctLength = cipher.update(input, 0, input.length, bs, 0);
            ctLength += cipher.doFinal(bs, ctLength);

        } catch (Exception e) {
            e.printStackTrace();
            bs = null;
        }
        return bs;
    }

    /**
     * Single DES, ECB, no padding, using only the first 8 bytes of key8.
     */
    public static byte[] encrypt(byte[] input8, byte[] key8) {
        byte[] input = input8;
        byte[] keyBytes = new byte[8];
        System.arraycopy(key8, 0, keyBytes, 0, 8);
        SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");

        int ctLength;

        byte[] bs=null;
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NOPADDING");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // Encrypt.
            bs = new byte[cipher.getOutputSize(input.length)];
            ctLength = cipher.update(input, 0, input.length, bs, 0);
            ctLength += cipher.doFinal(bs, ctLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bs;
    }


    /**
     * Single-DES inverse of encrypt; any cipher failure returns null.
     */
    public static byte[] decrypt(byte[] s, byte[] key8) {
        byte[] input = s;
        byte[] keyBytes = new byte[8];
        System.arraycopy(key8, 0, keyBytes, 0, 8);
        SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");

        byte[] bs=null;
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NOPADDING");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Decrypt.
            bs = new byte[cipher.getOutputSize(input.length)];
            int ctLength = cipher.update(input, 0, input.length, bs, 0);
            ctLength += cipher.doFinal(bs, ctLength);
        } catch (Exception e) {
            e.printStackTrace();
            bs = null;
        }
        return bs;
    }




    /**
     * XORs every 8-byte block of buf[startpos, startpos+len) into mac, zero-filling the last
     * partial block, then DES-encrypts the result with HXPos.gVocDataMacKey; exceptions give null.
     * Example: len 10 gives block 2 and a 16-byte b whose bytes 10-15 stay zero, so they leave the
     * XOR unchanged.
     */
    public static byte[] calVocCRC(byte[] buf, int startpos, int len) {
        int i, j;

        byte[] mac = new byte[8];
        int block;
        if (len % 8 == 0)
            block = (len / 8);
        else
            block = (len / 8 + 1);
        byte[] b = new byte[block * 8];
        System.arraycopy(buf, startpos, b, 0, len);
        for (i = 0; i < block; i++)
            for (j = 0; j < 8; j++) {
                mac[j] ^= b[i * 8 + j];
            }
        byte[] bs=null;
        try {
            bs = encrypt(mac, HXPos.gVocDataMacKey);
        } catch (Exception e) {
        }
        return bs;
    }


    /**
     * Same zero-padded XOR fold as calVocCRC, returned without encryption.
     */
    public static byte[] MacBufPad8(byte[] buf1, int startpos, int buflen) {
        byte[] x = new byte[8];
        int i, j;
        int bsize;
        if (buflen % 8 != 0) {
            bsize = buflen / 8 + 1;
        } else {
            bsize = buflen / 8;
        }
        byte[] buf = new byte[bsize * 8];
        System.arraycopy(buf1, startpos, buf, 0, buflen);
        for (i = 0; i < bsize; i++)
            for (j = 0; j < 8; j++)
                x[j] ^= buf[i * 8 + j];

        return x;
    }

    /**
     * Folds the data into 8 bytes by XOR and writes them as hex text hh. Characters 0-7 of hh, as
     * ASCII bytes, are encrypted, XORed with characters 8-15 and encrypted again; the first 8
     * characters of the hex form of that block are returned as bytes. An 8-byte mackey selects
     * single DES, any other length triple DES, which needs at least 16 bytes.
     */
    public static byte[] CalPosMac(byte[] buf1, int startpos, int buflen, byte[] mackey) {
        byte[] x = new byte[8];
        int i, j;
        int bsize;
        if (buflen % 8 != 0)
            bsize = buflen / 8 + 1;
        else
            bsize = buflen / 8;

        byte[] buf = new byte[bsize * 8];
        System.arraycopy(buf1, startpos, buf, 0, buflen);
        for (i = 0; i < bsize; i++)
            for (j = 0; j < 8; j++)
                x[j] ^= buf[i * 8 + j];

        System.out.println("xor82=" + Util.B2Hex(x));

        String hh = Util.BinToHex(x, 0, 8);

        byte[] f8 = new byte[8];
        System.arraycopy(hh.getBytes(), 0, f8, 0, 8);
        if (mackey.length == 8)
            f8 = encrypt(f8, mackey);
        else
            f8 = encrypt3(f8, mackey);

        System.out.println("前8字节加密=" + Util.B2Hex(f8));

        byte[] t8 = new byte[8];
        System.arraycopy(hh.getBytes(), 8, t8, 0, 8);

        byte[] t81 = new byte[8];
        for (i = 0; i < 8; i++)
            t81[i] = (byte) (f8[i] ^ t8[i]);
        System.out.println("与后8字节异或=" + Util.B2Hex(t81));

        if (mackey.length == 8)
            t81 = encrypt(t81, mackey);
        else
            t81 = encrypt3(t81, mackey);

        System.out.println(" 再加密=" + Util.B2Hex(t81));

        hh = Util.B2Hex(t81);
        System.out.println("再转十六进制=" + hh);

        byte[] res = new byte[8];
        System.arraycopy(hh.getBytes(), 0, res, 0, 8);
        return res;

    }


    /**
     * Builds a PIN block: two-digit PIN length, the PIN, F padding to 16 hex characters, XORed
     * with 0000 plus 12 card digits, then encrypted with triple DES for a 16-byte key or single
     * DES otherwise. Example: PIN 123456 gives 06123456FFFFFFFF.
     */
    public static byte[] DesPin(String pin, byte[] bcdcardno, byte[] pinkey) {
        String spin = String.format("%02d%s", pin.length(), pin);
        String scard;
        int i;
        int slen = spin.length();
        for (i = 0; i < 16 - slen; i++) {
            spin += "F";
        }
        byte[] bpin = Util.HexToBin(spin);
        scard = Util.B2Hex(bcdcardno);

        boolean begin = false;
        int cnt = 0;
        String pan = "";
        // 从卡号末尾向前，跳过填充的F和校验位，取12位
        for (i = scard.length() - 1; i >= 0; i--) {
            byte c = scard.getBytes()[i];
            if (c == 'F' || begin) {
                if (begin) {
                    cnt++;
                    if (cnt >= 1) {
                        pan = String.format("%c%s", c, pan);
                        if (cnt == 12) break;
                    }
                }
            } else {
                begin = true;
            }
        }
        // 0000 plus 12 digits makes 16 hex characters, so bPan reaches the 8 bytes the XOR loop
        // reads only when pan holds all 12.
        byte[] bPan = Util.HexToBin("0000" + pan);
        byte[] res = new byte[8];
        for (i = 0; i < 8; i++)
            res[i] = (byte) (bPan[i] ^ bpin[i]);

        if (pinkey.length == 16) {
            res = encrypt3(res, pinkey);
        } else {
            res = encrypt(res, pinkey);
        }
        return res;
    }

}
