/*
 * Receives bitrate text from BitrateFetcher; the text may be null or "0".
 */
package com.ui;

interface BitrateCallback
{

    public abstract void setBitrateText(String s);
}
