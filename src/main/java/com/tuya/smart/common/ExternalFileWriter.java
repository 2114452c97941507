/*
 * Writes a string to a path below the external storage root, replacing earlier contents, and
 * returns true only if no IOException occurred.
 */
package com.tuya.smart.common;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *  外部存储文件写
 */
public abstract class ExternalFileWriter {
    /**
     * 存放文本内容到SD卡
     */
    public static boolean writeTextFile(final String filePath,String text)
    {
        final File path=Environment.getExternalStorageDirectory();  //取得SDcard文件路径

        final File file=new File(path,filePath);
        boolean result=false;
        try {
            if(!file.exists())
            {
                // Only the file is created, not missing parent folders; if one is missing, an
                // IOException is thrown and the method returns false.
                file.createNewFile();
            }   

            FileOutputStream fos=new FileOutputStream(file);
            byte[] databuff=text.getBytes();
            fos.write(databuff);

            fos.close();

            result=true;   
        } catch (IOException e) {

        }

        return result;
    }
}
