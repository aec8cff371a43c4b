/*
 * Static helpers for images and files kept under the Constants.SDPATH and Constants.SDPATHIMAGE
 * directories, plus an instance method that groups a card number into blocks of four while it is
 * typed. saveImg writes image files as base64 text and getBitmapByPath reads them back by decoding
 * the first line, while getFileFromBytes1 and getBitmapByPath1 read files that hold raw image
 * bytes. getRoundedCornerBitmap relies on ImageCrop to square an image before masking its corners.
 * Exceptions caught in the file helpers are printed and swallowed, so callers see null, false or
 * an unwritten file instead.
 */
package com.vallanor.impay.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.vallanor.impay.base.Constants;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class ToolsUtil {

	//圆角
	public static Bitmap getRoundedCornerBitmap(Bitmap bp) {
		// The source is first cut to its centered square, so the output is square. The 100 px
		// corner radius turns a 200×200 square into a circle, while larger squares keep straight
		// edges between rounded corners.
		Bitmap bitmap = ImageCrop(bp);
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(),bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 100;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps the bitmap's pixels only where the opaque rounded rectangle was drawn, so
		// the corners of the new ARGB bitmap stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The same rect is used as source and destination, so the image is copied without scaling.
		canvas.drawBitmap(bitmap, rect,rect, paint);
		return output;
	}

	//截取图片中间的正方形区域
	public static Bitmap ImageCrop(Bitmap bitmap) {
		int w = bitmap.getWidth(); // 得到图片的宽，高
		int h = bitmap.getHeight();
		int wh = w > h ? h : w;// 裁切后所取的正方形区域边长
		// Example: 400×300 gives wh 300, retX 50, retY 0, and 300×500 gives wh 300, retX 0, retY
		// 100. An odd difference rounds the offset down.
		int retX = w > h ? (w - h) / 2 : 0;// 基于原图，取正方形左上角x坐标
		int retY = w > h ? 0 : (h - w) / 2;
		return Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null,false);
	}

	/**
	 * 根 据 byte 数 组 , 生 成 文 件
	 * @param file String 文 件 名 称
	 * @param b byte[] 生 成 文 件 的 内 容
	 */
	public static File getFileFromBytes(String file, byte[] b) {
		// Writes b to Constants.SDPATH + file. Any exception is printed and swallowed, and the
		// File is returned anyway, so a non-null result does not mean the write succeeded.
		BufferedOutputStream stream = null;
		File baseFile = null;
		try {
			baseFile = new File(Constants.SDPATH + file);
			FileOutputStream fstream = new FileOutputStream(baseFile);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return baseFile;
	}

	/**
	 * The path is used as given, with no directory prefix. The result is null when reading fails
	 * or the bytes don't decode to an image.
	 */
	public static Bitmap getFileFromBytes1(String file) {
		Bitmap bitmap = null;
		File f = new File(file);
		try {
			// The whole file is read and its raw bytes are decoded as an image.
			byte[] bm = FileUtils.readFile(f);
			bitmap = BitmapFactory.decodeByteArray(bm, 0, bm.length, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 根 据 字 符 串 内 容 , 保 存 图 片 到 本 地 , 由 调 用 者 决 定 是 否 覆 盖
	 * @param file String 图 片 名 称
	 * @param base64 String 生 成 文 件 的 内 容
	 */
	public static boolean saveImg(String file, String base64,boolean isReplace) {
		// The base64 text itself is stored, in the platform default encoding, not the decoded
		// bytes; getBitmapByPath decodes it on reading. The method returns false when the file
		// exists and isReplace is false, or on an IOException, and true only after the write and
		// close succeed.
		boolean isMessage=false;
		try {
			File baseFile = null;
			File savefile= new File(Constants.SDPATHIMAGE);
			if(!savefile.exists()){
				savefile.mkdirs();
			}
			baseFile = new File(Constants.SDPATHIMAGE+file);
			//替换或者是文件不存在 可以直接写入
			if (baseFile.exists()){
				if(!isReplace){
					return isMessage;
				}
				baseFile.delete();
				baseFile.createNewFile();
			}
			FileOutputStream fstream = new FileOutputStream(baseFile);
			try {
				fstream.write(base64.getBytes());
			} finally {
				fstream.close();
			}
			isMessage=true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isMessage;
	}

	/**
	 * 根 据 文 件 名 , 删 除 本 地 图 片
	 * @param file String 图 片 名 称
	 */
	public static boolean deleteImg(String file) {
		// Always returns true, whether or not the file existed or the delete worked. It also
		// creates the image directory as a side effect.
		File baseFile = null;
		File savefile= new File(Constants.SDPATHIMAGE);
		if(!savefile.exists()){
			savefile.mkdirs();
		}
		baseFile = new File(Constants.SDPATHIMAGE+file);
		//文件存在可以删除
		if (baseFile.exists()){
			baseFile.delete();
		}
		return true;
	}

	/*
	 * 检测是否有头像
	 */
	public static boolean noneUserMugshot(String fileName) {
		// Returns true for an empty name and for an existing file, and false only when a non-empty
		// name has no file in the image directory. A null name throws NullPointerException.
		boolean none = true;
		if (!fileName.equals("")) {
			File file = new File(Constants.SDPATHIMAGE + fileName);
			if (!file.exists()) {
				none = false;
			}
		}
		return none;
	}

	/**
	 * Reads from imageBgPath instead of the image directory, and treats the file as raw image
	 * bytes, not base64. An empty name gives null.
	 */
	public static Bitmap getBitmapByPath1(String fileName) {
		File file = null;
		Bitmap bp = null;
		if (!fileName.equals("")) {
			file = new File(imageBgPath + fileName);
			// The whole file is read and its raw bytes are decoded as an image.
			bp = getFileFromBytes1(file.getPath());
		}
		return bp;
	}

	/**
	 * Reads back what saveImg wrote: only the first line of the file is base64-decoded and turned
	 * into a bitmap. An empty name or any exception gives null.
	 */
	public static Bitmap getBitmapByPath(String fileName) {
		File file = null;
		Bitmap bp = null;
		FileReader fr = null;
		if (!fileName.equals("")) {
			file = new File(Constants.SDPATHIMAGE + fileName);
			try {
				fr = new FileReader(file);
				BufferedReader bufferedReader = new BufferedReader(fr);
				String mContent = bufferedReader.readLine();
				byte[] b = Base64Utils.decode(mContent);
				bufferedReader.close();
				bp = BitmapFactory.decodeByteArray(b, 0, b.length, null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return bp;
	}

	/**
	 * Computed once when the class loads, from the external storage path at that moment. In this
	 * class only getBitmapByPath1 uses it.
	 */
	static String imageBgPath = Environment.getExternalStorageDirectory().getPath() + "//rennemex/imagebg/";
	/*
	 * 获取个人中心头像文件的文件名称
	 */
	public static String[] getFileNumByPath() throws Exception {
		// 初始化文件夹
		File savefile= new File(Constants.SDPATH);
		if(!savefile.exists()){
			savefile.mkdirs();
		}
		savefile= new File(Constants.SDPATHIMAGE);
		if(!savefile.exists()){
			savefile.mkdirs();
		}
		// File.list returns null when the path is not a readable directory. Callers must therefore
		// handle null as well as an empty array, and they should not rely on the order of the
		// names.
		String[] fileNames = savefile.list();
		if (fileNames != null) {
			return fileNames;
		}
		return null;
	}

	/**
	 * 功能：银行卡号添加空格
	 * 
	 * @param mEditText
	 *            EditText
	 */
	public void bankNumAddSpace(final EditText mEditText) {
		// The watcher keeps the field as groups of four characters separated by single spaces, so
		// 123456789 becomes 1234 5678 9. beforeTextChanged records the old length and space count,
		// onTextChanged copies the new text into buffer and decides whether to reformat, and
		// afterTextChanged rewrites the field.
		mEditText.addTextChangedListener(new TextWatcher() {

			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;
			int location = 0;// 记录光标的位置
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ')
						konggeNumberB++;
				}

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// Reformatting is skipped when the length is unchanged or the text has three
				// characters or fewer. The isChanged check also covers re-entry: setText in
				// afterTextChanged fires these callbacks again while the flag is true, so the
				// nested pass only clears the flag and no second reformat starts.
				if (onTextLength == beforeTextLength || onTextLength <= 3
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (isChanged) {
					location = mEditText.getSelectionEnd();
					int index = 0;
					// All spaces are removed first, so spaces typed by the user or left in the
					// wrong place cannot shift the grouping.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					// Indices 4, 9, 14 and 19 are checked in the growing buffer, so each space
					// lands after four more characters. There are at most four spaces, so
					// everything after the sixteenth non-space character stays in one ungrouped
					// tail.
					while (index < buffer.length()) {
						if (index == 4 || index == 9 || index == 14
								|| index == 19) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					// Example: typing a fifth digit after 1234 leaves the cursor at 5. There were
					// no spaces before and there is one now, so the cursor moves to 6, behind the
					// 5 in 1234 5. The cursor is never moved left here.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// The shift can push the cursor past the end of the new text, and setSelection
					// needs an index between 0 and the length.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					// setText re-enters the watcher and resets the cursor, which is why the
					// selection is set again afterwards.
					mEditText.setText(str);
					Editable etable = mEditText.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}

			}
		});

	}

}
