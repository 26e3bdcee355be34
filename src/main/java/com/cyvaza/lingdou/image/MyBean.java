/*
 * Plain data holder with a single public String array, urls, and no behavior.
 */
package com.cyvaza.lingdou.image;

public class MyBean {
	public String[] urls;
}
