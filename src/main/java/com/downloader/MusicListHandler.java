/*
 * Turns a SAX stream of audio records into AudioTrack objects and keeps the response's status and
 * captcha data. startElement clears the shared text buffer and opens a track on each audio
 * element. endElement copies each leaf's trimmed text into that track, with some entity clean-up,
 * and appends the track when audio closes. MusicListParser creates one handler per parse and reads
 * tracks, responseFound, status and captchaSid once the parse returns or stops.
 */
package com.downloader;

import android.util.Log;

import java.util.ArrayList;

import ixlevo.punter.ICA;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.utils.AppSettings;

final class MusicListHandler extends DefaultHandler
{
	AppSettings log = AppSettings.getInstance();

	private boolean inText;
	private StringBuffer textBuffer;

	boolean responseFound = false;
	/**
	 * Set from the count element and only logged; it stays -1 if count is absent or empty.
	 */
	private int count = -1;
	/**
	 * Starts at -1, becomes 100 when count closes, and takes a value derived from the code when
	 * error_code closes.
	 */
	int status = -1;

	AudioTrack current;
	ArrayList<AudioTrack> tracks = new ArrayList<AudioTrack>();

	String captchaSid;

	public MusicListHandler() {}

	public ArrayList<AudioTrack> getTracks() { return tracks; }

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// Text arriving after a child element has closed is dropped, because inText stays false
		// until the next element starts.
		if (inText) {
			textBuffer.append(ch, start, length);
		}
	}

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
    	// Every element start discards the buffered text, so endElement sees only the text of a
    	// leaf element.
    	inText = true;
    	textBuffer = new StringBuffer();
    	if (localName.equals("response")) {
    		Log.e("MusicListXMLParser", "localName.equals(response)");
    		responseFound = true;
    	}

    	if (localName.equals("audio"))
    	{
    		// Each audio element replaces current with a fresh track, whose constructor sets its
    		// type to 1.
    		current = new AudioTrack();
    	}
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
    	inText = false;
    	if (localName.equals("count"))
    	{
    		String songsCount = textBuffer.toString().trim();
    		if (songsCount != null && songsCount.equals("") == false)
    		{
	    		// parseInt throws NumberFormatException on non-numeric text; nothing here catches
	    		// it, so it leaves the SAX parse.
	    		count = Integer.parseInt(songsCount);
    		}
    		Log.e("MusicListXMLParser", " count = " + count);
    		// Status 100 is set whenever count closes, so a count that follows an error_code
    		// overwrites that error's status.
    		status = 100; // The only possible positive response
    	}
    	else if (localName.equals("audio"))
    	{
           	tracks.add(current);
           	current = null;
    	}
    	else if (localName.equals("aid"))
    	{
    		String aid = textBuffer.toString().trim();
    		// The aid goes into the track's process id and owner_id into its id, both through
    		// inherited setters.
    		if (aid != null && aid.equals("") == false)
    			current.setProcessId(Integer.parseInt(aid));
    	}
    	else if (localName.equals("lyrics_id"))
    	{
    		String lyricsId = textBuffer.toString().trim();
    		if (lyricsId != null && lyricsId.equals("") == false)
    			 current.lyricsId = Integer.parseInt(lyricsId);
    	}
    	else if (localName.equals("owner_id"))
    	{
    		String ownerId = textBuffer.toString().trim();
    		if (ownerId != null && ownerId.equals("") == false)
    			current.setId(Integer.parseInt(ownerId));
    	}
    	else if (localName.equals("artist"))
    	{
    		String artist = textBuffer.toString().trim();
    		if (artist != null && artist.equals("") == false) {
    			// Every "&#39;" becomes an apostrophe, and every "amp;" becomes "&" wherever it
    			// occurs.
    			artist = artist.replaceAll("&#39;", "'");
    			artist = artist.replaceAll("amp;", "&");
    			current.artist = artist;
    		}
    	}
    	else if (localName.equals("title"))
    	{
    		String title = textBuffer.toString().trim();
    		if (title != null && title.equals("") == false) {
    			title = title.replaceAll("&#39;", "'");
    			title = title.replaceAll("amp;", "&");
    			// Removes every asterisk; a title made only of asterisks becomes "no_title".
    			title = title.replaceAll("\\*", "");
    			if (title.equals(""))
    				title = "no_title";
    			current.setName(title);
    		}
    	}
    	else if (localName.equals("duration"))
    	{
    		String duration = textBuffer.toString().trim();
    		// The duration is stored as the parsed integer, with no unit conversion.
    		if (duration != null && duration.equals("") == false)
    			current.setDuration(Integer.parseInt(duration));
    	}
    	else if (localName.equals("url"))
    	{
    		String url = textBuffer.toString().trim();
    		// The stream URL is kept as redirectUrl, untouched apart from trimming.
    		if (url != null && url.equals("") == false)
    			current.redirectUrl = url;
    	}
    	else if (localName.equals("video"))
    	{
    		// video elements are ignored
    	}

    	else if (localName.equals("error"))
    	{
    		String error = textBuffer.toString().trim();
    		if (error != null)
    			error.equals("");
    	}
    	else if (localName.equals("error_code"))
    	{
    		Log.e("MusicListXMLParser", "localName.equals(error_code)");
    		XmlResponseGetter xmlRespH = ICA.getResponseGetter();
    		String errCode = textBuffer.toString().trim();
    		if (errCode != null && errCode.equals("") == false)
    		{
	    		int code = Integer.parseInt(errCode);
	    		Log.e("MusicListXMLParser", "  !!!!!!!!!!!!!!!!!!!!!!!!!!!!  code = " + code);
	    		// Codes 1, 2, 4, 5, 6, 14, 15 and 201 become the status as they are, code 3
	    		// becomes 4, code 7 leaves status unchanged, and any other code becomes 1. Only
	    		// codes 4, 5 and 6 call simpleReset, and only code 3 calls logAccount.
	    		switch (code)
	    		{
	    		case 1:
	    			Log.e("MusicListXMLParser", "  1 unknown error XML response");
	    			status = 1;
	    			break;
	    		case 2:
	    			Log.e("MusicListXMLParser", "  2 Application is disabled. Enable your application or use test mode. XML response");
	        		status = 2;
	    			break;
	    		case 3:
		   			Log.e("MusicListXMLParser", "zzzzzzMusicListXMLParser___case3zzzzzzz");
		   			ICA.getInstance().logAccount();
	        		status = 4;
					Log.e("MusicListXMLParser", "  3 Incorrect signature.");
	    			break;
	   			case 4:
	   				Log.e("MusicListXMLParser", "  4 Incorrect signature.");
	   				xmlRespH.simpleReset(this);
	    			status = 4;
	    			break;
	    		case 5:
	    			status = 5;
	    			Log.e("MusicListXMLParser", "  5 User authorization failed XML response");
	   				xmlRespH.simpleReset(this);
	    			break;
	    		case 6:
	    			status = 6;
	   				xmlRespH.simpleReset(this);
	    			Log.e("MusicListXMLParser", "  6 Incorrect signature.");
	    			break;
	    		case 7:
	    			Log.e("MusicListXMLParser", "  7 Incorrect signature.");
	    			break;
	    		case 14:
	    			status = 14;
	    			break;
	    		case 15:
	    			status = 15;
	    			break;
	    		case 201:
	    			status = 201;
	    			break;
	    		default:
	    			// Unlike FriendListHandler, an unlisted code here sets status to 1 rather than
	    			// leaving it unchanged.
	    			Log.e("MusicListXMLParser", "zzzzzzMusicListXMLParser___Deafaultzzzzzzz ebuchiy code " + code);
	        		status = 1;
	    		}
    		}
    	}

    	else if (localName.equals("captcha_sid"))
    	{
    		Log.e("MusicListXMLParser", "localName.equals(captcha_sid)");
    		if (captchaSid == null)
    			captchaSid = new String();
    		// Each captcha_sid appends its text plus '#', so sid "abc" followed by image "img"
    		// gives "abc#img".
    		captchaSid += textBuffer.toString().trim() + "#";
    	}
    	else if (localName.equals("captcha_img"))
    	{
    		Log.e("MusicListXMLParser", "localName.equals(captcha_img)");
    		// captcha_img text is kept only if a captcha_sid came before it.
    		if (captchaSid != null)
    			captchaSid += textBuffer.toString().trim();
    	}

    	super.endElement(uri, localName, qName);
    }

    @Override
    public void endDocument()
    {
    }
}
