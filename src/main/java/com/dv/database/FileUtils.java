package com.dv.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.gs.saveit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * The icons bundled with the application; built-in icon indexes point into this array.
	 */
	public static final int[] iconResources = {
		R.drawable.icon_0, R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_3,
		R.drawable.icon_4, R.drawable.icon_5, R.drawable.icon_6, R.drawable.icon_7,
		R.drawable.icon_8, R.drawable.icon_9, R.drawable.icon_10, R.drawable.icon_11
	};

	/**
	 * The side of a dialog icon, in density independent pixels.
	 */
	private static final int DIALOG_ICON_SIZE_DP = 32;

	private FileUtils() {
	}

	public static void log(String message) {
		Log.d("SaveIt", message);
	}

	/**
	 * Copies the file at src to dst, replacing dst.
	 */
	public static void copyFile(String src, String dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Copies the contents of the folder src into the folder dst, creating dst. A missing src
	 * copies nothing.
	 */
	public static void copyDirectory(String src, String dst) throws IOException {
		File dstDir = new File(dst);
		if (!dstDir.isDirectory() && !dstDir.mkdirs()) {
			throw new IOException("Cannot create the folder " + dst);
		}

		File[] files = new File(src).listFiles();
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			File target = new File(dstDir, files[i].getName());
			if (files[i].isDirectory()) {
				copyDirectory(files[i].getAbsolutePath(), target.getAbsolutePath());
			} else {
				copyFile(files[i].getAbsolutePath(), target.getAbsolutePath());
			}
		}
	}

	/**
	 * Deletes the folder and everything in it. Returns true when nothing is left at the path.
	 */
	public static boolean deleteDirectory(String path) {
		File dir = new File(path);
		clearDirectory(path);
		return !dir.exists() || dir.delete();
	}

	/**
	 * Deletes everything inside the folder and keeps the folder itself.
	 */
	public static void clearDirectory(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}

		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteDirectory(files[i].getAbsolutePath());
			} else {
				files[i].delete();
			}
		}
	}

	/**
	 * Creates the folder and any missing parents. Returns true when the folder exists afterwards.
	 */
	public static boolean createDirectory(String path) {
		File dir = new File(path);
		return dir.mkdirs() || dir.isDirectory();
	}

	/**
	 * Returns the icon scaled to the size of a dialog icon. An icon without a bitmap is returned
	 * as it is.
	 */
	public static Drawable toDialogIcon(BitmapDrawable icon, Context context) {
		if (icon == null || icon.getBitmap() == null) {
			return icon;
		}

		float density = context.getResources().getDisplayMetrics().density;
		int size = Math.round(DIALOG_ICON_SIZE_DP * density);
		if (size < 1) {
			size = 1;
		}

		Bitmap scaled = Bitmap.createScaledBitmap(icon.getBitmap(), size, size, true);
		FixedBitmapDrawable result = new FixedBitmapDrawable(scaled);
		result.setBounds(0, 0, size, size);
		return result;
	}
}
