package com.evlevio.enterprisecontact.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.evlevio.enterprisecontact.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Files of the app. Everything lives in one folder, "enterprisecontact", on the SD card when
 * one is mounted, else in the app's files folder: download/, temp/, chatting/, userpicture/,
 * welcomepicture/, backup/. The *SaveDir() methods return a folder path ending in "/".
 */
public class FileUtil {
	private static final String TAG = "FileUtil";
	public static final String ROOT_DIR = "enterprisecontact";
	public static final String DOWNLOAD_DIR = "download";
	public static final String TEMP_DIR = "temp";
	public static final String CHATTING_DIR = "chatting";
	public static final String USER_PICTURE_DIR = "userpicture";
	public static final String WELCOME_PICTURE_DIR = "welcomepicture";
	public static final String BACKUP_DIR = "backup";

	/** SD卡是否可用 */
	public static boolean InSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static File getRootDir() {
		File base;
		Context context = GlobalUtil.getContext();
		if (InSdcard() || context == null) {
			base = Environment.getExternalStorageDirectory();
		} else {
			base = context.getFilesDir();
		}
		return new File(base, ROOT_DIR);
	}

	/**
	 * Creates (when missing) the folder dir under the app's folder and returns its path, without
	 * a trailing "/".
	 */
	public static String CreateFile(String dir) {
		File f = new File(getRootDir(), dir);
		if (!f.exists() && !f.mkdirs()) {
			Log.e(TAG, "cannot create " + f.getAbsolutePath());
		}
		return f.getAbsolutePath();
	}

	public static String getFileSaveDir() {
		return CreateFile(TEMP_DIR) + "/";
	}

	public static String getChattingFileSaveDir() {
		return CreateFile(CHATTING_DIR) + "/";
	}

	public static String getUserPictureFileSaveDir() {
		return CreateFile(USER_PICTURE_DIR) + "/";
	}

	public static String getWelcomePictureFileSaveDir() {
		return CreateFile(WELCOME_PICTURE_DIR) + "/";
	}

	public static String getBackupFileSaveDir() {
		return CreateFile(BACKUP_DIR) + "/";
	}

	/** A new file name of the current time, e.g. "20131219094233689.jpg". */
	public static String getFileNameTemp(String extension) {
		return DateFormatUtil.now17() + "." + extension;
	}

	/** "clip.mp4" gives "clip"; a name without "." stays as it is. */
	public static String getFileNameWithoutExtend(String fileName) {
		int i = fileName.lastIndexOf('.');
		return i > 0 ? fileName.substring(0, i) : fileName;
	}

	/** A size in bytes as text: "512B", "1.5KB", "2.25MB", "1.02GB". */
	public static String getFileLength(long length) {
		DecimalFormat df = new DecimalFormat("#.##");
		if (length < 1024) {
			return length + "B";
		} else if (length < 1024L * 1024) {
			return df.format(length / 1024.0) + "KB";
		} else if (length < 1024L * 1024 * 1024) {
			return df.format(length / (1024.0 * 1024)) + "MB";
		}
		return df.format(length / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * Copies source to target (making target's folder). An existing target is replaced only when
	 * overwrite is true; otherwise IOException.
	 */
	public static void copyFile(File source, File target, boolean overwrite) throws IOException {
		if (target.exists() && !overwrite) {
			throw new IOException("file exists: " + target.getAbsolutePath());
		}
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * A path for a picked or captured file: a file:// uri gives its path, a content:// uri the
	 * file the media store names.
	 */
	public static File uriToFile2(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
			return new File(uri.getPath());
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return new File(uri.getPath());
		}
		try {
			if (cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
				if (path != null) {
					return new File(path);
				}
			}
		} finally {
			cursor.close();
		}
		return new File(uri.getPath());
	}

	/** Writes bitmap as a JPEG named fileName into dir and returns the file, which is missing when it cannot be written. */
	public static File saveIamgeAsFile(File dir, String fileName, Bitmap bitmap) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			try {
				if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
					throw new IOException("compress failed");
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "save image " + file.getAbsolutePath(), e);
			file.delete();
		}
		return file;
	}

	/** As saveIamgeAsFile, returning the file's uri. */
	public static Uri saveIamge(File dir, String fileName, Bitmap bitmap) {
		return Uri.fromFile(saveIamgeAsFile(dir, fileName, bitmap));
	}

	/**
	 * Writes a thumbnail of the picture, "cut_" + its name in the same folder, that fits into
	 * width x height. Returns the thumbnail, or the picture itself when it cannot be read or the
	 * thumbnail cannot be written.
	 */
	public static File genResizeImage(File picture, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picture.getAbsolutePath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return picture;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath(), opts);
		if (bitmap == null) {
			return picture;
		}
		float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
				Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		File cut = saveIamgeAsFile(picture.getAbsoluteFile().getParentFile(),
				"cut_" + picture.getName(), scaled);
		recycle(bitmap);
		if (scaled != bitmap) {
			recycle(scaled);
		}
		return cut.exists() ? cut : picture;
	}

