/*
 * Pairs a source and a destination string, both starting as empty strings rather than null.
 */
package com.cyvaza.lingdou.bean;

public class Path {
	public String src = "";// 源路径
	public String dst = "";// 目标路径
}
