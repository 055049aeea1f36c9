/*
 * A SAX handler that turns an XML list response into VideoItem objects and records the response's
 * error code and captcha data. startElement starts a fresh text buffer for every element and
 * characters collects text into it. endElement reads the buffer and dispatches on the element's
 * local name: a closing video element appends the current item, field elements fill that item, and
 * error and captcha elements set errorCode and captchaKey. The results are read from videoList,
 * errorCode and captchaKey after parsing; a second parse with the same instance appends to the
 * same list.
 */
package com.downloader;

import android.text.Html;
import android.util.Log;

import java.util.ArrayList;

import com.utils.AppSettings;
import ixlevo.punter.ICA;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Branches match on localName, so the parser must be namespace-aware; with namespace processing
 * off, SAX may pass an empty localName and no branch matches.
 */
final class VideoListXmlParser extends DefaultHandler {
	/**
	 * This stays true from an element's start to the next element's end, so text after a nested
	 * child closes is not collected.
	 */
	private boolean inText;
	private StringBuffer textBuffer;
	AppSettings utils= AppSettings.getInstance();
	ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();
	VideoItem video;
	
	/**
	 * Stays 100 when the response has no error_code element, or when its code is 7.
	 */
	int errorCode   =  100;
	/**
	 * Built as the sid, "#" and the image text; for example, sid 123 and image text img1 give
	 * "123#img1".
	 */
	String captchaKey;

	public VideoListXmlParser() {
	}

