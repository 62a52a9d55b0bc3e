// Stand-in for the outside library com.lidroid.xutils (BitmapUtils), written for this app:
// only the members that the app calls.
package com.lidroid.xutils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 把网络图片显示到 ImageView：在后台线程用 HTTP 下载并解码，按 URL 缓存在内存里，
 * 再回到主线程设到 ImageView 上。下载期间 ImageView 又被要求显示别的 URL 时，旧图不再设上。
 */
public class BitmapUtils {

	private static final int TIMEOUT = 15000;

	/** 内存缓存，按 URL，最多占可用内存的八分之一 */
	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	/**
	 * 每个 ImageView 当前要显示的 URL（只在主线程读写）。不用 View 的 tag，因为 tag 是 app 自己用的
	 * （首页广告图在 tag 里放点击链接）。
	 */
	private Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

	private ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The context is unused and images are kept only in memory. xUtils also keeps downloaded
	 * images in a disk cache under the app's cache directory, so they survive a restart.
	 */
	public BitmapUtils(Context context) {
	}

	/**
	 * 在主线程调用。缓存里有就直接显示，否则在后台下载，成功后显示。
	 */
	public void display(final ImageView imageView, final String url) {
		mRequests.put(imageView, url);
		if (TextUtils.isEmpty(url))
			return;
		Bitmap cached = mCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null)
					return;
				mCache.put(url, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(mRequests.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/** 下载并解码图片，失败时为 null */
	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
