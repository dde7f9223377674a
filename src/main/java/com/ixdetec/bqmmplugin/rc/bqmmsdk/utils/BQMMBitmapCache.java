/*
 * Keeps decoded images in memory and decodes new ones at a reduced size. Two LRU caches, one of
 * Bitmaps and one of BitmapDrawables, are each bounded in bytes at one eighth of the VM's maximum
 * heap. A weak map lets a drawable still held elsewhere be found after LRU eviction. On Honeycomb
 * and later, drawables evicted for space hand their bitmaps to a soft-referenced pool, and the
 * static decode methods take a fitting pool bitmap as inBitmap so the decoder writes into existing
 * memory.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class BQMMBitmapCache {
	
	private final HashMap<String, WeakReference<BitmapDrawable>> weakDrawableCache = new HashMap<String, WeakReference<BitmapDrawable>>();
	
	/**
	 * Null before Honeycomb. Adds and removals are done under its own monitor.
	 */
	HashSet<SoftReference<Bitmap>> reusableBitmaps;
	
	private BQMMBitmapCache() {
		if( VersionUtils.hasHoneycomb()) {
			reusableBitmaps = new HashSet<SoftReference<Bitmap>>();
		}
		
		// The budget is counted in bytes because sizeOf returns rowBytes times height. For
		// example, a 100x100 ARGB_8888 bitmap counts 400 x 100 = 40,000.
		bitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newData) {
				super.entryRemoved(evicted, key, oldValue, newData);
			}
		};
		
		drawableCache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				if (value instanceof BitmapDrawable) {
					int size = 0;
					Bitmap b = value.getBitmap();
		            if (b != null) { 
		                size += b.getRowBytes() * b.getHeight();
		            }
		           return size;
				}
				return 0;
			}
			
			@Override
			protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newData) {
				// On Honeycomb and later, an evicted bitmap is kept softly so that a later decode
				// can write into its memory; a removed or replaced one may still be shown.
				if( VersionUtils.hasHoneycomb() && evicted ) {
					// keep the evicted bitmap so that later decodes can reuse its memory
					SoftReference<Bitmap> bitmapReference = new SoftReference<Bitmap>(oldValue.getBitmap());
					synchronized (reusableBitmaps) {
						reusableBitmaps.add(bitmapReference);
					}
				} else {
					super.entryRemoved(evicted, key, oldValue, newData);
				}
			}
		};
	}
	
	public static Bitmap decodeSampledBitmapFromFile(String filepath, int reqWidth, int reqHeight) {
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first pass only fills outWidth and outHeight without allocating pixels. Those values
	    // feed the sample size and the reuse check before the real decode.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(filepath, options);
	    
	    // Must be set before applyReusableBitmap, because canReuseBitmap divides the source size
	    // by it.
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    if( VersionUtils.hasHoneycomb() ) {
	    	applyReusableBitmap(options);
	    }
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(filepath, options);
	}
	
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resId, options);
	    
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    if( VersionUtils.hasHoneycomb() ) {
	    	applyReusableBitmap(options);
	    }
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeResource(res, resId, options);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void applyReusableBitmap(BitmapFactory.Options options) {
		// Mutability is requested even when no pool bitmap fits, because inBitmap needs a mutable
		// decode.
		options.inMutable = true;
		Bitmap inBitmap = BQMMBitmapCache.getInstance().getReusableBitmap(options);
		if (inBitmap != null) {
			options.inBitmap = inBitmap;
		}
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// Example: a 2000x1000 image requested at 200x100 has halves 1000 and 500. The first loop
		// stops at 8, since 500/8 = 62 is not above 100. The cap is 200x100x2 = 40,000, and
		// 2,000,000/8 = 250,000 halves with each doubling to 125,000, 62,500 and 31,250, giving
		// 64. An image within the request returns 1.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}

			long totalPixels = width * height / inSampleSize;

			final long totalReqPixelsCap = reqWidth * reqHeight * 2;
			
			while (totalPixels > totalReqPixelsCap) {
				inSampleSize *= 2;
				totalPixels /= 2;
			}
		}
		return inSampleSize;
	}
	
	protected Bitmap getReusableBitmap(BitmapFactory.Options options) {
		Bitmap bitmap = null;
		// Cleared or immutable entries are dropped while scanning. The first fitting bitmap is
		// removed from the pool, so no two decodes get it.
		if (reusableBitmaps != null && !reusableBitmaps.isEmpty()) {
			synchronized (reusableBitmaps) {
				final Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
			    Bitmap item;
			    
			    while (iterator.hasNext()) {
			    	synchronized (reusableBitmaps) {
			    		item = iterator.next().get();
					    
					    if (null != item && item.isMutable()) {
					        if (canReuseBitmap(item, options)) {
					            bitmap = item;
					            iterator.remove();
					            break;
					        }
					    } else {
					        iterator.remove();
					    }
			    	}
			    }
			}
		}
		return bitmap;
	}
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
	private static boolean canReuseBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
    	// Before KitKat the candidate must match the source size exactly with no subsampling. From
    	// KitKat on it only needs enough allocated bytes for the scaled size at its own config,
    	// e.g. 1000x500 at sample 2 in ARGB_8888 needs 500x250x4 = 500,000.
    	if( !VersionUtils.hasKitKat()) {
    		return candidate.getWidth() == targetOptions.outWidth
        		&& candidate.getHeight() == targetOptions.outHeight && targetOptions.inSampleSize == 1;
    	} else {
    		int width = targetOptions.outWidth / targetOptions.inSampleSize;
    		int height = targetOptions.outHeight / targetOptions.inSampleSize;
    		
	        int bytesPerPixel = getBytesPerPixel(candidate.getConfig());
	        
	        return  (width * height * bytesPerPixel) <= candidate.getAllocationByteCount();
    	}
    		
    }
    
    private static int getBytesPerPixel(Bitmap.Config config) {
    	
    	if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        }
    	else if (config == Bitmap.Config.RGB_565) {
            return 2;
        }
    	else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        }
    	else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
    	
        // Any other config, including null, counts as one byte per pixel.
        return 1;
    }
	
	private static BQMMBitmapCache instance = null;
	
	public synchronized static BQMMBitmapCache getInstance() {
		if (instance == null) {
			instance = new BQMMBitmapCache();
		}

		return instance;
	}
	
	private LruCache<String, Bitmap> bitmapCache = null;
	
	private LruCache<String, BitmapDrawable> drawableCache = null;
	
	public Bitmap put(String key, Bitmap bitmap) {
		return bitmapCache.put(key, bitmap);
	}
	
	public Bitmap get(String key) {
		return bitmapCache.get(key);
	}
	
	public BitmapDrawable getDrawable(String key) {
		return drawableCache.get(key);
	}
	
	public Drawable putDrawable(String key, BitmapDrawable drawable) {
		return drawableCache.put(key, drawable);
	}
	
	public BitmapDrawable getImageFromMemCache(String data) {
		BitmapDrawable bitmap = null;

		if (drawableCache != null) {
			// Removing and re-putting makes the entry most recently used. A remove is not an
			// eviction, so entryRemoved does not pool the bitmap. The caller gets a new drawable
			// built from the constant state, which shares the cached bitmap.
			bitmap = drawableCache.remove(data);
			
			if (bitmap != null) {
				BitmapDrawable clone = (BitmapDrawable) bitmap.getConstantState().newDrawable();
				drawableCache.put(data, clone);
				return clone;
			}
		}

		// Falls back to the weak map, which can return a drawable already evicted from the LRU
		// while something still holds it. A cleared reference is pruned here.
		final WeakReference<BitmapDrawable> bitmapReference = weakDrawableCache.get(data);
		if (bitmapReference != null) {
			bitmap = bitmapReference.get();
			if (bitmap == null) {
				// The weak reference has been garbage collected, remove the entry
				weakDrawableCache.remove(data);
			}
		}
		return bitmap;
	}
	
	public void addImageToCache(String data, BitmapDrawable addedDrawable) {
		if (drawableCache != null) {
			BitmapDrawable oldDrawable = drawableCache.get(data);
			// An existing entry for the key is kept and the new drawable is ignored, so the weak
			// map only records drawables that were actually cached.
			if( oldDrawable == null ) {
				drawableCache.put(data, addedDrawable);
				weakDrawableCache.put(data, new WeakReference<BitmapDrawable>(addedDrawable));
			}
		}
	}
	
	public void removeImageFromCache(String data) {
		if( weakDrawableCache != null) {
			weakDrawableCache.remove(data);
		}
		if( drawableCache != null) {
			drawableCache.remove(data);
		}
	}
	
	public void clearCaches() {
		// evictAll reports each entry as evicted, so on Honeycomb and later every cached
		// drawable's bitmap goes into the reuse pool. The Bitmap cache is not touched.
		drawableCache.evictAll();
		weakDrawableCache.clear();
	}
}
