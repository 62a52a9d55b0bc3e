/*
 * Encodes text as a QR code with ZXing, copies the module matrix into an ARGB bitmap pixel by
 * pixel, optionally paints a centered logo over it, and writes the result as a JPEG file. Encoding
 * and file errors are logged and reported as false, and the file stream is closed on every path.
 */
package com.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeUtil {
	private static final String TAG = QRCodeUtil.class.getSimpleName();

	/**
	 * 生成二维码图片并保存为JPEG文件
	 * @param content 二维码内容
	 * @param widthPix 图片宽度
	 * @param heightPix 图片高度
	 * @param logoBm 中间的logo，为null时不加
	 * @param filePath 保存的文件路径
	 * @return 是否生成并保存成功
	 */
	public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm,
			String filePath) {
		if (TextUtils.isEmpty(content)) {
			return false;
		}
		FileOutputStream out = null;
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 容错级别H，中间加logo后仍可识别
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// A one-module quiet zone instead of the library default, so the code fills more of
			// the image.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix,
					heightPix, hints);
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					// Row-major order: pixel (x, y) is at y*width + x, e.g. (3, 2) in a 100-wide
					// image is index 203.
					pixels[y * widthPix + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			if (logoBm != null) {
				addLogo(bitmap, logoBm);
			}
			out = new FileOutputStream(filePath);
			// compress's own result is returned, so a failed write here still gives false; the
			// finally block closes the file either way.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (WriterException e) {
			LogUtil.e(TAG, "create qrcode error!  ", e);
		} catch (IOException e) {
			LogUtil.e(TAG, "save qrcode error!  ", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 在二维码中间画logo，logo宽度为二维码的1/5，保持比例
	 */
	private static void addLogo(Bitmap src, Bitmap logo) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		if (srcWidth == 0 || srcHeight == 0 || logoWidth == 0 || logoHeight == 0) {
			return;
		}
		// Scales the logo to one fifth of the code width: a 500 px code with a 200 px logo gives
		// scale 0.5 and a 100 px logo; the height uses the same scale, keeping the aspect ratio.
		float scale = srcWidth * 1.0f / 5 / logoWidth;
		int dstWidth = (int) (logoWidth * scale);
		int dstHeight = (int) (logoHeight * scale);
		// Centers the logo; with a 500 px code and a 100 px logo, left is 200.
		int left = (srcWidth - dstWidth) / 2;
		int top = (srcHeight - dstHeight) / 2;
		Canvas canvas = new Canvas(src);
		// A null source rect draws the whole logo, scaled into the destination rect.
		canvas.drawBitmap(logo, null, new Rect(left, top, left + dstWidth, top + dstHeight), null);
	}
}
