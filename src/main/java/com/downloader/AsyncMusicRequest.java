/*
 * Thread that forwards a music query and its place code, with no captcha, to the shared
 * XmlResponseGetter instance's performMusicRequest, which then starts the worker.
 */
package com.downloader;

final class AsyncMusicRequest extends Thread{
	AsyncMusicRequest(XmlResponseGetter getter,String name,String request,int place){
		super(name);
		owner=getter;
		finalString=request;
		placeParam=place;
		captcha=null;
		  
	}
	final XmlResponseGetter owner;
	private final String finalString;
	private final String captcha;
	private final int placeParam;
    @Override
    public final void run(){
    XmlResponseGetter.instance.performMusicRequest(finalString,captcha,placeParam);
	  }
}
