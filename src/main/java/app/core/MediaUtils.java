/*
 * Writes a bitmap to storage as PNG and broadcasts a media-scanner request so it appears in the
 * gallery. saveBitmap creates missing parent directories and the file, and returns true only when
 * the write, close and broadcast all complete without an exception.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaUtils {
    public static void scanFile(Context context, String filePath) {        
        Uri uri = Uri.parse("file://" + filePath);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(scanFileIntent);
    }
     /** Saves a bitmap to file (png)*/
    public static boolean saveBitmap(Context context, Bitmap pic, String path, String filename ){
        boolean ret = false ;
        File file = new File(path  ,  filename);
        if(!file.exists()){
            // mkdirs returning false is not checked; a failure shows up later as an exception
            // caught below.
            file.getParentFile().mkdirs();
            try { 
                file.createNewFile();   
                }catch (IOException e) {
                    return ret;
                }
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
               // PNG is lossless, so the quality value 100 has no effect.
               pic.compress(Bitmap.CompressFormat.PNG, 100, out);
               out.close();
               // make it visible in media database (gallery)
            scanFile(context, file.getAbsolutePath());
            ret = true;
        } catch (Exception e) {       }
           return ret;
    }
}
