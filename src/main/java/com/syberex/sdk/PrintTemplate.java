/*
 * Builds a binary print-template packet. AddNewLine queues lines, and the outer toBytes joins each
 * Template's encoding behind a leading count byte. Each line is a header byte (template number and
 * font size), a length byte, then its GB2312 text. Any failure sets HXPos.errMsg and yields null.
 */
package com.syberex.sdk;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PrintTemplate {
	
	ArrayList<Template> mLists = new ArrayList<Template>() ;
	public void AddNewLine(int tmpno,int fsize,String str) {
		Template tmp = new Template() ;
		tmp.tempNo = tmpno ;
		tmp.fontSize = fsize ;
		tmp.str = str ;
		mLists.add(tmp) ;
	}
	public class Template{
		int tempNo ;
		int fontSize ;
		String str;
		
		public byte[] toBytes() {
			byte[] res = null ;
			byte[] gb = null ;
			try {
				gb = str.getBytes("gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return res ;
			}
			// The limit counts encoded bytes, so it allows 24 two-byte Chinese characters or 48
			// ASCII characters.
			if (gb.length > 48){				
				HXPos.errMsg = "每行打印字符不能超过24汉字，48英文";
				System.out.println("每行打印字符不能超过24汉字，48英文");
			} else {
				int pos =0 ;
				if (tempNo >= 40 ){
					HXPos.errMsg = "模板编号越界" ;
				}
				else {
					res = new byte[gb.length+2];
					// tempNo is shifted left by two and fontSize is ORed into the low bits, e.g.
					// tempNo 3 and fontSize 1 give 0x0D (13).
					res[pos++] = (byte)((tempNo<<2 )| fontSize) ;
					res[pos++] = (byte)gb.length ;
					System.arraycopy(gb, 0, res, pos, gb.length);
				}
			}
			return res ;
		}
	}
	public byte[] toBytes(){
		byte[] res = null ;
		// Sized for the worst case: 1 count byte plus 40 lines of 2 header bytes and 48 text bytes
		// is 2001.
		byte[] b = new byte[2001] ;
		int pos = 0;
		if (mLists.size() <=40){
			b[pos++] = (byte)mLists.size() ;
			for(int i=0;i<mLists.size();i++) {
				byte[] b2 = mLists.get(i).toBytes() ;
				// One line that fails to encode discards the whole packet.
				if (b2 == null) return res ;
				System.arraycopy(b2, 0, b, pos, b2.length);
				pos += b2.length ;
				if (b2.length - 2 > 48){
					HXPos.errMsg = mLists.get(i).str+"打印字符数量超过48越界";
					System.out.println(mLists.get(i).str+"打印字符数量超过48越界");
					return res ;
				}
			}
			// Trims the scratch buffer to the bytes actually written.
			res = new byte[pos] ;
			System.arraycopy(b, 0, res, 0, pos);
		} else {
			HXPos.errMsg = "模板数量超过40越界";
			System.out.println("模板数量超过40越界");
		}
		return res ;
	}
}
