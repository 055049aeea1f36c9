package com.downloader;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.utils.AppSettings;

/**
 * SAX handler that keeps the trimmed text of the last non-empty "player" element.
 */
final class VideoListHandler extends DefaultHandler {
	private boolean inText;
	private StringBuffer textBuffer;
	private String playerLink;

	AppSettings utils; {this.utils = AppSettings.getInstance();}

	private VideoListHandler() { }

	VideoListHandler(byte unused) {
		this();
	}

	public final String getPlayerLink() {
		return this.playerLink;
	}

	/** Is used by the XML to get the character data */
	@Override
	public final void characters(char[] buffer, int start, int len) {
		if (this.inText) this.textBuffer.append(buffer, start, len);
	}

	/** Called if the start of an element is reached */
	@Override
	public final void startElement(String namespaceURI, String tag, String qName, Attributes attr) {
		// The text buffer restarts at every start tag. Text after a child's end tag is not
		// collected, because inText is then false.
		this.inText = true;
		this.textBuffer = new StringBuffer();

		tag.equals("response");
	}

	/** end of an element is reached */
	@Override
	public final void endElement(String namespaceURI, String tag, String qName) throws SAXException {
		this.inText = false;
		String trimmedTextValue = null;

		if (tag.equals("player")) {
			trimmedTextValue = this.textBuffer.toString().trim();
			// An empty or whitespace-only player element leaves the previous link in place.
			if (trimmedTextValue != null && !trimmedTextValue.equals("")) {
				this.playerLink = trimmedTextValue;
				Log.v("VideoListXMLParser", " video player link = " + this.playerLink);
			}
		}
		super.endElement(namespaceURI, tag, qName);
	}

	/** Is called at the end of the XML */
	@Override
	public final void endDocument() {
	}
}
