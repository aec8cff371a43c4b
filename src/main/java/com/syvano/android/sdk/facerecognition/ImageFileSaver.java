/*
 * Copies a stream into a file in 4 KB chunks, creating missing parent directories first and
 * overwriting any existing file. It returns true only when the copy and the flush complete.
 */
package com.syvano.android.sdk.facerecognition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把图片数据流写到文件（覆盖）
 */
public class ImageFileSaver {

    public static boolean saveToFile(String path, InputStream inputStream) {
        File file = new File(path);
        File dir = file.getParentFile();
        // A parent that cannot be created returns false before any data is read.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The input stream is closed before the output stream; an IOException on either close
            // is only printed.
            try {
                inputStream.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
