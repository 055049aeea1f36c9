/*
 * Holds a video's source page, stream url, quality text and optional direct link, filled in by
 * VideoLinkParser.
 */
package com.utils;

public final class VideoLink
{
    String url;
    String qualityText;
    public String sourceLink;
    String directLink = null;

    @Override
    public final String toString()
    {
        return url;
    }

    public final int getQuality()
    {
        // Null or non-numeric quality text yields 0.
        int i;
        try
        {
            i = Integer.parseInt(qualityText);
        }
        catch(Exception exception)
        {
            i = 0;
        }
        return i;
    }

    public final void setResolution(String resolution)
    {
        // Applies only to non-direct links. A url ending in "flv" is kept; any other has each
        // .240., .360., .480. or .720. segment swapped, so v.240.mp4 with 720 becomes v.720.mp4.
        if(directLink == null)
        {
            String extension;
            if(url != null && directLink == null)
                extension = url.substring(Math.max(0, -3 + url.length()), url.length());
            else
                extension = "youtube";
            if(!extension.equals("flv"))
            {
                url = url.replaceAll("\\.240\\.|\\.360\\.|\\.480\\.|\\.720\\.", (new StringBuilder(".")).append(resolution).append(".").toString());
            }
        }
    }
}