	public final ArrayList<VideoItem> getVideoList() {
		return videoList;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public final void characters(char ch[], int start, int length) {
		if (inText) {
			textBuffer.append(ch, start, length);
		}
	}

	 
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public final void startElement(String namespaceURI,String localName,String qName, Attributes atts) {
		inText = true;
		// A new buffer per element means a field's value is only the text since its own start tag.
		textBuffer = new StringBuffer();

		if (localName.equals("response")) {

		} else if (localName.equals("video")) {
			video = new VideoItem();

		}
	}
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	@Override
	public final void endDocument() {
	
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public final void endElement(String uri, String localName,String qName) throws SAXException {
		inText = false;
		// The item is added even if none of its fields were set. Field tags are only expected
		// inside a <video> element, because video is null outside one.
		if (localName.equals("video")) {
			videoList.add(video);
			video = null;

		} else if (localName.equals("id") || localName.equals("vid")) {
			String temp = textBuffer.toString().trim();
			if(temp != null && !temp.equals("")){
                // Both id and vid go to setProcessId. Integer.parseInt throws
                // NumberFormatException on non-numeric text, and that ends the parse.
                video.setProcessId(Integer.parseInt(temp));
            }
		} else if (localName.equals("owner_id")) {
			String temp = textBuffer.toString().trim();
			if(temp != null && !temp.equals("")){
                // owner_id goes to setId, not to the process id.
                video.setId(Integer.parseInt(temp));
            }
		} else if (localName.equals("duration")) {

			String temp = textBuffer.toString().trim();
			if(temp != null && !temp.equals("")){
                video.setDuration(Integer.parseInt(temp));
            }
		} else if (localName.equals("thumb") || localName.equals("image") ) {
			String temp = textBuffer.toString().trim();
			if(temp != null && !temp.equals("")){
				// e.g. "Tom &amp; Jerry" becomes "Tom and Jerry".
				video.thumbUrl = temp.replaceAll("&#39;", "'").replaceAll("&quot;", "\"").replaceAll("&amp;", "and");
			}
		}else if (localName.equals("title")) {
			String temp = textBuffer.toString().trim();

			if(temp != null && !temp.equals("")){
                try {
                    // Html.fromHtml decodes entities and drops tags; if it throws, the raw text is
                    // kept and only the replacements below apply.
                    temp = Html.fromHtml(temp).toString();
                } catch (Exception e) {
                }
                // Any leftover "amp;" becomes "and" and every asterisk is removed; for example,
                // "A*B*" becomes "AB".
                video.setName(temp.replaceAll("&#39;", "'").replaceAll("amp;", "and").replaceAll("\\*", ""));
            }



		}else if (localName.equals("date")) {
			String temp = textBuffer.toString().trim();
			if(temp != null && !temp.equals("")){
                video.setDate(Integer.parseInt(temp));
            }

		}else if (localName.equals("image_medium") ) {
			String temp = textBuffer.toString().trim();
			if(temp != null && !temp.equals("")){
                video.mediumImageUrl = temp;
            }

		}
		else if (localName.equals("image_medium") ) {
			String temp = textBuffer.toString().trim();
			if(temp != null && !temp.equals("")){
                video.mediumImageUrl = temp;
            }


		}
		else if (localName.equals("player") ) {
			String temp = textBuffer.toString().trim();
			if(temp != null && !temp.equals("")){
                video.playerUrl = temp;
            }

		}else if (localName.equals("error")) {
			String errorString = textBuffer.toString().trim();
			if(errorString != null && !errorString.equals("")){

            }

		}else if (localName.equals("description")) {
			String desc = textBuffer.toString().trim();
			// The decoded description is stored in the title field, not through setName.
			if(desc != null && !desc.equals("")){
                // The escaped br forms must be replaced before the generic &lt; and &gt; rules; in
                // the other order "&lt;br/&gt;" would become "<br/>" and never turn into a
                // newline.
                video.title =  desc.replaceAll("&lt;br/&gt;", "\n").replaceAll("&lt;br&gt;", "\n").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&#39;", "'").replaceAll("&quot;", "\"").replaceAll("&amp;", "&");
            }

		} else if (localName.equals("error_code")) {
			// The response getter is fetched before the code is parsed, because several cases
			// reset it with this parser.
			XmlResponseGetter responseGetter = ICA.getResponseGetter();
			String temp = textBuffer.toString().trim();
			if(temp != null && !temp.equals("")){
				int errorCodeLocal = Integer.parseInt(temp);
				Log.e("VideoListXMLParser", "  !!!!!!!!!!!!!!!!!!!!!!!!!!!!  code = " + errorCodeLocal);
				// Codes 3 and 4 both end as errorCode 4; 1, 2, 5, 6, 14, 15 and 201 are kept as
				// they are; 7 leaves errorCode unchanged; any other code becomes 10. Codes 3, 4
				// and 5 and the default also call simpleReset; for example, code 9 resets and sets
				// 10.
				switch(errorCodeLocal){
				case 1:
					errorCode = 1;
					Log.e("VideoListXMLParser", "  1 unknown error XML response");
					break;
				case 2 :
					errorCode = 2;
					Log.e("VideoListXMLParser", "  2 Application is disabled. Enable your application or use test mode. XML response");
					break;

				case 3:
					responseGetter.simpleReset(this);
					errorCode = 4;
					Log.e("VideoListXMLParser", "  3 Incorrect signature.");
					break;
				case 4:
					errorCode = 4;
					Log.e("VideoListXMLParser", "  4 Incorrect signature.");
					responseGetter.simpleReset(this);
					break;
				case 5:
					errorCode = 5;
					Log.e("VideoListXMLParser", "  5 User authorization failed XML response");
					responseGetter.simpleReset(this);
					break;
				case 6:	
					errorCode = 6;
					Log.e("VideoListXMLParser", "  6 Incorrect signature.");
					break;
				case 7: 
					Log.e("VideoListXMLParser", "  7 Incorrect signature.");
					break;
				case 15:
					errorCode  = 15;
					break;
				case 14 :
					errorCode=14;
					break;
				case 201 :
					errorCode = 201;
					break;
				default:
					responseGetter.simpleReset(this);
					errorCode = 10;
				}
			}
		} else if (localName.equals("captcha_sid")) {
			if(captchaKey == null ){
				// new String() starts the key empty, so the first sid is not preceded by "null".
				captchaKey =  new String();
			}
			// Each sid element adds its text and a trailing "#", so repeated sids accumulate.
			captchaKey +=  textBuffer.toString().trim() +  "#";
		} else if (localName.equals("captcha_img") ) {
			// The image text is appended only after a sid has been seen; an image with no sid
			// before it is dropped.
			if(captchaKey != null){
				captchaKey = captchaKey +  textBuffer.toString().trim();
			}
		}
		super.endElement(uri, localName, qName);
	}

}
