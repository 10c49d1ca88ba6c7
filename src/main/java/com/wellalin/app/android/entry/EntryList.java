/*
 * Pairs a name with an ArrayList of Entry objects. The list is stored by reference as given, so
 * changes made through either reference are seen by both.
 */
package com.wellalin.app.android.entry;

import java.util.ArrayList;

/**
 * A named list of entries.
 */
public class EntryList {

	private String name;
	private ArrayList<Entry> arrayList;

	public EntryList(String name, ArrayList<Entry> arrayList) {
		this.name = name;
		this.arrayList = arrayList;
	}

	public ArrayList<Entry> getArrayList() {
		return arrayList;
	}

	public String getName() {
		return name;
	}

	public void setArrayList(ArrayList<Entry> arrayList) {
		this.arrayList = arrayList;
	}


	public void setName(String name) {
		this.name = name;
	}

}
