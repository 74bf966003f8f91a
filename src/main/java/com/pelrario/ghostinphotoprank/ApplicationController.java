/*
 * Keeps the application context in a static field for code that has no Context of its own, and
 * sets up the shared Universal Image Loader once at process start. onCreate stores the context
 * first. It then builds default display options and a loader configuration and initializes the
 * singleton ImageLoader. getAppContext returns null until onCreate has run.
 */
package com.pelrario.ghostinphotoprank;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ApplicationController extends Application{
	
	private static Context context;
	
	@Override
	public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        
        // Default display options and loader configuration for image loading
        StorageUtils.getOwnCacheDirectory(getApplicationContext(), "UniversalImageLoader/Cache");
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        // By default, images show the loader drawable while loading, are cached in memory and on
        // disk, and are scaled with EXACTLY.
        optionsBuilder.showImageOnLoading(R.drawable.loader);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        DisplayImageOptions defaultOptions = optionsBuilder.build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        // Five worker threads load images.
        configBuilder.threadPoolSize(5);
        configBuilder.threadPriority(4);
        // Only one decoded size per image URI is kept in memory.
        configBuilder.denyCacheImageMultipleSizesInMemory();
        configBuilder.memoryCache(new WeakMemoryCache());
        // 10 * 1024 * 1024 = 10,485,760 bytes, a 10 MB cap.
        configBuilder.memoryCache(new LruMemoryCache(10 * 1024 * 1024));
        // Disk cache files are named by an MD5 hash of the image URI.
        configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        configBuilder.defaultDisplayImageOptions(defaultOptions);
        // ImageLoader must be initialized before it can display images, and this call does that at
        // startup.
        imageLoader.init(configBuilder.build());
    }
	
	public static Context getAppContext() {
        return ApplicationController.context;
    }

}
