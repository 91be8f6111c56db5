/*
 * Stores tags in an SQLite database through MyDatabase. A names table holds the tree (parent id,
 * id, name, position), and each tag has its own table "tag" plus its id, listing attached objects
 * as (category id, id, year) rows. A history table records recently attached tags ordered by a row
 * id. createTables seeds a root tag with a "star" child, which has three children, and creates
 * each one's table. Queries open the database per call and close it afterwards, and the class is
 * used as a lazily created singleton.
 */
package com.valvirel.watasiha.normalmemo.tag;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.valvirel.watasiha.normalmemo.Database.Columns;
import com.valvirel.watasiha.normalmemo.Database.MyDatabase;
import com.valvirel.watasiha.normalmemo.util.Time;

import java.util.ArrayList;

public class TagDatabase {
	private TagDatabase() {}
	private static TagDatabase instance;

	public static final int ROOT_ID = 0;
	/**
	 * The root's parent id, -1, marks the top of the tree in the names table.
	 */
	public static final int ROOT_PARENT_ID = ROOT_ID - 1;
	/**
	 * How many history entries getHistory returns and keeps; older ones are deleted.
	 */
	private static final int LIMIT_HISTORY = 50;

	public static final String db = "tag.db";
	public static final String TableOfNames = "names";
	private static final String[] attributeOfNames = {
		Columns.getParentId()   + " integer",
		Columns.getId()   + " integer primary key autoincrement ",
		Columns.getName() + " text",
		Columns.getPosition()   + " integer",
	};
	private static final String TableOfTag = "tag";
	private static final String[] attributeOfTag = {
		Columns.getCategoryId()   + " integer",
		Columns.getId()   + " integer",
		Columns.getYear()   + " integer",
	};

	private static final String TableNameOfHistory = "history";
	private static final String[] attributeOfHistory = {
		Columns.getId() + " integer",
		Columns.getRow_id() + " integerprimary key",
	};

	/**
	 * Creates the single instance on the first call.
	 */
	public static TagDatabase getInstance() {
		if (instance == null) {
			instance = new TagDatabase();
		}
		return instance;
	}

	public void createTables() {
		//create names table
		ArrayList<Object[]> data = new ArrayList<Object[]>();

		// Each row is (parent id, id, name, position) in the column order of attributeOfNames; the
		// root has id 0.
		data.add(new Object[] {
				TagDatabase.ROOT_PARENT_ID,
				TagDatabase.ROOT_ID,
				"root",
				TagDatabase.ROOT_ID
		});
		data.add(new Object[] {
				TagDatabase.ROOT_ID,
				TagDatabase.ROOT_ID + 1,
				"star",
				0,
		});
		data.add(new Object[] {
				TagDatabase.ROOT_ID + 1,
				TagDatabase.ROOT_ID + 2,
				"1",
				0,
		});
		data.add(new Object[] {
				TagDatabase.ROOT_ID + 1,
				TagDatabase.ROOT_ID + 3,
				"2",
				1,
		});
		data.add(new Object[] {
				TagDatabase.ROOT_ID + 1,
				TagDatabase.ROOT_ID + 4,
				"3",
				2,
		});

		MyDatabase.getInstance().createTableOf(TagDatabase.db, TagDatabase.TableOfNames, attributeOfNames, data);

		// Creates the per-tag table for each seeded id, taken from the second column of each row.
		for (int i = 0; i < data.size(); i++) {
			createTableOf((int) data.get(i)[1]);
		}
		// The emptied list is reused so the history table is created with no rows.
		data.clear();

		//create history table
		MyDatabase.getInstance().createTableOf(TagDatabase.db, TableNameOfHistory, attributeOfHistory, data);
	}

	private void createTableOf(int id) {
		ArrayList<Object[]> data = new ArrayList<Object[]>();
		data.clear();
		MyDatabase.getInstance().createTableOf(TagDatabase.db, getTableOfTag(id), attributeOfTag, data);
	}

	/**
	 * A new tag's position is the names table's row count before the insert. The null id lets
	 * autoincrement assign one, which is read back as the table's maximum id.
	 */
	public int create(int parentId, String name) {
		//create data in names table
		Object[] data = {
				parentId,
				null,
				name,
				MyDatabase.getInstance().getCount(TagDatabase.db, TagDatabase.TableOfNames)
		};

		MyDatabase.getInstance().insert(db, TableOfNames, data);

		//get maxId
		int id = MyDatabase.getInstance().getMaxId(db, TableOfNames);

		//create table
		createTableOf(id);

		return id;
	}

