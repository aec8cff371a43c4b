/*
 * Creates directory trees and writes a byte array to a path, reporting success as a boolean
 * instead of throwing.
 */
package cn.lansatec.libproject.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具：建目录、写文件
 */
public class FileUtil {

    public static boolean mkDir(String path) {
        File dir = new File(path);
        // An existing directory gives true without calling mkdirs. An ordinary file already at
        // path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean writeByteArrayToFile(byte[] data, String path) {
        FileOutputStream out = null;
        try {
            // Any existing file is replaced. A missing parent directory makes this throw, so false
            // is returned.
            out = new FileOutputStream(path);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // A close failure is only logged, so true can still be returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
