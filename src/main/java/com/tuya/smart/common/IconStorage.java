/*
 * Stores and loads bitmaps: a user icon kept as PNG files in a fixed external-storage folder, a
 * list of pickable icons and group icons read from the app's assets, and a helper that rescales a
 * bitmap. Folder paths are built once from the external storage root when the class loads.
 * saveUserIcon writes the temporary or the final icon file, and getTempUserIconFile and
 * loadUserIcon read them back, returning null when the file is absent.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 *  公用类  用来保存和获取各种图标
 *  
 */
public class IconStorage {

    /**
     * Computed in static initializers, so the storage root is read once at class load.
     */
    private static String groupsPath = Environment.getExternalStorageDirectory().toString()
            + "/meshlamp/groups";
    
    private static String roomPath = Environment.getExternalStorageDirectory().toString()
    		
    		+ "/meshlamp/room";

    private static String allDevicesPath = Environment.getExternalStorageDirectory().toString()
            + "/meshlamp/alldevices";
    private static String userIconDir = Environment.getExternalStorageDirectory().toString()
            + "/neu/userIcon";

        /**
         * 缩放图像
         *
         */
        public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
            // Scales each axis on its own, so the aspect ratio is not kept: 200x100 to 50x50 gives
            // scaleW 0.25 and scaleH 0.5. Passing true asks for filtering while resampling.
            int w=bitmap.getWidth();
            int h=bitmap.getHeight();
            Matrix matrix = new Matrix();
            float scaleW = (float) newWidth / w;
            float scaleH = (float) newHeight / h;
            matrix.postScale(scaleW, scaleH);
            Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            return newbmp;
        }
      
    public static void saveUserIcon(boolean isTemp, Bitmap photoBitmap) {  
        File dir = new File(userIconDir);  
        if (!dir.exists()) {  
            // If the folder cannot be made, opening the stream below throws FileNotFoundException
            // and the catch deletes the file.
            dir.mkdirs();  
        }  
        File iconFile = new File(userIconDir, isTemp?"TempUserIcon.png":"userIcon.png");  
        FileOutputStream fos = null;  
        try {  
            fos = new FileOutputStream(iconFile);  
            if (photoBitmap != null) {  
                // PNG is lossless, so the quality value 100 has no effect; flush runs only when
                // compression succeeds.
                if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,  
                        fos)) {  
                    fos.flush();  
                }  
            }  
        } catch (FileNotFoundException e) {  
            iconFile.delete();  
            e.printStackTrace();  
        } catch (IOException e) {  
        	iconFile.delete();  
            e.printStackTrace();  
        } finally {  
            try {  
                if (fos != null) {
                    fos.close();  
                }
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
        }  
    }  
    
    public static File getTempUserIconFile() {  
        File iconFile = new File(userIconDir, "TempUserIcon.png"); 
        // Gives null instead of a File when no temporary icon has been saved.
        if(!iconFile.exists()) iconFile = null;
        
        return iconFile;  
    } 
    
    public static Bitmap loadUserIcon() {  
        File iconFile = new File(userIconDir, "userIcon.png");  
        Bitmap bitmap = null;  
        if(iconFile.exists()) {  
            try {  
                BitmapFactory.Options o = new BitmapFactory.Options();  
                // The whole picture is decoded, not only its bounds, so the saved icon is returned.
                o.inJustDecodeBounds = false;   
                FileInputStream fis = new FileInputStream(iconFile);  
                bitmap = BitmapFactory.decodeStream(fis,null, o);  
                fis.close();  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }  
        return bitmap;  
    }
    
    public static List<Bitmap> loadChooseIcons() {
        List<Bitmap> bitmaps = null;
        try {
            // The listed names are only counted; files are then opened as 0.png, 1.png and so on,
            // so the folder must hold exactly those numbered PNGs. The result is null if listing
            // fails or the folder is empty, and if an open fails midway the list holds the icons
            // read so far.
            String[] names = AppContext.context.getAssets().list("chooseIcon");
            if (null != names && names.length > 0) {
                bitmaps = new ArrayList<Bitmap>();
                for (int i = 0; i < names.length; i++) {
                    InputStream is = AppContext.context.getAssets().open("chooseIcon/" + i + ".png");
                    Bitmap b = BitmapFactory.decodeStream(is);
                    bitmaps.add(b);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmaps;
    }

    public static Bitmap loadGroupIcon(Context context, String name) {
        Bitmap bitmap = null;
        try {
            // name is a file name inside the assets groups folder; the result is null if it cannot
            // be opened.
            InputStream is = context.getAssets().open("groups/" + name);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
