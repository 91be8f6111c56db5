/*
 * Searches tagged entries by combining the inherited list of selected tag ids under an "and", "or"
 * or "difference" condition. Each selected tag is expanded to itself plus its TagCache
 * descendants. Each of those tags' (year, id) rows comes from TagDatabase, giving one group of
 * lists per selected tag. "or" unions all groups, "difference" subtracts the later groups from the
 * first, and "and" intersects one chosen list from every group over all combinations. For "and"
 * and "or", the selection is first pruned in place of tags that descend from another selected tag.
 */
package com.valvirel.watasiha.normalmemo.tag;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SearchByTag extends HasTagObject{

	/**
	 * Returns an empty set when no tags are selected, and null when the condition matches none of
	 * the three strings.
	 */
	public Set<Pair<Integer, Integer>> execute(String condition) {
		Set<Pair<Integer, Integer>> search_result = null;

		if (getTagIdsList().size() > 0) {

			if (condition.equals("and")) {
				removeDescendantFromSelectedTagIds();
				search_result = searchWithAndConditions();

			} else if (condition.equals("or")) {
				removeDescendantFromSelectedTagIds();
				search_result = searchWithOrConditions();

			} else if (condition.equals("difference")) {
				// Difference skips the descendant pruning, so a selected tag lying under the first
				// one still subtracts its own entries.
				search_result = searchWithDifferenceConditions();
			}

		} else {
			search_result = new HashSet<Pair<Integer, Integer>>();
		}

		return search_result;
	}

	/**
	 * For each selected id, a copy of the whole selection is intersected with that tag's
	 * descendants and the hits are collected. For example, selection [1, 2] where 2 is a child of
	 * 1 leaves [1]. Removal waits until after the loop because the loop iterates the same list.
	 */
	private void removeDescendantFromSelectedTagIds() {
		Set<Integer> descendant_ids_set = new HashSet<Integer>();
		ArrayList<Integer> descendant_ids_list = new ArrayList<Integer>();
		for (int selected_id : getTagIdsList()) {
			descendant_ids_list.addAll(getTagIdsList());
			descendant_ids_list
					.retainAll(TagCache.get(selected_id).getDescendantIds());
			descendant_ids_set.addAll(descendant_ids_list);
			descendant_ids_list.clear();
		}
		getTagIdsList().removeAll(descendant_ids_set);
	}

	/**
	 * Builds one list per selected tag: the tag id first, then its descendant ids. TagCache.get
	 * must find every selected id.
	 */
	private ArrayList<ArrayList<Integer>> getListOfTagsBloodRelative() {
		ArrayList<ArrayList<Integer>> list_of_tag_relatives = new ArrayList<ArrayList<Integer>>();
		for (int selected_id : getTagIdsList()) {
			// the selected tag followed by all of its descendants
			ArrayList<Integer> relatives_of_selected_tag = new ArrayList<Integer>();

			relatives_of_selected_tag.add(selected_id);
			relatives_of_selected_tag.addAll(TagCache.get(selected_id)
					.getDescendantIds());

			list_of_tag_relatives.add(relatives_of_selected_tag);
		}
		return list_of_tag_relatives;
	}

	/**
	 * Maps each relative id to its (year, id) rows, so the result is indexed as [selected
	 * tag][relative][row].
	 */
	private ArrayList<ArrayList<ArrayList<Pair<Integer, Integer>>>> getListOfObjectsBloodRelative() {
		ArrayList<ArrayList<ArrayList<Pair<Integer, Integer>>>> list_of_yearAndIds_list_of_blood_relatives_of_tag = new ArrayList<ArrayList<ArrayList<Pair<Integer, Integer>>>>();
		for (ArrayList<Integer> selected_tag_and_it_relatives : getListOfTagsBloodRelative()) {
			ArrayList<ArrayList<Pair<Integer, Integer>>> list_of_ids_list_pre = new ArrayList<ArrayList<Pair<Integer, Integer>>>();
			for (int id_and_it_relative : selected_tag_and_it_relatives) {
				list_of_ids_list_pre.add(TagDatabase.getInstance().getYearsAndIds(id_and_it_relative));
			}
			if (list_of_ids_list_pre.size() > 0)
				list_of_yearAndIds_list_of_blood_relatives_of_tag.add(list_of_ids_list_pre);
		}
		return list_of_yearAndIds_list_of_blood_relatives_of_tag;
	}

	private Set<Pair<Integer, Integer>> searchWithDifferenceConditions() {
		ArrayList<ArrayList<ArrayList<Pair<Integer, Integer>>>> list_of_lists = getListOfObjectsBloodRelative();
		//Later this will be the dominant set.
		Set<Pair<Integer, Integer>> set_1 = new HashSet<Pair<Integer, Integer>>();
		//Later this will be the second set.
		Set<Pair<Integer, Integer>> set_2 = new HashSet<Pair<Integer, Integer>>();

		for (int i = 0; i < list_of_lists.size(); i++) {
			if (i == 0) {
				// The first list will be the dominant one.
				for(ArrayList<Pair<Integer, Integer>> j : list_of_lists.get(0) ) {
					set_1.addAll(j);
				}
			} else {
				// The following lists will be second sets.
				for(ArrayList<Pair<Integer, Integer>> k : list_of_lists.get(i) ) {
					set_2.addAll(k);
				}
			}
		}

		// Removes entries of the first selected family that also appear under any later family.
		// With a single selection, the first family is returned whole.
		set_1.removeAll(set_2);
		return set_1;
	}

	private Set<Pair<Integer, Integer>> searchWithOrConditions() {
		ArrayList<ArrayList<ArrayList<Pair<Integer, Integer>>>> list_of_lists = getListOfObjectsBloodRelative() ;

		// the nested lists are flattened into one set
		Set<Pair<Integer, Integer>> list = new HashSet<Pair<Integer, Integer>>();

		for (ArrayList<ArrayList<Pair<Integer, Integer>>> each_row : list_of_lists) {
			for(ArrayList<Pair<Integer, Integer>> j : each_row ) {
				list.addAll(j);
			}
		}

		return list;
	}

	private Set<Pair<Integer, Integer>> searchWithAndConditions() {
		// A pair survives a combination only if it is in every chosen list, and the union over all
		// combinations is returned. For example, groups {[a,b],[c]} and {[b,c]}: combination (0,0)
		// keeps b, (1,0) keeps c, and the result is {b, c}.
		ArrayList<ArrayList<ArrayList<Pair<Integer, Integer>>>> list_of_lists = getListOfObjectsBloodRelative();


		//length of each list_of_lists[i]
		ArrayList<Integer> list_sizes = new ArrayList<Integer>();
		//current index into each list_of_lists[i]
		int current_list_index[] = new int[list_of_lists.size()];
		for (int i = 0; i < list_of_lists.size(); i++) {
			list_sizes.add(list_of_lists.get(i).size());
			current_list_index[i] = 0;
		}

		//working row
		ArrayList<Pair<Integer, Integer>> list_of_a_data_only = new ArrayList<Pair<Integer, Integer>>();

		HashSet<Pair<Integer, Integer>> search_result = new HashSet<Pair<Integer, Integer>>();

		//繰り返しフラグ
		boolean is_last_combination = false;
		while (true) {
				// Walks every combination of indices like an odometer.
				for (int i = 0;i < list_sizes.size(); i++) {
					// A digit that reached its list size wraps to 0 and carries into the next
					// group's digit. For example, sizes [2,3] with indices [2,0] become [0,1].
					if (current_list_index[i] == list_sizes.get(i)) {
						// reset this index and carry into the next one
						current_list_index[i] = 0;
						current_list_index[i + 1]++;
					}
				}

				intersect(search_result, list_of_a_data_only, list_of_lists, current_list_index);

				// for "and" search ... this is the limit state.
				is_last_combination = true;
				// Stops once every digit sits at its last index, after that final combination has
				// been intersected. When every group has one list, the loop runs once.
				for (int i = 0; i < list_sizes.size(); i++) {
					if (current_list_index[i] != list_sizes.get(i) - 1) {
						is_last_combination = false;
						break;
					}
				}

				if (is_last_combination) break;

				// Advances the lowest digit; any overflow is resolved by the carry pass at the top
				// of the next round.
				current_list_index[0]++;
			}

		//無事終わったら
		return search_result;
	}

	/**
	 * Uses the caller's working list as scratch. It starts from group 0's chosen list and is
	 * narrowed by each group's chosen list; group 0 is applied again, which changes nothing. It is
	 * cleared at the end so the next call starts empty.
	 */
	private void intersect(Set<Pair<Integer, Integer>> search_result,
			ArrayList<Pair<Integer, Integer>> list_of_a_data_only,
			ArrayList<ArrayList<ArrayList<Pair<Integer, Integer>>>> list_of_lists,
			int[] current_list_index) {
		// Keeps only the entries present in the selected list of every group.
		list_of_a_data_only.addAll(list_of_lists.get(0).get(current_list_index[0]));

		for (int j = 0; j < list_of_lists.size(); j++) {
			list_of_a_data_only.retainAll(list_of_lists.get(j).get(current_list_index[j]));
		}
		search_result.addAll(list_of_a_data_only);
		list_of_a_data_only.clear();
	}


}
