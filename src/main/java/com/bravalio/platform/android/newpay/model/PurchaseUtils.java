/*
 * Helpers for the payment screens. downloadPayIcon checks whether a method icon is already cached
 * under the app's external Downloads pay/image folder and, if not, fetches it on a new thread
 * through fetchImage, which passes the stream to saveImage to decode and store as PNG. Both the
 * download and the save use isInsideFolder to confirm the target path stays in that folder. Other
 * helpers look up localized purchase text, scale design sizes to the screen, and turn a chosen
 * PayMethod into a PayOrder that is routed by its trigger mode.
 */
package com.bravalio.platform.android.newpay.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.WindowManager;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.request.DoPurchase;
import com.bravalio.platform.android.utils.XinydToastUtil;
import com.bravalio.platform.android.utils.XinydUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PurchaseUtils {

	/**
	 * Does nothing for an empty name or for an icon already on disk; the network work runs on a
	 * new thread and this method returns at once.
	 */
	public static void downloadPayIcon(final String iconName) {
		if (!TextUtils.isEmpty(iconName)) {
			String imageDirPath = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
					.getAbsolutePath() + "/pay/image/";
			String imageSDCardPath = imageDirPath + iconName + ".png";
			File file = new File(imageSDCardPath);
			if (!file.exists() && isInsideFolder(new File(imageDirPath), file)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String url = Constant.payURL + "assets/img/pay_method_img/" + iconName + ".png";
						XinydUtils.logE("下载图片路径为：" + url);
						// The first attempt is followed by up to three retries, so a failing icon
						// is requested at most four times before the network error toast appears.
						try {
							fetchImage(url, iconName);
						} catch (Exception e) {
							e.printStackTrace();
							// retry up to three times
							boolean saved = false;
							for (int i = 0; i < 3; i++) {
								try {
									fetchImage(url, iconName);
									saved = true;
									break;
								} catch (Exception ee) {
									ee.printStackTrace();
									continue;
								}
							}
							if (!saved) {
								XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("networkError"));
							}
						}
					}
				}).start();
			}
		}
	}
	/** Fetches the icon at url and saves it; the stream is closed and the connection let go either way. */
	private static void fetchImage(String url, String iconName) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream inputStream = null;
		try {
			inputStream = conn.getInputStream();
			saveImage(inputStream, iconName);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			conn.disconnect();
		}
	}

	/**
	 * Writes only when external storage is mounted and the file does not exist yet, so an existing
	 * icon is never overwritten; the stream is read but not closed here, because the caller owns
	 * it.
	 */
	public static void saveImage(InputStream is,String name) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			File images = new File(
					Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
							+ "/pay/image/");
			if (!images.exists())
				images.mkdirs();
			File file = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
					+ "/pay/image/" + name + ".png");
			if (!isInsideFolder(images, file)) {
				XinydUtils.logE("invalid image name:" + name);
				return;
			}
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					XinydUtils.logE("create image file failed:" + name);
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// If decoding yields null, the early return still runs the finally block, which
				// closes the stream and deletes the empty file created above, so no broken PNG
				// stays behind to make the exists check skip later downloads.
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeStream(is);
					if (bitmap == null) {
						XinydUtils.logE("decode image failed:" + name);
						return;
					}
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (bitmap == null) {
						file.delete();
					}
				}

			}
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, so a name like "../x" is
	 * refused; the trailing separator stops a sibling such as pay/image2 from counting as inside
	 * pay/image, and any IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Falls back from the current language's table to the en_EN table when the word is empty, and
	 * returns the key itself when any lookup throws, for example when a language table is missing.
	 */
	public static String getWords(String key) {
		String word;
		try {
			word = PurchaseConstant.purchaseWords.get(Constant.language).get(key);
			if (TextUtils.isEmpty(word)) {
				word = PurchaseConstant.purchaseWords.get("en_EN").get(key);
			}
		} catch (Exception e) {
			word = key;
		}
		return word;
	}

	public interface OnSelectedItemListener {
		void onSelected(String name);
	}

	/**
	 * Scales a width given for a 1920-pixel-wide design to this screen and truncates the result:
	 * on a 960-pixel screen the scale is 0.5, so 300 becomes 150.
	 */
	public static int getPXWidth(Activity act, int width) {
		WindowManager wm = act.getWindowManager();
		int screenWidth = wm.getDefaultDisplay().getWidth();

		float scale = ((float) screenWidth / 1920);
		int pxWidth = (int) (width * scale);
		return pxWidth;
	}

	/**
	 * Uses the same scaling against a 1080-pixel-high design: on a 540-pixel screen, 200 becomes
	 * 100.
	 */
	public static int getPXHeight(Activity act, int height) {
		WindowManager wm = act.getWindowManager();
		int screenHeight = wm.getDefaultDisplay().getHeight();

		float scale = ((float) screenHeight / 1080);
		int pxHeight = (int) (height * scale);
		return pxHeight;
	}

	public static void pay(PayMethod payMethod, String serverId, String giftbagId,
		String payMethodData,boolean userVirtual, String payAmount, String currencyId, String currencyName, String extraData ) {
		XinydUtils.logE("选中的支付方式： " + payMethod.getMethodName());
		XinydUtils.logE("选中的支付类型： " + payMethod.getTriggerMode());
		PayOrder payOrder = new PayOrder();
		payOrder.setPayMethod(payMethod);
		payOrder.setServerId(serverId);
		payOrder.setGiftbagId(giftbagId);
		payOrder.setPayMethodData(payMethodData);
		payOrder.setUseVirtual(userVirtual ? "1" : "0");
		payOrder.setPayAmount(payAmount);
		payOrder.setCurrencyId(currencyId);
		payOrder.setCurrencyName(currencyName);
		payOrder.setExtraData(extraData);
		String tirggerMode= payMethod.getTriggerMode();
		switch (tirggerMode) {
			// Both web modes use the same web flow, which also receives the method name; an
			// unknown trigger mode falls to default and no purchase is started.
			case "url_post":
			case "url":
				DoPurchase.doWebPay(payMethod.getMethodName(),payOrder);
				break;
			case "google_store":
				DoPurchase.doGooglePurchase(payOrder);
				break;
			case "alipay":
				DoPurchase.doAliPay(payOrder);
				break;
			case "bank":
				DoPurchase.doBankPurchase(payOrder);
				break;
			default:
				break;
		}
	}
}