	/**
	 * Deletes the tag and every descendant TagCache knows of. TagCache.list is not updated by this
	 * method.
	 */
	public void deleteWithDescendants(int id) {
		ArrayList<Integer> ids = TagCache.get(id).getDescendantIds();
		ids.add(id);
		for (Integer _id : ids) {
			delete(_id);
		}
	}

	/**
	 * Removes the name row, drops the tag's own table together with its attachments, and removes
	 * the tag from history.
	 */
	private void delete(int id) {
		//delete from names table
		String sql= "delete from "+ TableOfNames+ " where "+ Columns.getId()+ "="+ id+ ";";

		MyDatabase.getInstance().executeSQL(TagDatabase.db, sql);

		//drop the tag's table
		sql= "drop table if exists "+ getTableOfTag(id)+ ";";
		MyDatabase.getInstance().executeSQL(TagDatabase.db, sql);

		//history tableに含まれている場合もまた削除。
		deleteHistory(id);
	}

	public void update(int id, ContentValues values) {
		MyDatabase.getInstance().updateValue(TagDatabase.db, TagDatabase.TableOfNames, id, values);
	}

	public ArrayList<TagCache> getList() {
		ArrayList<TagCache> list = new ArrayList<TagCache>();

		// Ordered by name, which fixes the index order later used by TagCache.getId(position).
		String sql= "select * from "+ TagDatabase.TableOfNames+ " order by "+ Columns.getName()+ " ;";

		MyDatabase.getInstance().openDatabase(TagDatabase.db);
		Cursor cursor_tag_hierarchy_only = MyDatabase.sqLiteDatabase.rawQuery(sql, null);

		while (cursor_tag_hierarchy_only.moveToNext()) {
			TagCache tagCache = new TagCache(
				cursor_tag_hierarchy_only.getInt(cursor_tag_hierarchy_only.getColumnIndex(Columns.getParentId())),
				cursor_tag_hierarchy_only.getInt(cursor_tag_hierarchy_only.getColumnIndex(Columns.getId())),
				cursor_tag_hierarchy_only.getString(cursor_tag_hierarchy_only.getColumnIndex(Columns.getName())),
				cursor_tag_hierarchy_only.getInt(cursor_tag_hierarchy_only.getColumnIndex(Columns.getPosition()))
			);
			list.add(tagCache);
		}
		cursor_tag_hierarchy_only.close();
		MyDatabase.sqLiteDatabase.close();
		return list;
	}