	public static Bitmap readNativePicToBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Drawable readNativePicToDrawable(String path) {
		Bitmap bitmap = readNativePicToBitmap(path);
		if (bitmap == null) {
			return null;
		}
		Context context = GlobalUtil.getContext();
		Resources res = context == null ? null : context.getResources();
		return new BitmapDrawable(res, bitmap);
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** The picture at path, read at 1/sampleSize of its size; null when it cannot be read. */
	public static Bitmap setImage(String path, int sampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Shows the picture at path, read at 1/sampleSize, in imageView. */
	public static void setImage(Context context, ImageView imageView, String path, int sampleSize) {
		Bitmap bitmap = setImage(path, sampleSize);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/** As the six-argument form, with the default user icon. */
	public static void setUserImage(Context context, ImageView imageView, String userId,
			String picture, boolean circle) {
		setUserImage(context, imageView, userId, picture, circle, R.drawable.icon_user);
	}

	/**
	 * Shows a user's portrait: the server's portrait of userId (cached by the image loader),
	 * round when circle, else with the default rounded corners. A user without a picture, or a
	 * failed load, shows defaultImage (0: the view is left as it is).
	 */
	public static void setUserImage(Context context, ImageView imageView, String userId,
			String picture, boolean circle, int defaultImage) {
		if (picture == null || picture.trim().length() == 0 || userId == null) {
			if (defaultImage != 0) {
				imageView.setImageResource(defaultImage);
			}
			return;
		}
		Resources r = context.getResources();
		String url = r.getString(R.string.server_home) + r.getString(R.string.get_notice_appendix_url)
				+ "?attid=" + userId + "&type=portrait&resize=false&width=0";
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cloneFrom(circle ? GlobalUtil.imageOptionsCircle : GlobalUtil.imageOptionsDefault);
		if (defaultImage != 0) {
			builder.showStubImage(defaultImage).showImageForEmptyUri(defaultImage)
					.showImageOnFail(defaultImage);
		}
		ImageLoader.getInstance().displayImage(url, imageView, builder.build());
	}

	/** Deletes downloaded install packages (*.apk) from the download folder. */
	public static void removeOldInstallFile(Context context) {
		File[] files = new File(CreateFile(DOWNLOAD_DIR)).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile() && f.getName().toLowerCase().endsWith(".apk")) {
				f.delete();
			}
		}
	}

	/** Deletes the left-over originals ("orig_" files) of replaced portraits. */
	public static void removeUserOldPortrait(Context context) {
		File[] files = new File(getUserPictureFileSaveDir()).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isFile() && f.getName().startsWith("orig_")) {
				f.delete();
			}
		}
	}

	/** Packs the file src into the archive zipFile as one entry named entryName. */
	public static void zipFile(String src, String zipFile, String entryName) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			out.putNextEntry(new ZipEntry(entryName));
			InputStream in = new FileInputStream(src);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.closeEntry();
		} finally {
			out.close();
		}
	}

	/**
	 * Unpacks the archive into the folder dir and returns the path of the last file unpacked
	 * ("" when it held none).
	 */
	public static String Unzip(String zipFile, String dir) throws IOException {
		String last = "";
		File target = new File(dir);
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File f = new File(target, entry.getName());
				String base = target.getCanonicalPath();
				String path = f.getCanonicalPath();
				if (!path.equals(base) && !path.startsWith(base + File.separator)) {
					throw new IOException("entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(f);
				try {
					copy(in, out);
				} finally {
					out.close();
				}
				last = f.getAbsolutePath();
			}
		} finally {
			in.close();
		}
		return last;
	}
}
