package com.downloader;

import java.util.Random;

import ixlevo.punter.ICA;

/**
 * Chooses a local file name for a remote media item, renaming it when a file of that name already
 * exists in the target directory.
 */
public final class CacheRequest
{
	final FileCache fileCache;
    /** Local file name */
    String localFile;
    /** Remote path of media to store locally */
    private String url;
    int mediaType = 1000;
    /**
     * Constructor
     * 
     * @param dm
     *            file cache
     * @param url
     *            remote path of the media
     * @param name
     *            base name of the local file
     * @param mediaType
     *            1000 for audio, anything else for video
     * @param persistent
     *            if set, an existing video file of the same name is not avoided
     */
    public CacheRequest(final FileCache dm, final String url, final String name, int mediaType, final boolean persistent)
    {
    	this.fileCache = dm;
        this.url = url;
        this.mediaType = mediaType;
		String[] list = null;
        if (mediaType == 1000) {
        	localFile = name + ".mp3";
    		list = ICA.getMusicDirectory().list();
        	// A null listing keeps the base name unchanged.
        	if (list != null)
	        	for (String s: list) {
	        		if (s.equals(localFile)) {
	        			// On a clash, a random number from 0 to 4999 is added; song.mp3 becomes
	        			// song_1234.mp3.
	        			localFile = name+"_"+ new Random().nextInt(5000) + ".mp3";
	        		}
	        	}
		} else {
			String ext = "mp4";
			url.endsWith("mov");
			// Video always gets the mp4 extension.
			localFile = name + "." + ext;
			// Persistent requests keep the plain name even if the file exists.
			if (!persistent) {
			list = ICA.getVideoDirectory().list();
				if (list != null)
		        	for (String s: list) {
		        		if (s.equals(localFile)) {
		        			// Video names get no underscore; clip.mp4 becomes clip1234.mp4.
		        			localFile = name+new Random().nextInt(5000) + "."+ext;
		        		}
		        	}
			}
		}
    }

    

    @Override
    public final String toString()
    {
        final StringBuffer b = new StringBuffer();
        b.append("Issue");
        b.append(" ");
        b.append(0);
        b.append("\nURL [");
        b.append(url);

        b.append("]\nLocalfile [");
        b.append(localFile);

        b.append("]\nIn persistent" + "cache\n");
        return b.toString();
    }
}
