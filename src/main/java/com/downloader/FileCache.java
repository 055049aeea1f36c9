/*
 * Answers whether there is room on disk for a download, using one StatFs on the music directory
 * and one on the video directory, both made by a lazily built singleton. hasSpace sends media type
 * 1000 to the music-directory check and any other type to the video-directory check. Each check
 * re-stats its directory first, so the answer follows current free space. If building a StatFs
 * fails, isAvailable reports false.
 */
package com.downloader;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import com.utils.AppSettings;

import ixlevo.punter.ICA;

public final class FileCache
{
	private static FileCache instance = null;
	private StatFs internalStat;
	private StatFs externalStat;
	private boolean available = true;
	private AppSettings logger = AppSettings.getInstance();

    /**
     * If either StatFs constructor throws, available becomes false, and any StatFs not yet
     * assigned stays null, so its space check later returns true without looking at the disk.
     */
    protected FileCache()
    {
    	try {
    		internalStat = new StatFs(ICA.getMusicDirectory().getAbsolutePath());
        	externalStat = new StatFs(ICA.getVideoDirectory().getAbsolutePath());
    	} catch (Exception e) {
    		Log.e("FileCache", " StatFs failed for some reasons");
    		available = false;
    	}
    }
    
    
    
    /**
     * Builds the cache on the first call and returns that same instance afterwards.
     */
    public static FileCache getInstance() {
    	if (instance == null)
    		instance = new FileCache();
    	return instance;
    }
    
    public final boolean isAvailable() {
    	return available;
    }
    
    @SuppressLint("NewApi")
	private boolean hasInternalSpace(final long size) {
    	boolean result = true;
    	try
    	{
    		if (internalStat != null) {
    			this.internalStat.restat(ICA.getMusicDirectory().getAbsolutePath());
    			long Free = 0;
    			long blockSize = 0;
    			// Below API 18 only the int getters exist, so their values are widened to long;
    			// from API 18 the long getters are used.
    			if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
    				Free = (long) this.internalStat.getAvailableBlocks();
        	        blockSize = (long) this.internalStat.getBlockSize();
    			} else {
    				Free = this.internalStat.getAvailableBlocksLong();
        	        blockSize = this.internalStat.getBlockSizeLong();
    			}
    	        // Free bytes are free blocks times block size; e.g. 1000 blocks of 4096 bytes give
    	        // 4,096,000, so a 4,000,000-byte file fits but a 4,096,000-byte one does not,
    	        // because the test is strict. If restat or a getter throws, result stays true.
    	        result = size < (Free * blockSize);
    		}
    	} catch (final Exception e)
    	{
    		e.printStackTrace();
    	}
    	return result;
    }
    
    @SuppressLint("NewApi")
	private boolean hasExternalSpace(final long size) {
    	boolean result = true;
    	try
    	{
    		if (externalStat != null) {
    			this.externalStat.restat(ICA.getVideoDirectory().getAbsolutePath());
    			long Free = 0;
    			long blockSize = 0;
    			if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
    				Free = (long) this.externalStat.getAvailableBlocks();
        	        blockSize = (long) this.externalStat.getBlockSize();
    			} else {
    				Free = this.externalStat.getAvailableBlocksLong();
        	        blockSize = this.externalStat.getBlockSizeLong();
    			}
    			// Same rule as the music check: size must be strictly below the free bytes, and
    			// the result is true when the stat is null or throws.
    			result = size < (Free * blockSize);
    		}
    	} catch (final Exception e)
    	{
    		e.printStackTrace();
    	}
    	return result;
    }
    
    /**
     * Type 1000 is audio, as in CacheRequest; every other value, including 0, goes to the
     * video-directory check.
     */
    public final boolean hasSpace(final long size, int mediaType) {
    	if (mediaType == 1000) {
    		return hasInternalSpace(size);
    	} else {
    		return hasExternalSpace(size);
    	}
    }
}
