/*
 * Holds a mutable list of tag ids for an object. Subclasses can override add, remove, clear and
 * set to mirror each change elsewhere.
 */
package com.valvirel.watasiha.normalmemo.tag;

import java.util.ArrayList;

public abstract class HasTagObject {
	ArrayList<Integer> tag_ids;

	public HasTagObject() {
		super();
		tag_ids = new ArrayList<Integer>();
	}

	public ArrayList<Integer> getTagIdsList() {
		return tag_ids;
	}

	public void addTag(int id) {
		tag_ids.add(id);
	}

	public void removeTag(int id) {
		tag_ids.remove(Integer.valueOf(id));
	}

	protected void clearTag() {
		tag_ids.clear();
	}

	public void setTags(ArrayList<Integer> ids) {
		clearTag();
		tag_ids.addAll(ids);
	}

}
