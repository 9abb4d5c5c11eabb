/*
 * Builds the request URL for each server action as server, path, then query, plus an optional
 * sessionId parameter. The path is usually an XmlType constant's name. Also computes lowercase MD5
 * hex, which is applied to passwords and used for the device id. It checks email and phone formats
 * and loads cached covers with power-of-two downsampling.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

/*
 * 请求地址的拼装及设备号、加密、图片等公用方法。
 * 服务器地址取系统属性 hbookstore.server，未设时为 Constants.SERVER_URL。
 */
public class Utils {

	public static BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

	private static String server() {
		// Read on every call, so a property set at run time affects the next URL built.
		return System.getProperty("hbookstore.server", Constants.SERVER_URL);
	}

	private static String enc(String s) {
		try {
			// Null becomes an empty value. Example: "a b&c" encodes to "a+b%26c".
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private static String url(String path, String sessionId, String query) {
		// The query is used as given, so each caller encodes its own values; only sessionId is
		// encoded here. Example: path "searchBook", query "text=x&pageNo=1&pageSize=20" and
		// sessionId "s1" give server/searchBook?text=x&pageNo=1&pageSize=20&sessionId=s1.
		String url = server() + "/" + path + "?" + query;
		if (sessionId != null) {
			url += "&sessionId=" + enc(sessionId);
		}
		return url;
	}

	public static String getRequestInfoByXmlType(XmlType type, int id, int pageNo, int pageSize, String sessionId) {
		// The enum constant's name is the path, so renaming a constant changes the URL.
		return url(type.name(), sessionId, "id=" + id + "&pageNo=" + pageNo + "&pageSize=" + pageSize);
	}

	public static String getSearchBook(String sessionId, String text, int pageNo, int pageSize) {
		return url(XmlType.searchBook.name(), sessionId, "text=" + enc(text) + "&pageNo=" + pageNo + "&pageSize=" + pageSize);
	}

	public static String getUserRechargeRequestInfo(String sessionId, String cardNo, String cardPwd) {
		// The card password is sent as its MD5 hex; the card number is sent as typed, URL-encoded.
		return url(XmlType.userRecharge.name(), sessionId, "cardNo=" + enc(cardNo) + "&cardPwd=" + enc(encrypt(cardPwd)));
	}

	public static String getChangePwdRequestInfo(String sessionId, String oldPwd, String newPwd) {
		return url(XmlType.changePwd.name(), sessionId, "oldPwd=" + enc(encrypt(oldPwd)) + "&newPwd=" + enc(encrypt(newPwd)));
	}

	public static String getBindEmailRequestInfo(String sessionId, String email) {
		// Email and phone binding use the same bindInfo path and differ only in the parameter
		// name.
		return url(XmlType.bindInfo.name(), sessionId, "email=" + enc(email));
	}

	public static String getBindPhoneRequestInfo(String sessionId, String phone) {
		return url(XmlType.bindInfo.name(), sessionId, "phone=" + enc(phone));
	}

	// state: 2 已支付，0 未支付
	public static String getListOrder(String sessionId, int state) {
		return url(XmlType.listOrder.name(), sessionId, "state=" + state);
	}

	public static String getViewOrderInfo(String sessionId, String sn) {
		return url(XmlType.viewOrder.name(), sessionId, "sn=" + enc(sn));
	}

	// 余额支付
	public static String getPaycard(String sessionId, String sn) {
		return url(XmlType.payForBalance.name(), sessionId, "sn=" + enc(sn));
	}

	public static String getCardOrder(String sessionId, String amount) {
		return url(XmlType.addCardOrder.name(), sessionId, "amount=" + enc(amount));
	}

	// 试读下载
	public static String getPreDownload(String sessionId, int bookId) {
		return url("preDownload", sessionId, "id=" + bookId);
	}

	/*
	 * 设备号：由本机的ANDROID_ID与机型算出，同一设备每次相同
	 */
	public static String createDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Example: the MD5 of "androidId|maker|model|device" is 32 hex characters; the first 16
		// are kept and uppercased. The same inputs always give the same id, and a null ANDROID_ID
		// is concatenated as "null".
		return encrypt(androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.DEVICE).substring(0, 16).toUpperCase();
	}

	// MD5，小写十六进制
	public static String encrypt(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			// String.valueOf turns null into "null", so a null input hashes that text instead of
			// throwing.
			for (byte b : md.digest(String.valueOf(str).getBytes("UTF-8"))) {
				// Masking with 0xff maps the signed byte to 0..255, so -1 prints as "ff", and %02x
				// keeps leading zeros. A successful result is therefore always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// On any failure the input comes back unchanged.
			return str;
		}
	}

	public static String getTelNo(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a denied permission, gives null.
			return tm.getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean checkEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	// 11位手机号码
	public static boolean checkPhone(String phone) {
		// Example: "13800138000" passes: a 1 followed by ten digits.
		return phone != null && phone.matches("^1\\d{10}$");
	}

	/*
	 * 取2的幂作采样率：像素数不超过maxNumOfPixels，且短边不小于minSideLength
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// Longs keep w * h from overflowing int for large images.
		long w = options.outWidth, h = options.outHeight;
		int sample = 1;
		// Example: for 2000x1500 with maxNumOfPixels 500000 and minSideLength 300, sample goes 1
		// to 2 to 4 and stops, because 3,000,000 / 16 = 187,500 fits. A maxNumOfPixels of 0 or
		// less returns 1.
		while (maxNumOfPixels > 0 && w * h / ((long) sample * sample) > maxNumOfPixels
				&& Math.min(w, h) / (sample * 2) >= minSideLength) {
			sample *= 2;
		}
		return sample;
	}

	// 读取 <images>/<bookId>.jpg
	public static Bitmap getImageFromPath(int bookId, int minSideLength, int maxNumOfPixels) {
		String path = HBookStoreApplication.images + File.separator + bookId + ".jpg";
		if (!new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
		// bitmap.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
		options.inJustDecodeBounds = false;
		// Returns null when the file cannot be decoded as an image.
		return BitmapFactory.decodeFile(path, options);
	}

	// 在封面右上角加上角标（免费/试读）
	public static Bitmap getIconThumb(Bitmap cover, Bitmap badge) {
		if (cover == null || badge == null) {
			// If either bitmap is missing, the cover is returned unchanged, possibly null.
			return cover;
		}
		// Canvas needs a mutable bitmap, so the badge is drawn on a copy and the cover passed in
		// is left as it was.
		Bitmap b = cover.copy(Bitmap.Config.ARGB_8888, true);
		// An x of the width difference aligns the badge's right edge with the cover's; a badge
		// wider than the cover gets a negative x and is clipped on the left.
		new Canvas(b).drawBitmap(badge, b.getWidth() - badge.getWidth(), 0, null);
		return b;
	}
}
