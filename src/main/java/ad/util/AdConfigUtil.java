/*
 * Keeps per-URL download records, picks a folder for downloads, and fetches and caches remote app
 * and content config. Download records live in the "FENVEZO_VIDEO_INFO" preferences, each keyed by
 * the URL plus a suffix. Config is fetched on a background thread: requestAppOptimal passes the
 * body to saveAppConfig, which reshapes it with formatConfig before caching it in
 * "fenvezo_poly_config". getPollInterval reads that cache back. Each request method has its own
 * static flag, which is set before the thread starts and cleared in that thread's finally block,
 * so overlapping calls return early.
 */
package ad.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fenvezo.polyunion.view.FenvezoPolyUtils;

public class AdConfigUtil {

	/**
	 * Guards requestAppOptimal: while true, further calls return without starting another request.
	 */
	private static boolean appConfigLoading = false;
	/**
	 * The same guard, but for requestContentConfig.
	 */
	private static boolean contentConfigLoading = false;

	public static void saveVideoLength(Context context, String url, long length) {
		SharedPreferences sp = context.getSharedPreferences("FENVEZO_VIDEO_INFO",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		// commit writes to disk synchronously before returning. getVideoLength reads this key back
		// and gives 0 when nothing is stored.
		editor.putLong(url + "_len", length);
		editor.commit();
	}

	public static long getVideoLength(Context context, String url) {

		SharedPreferences sp = context.getSharedPreferences("FENVEZO_VIDEO_INFO",
				Context.MODE_PRIVATE);
		return sp.getLong(url + "_len", 0);
	}

	public static void saveBreakpoint(Context context, String url, long breakpoint) {
		SharedPreferences sp = context.getSharedPreferences("FENVEZO_VIDEO_INFO",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		// Read back by getBreakpoint, which returns 0 for a URL with no saved value.
		editor.putLong(url + "_breakpoint", breakpoint);
		editor.commit();
	}

	public static void saveDownloadingState(Context context, String url, int isDowning) {
		SharedPreferences sp = context.getSharedPreferences("FENVEZO_VIDEO_INFO",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(url + "_isDowning", isDowning);
		editor.commit();
	}

	public static long getBreakpoint(Context context, String url) {
		SharedPreferences sp = context.getSharedPreferences("FENVEZO_VIDEO_INFO",
				Context.MODE_PRIVATE);

		return sp.getLong(url + "_breakpoint", 0);
	}

	public static void saveFilePath(Context context, String url, String filePath,
			String type) {
		SharedPreferences sp = context.getSharedPreferences("FENVEZO_VIDEO_INFO",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		// The stored value is a full file path, not the folder. For example, filePath "/d", url
		// "abc" and type ".mp4" give "/d/abc.mp4", with the URL text used verbatim as the file
		// name.
		editor.putString(url + "_filepath", filePath + File.separator + url
				+ type);
		editor.commit();
	}

	public static String getFilePath(Context context, String url) {
		SharedPreferences sp = context.getSharedPreferences("FENVEZO_VIDEO_INFO",
				Context.MODE_PRIVATE);

		// Gives "" when no path was saved for this URL.
		return sp.getString(url + "_filepath", "");
	}

	/**
	 * Hex-encodes the 16-byte MD5 digest as 32 lowercase characters, high nibble first. getBytes
	 * uses the platform default charset. Returns null only when MD5 is unavailable.
	 */
	public static String md5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] strTemp = s.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			char str[] = new char[md.length * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = md[i];
				// A byte is sign-extended when promoted to int, so the mask is what keeps the
				// index in 0..15. For example, byte 0xA3 becomes 0xFFFFFFA3; shifting gives
				// 0x0FFFFFFA, and masking gives 0xA, which is 'a'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 指定路径下 磁盘的可用空间大小
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableSize(String filePath) {
		// 取得指定路径的文件系统信息
		StatFs statFs = new StatFs(filePath);
		// 获取block的SIZE
		if (Build.VERSION.SDK_INT < 18) {
			// Below API 18 only the int getters exist. Assigning them to longs makes the product a
			// long multiplication.
			long blockSize = statFs.getBlockSize();
			// 可使用的Block的数量
			long availableBlocks = statFs.getAvailableBlocks();
			// 空闲空间大小
			return availableBlocks * blockSize;
		} else {
			// API 18 added long getters, which cover volumes with more blocks than an int can
			// count.
			long blockSize = statFs.getBlockSizeLong();
			// 可使用的Block的数量
			long availableBlocks = statFs.getAvailableBlocksLong();
			// 空闲空间大小
			return availableBlocks * blockSize;
		}
	}

	/**
	 * Uses external storage only when it is mounted and WRITE_EXTERNAL_STORAGE is granted;
	 * otherwise it uses the app's files dir. In both cases the ".../fenvezo.sdk/fenvezo.ad.apk"
	 * path is made a directory. Returns "" when there is not enough room.
	 */
	public static String getSavePath(Context context, long realSize, boolean isVideo) {

		String savePath = "";
		AdUtil.ensureSdkDir(context);
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				&& context.getPackageManager().checkPermission(
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {

			savePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/fenvezo.sdk/fenvezo.ad.apk";
			File file = new File(savePath);
			// A regular file at this path is deleted and replaced by a directory, so that
			// listFiles below lists its contents.
			if (!file.exists()) {
				file.mkdirs();
			} else if (file.exists() && file.isFile()) {
				file.delete();
				file.mkdirs();
			}
			// The external path is kept only when free space exceeds realSize. For example, 100
			// bytes free with realSize 100 gives "".
			if (AdConfigUtil.getAvailableSize(savePath) <= realSize) {
				savePath = "";
			}
			// 需要清理时，清空指定文件夹下的文件
			if (StorageCleaner.needsCleanup(context)) {
				// Deletes only direct children. File.delete does not remove a directory that still
				// has contents.
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; ++i) {
					if (files.length > 0) {
						files[i].delete();
					}
				}
				AdLogger.log("delete " + "" + " list files !!");
				StorageCleaner.clearStorage(context);
			}
		} else {
			// Same layout under internal storage. Here savePath starts as "" and is set only when
			// free space is greater than realSize.
			String internalPath = context.getFilesDir().getAbsolutePath()
					+ "/fenvezo.sdk/fenvezo.ad.apk";
			File file = new File(internalPath);
			if (!file.exists()) {
				file.mkdirs();
			} else if (file.exists() && file.isFile()) {
				file.delete();
				file.mkdirs();
			}
			if (AdConfigUtil.getAvailableSize(internalPath) > realSize) {
				savePath = internalPath;
			}
			// 需要清理时，清空指定文件夹下的文件
			if (StorageCleaner.needsCleanup(context)) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; ++i) {
					if (files.length > 0) {
						files[i].delete();
					}
				}
				AdLogger.log("delete " + internalPath + " list files !!");
				StorageCleaner.clearStorage(context);
			}
			// Applied only in the internal-storage branch.
			AdUtil.chmodRecursive(internalPath);
		}

		return savePath;
	}

	/**
	 * 将原始配置转换为标准格式的config
	 * 
	 * @param originConfig 原始配置
	 * @return 标准格式的config，解析失败时为空字符串
	 */
	private static String formatConfig(String originConfig) {
		// Expects "message" and "ret" at the top level and "result" holding "appid", "ctype",
		// "config" and an optional "pi". The output is flat: its "result" is the config array and
		// its "ctype" is lowercased. A missing "result" or "ctype" throws, and the method then
		// returns "".
		try {
			JSONObject json = new JSONObject(originConfig); // 原始json数据
			JSONObject resultJson = new JSONObject(); // 标准数据
			JSONArray resultArray = new JSONArray();
			JSONObject yahooJson = json.optJSONObject("result");
			resultArray = yahooJson.optJSONArray("config");

			resultJson.put("message", json.opt("message"))
					.put("ret", json.opt("ret"))
					.put("appid", yahooJson.opt("appid"))
					.put("ctype",
							yahooJson.opt("ctype").toString().toLowerCase())
					.put("result", resultArray);

			if (yahooJson.has("pi") && !yahooJson.isNull("pi")) {
				// parseInt throws on a non-integer such as "30.5", which makes the whole method
				// return "". A value of "0" is stored as "60", while "30" is kept.
				if (Integer.parseInt(yahooJson.optString("pi")) <= 0) {
					resultJson.put("pi", "60");
				} else {
					resultJson.put("pi", yahooJson.opt("pi"));
				}
			}
			AdLogger.log("StandardType config: " + resultJson.toString());
			return resultJson.toString();
		} catch (Exception e) {
			AdLogger.log(e);
			return "";
		}
	}

	/**
	 * 获取应用配置拉取时间间隔 pi
	 * 
	 * @param mContext
	 * @return
	 */
	public static float getPollInterval(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(
				"fenvezo_poly_config", Context.MODE_PRIVATE);
		String acInfo = sp.getString("ac_info", "");
		// Stays 60 when ac_info is empty or not JSON, or when pi is absent: optString then gives
		// "", which parseFloat rejects.
		float pollInterval = 60;
		try {
			pollInterval = Float.parseFloat(new JSONObject(acInfo).optString("pi"));
		} catch (Exception e) {
		}
		return pollInterval;
	}

	/**
	 * 请求应用配置
	 * 
	 * @param context
	 * @param appId
	 */
	public static void requestAppOptimal(final Context context,
			final String appId) {

		// The pull count is updated only after all four checks pass, and before the thread starts.
		if (!ConfigUtils.needPullConfig(context)) {
			return;
		}
		if (!ConfigUtils.canPullConfig(context)) {
			return;
		}
		if (appConfigLoading) {
			return;
		}
		if (!FenvezoPolyUtils.isNetworkConnected(context)) {
			return;
		}
		// Set on the caller's thread, so a second call made before the thread runs also sees it
		// and returns.
		appConfigLoading = true;
		ConfigUtils.updatePullCount(context, false);
		// appId is appended without URL encoding.
		final String url = RemoteConstants.url("https://config.example/api/v1/adm/Appoptimal?appId=")
				+ appId;
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection connection = null;
				ByteArrayOutputStream baos = null;
				InputStream is = null;
				try {
					baos = new ByteArrayOutputStream();
					connection = (HttpURLConnection) new URL(url)
							.openConnection();
					connection.setDoInput(true);
					connection.setConnectTimeout(20000);
					connection.setReadTimeout(20000);
					connection.setRequestMethod("GET");
					// For codes of 400 and above, HttpURLConnection's getInputStream throws, so
					// nothing is saved and the catch only logs.
					connection.connect();

					AdLogger.log("GET MSG: ======> "
							+ connection.getResponseCode() + " "
							+ connection.getRequestMethod());

					is = connection.getInputStream();

					// Copies the body in 1024-byte chunks until read returns -1.
					int i = -1;
					byte[] b = new byte[1024];
					while ((i = is.read(b)) != -1) {
						baos.write(b, 0, i);
					}

					// Tabs and line breaks become spaces, and the ends are trimmed. toString
					// decodes with the default charset.
					String optConfig = baos.toString().replaceAll("[\\t\\n\\r]",
							" ");
					optConfig = optConfig.trim();
					
					saveAppConfig(context, appId, optConfig);

					
				} catch (Exception e) {
					AdLogger.log(e);
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (baos != null)
							baos.close();
						// The flag is reset after this inner try, so it is cleared even when
						// closing or disconnecting throws.
						connection.disconnect();
					} catch (Exception e) {
					}
					// 重置请求锁
					appConfigLoading = false;
				}
			}

		}).start();
	}

	/**
	 * 请求内容配置
	 * 
	 * @param context
	 * @param appId
	 */
	public static void requestContentConfig(final Context context,
			final String appId) {
		// Unlike the app request, this path has no pull-count checks or update; only the refresh
		// check gates it.
		if (!AdUtil.isRefreshDue(context)) {
			// 获取内容配置时需要满足拉取时间间隔
			return;
		}

		if (contentConfigLoading) {
			// 防止重复请求
			return;
		}
		if (!FenvezoPolyUtils.isNetworkConnected(context)) {
			return;
		}
		AdLogger.log("requestContentAdConfig");
		contentConfigLoading = true;
		final String url = RemoteConstants.url("https://config.example/api/v1/content/config?appId=")
				+ appId;
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection connection = null;
				ByteArrayOutputStream baos = null;
				InputStream is = null;
				try {
					baos = new ByteArrayOutputStream();
					connection = (HttpURLConnection) new URL(url)
							.openConnection();
					connection.setDoInput(true);
					connection.setConnectTimeout(20000);
					connection.setReadTimeout(20000);
					connection.setRequestMethod("GET");
					connection.connect();

					AdLogger.log("request content config GET MSG: ======> "
							+ connection.getResponseCode() + " "
							+ connection.getRequestMethod());

					is = connection.getInputStream();

					int i = -1;
					byte[] b = new byte[1024];
					while ((i = is.read(b)) != -1) {
						baos.write(b, 0, i);
					}

					AdLogger.log("content ad config: " + baos.toString());
					String optConfig = baos.toString().replaceAll("[\\t\\n\\r]",
							" ");
					optConfig = optConfig.trim();
					// Stored only if its "ret" is 1; see saveContentConfig.
					saveContentConfig(context, optConfig);
				} catch (Exception e) {
					AdLogger.logError(e);
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (baos != null)
							baos.close();
						connection.disconnect();
					} catch (Exception e) {
						AdLogger.logError(e);
					}
					// 重置请求锁
					contentConfigLoading = false;
				}
			}
		}).start();
	}

	/**
	 * 缓存拉取的内容配置信息
	 * 
	 * @param context
	 * @param config
	 */
	public static void saveContentConfig(Context context, String config) {
		try {
			JSONObject contentObj = new JSONObject(config);
			// optInt gives 0 when "ret" is missing or not numeric, so such responses are not
			// cached.
			int ret = contentObj.optInt("ret");
			if (ret == 1){
				SharedPreferences sp = context.getSharedPreferences(
						"fenvezo_poly_config", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Stores the refresh time, the raw config string and a first-time flag in one
				// commit.
				editor.putLong("content_ad_sp_last_refreshtime",
						System.currentTimeMillis());
				editor.putString("content_ad_sp_config", config);
				editor.putBoolean("content_ad_sp_isfirst", false);
				editor.commit();
			}
		} catch (Exception e) {
			AdLogger.logError(e);
		}
	}

	/**
	 * 缓存拉取的应用配置信息
	 * 
	 * @param context
	 * @param appId
	 * @param updateContent
	 */
	private static void saveAppConfig(Context context, String appId,
			String updateContent) {
		// 转为标准json
		String resultJson = formatConfig(updateContent);
		try {
			// An empty result from formatConfig makes this constructor throw; the exception is
			// swallowed and nothing is stored.
			JSONObject resultObj = new JSONObject(resultJson);
			// Caches only when the returned appid matches the requested one. optString turns a
			// numeric 123 into "123", so it still matches "123".
			if (appId.equals(resultObj.optString("appid"))) {
				SharedPreferences sp = context.getSharedPreferences(
						"fenvezo_poly_config", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("ac_info", resultJson);
				editor.putBoolean("ac_sp_isfirst", false);
				editor.putLong("ac_last_time", System.currentTimeMillis());
				editor.commit();
			}
		} catch (Exception e) {
		}
	}
}
