package com.downloader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Keeps the trimmed text of the last non-empty text element, with each "&quot;" turned into a
 * double quote. Result stays null if there is none.
 */
final class TextXmlHandler extends DefaultHandler {
	String result;
	private boolean inText;

	private StringBuffer textBuffer;

    @Override
    public void characters(char[] ch, int start, int length) {
    	if (inText) {
    		textBuffer.append(ch, start, length);
    	}
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
    	// The buffer is renewed at every start tag, so a child element inside text discards the
    	// text read before it.
    	textBuffer = new StringBuffer();

    	if (localName.equals("text")) {
    		inText = true;
    	}
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
    	inText = false;
    	if (localName.equals("text")) {
    		String res = textBuffer.toString();
    		res = res.trim();
    		if (res != null && res.equals("") == false)
    			result = res.replaceAll("&quot;", "\"");
    	}

    	super.endElement(uri, localName, qName);
    }
}
