/*
 * Holds six independent string attributes of one displayed row, each with a plain setter and
 * getter. Nothing is validated or derived, so a getter returns exactly what its setter last
 * stored, or null if it was never set.
 */
package com.pp.app.financingbook.entity;

public class Row {
	private String label;
	private String text;
	private String value;
	private String category;
	private String note;
	private String extra;
	public void clear(){
	}
	
	public void setLabel(String label){ this.label = label; }
	public void setText(String text){ this.text = text; }
	public void setValue(String value){ this.value = value; }
	public void setCategory(String category){ this.category = category; }
	public void setNote(String note){ this.note = note; }	
	public void setExtra(String extra){ this.extra = extra; }	
	
	
	public String getLabel(){ return this.label; }
	
	public String getText(){ return this.text; }
	
	public String getValue(){ return this.value; }
	
	public String getCategory(){ return this.category; }
	
	public String getNote(){ return this.note; }
	
	public String getExtra(){ return this.extra; }
	
}
