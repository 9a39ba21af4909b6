/*
 * Reads and writes files in a per-user private app directory: a blurred profile header image,
 * arbitrary JPEG images and a single JSON draft. It also copies files and exports an image to a
 * shared external folder. Every per-user path goes through getUserDir, so the stored UID decides
 * which files are read or written. The draft is one file: saveTrendDraft overwrites it and
 * getTrendDraft consumes it.
 */
package com.quarivio.client.shaishufang.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.social.entity.TrendDraft;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

public class FileUtils {
	private static final String BLUR_FILE = "blur_user_head";
	private static final String TREND_DRAFT_FILE = "trend_draft";
	
	/**
	 * 获取用户的专属目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserDir(Context context) {
		// Context.getDir creates the directory when it is missing and names it after the UID
		// stored in preferences, so a different stored UID means a different directory.
		File file = context.getDir(PreferenceUtils.getString2(PreferenceKey.UID, ""), Context.MODE_PRIVATE);
		return file.getPath();
	}

	/**
	 * blur该用户的主page头像文件
	 */
	public static boolean saveBlurBitmap(Context context, Bitmap bitmap) {
		try {
			// Overwrites the same fixed file each time at JPEG quality 100. Any exception,
			// including one from a null bitmap, makes this return false.
			File file = new File(getUserDir(context), BLUR_FILE);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			SSFLog.e("==saveFile", "图片保存成功");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取blur的该用户的主page头像文件
	 * 
	 * @return
	 */
	public static Bitmap getBlurBitmap(Context context) {
		Bitmap bitmap = null;
		try {
			File file = new File(getUserDir(context), BLUR_FILE);
			SSFLog.e("===path", file.getAbsolutePath());
			// decodeFile returns null when the file is absent or cannot be decoded, so callers
			// must handle a null result.
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * 保存图片文件，返回绝对路径
	 * 
	 * @param fileName
	 * @return
	 */
	public static String saveImage(Context context, String fileName, Bitmap bitmap) {
		String path = "";
		try {
			// Returns the absolute path on success and "" on any failure. A file of the same name
			// is overwritten.
			File file = new File(getUserDir(context), fileName);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			SSFLog.e("==saveFile", "图片保存成功");
			path = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * copy文件到指定路径
	 * 
	 * @param context
	 * @param src
	 * @param dest
	 * @return
	 */
	public static boolean copyFile(Context context, File src, File dest) {
		boolean flag = false;
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			inputChannel = new FileInputStream(src).getChannel();
			outputChannel = new FileOutputStream(dest).getChannel();
			// Copies the whole source in one transferFrom starting at position 0. Any exception
			// makes this return false.
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
			inputChannel.close();
			outputChannel.close();
			flag = true;
		} catch (Exception e) {
		}

		return flag;
	}

	/**
	 * 复制图片到晒书房目录
	 * 
	 * @param src
	 * @return
	 */
	public static boolean copyIMGToSSF(Activity activity, File src) {
		// The folder is not created here, so if it does not exist, opening the output fails and
		// false is returned. Each copy gets a new name from the millisecond clock.
		File dstDir = new File(Environment.getExternalStorageDirectory(), "晒书房");
		String fileName = "SSF" + System.currentTimeMillis() + ".jpg";
		File dst = new File(dstDir, fileName);

		boolean flag = false;
		FileChannel inputChannel = null;
		FileChannel outputChannel = null;
		try {
			inputChannel = new FileInputStream(src).getChannel();
			outputChannel = new FileOutputStream(dst).getChannel();
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
			inputChannel.close();
			outputChannel.close();

			// The media-scanner broadcast lets gallery apps find the new file. It is sent only
			// after the copy completed and both channels were closed.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(dst));
			activity.sendBroadcast(intent);
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}
	
	/**
	 * 保存草稿
	 * @param context
	 * @return
	 */
	public static boolean saveTrendDraft(Context context, TrendDraft draft) {
		File file = new File(getUserDir(context), TREND_DRAFT_FILE);
		
		Gson gson = new Gson();
		String jsonStr = gson.toJson(draft);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// getBytes uses the platform default charset, and getTrendDraft reads the file back
			// through InputStreamReader's default charset, so the two match on one device.
			out.write(jsonStr.getBytes());
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast("保存草稿失败");
			return false;
		}
		return true;
	}

	/**
	 * 取得草稿
	 * @param context
	 * @return
	 */
	public static TrendDraft getTrendDraft(Context context) {
		File file = new File(getUserDir(context), TREND_DRAFT_FILE);
		
		// Lines are rejoined with "\n", which JSON treats as whitespace. The file is deleted only
		// after parsing succeeds, so a draft is returned once. On a read or parse error the file
		// stays and null is returned.
		if (file.exists()) {
			TrendDraft draft = null;
			try {
				StringBuffer buffer = new StringBuffer();
				FileInputStream fis = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
				String line = reader.readLine();
				while (line != null) {
					buffer.append(line);
					buffer.append("\n");
					line = reader.readLine();
				}
				reader.close();
				fis.close();

				String json = buffer.toString();
				Gson gson = new Gson();
				draft = gson.fromJson(json, TrendDraft.class);
				file.delete();
				return draft;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
}
