/*
 * Thread that forwards a video query and place code, with no captcha, to the shared
 * XmlResponseGetter instance's performVideoRequest, which then starts the worker.
 */
package com.downloader;

final class AsyncVideoRequest extends Thread{
	AsyncVideoRequest(XmlResponseGetter getter,String name,String request,int place){
		super(name);
		owner=getter;
		query=request;
		placeParam=place;
		captcha=null;
		  
	}
	final XmlResponseGetter owner;
	private final String query;
	private final String captcha;
	private final int placeParam;
    @Override
    public final void run(){
    	XmlResponseGetter.instance.performVideoRequest(query,captcha,placeParam);
	 }
}
