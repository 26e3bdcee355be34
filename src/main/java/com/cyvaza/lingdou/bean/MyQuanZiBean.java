/*
 * Holds an image, title, theme, comment text and id as Strings with plain accessors.
 */
package com.cyvaza.lingdou.bean;

public class MyQuanZiBean {
	/**
	 * Setters assign these capitalised fields without a this prefix. That works only because each
	 * parameter differs from its field in the case of its first letter, so renaming a parameter to
	 * match its field would make the assignment a no-op.
	 */
	private String QuanZi_img;
	private String QuanZi_Title;
	private String Quanzi_Theme;
	private String Quanzi_peopleComment;
	private String Quanzi_id;


	public String getQuanzi_id() {
		return Quanzi_id;
	}

	public void setQuanzi_id(String quanzi_id) {
		Quanzi_id = quanzi_id;
	}

	public String getQuanzi_Theme() {
		return Quanzi_Theme;
	}

	public void setQuanzi_Theme(String quanzi_Theme) {
		Quanzi_Theme = quanzi_Theme;
	}

	public String getQuanzi_peopleComment() {
		return Quanzi_peopleComment;
	}

	public void setQuanzi_peopleComment(String quanzi_peopleComment) {
		Quanzi_peopleComment = quanzi_peopleComment;
	}

	public String getQuanZi_Title() {
		return QuanZi_Title;
	}

	public String getQuanZi_img() {
		return QuanZi_img;
	}

	public void setQuanZi_img(String quanZi_img) {
		QuanZi_img = quanZi_img;
	}

	public void setQuanZi_Title(String quanZi_Title) {
		QuanZi_Title = quanZi_Title;
	}
}