	/**
	 * Runs one query per cached tag, matching the object's id and the year of its time. A tag id
	 * is added once per matching row, so duplicate rows give duplicate ids.
	 */
	public synchronized ArrayList<Integer> getIdList(TagAttachableObject obj) {
		ArrayList<Integer> idList = new ArrayList<Integer>();

		int year = Time.getYear(obj.getTime());
		for(TagCache tag : TagCache.list) { 
			String sql= "select * from "+ getTableOfTag(tag.getId())+ " where "+ Columns.getYear() +"="+ year+ " and "+ Columns.getId() +"="+obj.getId()+ " ;";

			MyDatabase.getInstance().openDatabase(TagDatabase.db);
			Cursor cursor= MyDatabase.sqLiteDatabase.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				idList.add(tag.getId());
			}
			cursor.close();
			MyDatabase.sqLiteDatabase.close();
		}
		return idList;
	}

	/**
	 * Does the same lookup as the object overload, taking the id and time directly; unlike that
	 * overload, it is not synchronized.
	 */
	public ArrayList<Integer> getIdList(int targetId, long targetTime) {
		ArrayList<Integer> idList= new ArrayList<Integer>();

		int year= Time.getYear(targetTime);
		for(TagCache tag : TagCache.list) { 
			String sql= "select * from "+ getTableOfTag(tag.getId())+ " where "+ Columns.getYear() +"="+ year+ " and "+ Columns.getId() +"="+targetId+ " ;";

			MyDatabase.getInstance().openDatabase(TagDatabase.db);
			Cursor cursor= MyDatabase.sqLiteDatabase.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				idList.add(tag.getId());
			}
			cursor.close();
			MyDatabase.sqLiteDatabase.close();
		}
		return idList;
	}

	public int getMaxId (){
		return MyDatabase.getInstance().getMaxId(db, TableOfNames);

	}

	private void deleteHistory (int id){
		String sql= "delete from "+ TableNameOfHistory+ " where "+ Columns.getId()+ "="+ id+ ";";

		MyDatabase.getInstance().executeSQL(TagDatabase.db, sql);
	}

	private void deleteHistoryRecordWhereRowIdIsLessThan(long targetRowId){
		String sql= "delete from "+ TableNameOfHistory+ " where "+ Columns.getRow_id()+ " <"+  targetRowId+ ";";

		MyDatabase.getInstance().executeSQL(TagDatabase.db, sql);
	}

	/**
	 * Moves the tag to the newest history position. Its old row is removed, then it is inserted
	 * with a row id one above the current maximum, for example 8 when the maximum is 7.
	 */
	private void addHistory(int tagId) {
		//delete id.
		deleteHistory(tagId);

		//insert data
		int rowId = MyDatabase.getInstance().getMax(db,  TableNameOfHistory, Columns.getRow_id());
		rowId ++;

		Object[] values = {
			tagId,
			rowId,
		};
		MyDatabase.getInstance().insert(db, TableNameOfHistory, values);
	}

	// Returns the latest history entries and removes the older ones.
	public ArrayList<Integer> getHistory() {
		ArrayList<Integer> history_list = new ArrayList<Integer>();

		// Newest first, at most LIMIT_HISTORY rows.
		String sql= "select * from "+ TableNameOfHistory + " order by "+ Columns.getRow_id() + " desc limit " + LIMIT_HISTORY + ";";

		MyDatabase.getInstance().openDatabase(TagDatabase.db);
		Cursor cursor_history= MyDatabase.sqLiteDatabase.rawQuery(sql, null);

		while (cursor_history.moveToNext()) {
			int tag_id= cursor_history.getInt(cursor_history.getColumnIndex(Columns.getId()));

			history_list.add(tag_id);
		}

		// targetId ends as the row id of the oldest returned entry, and rows below it are deleted,
		// trimming history to what was returned. With no rows it stays 0, and the delete then
		// touches only negative row ids.
		long targetId = 0;
		if(cursor_history.getCount() > 0){
			cursor_history.moveToPosition(cursor_history.getCount() - 1);
			targetId = cursor_history.getLong(cursor_history.getColumnIndex(Columns.getRow_id()));
		}

		cursor_history.close();
		MyDatabase.sqLiteDatabase.close();

		deleteHistoryRecordWhereRowIdIsLessThan(targetId);
		return history_list;
	}

	/**
	 * An object is identified in a tag table by category id, id and the year of its time, so the
	 * same id in another year is a separate row. History is bumped even when the row already
	 * exists.
	 */
	public void attach(int tagId, TagAttachableObject obj) {
		if(!isAttached(tagId, obj)) {
			Object[]values = {
					obj.getCategoryId(),
					obj.getId(),
					Time.getYear(obj.getTime()),
			};
			MyDatabase.getInstance().insert(db, getTableOfTag(tagId), values);
		}
		addHistory(tagId);
	}

	private boolean isAttached(int tagId, TagAttachableObject obj) {
		String sql= "select * from "+ getTableOfTag(tagId)+ " where "+ Columns.getCategoryId() +"="+ obj.getCategoryId()+ " and "+ Columns.getId() +"="+ obj.getId()+ " and "+ Columns.getYear() +"="+ Time.getYear(obj.getTime())  + " ;";

		MyDatabase.getInstance().openDatabase(TagDatabase.db);
		Cursor cursor= MyDatabase.sqLiteDatabase.rawQuery(sql, null);
		int result = cursor.getCount();
		cursor.close();
		MyDatabase.sqLiteDatabase.close();
		return (result > 0);
	}


	/**
	 * Removes the row matching the same three keys attach uses; history is left unchanged.
	 */
	public void detach(int tagId, TagAttachableObject obj) {
		//delete the object's row from the tag's table
		String sql= "delete from "+ getTableOfTag(tagId) + " where " + Columns.getYear() + "=" + Time.getYear(obj.getTime())
			+ " and " + Columns.getId() + "=" + obj.getId()
			+ " and " + Columns.getCategoryId()
			+ "=" + obj.getCategoryId() + ";";

		MyDatabase.getInstance().executeSQL(TagDatabase.db, sql);
	}

	private String getTableOfTag(int id) {
		// Per-tag table name; for example, tag id 3 gives "tag3".
		return "tag" + id;
	}

	/**
	 * Returns every row of the tag's table as (year, id) pairs, dropping the category id.
	 */
	ArrayList<Pair<Integer, Integer>> getYearsAndIds(int tagId) {
		ArrayList<Pair<Integer, Integer>> list = new ArrayList<Pair<Integer, Integer>>();

		String sql = "select * from " + getTableOfTag(tagId) + " ;";

		MyDatabase.getInstance().openDatabase(TagDatabase.db);
		Cursor cursor = MyDatabase.sqLiteDatabase.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			Pair<Integer, Integer> p = new Pair<Integer, Integer>(
					cursor.getInt(cursor.getColumnIndex(Columns
							.getYear())),
					cursor.getInt(cursor.getColumnIndex(Columns
							.getId())));
			list.add(p);
		}

		cursor.close();
		MyDatabase.sqLiteDatabase.close();

		return list;
	}

}
