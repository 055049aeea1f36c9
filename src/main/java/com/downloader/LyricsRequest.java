package com.downloader;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Loads lyrics by id and reports through the owner's handler. It sends MSG_CLEAR first, then
 * either MSG_LYRICS_RESULT with the text or MSG_RESET.
 */
final class LyricsRequest implements Runnable{
	
	private String lyrics;
	final XmlResponseGetter owner;
	private final int lyricsId;
	
	LyricsRequest(XmlResponseGetter getter,int idl){
		owner=getter;
		lyricsId = idl;
	}
	@Override
	public final void run(){
		// Sent before the network call, so listeners get onFinished before any result.
		owner.handler.obtainMessage(owner.MSG_CLEAR).sendToTarget();
	try{
		URLConnection pageConnection = new URL(owner.apiBaseUrl+"audio.getLyrics.xml?lyrics_id="+lyricsId
				+"&access_token="+owner.prefs.getAccessToken()).openConnection();
        pageConnection.connect();
        InputStream stream = pageConnection.getInputStream();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader xmlReader = factory.newSAXParser().getXMLReader(); 
        // внешние сущности в ответе сервера не загружаются
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	TextXmlHandler textWorker = new TextXmlHandler();
    	    xmlReader.setContentHandler(textWorker);
    	    // the stream is closed whether the parse succeeds or fails
    	    try {
    	    	xmlReader.parse(new InputSource(stream));
    	    } finally {
    	    	stream.close();
    	    }
    	   // Turns the apostrophe entity back into a character. For example, "don&#39;t" becomes
    	   // "don't". A null result throws here and ends in MSG_RESET.
    	   lyrics = textWorker.result.replaceAll("&#39;", "'");
    	   Log.e("XMLResponseGetter", "EEEEEEEEEEEEEEE lyrics="+lyrics);
    } 
    catch(Exception e){
    	e.printStackTrace();
    	// Any failure, whether network, parsing or a null result, returns here, so
    	// MSG_LYRICS_RESULT is never sent after MSG_RESET.
    	owner.handler.obtainMessage(owner.MSG_RESET).sendToTarget();
    	return;
    }
	owner.handler.obtainMessage(owner.MSG_LYRICS_RESULT,lyrics).sendToTarget();
}
}
