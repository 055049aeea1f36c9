/*
 * Parses an XML stream into a VideoItem list through VideoListXmlParser. External entities are
 * switched off where the reader supports it. The list is taken from the handler before parsing and
 * returned as the same object, so it holds whatever the handler has put into it. After parsing,
 * any errorCode other than 100 turns into a CodedException that carries captchaKey.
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
import org.xml.sax.XMLReader;

import com.gardanex.CodedException;

public final class VideoListParser {

	public static ArrayList<VideoItem> parseVideoList(InputStream is) throws CodedException, IOException, ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XMLReader xr = parser.getXMLReader();
		try {
			// With these features off, the reader does not load external entities named in the
			// document. A reader that rejects either feature is used unchanged.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the parser does not support switching these features
		}

		VideoListXmlParser handler = new VideoListXmlParser();
		ArrayList<VideoItem> list = handler.getVideoList();
		xr.setContentHandler(handler);
		try {
			xr.parse(new InputSource(is));
		} catch (SAXException se) {
			Log.e("VideoListXMLParser", "ArrayList<VideoObject> parse(InputStream is), SAXException");
			// Only a ParseException from the Expat-based reader is absorbed. Parsing stops, the
			// items so far are kept, and the songs offset moves by list.size() + 2, which is 8 for
			// six items. Any other SAXException is rethrown.
			if (!se.getClass().getName().equals("org.apache.harmony.xml.ExpatParser$ParseException")) throw se;
			XmlResponseGetter.updateSongsOffset(true, list.size() + 2);
		}
		int errorCode = handler.errorCode;
		if(errorCode!=100) {
			Log.e("VideoListXMLParser", "   BEFORE THROW EXCEPTION !!!!!!!!!!!!");
			throw new CodedException(errorCode, handler.captchaKey);
		}
		return list;
	}
}
