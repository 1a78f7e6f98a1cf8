/*
 * Runs off the UI thread. It writes the bitmap returned by the image picker as a PNG in the
 * store's icons folder, named by the current millisecond time, and appends a matching IconEntry to
 * the store's icon list. It then messages the fragment's handler.
 */
package com.dv.pv.ui;

import android.content.Intent;
import android.graphics.Bitmap;

import com.dv.database.IconEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class SaveIconRunnable implements Runnable {

    final IconGridFragment fragment;
    final Intent data;

    SaveIconRunnable(IconGridFragment fragment, Intent data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {
        Bitmap bitmap = data.getParcelableExtra("data");
        // For example, a time value of 12345 gives the file "12345.png".
        String fileName = "" + System.currentTimeMillis();
        IconEntry icon = new IconEntry();
        icon.fileName = fileName + ".png";
        icon.filePath = fragment.store.userInfo.iconsPath + "/" + icon.fileName;
        File file = new File(icon.filePath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // The entry is added only after a successful write. On failure the error is printed,
            // but the handler below is still messaged.
            fragment.store.icons.add(icon);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        fragment.handler.sendEmptyMessage(1);
    }
}
