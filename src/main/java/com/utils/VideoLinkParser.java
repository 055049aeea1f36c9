/*
 * Scans a player page byte by byte for two query values. For links containing "vk.com" it first
 * takes the text after the first "hd=" up to '&' as qualityText. It then takes the text after a
 * later "240=" up to '&' as url. Reaching the end first returns null. Other links get directLink
 * set to themselves, and the stream is not read.
 */
package com.utils;

import java.io.IOException;
import java.io.InputStream;

public final class VideoLinkParser
{

    public static VideoLink parseVideoTag(InputStream inputstream, String s)
        throws IOException
    {
        boolean flag = s.contains("vk.com");
        VideoLink videotag = new VideoLink();
        videotag.sourceLink = s;
        // Example: a body with ...hd=2&...240=v.240.mp4& yields qualityText "2" and url
        // "v.240.mp4".
        StringBuffer qualityBuffer = new StringBuffer();
        if(flag)
        {
            // Quality value: text between "hd=" and the next '&'
            boolean foundQuality = false;
            while(!foundQuality)
            {
                int l = inputstream.read();
                if(l == -1)
                    return null;
                // A -1 inside the match casts to U+FFFF and fails the test. The next read at the
                // loop top sees -1 again and returns null.
                if((char)l == 'h' && (char)inputstream.read() == 'd' && (char)inputstream.read() == '=')
                {
                    while(true)
                    {
                        int next = inputstream.read();
                        if(next == -1)
                            return null;
                        // Each byte becomes one char of the same value, so non-ASCII UTF-8 text
                        // splits into several chars.
                        char c = (char)next;
                        if(c == '&')
                        {
                            foundQuality = true;
                            break;
                        }
                        qualityBuffer.append(c);
                    }
                }
            }
            videotag.qualityText = qualityBuffer.toString();
            // Video link: text between "240=" and the next '&'
            StringBuffer urlBuffer = new StringBuffer();
            boolean foundUrl = false;
            while(!foundUrl)
            {
                int i = inputstream.read();
                if(i == -1)
                    return null;
                if((char)i == '2' && (char)inputstream.read() == '4' && (char)inputstream.read() == '0' && (char)inputstream.read() == '=')
                {
                    while(true)
                    {
                        int next = inputstream.read();
                        if(next == -1)
                            return null;
                        char c = (char)next;
                        if(c == '&')
                        {
                            foundUrl = true;
                            break;
                        }
                        urlBuffer.append(c);
                    }
                }
            }
            videotag.url = urlBuffer.toString();
            return videotag;
        }
        // Here the stream is left unread; the caller drains it.
        videotag.directLink = s;
        return videotag;
    }
}
