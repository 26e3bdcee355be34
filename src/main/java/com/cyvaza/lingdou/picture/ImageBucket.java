/*
 * Groups image items under a bucket name, with a separately kept count.
 */
package com.cyvaza.lingdou.picture;

import java.util.List;

public class ImageBucket {
	public 	int count = 0;
	public 	String bucketName;
	public 	List<ImageItem> imageList;
}
