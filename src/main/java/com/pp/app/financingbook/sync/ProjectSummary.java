/*
 * Holds one project's id, name, totals in and out, balance and interest.
 */
package com.pp.app.financingbook.sync;

public class ProjectSummary {

	public int id;
	public String name;
	public double totalIn;
	public double totalOut;
	public double balance;
	public double interest;
}
