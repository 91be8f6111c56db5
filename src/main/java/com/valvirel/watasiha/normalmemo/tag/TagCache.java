/*
 * Holds the tag tree in memory as a static list of nodes loaded from TagDatabase, each with a
 * parent id, id, name and position. Static lookups scan that list linearly by id. Parent, child
 * and descendant relations are found by matching parent ids against the same list, so load must
 * run before any lookup. Full names join ancestor names with slashes and leave out the root.
 */
package com.valvirel.watasiha.normalmemo.tag;

import android.text.TextUtils;

import java.util.ArrayList;

public class TagCache {
	/**
	 * Shared by every lookup. load replaces the list object, and TagDatabase's getIdList methods
	 * iterate it directly.
	 */
	public static ArrayList<TagCache> list = new ArrayList<TagCache>();
	private int parentId;
	private int id;
	private String name;
	private int position;

	TagCache(int parentId, int id, String name, int position) {
		this.parentId = parentId;
		this.id = id;
		this.name = name;
		this.position = position;
	}

	public static void load() {
		list = TagDatabase.getInstance().getList();
	}

	public static String[] getNames() {
		int length = list.size();
		String[] names = new String[length];
		for (int i = 0; i < length; i++) {
			names[i] = list.get(i).getName();
		}
		return names;
	}

	public static int getPosition(int id) {
		for (TagCache cache : list) {
			if (cache.getId() == id)
				return cache.getPosition();
		}
		// An unknown id yields 0, the same value as a real position 0.
		return 0;
	}

	public static int getId(int position) {
		// Indexes by list order, which after load follows TagDatabase.getList's sort by name, not
		// the stored position field.
		return list.get(position).getId();
	}
	
	public static String getName(int id) {
		for (TagCache cache : list) {
			if(cache.getId() == id) return cache.getName();
		}
		return "";
	}

	public static void setName(int id, String name) {
		for (TagCache cache : list) {
			if(cache.getId() == id) {
				cache.setName(name);
				break;
			}
		}
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public int getParentId() {
		return parentId;
	}

	public String getName() {
		return name;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getFullName() {
		ArrayList<String> names = new ArrayList<String>();
		names.add(0, name);

		// Climbs parent links, prepending each ancestor except the root. For example, tag "1"
		// under "star" under root gives "star/1". The climb stops when getParent finds no node.
		TagCache ancestor = getParent();
		while(true) {
			if (ancestor == null) break;
			if (ancestor.getId() != TagDatabase.ROOT_ID) {
				names.add(0, ancestor.getName());
			}
			ancestor = ancestor.getParent();
		}
		return TextUtils.join("/", names);
	}

	public static String getFullNames(ArrayList<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids) {
			sb.append(TagCache.get(id).getFullName());
			sb.append("\n");
		}
		return sb.toString();
	}

	public TagCache getParent() {
		for (TagCache cache : list) {
			if (cache.getId() == parentId) return cache;
		}
		return null;
	}

	public ArrayList<TagCache> getChildren() {
		ArrayList<TagCache> result = new ArrayList<TagCache>();
		for (TagCache cache : list) {
			if (cache.parentId == id) {
				result.add(cache);
			}
		}
		return result;
	}

	/**
	 * @return それぞれidの数値だけが入った結果である。
	 */
	public ArrayList<Integer> getDescendantIds() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		ArrayList<TagCache> _result = new ArrayList<TagCache>();
		// Each node's children are appended together before recursing into them one by one, so
		// descendants come out grouped by parent.
		getDescendantIdsSub(_result, getChildren());
		
		for(TagCache child : _result) {
			result.add(child.getId());
		}
		return result;
	}
	
	/**
	 * getDescendantからの再帰用
	 * @param result 子+孫の要素を1次元配列に入れたもの。getDescendantsの実行結果だけを入れる記憶装置。
	 * @param a_child 全ての子ないし孫を入れておくリスト。
	 */
	private void getDescendantIdsSub(ArrayList<TagCache> result, ArrayList<TagCache> a_child) {
		result.addAll(a_child);
		for(TagCache child : a_child) {
			getDescendantIdsSub(result, child.getChildren());
		}
	}
	
	public static TagCache get(int id) {
		for (TagCache cache : list) {
			if (cache.getId() == id) return cache;
		}
		// Returns null when no node has the id.
		return null;
	}

	public static int getChildCount(int id) {
		int result = 0;
		for (TagCache cache : list) {
			// Counts direct children only, by matching parent id.
			if (cache.getParentId() == id) result ++;
		}
		return result;
	}

	public static ArrayList<Integer> getIdsList() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (TagCache cache : list) {
			result.add(cache.getId());
		}
		return result;
	}

	public static boolean isDescendant(int base, int target) {
		TagCache baseTag = TagCache.get(base);
		// The base node is dereferenced, so base must exist in the list. A tag does not count as
		// its own descendant.
		ArrayList<Integer> descendants = baseTag.getDescendantIds();
		return descendants.contains(target);
	}
}
