/*
 * Scans a byte array for tag-length-value records and returns them as TlvEntry objects in the
 * order found. A parser is built either from single-byte tags or from hex strings decoded into
 * multi-byte patterns, and parse and parseShort test tags first, then patterns. In the tag
 * branches, tag 0x03 carries a two-byte big-endian length and every other tag a one-byte length.
 * The pattern branches always use one length byte. Bytes that start no known record are skipped
 * one at a time; parse copies values, and parseShort records only tag and length.
 */
package com.cylalix.impay.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TlvParser
{
    /**
     * Single-byte tags to match. It is null when the parser is built from pattern strings, which
     * routes parsing to the pattern branch.
     */
    private byte[] tags;
    /**
     * Decoded multi-byte patterns. When both fields are null, parse and parseShort return an empty
     * array.
     */
    private byte[][] patterns;
    
    public TlvParser(byte[] tags) 
    {
        this.tags = tags;
    }
    
    /**
     * Each string should be non-empty, even-length hex: hexToBytes returns null otherwise, and the
     * pattern branches read every entry's length.
     */
    public TlvParser(String[] aimStr) 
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
                patterns[i] = TlvParser.hexToBytes(patternStrs[i]);
                // Prints each decoded pattern as signed decimal bytes.
                System.out.println(Arrays.toString(patterns[i]));
            }
        }
    }
    
    /**
     * Turns each pair of hex digits into one byte, so "0A9F" gives {10, -97}. Null, empty or
     * odd-length input returns null, and a non-hex digit makes Integer.parseInt throw
     * NumberFormatException.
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
     * Returns the entries in the order found. A record whose length field or value runs past the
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
                        // Tag 0x03 needs two length bytes after it, and other tags need one. If
                        // they are missing, the scan ends.
                        if (index + ((tag == (byte)0x03) ? 2 : 1) >= bytes.length)
                        {
                            index = bytes.length;
                            break;
                        }
                        if(tag == (byte)0x03)
                        {
                        	// Java evaluates the left operand first, so the high byte is read
                        	// before the low one, and index ends on the second length byte. For
                        	// example 03 01 2C gives (0x01 << 8) | 0x2C = 300.
                        	length = ((bytes[++index] & 0xff) << 8) |  (bytes[++index] & 0xff);
                        }
                        else
                        {
                       	 	length = bytes[++index] & 0xff;
                        }
                        
                        // With index on the last length byte, the value must fit in the bytes
                        // after it. A two-byte length can be as large as 65535.
                        if (length > bytes.length - index - 1)
                        {
                            index = bytes.length;
                            break;
                        }
                        valueBytes = new byte[length];
                        System.arraycopy(bytes, ++index, valueBytes, 0, length);
                        // The tag key is the byte in signed decimal, so tag 0x03 gives "3".
                        TlvEntry object = new TlvEntry(String.valueOf(tag), length,
                                valueBytes);
                        result.add(object);
                        index = index + length;
                        done = true;
                    }
                }
                // No tag matched this byte, so the scan steps over it.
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
            		// Arrays.copyOfRange fills positions past the end of the input with zeros, so
            		// a pattern close to the end is compared against padded bytes and no exception
            		// is thrown.
            		target = Arrays.copyOfRange(bytes, index, index + patterns[i].length);
            		if(Arrays.equals(patterns[i], target)) 
            		{
            			// A match with no room left for its length byte falls through to try the
            			// next pattern.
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
                        // The key is the pattern as rendered by GPMethods.bytesToHexString. The
                        // break below makes the first matching pattern in array order win.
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
     * Like parse, but each entry has a null value, and the scan resumes right after the length
     * field. Value bytes are therefore scanned for tags too, and lengths are never checked against
     * the remaining input. Tag 0x03 still takes a two-byte big-endian length.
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
                        if (index + ((tag == (byte)0x03) ? 2 : 1) >= bytes.length)
                        {
                            index = bytes.length;
                            break;
                        }
                        if(tag == (byte)0x03)
                        {
                        	// The high length byte is read first, and index stops on the low byte
                        	// before the increment below.
                        	length = ((bytes[++index] & 0xff) << 8) |  (bytes[++index] & 0xff);
                        }
                        else
                        {
                        length = bytes[++index] & 0xff;
                        }
                        // The scan goes on after the length field, not the value.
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
            			index = index + patternLen;
            			// Pattern lengths are one unsigned byte here even when the pattern bytes
            			// include 0x03.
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
