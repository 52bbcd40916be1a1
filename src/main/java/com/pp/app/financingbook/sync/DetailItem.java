/*
 * Holds one detail entry: type, date, code, amount, price and id.
 */
package com.pp.app.financingbook.sync;

public class DetailItem {
	
	public String type;
	public String date;
	public String code;
	public double amount;
	public double price;
	public int id;
	
}
