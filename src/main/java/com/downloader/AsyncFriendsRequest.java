/*
 * Thread that forwards a friends query and its place code, with no captcha, to the shared
 * XmlResponseGetter instance's performFriendsRequest, which then starts the worker.
 */
package com.downloader;

final class AsyncFriendsRequest extends Thread{
	AsyncFriendsRequest(XmlResponseGetter getter,String name,String request,int place){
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
    	XmlResponseGetter.instance.performFriendsRequest(query,captcha,placeParam);
	 }
}
