/*
 * Scans a byte array for tag-length-value records whose length is one unsigned byte, and returns
 * them as TlvEntry objects in the order found. A parser is built either from single-byte tags or
 * from hex strings giving multi-byte patterns. Only one of the two fields is set, and parse and
 * parseShort pick their branch by testing tags first, then patterns. In both branches a byte that
 * starts no known record is skipped on its own, so records may sit among unrelated data. parse
 * copies each value, while parseShort keeps only tag and length.
 */
package com.cylalix.impay.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FixedTlvParser
{
    /**
     * Single-byte tags to match. It stays null when the parser is built from pattern strings,
     * which sends parsing to the pattern branch.
     */
    private byte[] tags;
    /**
     * Multi-byte tags decoded from hex. If both this and tags are null, which happens with a null
     * or empty string array, parse and parseShort return an empty array.
     */
    private byte[][] patterns;
    
    public FixedTlvParser(byte[] tags) 
    {
        this.tags = tags;
    }
    
    /**
     * Each string should be non-empty, even-length hex, because hexToBytes yields null otherwise
     * and the pattern branches read the length of every entry.
     */
    public FixedTlvParser(String[] aimStr) 
    {
        loadPatterns(aimStr);
    }
    
    private void loadPatterns(String[] patternStrs)
    {
        if(patternStrs != null && patternStrs.length > 0)
        {
            patterns = new byte[patternStrs.length][];
            for(int i = 0;i < patternStrs.length;i++)
            {
                patterns[i] = FixedTlvParser.hexToBytes(patternStrs[i]);
                // Prints each decoded pattern as signed decimal bytes, so 0x9F shows as -97.
                System.out.println(Arrays.toString(patterns[i]));
            }
        }
    }
    
    /**
     * Decodes two hex digits into each byte. It returns null for null, empty or odd-length input,
     * and Integer.parseInt throws NumberFormatException on a non-hex digit. For example "0A9F"
     * gives {10, -97}, since 0x9F is cast to a signed byte.
     */
    public static byte[] hexToBytes(String str) 
    {
        byte[] bytes = null;
        if(str != null && str.length() != 0 && str.length() % 2 == 0)
        {
        	bytes = new byte[str.length() / 2];
            StringBuffer hexStr = new StringBuffer(str);
            String subStr;
            for (int index = 0; index < hexStr.length() - 1; index += 2) 
            {
                subStr = str.substring(index, (index + 2));;
                bytes[index / 2] = (byte) Integer.parseInt(subStr, 16);
            }
        }
        
        return bytes;
    }
    
    /**
     * Returns the entries in the order found. A record whose length byte or value runs past the
     * end stops the scan, and the entries found before it are kept.
     */
    public TlvEntry[] parse(byte[] bytes)
    {
        List<TlvEntry> result = new ArrayList<TlvEntry>();
        if (tags != null) 
        {
            int index = 0, length = 0;
            byte[] valueBytes = null;
            byte tag;
            boolean done = false;
            while (index < bytes.length) 
            {
                tag = bytes[index];
                done = false;
                for (int i = 0; i < tags.length; i++) 
                {
                    if (tag == tags[i]) 
                    {
                        // A tag in the last byte has no length byte after it, so the scan ends
                        // there.
                        if (index + 1 >= bytes.length)
                        {
                            index = bytes.length;
                            break;
                        }
                        length = bytes[++index] & 0xff;
                        // The value must fit after the length byte. Example: with tags {0x01} and
                        // input 01 02 AA BB 05, length 2 fits in the 3 remaining bytes and the
                        // value is AA BB. Index then moves to 4, and the unmatched 05 is skipped.
                        if (length > bytes.length - index - 1)
                        {
                            index = bytes.length;
                            break;
                        }
                        valueBytes = new byte[length];
                        System.arraycopy(bytes, ++index, valueBytes, 0, length);
                        // The tag key is the byte in signed decimal, so 0x01 gives "1" and 0x9F
                        // gives "-97".
                        TlvEntry object = new TlvEntry(String.valueOf(tag), length,
                                valueBytes);
                        result.add(object);
                        index = index + length;
                        done = true;
                    }
                }
                if (done == false) 
                {
                    index++;
                }
            }
        } 
        else if(patterns != null)
        {
        	int index = 0, length = 0;
            byte[] valueBytes = null;
            boolean done = false;
            byte[] target = null;
            int patternLen = 0;
            while(index < bytes.length)
            {
            	done = false;
            	for(int i = 0;i < patterns.length;i++)
            	{
            		patternLen = patterns[i].length;
            		// Arrays.copyOfRange pads with zeros past the end of the input, so a pattern
            		// near the end is compared against zero-filled bytes instead of throwing.
            		target = Arrays.copyOfRange(bytes, index, index + patterns[i].length);
            		if(Arrays.equals(patterns[i], target)) 
            		{
            			// A match that leaves no room for a length byte moves on to the next
            			// pattern instead of ending the scan.
            			if (index + patternLen >= bytes.length)
            			{
            				continue;
            			}
            			index = index + patternLen;
            			length = bytes[index] & 0xff;
            			if (length > bytes.length - index - 1)
            			{
            				index = bytes.length;
            				break;
            			}
            			valueBytes = new byte[length];
                        System.arraycopy(bytes, ++index, valueBytes, 0, length);
                        // The key is the pattern as rendered by GPMethods.bytesToHexString.
                        // Because of the break below, the first matching pattern in array order
                        // wins.
                        TlvEntry object = new TlvEntry(GPMethods.bytesToHexString(patterns[i]), length,valueBytes);
                        result.add(object);
                        index = index + length;
                        done = true;
                        System.out.println(object);
                        break;
            		}
            	}
                
                if (done == false) 
                {
                    index++;
                }
            	
            }
        }
        return result.toArray(new TlvEntry[0]);
    }
    
    /**
     * Works like parse, but each entry holds only the tag and length, with a null value. The scan
     * resumes right after the length byte, so value bytes are themselves scanned for tags, and the
     * length is not checked against the bytes that remain.
     */
    public TlvEntry[] parseShort(byte[] bytes)
    {
        List<TlvEntry> result = new ArrayList<TlvEntry>();
        if (tags != null) 
        {
            int index = 0, length = 0;
            byte tag;
            boolean done = false;
            while (index < bytes.length) 
            {
                tag = bytes[index];
                done = false;
                for (int i = 0; i < tags.length; i++) 
                {
                    if (tag == tags[i]) 
                    {
                        if (index + 1 >= bytes.length)
                        {
                            index = bytes.length;
                            break;
                        }
                        // The length is read unsigned (0 to 255), as in parse.
                        length = bytes[++index] & 0xff;
                        index++;

                        result.add(new TlvEntry(String.valueOf(tag), length,null));
                        done = true;
                    }
                }
                if (done == false)
                {
                    index++;
                }
            }
        } 
        else if(patterns != null)
        {
        	int index = 0, length = 0;
            boolean done = false;
            byte[] target = null;
            int patternLen = 0;
            while(index < bytes.length)
            {
            	done = false;
            	for(int i = 0;i < patterns.length;i++)
            	{
            		patternLen = patterns[i].length;
            		target = Arrays.copyOfRange(bytes, index, index + patterns[i].length);
            		if(Arrays.equals(patterns[i], target)) 
            		{
            			if (index + patternLen >= bytes.length)
            			{
            				continue;
            			}
            			// Skips the pattern to land on its length byte; index then moves past that
            			// one byte only.
            			index = index + patternLen;
            			// As in the tag branch, the pattern length is read unsigned (0 to 255).
            			length = bytes[index] & 0xff;
            			index++;
            			TlvEntry object = new TlvEntry(GPMethods.bytesToHexString(patterns[i]), length,null);
                        result.add(object);
                        done = true;
                        System.out.println(object);
                        break;
            		}
            	}
                
                if (done == false) 
                {
                    index++;
                }
            	
            }
        }
        
        return result.toArray(new TlvEntry[0]);
    }
}
