/*
 * Keeps an object's in-memory tag list in step with TagDatabase. Adding or removing a tag also
 * attaches or detaches the object's (category, id, year) row, and clear and set go through those
 * per-tag calls.
 */
package com.valvirel.watasiha.normalmemo.tag;

import java.util.ArrayList;

public abstract class TagAttachableObject extends HasTagObject {
	public abstract int getCategoryId();
	public abstract int getId();
	public abstract long getTime();

	@Override
	public void addTag(int id) {
		super.addTag(id);
		TagDatabase.getInstance().attach(id, this);
	}

	@Override
	public void removeTag(int id) {
		super.removeTag(id);
		TagDatabase.getInstance().detach(id, this);
	}

	@Override
	protected void clearTag() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.addAll(tag_ids);
		for(int id : list) { 
			removeTag(id);
		}
	}

	@Override
	public void setTags(ArrayList<Integer> ids) {
		clearTag();
		for(int id : ids) {
			addTag(id);
		}
	}
}
