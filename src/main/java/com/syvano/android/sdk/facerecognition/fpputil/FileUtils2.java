/*
 * Reads and writes small text files and picks a cache directory. readFile and writeFile share the
 * static allowOverwrite flag: writeFile creates a missing file but refuses to replace an existing
 * one unless an earlier readFile found a file present but empty. ZuidProvider relies on this
 * order, reading its identifier file before writing it.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 类描述：文件操作工具类
 */
public class FileUtils2 {

    /**
     * Set to true by readFile on an existing file with no text and never reset here, so once set
     * it lets writeFile replace any existing file for the rest of the process.
     */
    private static boolean allowOverwrite;

    public static String readFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        FileReader fileReader;
        BufferedReader reader = null;

        try {
            fileReader = new FileReader(filePath);
            reader = new BufferedReader(fileReader);
            String temp;
            // readLine drops line terminators and nothing adds them back, so a file holding a,
            // newline, b reads as ab.
            while ((temp = reader.readLine()) != null) {
                builder.append(temp);
            }
            // Only an existing but empty file reaches this; a missing file or empty path returns
            // earlier without touching the flag.
            if(TextUtils.isEmpty(builder.toString())) {
                allowOverwrite = true;
            }
            return builder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("TAG", "FileNotFoundException");
            // Failures return whatever was read so far, empty if opening failed, instead of
            // throwing.
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("TAG", "IOException");
            return builder.toString();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断外部存储是否可读写
     *
     * @return
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 覆盖方式写到文件
     *
     * @param pathName  路径全名
     * @param writeData 写入数据
     *
     * @return
     */
    public static boolean writeFile(String pathName, String writeData) {
        boolean isSuccess = false;

        if (TextUtils.isEmpty(pathName)) {
            return isSuccess;
        }

        // The path must contain a slash; everything before the last one is the directory, so
        // /a/b/c.txt gives /a/b, and a path without a slash makes substring throw.
        String dirPathName = pathName.substring(0, pathName.lastIndexOf("/"));
        File dirFile = new File(dirPathName);
        if (!dirFile.exists()) {
            boolean isDirSuccess = dirFile.mkdirs();
            if (isDirSuccess) {
                Log.e("TAG", "创建目录成功");
            } else {
                Log.e("TAG", "创建目录失败");
                return isSuccess;
            }
        }

        File writeFile = new File(pathName);
        if (!writeFile.exists()) {
            boolean isNewSuccess = false;
            try {
                isNewSuccess = writeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("TAG", "创建文件失败");
            }
            if (!isNewSuccess) {
                return isSuccess;
            }
        } else {
            // An existing file is left untouched and false returned unless readFile has set
            // allowOverwrite.
            if(!allowOverwrite) {
                return isSuccess;
            }
        }

        BufferedWriter writer = null;

        try {
            FileWriter fileWriter = new FileWriter(writeFile);
            writer = new BufferedWriter(fileWriter);
            writer.write(writeData);
            // A trailing newline is written; readFile strips it again, so single-line data
            // round-trips unchanged.
            writer.newLine();
            writer.flush();
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("TAG", "文件写入数据失败");
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isSuccess;
    }

    /**
     * 获取缓存目录路径
     *
     * @return
     */
    public static String getCacheDirPath() {
        // Preference order is the app's external cache directory, then the external storage root
        // when mounted, then the internal cache directory.
        File cacheDir = UIUtils.getContext().getExternalCacheDir();
        if (cacheDir != null) {
            return cacheDir.getAbsolutePath();
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        return UIUtils.getContext().getCacheDir().getAbsolutePath();
    }
}
