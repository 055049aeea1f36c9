/*
 * Parses a friend-list XML stream with a namespace-aware SAX reader driving a FriendListHandler,
 * and returns the list obtained from that handler before parsing began. A parse error raised by
 * Android's Expat parser is swallowed: XmlResponseGetter.updateSongsOffset is called and the list
 * is still returned. Any other SAX error propagates to the caller. Once parsing ends, the
 * handler's responseFound and status decide whether a CodedException carrying status and
 * captchaSid is thrown in place of the result.
 */
package com.downloader;

import android.util.Log;

import com.gardanex.CodedException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class FriendListXmlParser
{
    /**
     * Parses a friend list response.
     *
     * @throws CodedException if no response was found and the status is not 100
     */
    public static ArrayList<Friend> parseFriends(final InputStream response) throws CodedException, IOException, ParserConfigurationException, SAXException
    {
        SAXParserFactory factory;
        SAXParser saxParser;
        XMLReader xmlReader;
        FriendListHandler saxHandler;
        ArrayList<Friend> handler;
        
            factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
           
                saxParser = factory.newSAXParser();
            
            
            xmlReader = saxParser.getXMLReader();
            saxHandler = new FriendListHandler();
            // The list is fetched before the content handler is set and before parsing, and this
            // same reference is returned at the end.
            handler = saxHandler.getFriends();
            xmlReader.setContentHandler(saxHandler);
            final InputSource source = new InputSource(response);
            try
			{
				xmlReader.parse(source);
			} catch (SAXException e)
			{
				// Only Expat's ParseException is matched, by class name, and every other
				// SAXException is rethrown. With 48 entries in the list, the offset update gets
				// true and 50.
				if(!e.getClass().getName().equals("org.apache.harmony.xml.ExpatParser$ParseException"))
					throw e;
				XmlResponseGetter.updateSongsOffset(true, handler.size()+2);
			}
            // Both operands of the non-short-circuit & are evaluated; the throw happens only when
            // responseFound is false and status is not 100.
            if (!saxHandler.responseFound & saxHandler.status != 100) {
            	Log.e("FriendListXMLParser", "   BEFORE THROW EXCEPTION !!!!!!!!!!!!");
            	throw new CodedException(saxHandler.status, saxHandler.captchaSid);
            }
        return handler;
        
    }
}
