/*
 * Builds a list of Friend objects from a SAX stream of user or group records, and keeps the error
 * status and any captcha data the response carries. startElement clears the shared text buffer and
 * opens a new Friend on each user or group, characters fills the buffer, and endElement copies the
 * trimmed leaf text into the open Friend and appends it when its record closes. The caller reads
 * status and captchaSid after parsing ends. Nothing clears the list, status or captcha fields, so
 * a second parse with the same handler adds to the first one's results.
 */
package com.downloader;

import android.util.Log;

import java.util.ArrayList;

import ixlevo.punter.ICA;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.utils.AppSettings;

final class FriendListHandler extends DefaultHandler
{
	AppSettings log = AppSettings.getInstance();

	private boolean inText;
	private StringBuffer textBuffer;

	boolean responseFound = false;
	/**
	 * Starts at -1 and becomes 100 whenever a user or group closes; an error_code replaces it with
	 * a value derived from the code.
	 */
	int status = -1;

	Friend current;
	ArrayList<Friend> friends = new ArrayList<Friend>();

	/**
	 * Null until a captcha_sid closes; it then holds the sid, a '#', and the captcha_img text if
	 * that follows, so sid "abc" and image "img" give "abc#img".
	 */
	String captchaSid;

	public FriendListHandler() {}

	public ArrayList<Friend> getFriends() { return friends; }

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// Text arriving after a child element has closed is dropped, because endElement sets
		// inText to false and only the next start sets it again.
		if (inText) {
			textBuffer.append(ch, start, length);
		}
	}

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
    	// Every element start discards the buffered text, so only a leaf element's own text
    	// reaches endElement.
    	inText = true;
    	textBuffer = new StringBuffer();
    	if (localName.equals("response")) {
    		Log.e("FriendListXMLParser", "localName.equals(response)");
    		responseFound = true;
    	}

    	if (localName.equals("user")) {
    		current = new Friend();
    	}
    	// Groups are read into the same Friend type as users.
    	if (localName.equals("group")) {
    		current = new Friend();
    	}
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
    	inText = false;
    	if (localName.equals("user"))
    	{
           	// Status becomes 100 on every closed record, even if an error code was read earlier in
           	// the document.
           	friends.add(current);
           	current = null;
           	status = 100; // The only possible positive response
    	}
    	else if (localName.equals("group"))
    	{
           	friends.add(current);
           	current = null;
           	status = 100; // The only possible positive response
    	}
    	else if (localName.equals("uid"))
    	{
    		String uid = textBuffer.toString().trim();
    		if (uid != null && uid.equals("") == false)
    			current.uid = Integer.parseInt(uid);
    	}
    	else if (localName.equals("gid"))
    	{
    		// A group id goes into the same uid field as a user id; parseInt throws
    		// NumberFormatException on non-numeric text, and that propagates out of the parse.
    		String uid = textBuffer.toString().trim();
    		if (uid != null && uid.equals("") == false)
    			current.uid = Integer.parseInt(uid);
    	}
    	else if (localName.equals("first_name"))
    	{
    		String name = textBuffer.toString().trim();
    		if (name != null && name.equals("") == false)
    			current.firstName = name;
    	}
    	else if (localName.equals("name"))
    	{
    		// A group's name lands in lastName, so firstName stays null for a group unless a
    		// first_name element also appears.
    		String name = textBuffer.toString().trim();
    		if (name != null && name.equals("") == false)
    			current.lastName = name;
    	}
    	else if (localName.equals("last_name"))
    	{
    		String name = textBuffer.toString().trim();
    		if (name != null && name.equals("") == false)
    			current.lastName = name;
    	}
    	else if (localName.equals("photo_50"))
    	{
    		// All three photo elements write photoUrl, so whichever one closes last sets the
    		// value.
    		String url = textBuffer.toString().trim();
    		if (url != null && url.equals("") == false)
    			current.photoUrl = url;
    	}
    	else if (localName.equals("photo_100"))
    	{
    		String url = textBuffer.toString().trim();
    		if (url != null && url.equals("") == false)
    			current.photoUrl = url;
    	}
    	else if (localName.equals("photo"))
    	{
    		String url = textBuffer.toString().trim();
    		if (url != null && url.equals("") == false)
    			current.photoUrl = url;
    	}

    	else if (localName.equals("error"))
    	{
    		String error = textBuffer.toString().trim();
    		if (error != null)
    			error.equals("");
    	}
    	else if (localName.equals("error_code"))
    	{
    		Log.e("FriendListXMLParser", "localName.equals(error_code)");
    		XmlResponseGetter xmlRespH = ICA.getResponseGetter();
    		String errCode = textBuffer.toString().trim();
    		if (errCode != null && errCode.equals("") == false)
    		{
	    		int code = Integer.parseInt(errCode);
	    		Log.e("FriendListXMLParser", "  !!!!!!!!!!!!!!!!!!!!!!!!!!!!  code = " + code);
	    		// Codes 1, 2, 4, 5, 6 and 14 become the status as they are, and code 3 becomes 4.
	    		// Code 7 and any unlisted code leave the status unchanged. Codes 4, 5 and 6 also
	    		// pass this handler to simpleReset on the shared response getter.
	    		switch (code)
	    		{
	    		case 1:
	    			Log.e("FriendListXMLParser", "  1 unknown error XML response");
	        		status = 1;
	    			break;
	    		case 2:
	    			Log.e("FriendListXMLParser", "  2 Application is disabled. Enable your application or use test mode. XML response");
	        		status = 2;
	    			break;
	    		case 3:
		   			Log.e("FriendListXMLParser", "zzzzzzMusicListXMLParser___case3zzzzzzz");
		   			// Code 3 and the default case are the only branches that call logAccount on
		   			// the ICA instance.
		   			ICA.getInstance().logAccount();
	        		status = 4;
					Log.e("FriendListXMLParser", "  3 Incorrect signature.");
	    			break;
	   			case 4:
	   				Log.e("FriendListXMLParser", "  4 Incorrect signature.");
	   				xmlRespH.simpleReset(this);
	    			status = 4;
	    			break;
	    		case 5:
	    			status = 5;
	    			Log.e("FriendListXMLParser", "  5 User authorization failed XML response");
	   				xmlRespH.simpleReset(this);
	    			break;
	    		case 6:
	    			status = 6;
	   				xmlRespH.simpleReset(this);
	    			Log.e("FriendListXMLParser", "  6 Incorrect signature.");
	    			break;
	    		case 7:
	    			Log.e("FriendListXMLParser", "  7 Incorrect signature.");
	    			break;
	    		case 14:
	    			status = 14;
	    			break;
	    		default:
	    			Log.e("FriendListXMLParser", "zzzzzzFriendsListXMLParser___Deafaultzzzzzzz");
	    			ICA.getInstance().logAccount();
	    		}
    		}
    	}
    	else if (localName.equals("captcha_sid"))
    	{
    		Log.e("FriendListXMLParser", "localName.equals(captcha_sid)");
    		if (captchaSid == null)
    			captchaSid = new String();
    		// Each captcha_sid appends its text plus '#', so several sids build up in the order
    		// they appear.
    		captchaSid += textBuffer.toString().trim() + "#";
    	}
    	else if (localName.equals("captcha_img"))
    	{
    		Log.e("FriendListXMLParser", "localName.equals(captcha_img)");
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
