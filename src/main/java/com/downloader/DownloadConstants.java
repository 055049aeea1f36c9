/*
 * An empty final class that declares no constants or other members.
 */
package com.downloader;

public final class DownloadConstants {
}
