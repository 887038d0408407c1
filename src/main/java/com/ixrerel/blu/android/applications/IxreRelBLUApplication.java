/*
 * Sets up process-wide state when the app starts and holds static values that screens read and
 * write. onCreate stores the application as the static context, builds three display-option sets
 * for the image loader, and initializes the shared ImageLoader singleton with a disk cache. The
 * platform-name methods read the screen size through that stored context, so they work only after
 * onCreate has run. The remaining static fields (activity visibility, current fragment, menu
 * position, origin flags and title) are plain shared slots whose meaning comes from the callers
 * that set them.
 */
package com.ixrerel.blu.android.applications;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixrerel.blu.android.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IxreRelBLUApplication extends Application {
	/**
	 * Set to true by activityResumed and to false by activityPaused, so it reflects whichever of
	 * the two ran last; it starts false.
	 */
	private static boolean activityVisible;
	/**
	 * Assigned in onCreate; until then the platform-name methods would throw a
	 * NullPointerException when they dereference it.
	 */
	private static Context context;
	/**
	 * Holds the AnimateFirstDisplayListener created in onCreate, so it is null before that.
	 */
	public static ImageLoadingListener animateFirstListener;

	// Universal image loader options for asset, promo and channel logo images.
	public static DisplayImageOptions assetOptions;
	public static DisplayImageOptions promoOptions;
	public static DisplayImageOptions channelLogoOptions;

	public static String ALLOWED_URI_CHARS = "@#&=*+-_.^,:!?()/~'%";

	// Fades an image in the first time its URI is displayed.
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so every listener instance shares one record of shown URIs for the life of the
		 * process; it grows by one entry per distinct URI, and contains() scans it linearly.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
 
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap records nothing, so a later successful load of the same URI still
			// fades in.
			if (loadedImage != null) {
				// The cast assumes the loader displayed into an ImageView; any other view type
				// throws ClassCastException here.
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The SimpleBitmapDisplayer from the options has already set the bitmap, so
					// this only adds a 500 ms fade on top of it.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	// Catalog platform name: tablet for large and xlarge screens, phone otherwise.
	public static String getApplicationCatalogPlatformName(){
		  Configuration configuration = context.getResources().getConfiguration();
		    // The mask keeps only the size bits of screenLayout; for example, a large or xlarge
		    // screen gives "AndroidTablet", while small, normal or undefined falls to the default
		    // and gives "AndroidPhone".
		    int screenSize = (configuration.screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK);
		    String catalogPlatform="";

		    switch(screenSize) {
		    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		    catalogPlatform = "AndroidTablet";
		    	break;
		    case Configuration.SCREENLAYOUT_SIZE_LARGE:
			    catalogPlatform = "AndroidTablet";
			    break;
		    	
		    default:
		    	  catalogPlatform = "AndroidPhone";
		    }
		 
		    
		    return catalogPlatform;


	}
	
	
	/**
	 * Classifies screens exactly like getApplicationCatalogPlatformName but returns package-style
	 * identifiers, so the two switches must be changed together.
	 */
	public static String getApplicationCatalogPlatformNameForCustomData(){
		  Configuration configuration = context.getResources().getConfiguration();
		    int screenSize = (configuration.screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK);
		    String catalogPlatform="";

		    switch(screenSize) {
		    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		    catalogPlatform = "com.blu.tablet.android";
		    	break;
		    case Configuration.SCREENLAYOUT_SIZE_LARGE:
			    catalogPlatform = "com.blu.tablet.android";
			    break;
		    	
		    default:
		    	  catalogPlatform = "com.blu.phone.android";
		    }
		 
		    
		    return catalogPlatform;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before anything else so that static methods reading context see a value as soon
		// as onCreate has begun.
		context = this;

		animateFirstListener = new AnimateFirstDisplayListener();

		// Images are cached on disk only and decoded again for each display; RGB_565 uses 2 bytes
		// per pixel instead of 4, and IN_SAMPLE_INT downsamples by a whole-number factor to save
		// memory.
		assetOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.collection_asset_loading)
		.showImageForEmptyUri(R.drawable.collection_asset_loading)
		.showImageOnFail(R.drawable.collection_asset_loading)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.resetViewBeforeLoading(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();


		// Same settings as assetOptions except for the promo placeholder drawable.
		promoOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.promo_asset_loading)
		.showImageForEmptyUri(R.drawable.promo_asset_loading)
		.showImageOnFail(R.drawable.promo_asset_loading)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.resetViewBeforeLoading(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		
		// Same settings again, using the square placeholder for loading, empty and failed URIs.
		channelLogoOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.square_image_loading)
		.showImageForEmptyUri(R.drawable.square_image_loading)
		.showImageOnFail(R.drawable.square_image_loading)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.resetViewBeforeLoading(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();

		File cacheLocation = new File("/D-SmartBlu/Cache");
		// The library turns this path into the directory that backs the disk cache below.
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), cacheLocation.getAbsolutePath());

		// Priority is NORM_PRIORITY + 2 = 7, with up to 5 images loading at once in FIFO order;
		// UnlimitedDiscCache puts no size limit on cacheDir.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY + 2)
		.threadPoolSize(5)
		.denyCacheImageMultipleSizesInMemory()
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.diskCache(new UnlimitedDiscCache(cacheDir))
		.build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		// This must run before any display call that uses these options, because the loader has no
		// configuration until it is initialized.
		imageLoader.init(config);

	}



	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
		Log.i("###act", "T");
	}
	public static void activityPaused() {
		activityVisible = false;
		Log.i("###act", "F");
	}
	/**
	 * Typed as Object; the setter logs it through string concatenation, so a null argument is
	 * logged as "null".
	 */
	private static Object whichFrag;
	public static Object getWhichFrag() {
		return whichFrag;
	}

	public static void setWhichFrag(Object whichFragment) {
		whichFrag = whichFragment;
		Log.i("###whichFrag", ""+whichFragment);
	}

	/**
	 * Starts at 0 and changes only through setMenuPosition.
	 */
	private static int menuPosition=0;

	public static int getMenuPosition() {
		return menuPosition;
	}

	public static void setMenuPosition(int menuPosition) {
		IxreRelBLUApplication.menuPosition = menuPosition;
	}
	
	/**
	 * The three origin flags are independent: setting one does not clear the others.
	 */
	private static boolean fromSearchResult=false;
	
	public static boolean isFromSearchResult() {
		return fromSearchResult;
	}

	public static void setFromSearchResult(boolean fromSearchResultVar) {
		IxreRelBLUApplication.fromSearchResult = fromSearchResultVar;
	}
	private static boolean fromFilterResult=false;
	
	public static boolean isFromFilterResult() {
		return fromFilterResult;
	}

	public static void setFromFilterResult(boolean fromFilterResult) {
		IxreRelBLUApplication.fromFilterResult = fromFilterResult;
	}
	
	private static boolean fromFavoriteResult=false;
	
	public static boolean isFromFavoriteResult() {
		return fromFavoriteResult;
	}

	public static void setFromFavoriteResult(boolean fromFavoriteResult) {
		IxreRelBLUApplication.fromFavoriteResult = fromFavoriteResult;
	}
	
	private static String myFragmentTitle;
	public static String getMyFragmentTitle() {
		return myFragmentTitle;
	}

	public static void setMyFragmentTitle(String myFragmentTitle) {
		IxreRelBLUApplication.myFragmentTitle = myFragmentTitle;
	}
}
