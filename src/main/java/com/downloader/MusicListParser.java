/*
 * Parses an audio-list XML stream into AudioTrack objects through MusicListHandler. When the
 * response fails, it throws a CodedException carrying the handler's status and captcha data. A
 * parse that stops on an Expat parse error still returns the tracks read up to that point.
 */
package com.downloader;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

import com.gardanex.CodedException;

public final class MusicListParser
{
	public static ArrayList<AudioTrack> parse(InputStream is) throws
			CodedException, IOException, ParserConfigurationException, SAXException
	{
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // With namespace awareness on, the reader fills localName, which is the name the handler
        // matches on.
        spf.setNamespaceAware(true);
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        // keep external entities out where the parser allows it
        try {
        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXNotRecognizedException ignored) {
        } catch (SAXNotSupportedException ignored) {
        }
        MusicListHandler handler = new MusicListHandler();
        // This is the same list object the handler fills, so it still holds partial results if
        // parsing stops early.
        ArrayList<AudioTrack> tracks = handler.getTracks();
        xr.setContentHandler(handler);
        try {
        	xr.parse(new InputSource(is));
        } catch (SAXException e) {
    	    String exceptionName = e.getClass().getName();
    	    // an Expat parse error keeps the tracks read so far
    	    if (exceptionName.equals("org.apache.harmony.xml.ExpatParser$ParseException"))
    	    {
    	    	// The value passed is the number of tracks read plus 2, so 10 tracks give 12.
    	    	XmlResponseGetter.updateSongsOffset(true, tracks.size() + 2);
    	    }
    	    else throw e;
        }
        // Throws only when no response element appeared and status is not 100. Both sides are
        // evaluated because & does not short-circuit, but the result is the same as with &&.
        if (((handler.responseFound == false) & (handler.status != 100)))
        {
            Log.e("MusicListXMLParser", "   BEFORE THROW EXCEPTION !!!!!!!!!!!!");
       	 throw new CodedException(handler.status, handler.captchaSid);
        }
		return tracks;
	}
}
