/*
 * Stores seven string values for one history entry, including a zpl string kept verbatim. Every
 * value is set once in the constructor and only read back through getters.
 */
package com.brisara.comar;

public class ModelHistoryDDT {
	String codeAgent, codeClient, codeDest, date, numOrder, ditta, zpl;

	/**
	 * Parameters map one-to-one onto the fields in declaration order. No value is checked or
	 * trimmed.
	 */
	public ModelHistoryDDT(String codeAgent, String codeClient, String codeDest, String date, String numOrder, String ditta, String zpl) {
		this.codeAgent = codeAgent;
		this.codeClient = codeClient;
		this.codeDest = codeDest;
		this.date = date;
		this.numOrder = numOrder;
		this.ditta = ditta;
		this.zpl = zpl;
	}

	public String getCodeAgent() { return codeAgent; }
	public String getCodeClient() { return codeClient; }
	public String getCodeDest() { return codeDest; }
	public String getDate() { return date; }
	public String getNumOrder() {return numOrder;}
	public String getDitta() { return ditta;}
	public String getZpl() {return zpl;}
}
