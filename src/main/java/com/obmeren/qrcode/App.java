/*
 * Application subclass that keeps a static reference to itself, sets up the Universal Image Loader
 * singleton when it is created, and gives out screen density, screen width, dp-to-pixel conversion
 * and the cache directory path. Display metrics are read from resources on first use and then
 * reused.
 */
package com.obmeren.qrcode;

import android.app.Application;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class App extends Application {

	/**
	 * Set both in the constructor and in onCreate, so once the framework has created the
	 * Application, getInstance returns that object.
	 */
	protected static App instance;
	/**
	 * Filled on the first getDensity or getScreenWidth call; setDisplayMetrics can replace it at
	 * any time.
	 */
	private DisplayMetrics displayMetrics = null;

	public App() {
		super();
		instance = this;
	}

	public static App getInstance() {
		// Falls back to a manually created instance if the framework has not created one yet
		if (null == instance || !(instance instanceof App)) {
			instance = new App();
			instance.onCreate();
		}

		return instance;
	}

	/**
	 * Turns off memory and disk caching and scales to the exact target size; three worker threads
	 * run at priority 3 and serve the newest request first (LIFO). ImageLoader must be initialised
	 * before any image is displayed.
	 */
	private void initImageLoader() {
		com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(false)
				.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(false).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(3).defaultDisplayImageOptions(options)
				.tasksProcessingOrder(QueueProcessingType.LIFO).threadPoolSize(3).
						build();
		ImageLoader.getInstance().init(config);
	}

	public float getDensity() {
		if (null == displayMetrics) {
			setDisplayMetrics(getResources().getDisplayMetrics());
		}
		return displayMetrics.density;
	}

	public int getScreenWidth() {
		if (null == displayMetrics) {
			setDisplayMetrics(getResources().getDisplayMetrics());
		}
		return displayMetrics.widthPixels;
	}

	public void setDisplayMetrics(DisplayMetrics displayMetrics) {
		this.displayMetrics = displayMetrics;
	}

	public int dpToPx(float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g. 7dp
		// at density 1.5 gives 10.5 + 0.5 = 11.
		return (int) (dp * getDensity() + 0.5f);
	}

	public String getCachePath() {
		return getCacheDir().getAbsolutePath();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		initImageLoader();
		// Points the static reference at the instance the framework called onCreate on.
		instance = this;
	}
}
