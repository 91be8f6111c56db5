/*
 * Column names and SQL type suffixes for the table classes; a column definition is a name plus a
 * suffix, for example getId() + integer gives "id integer". getShowViewScreen, getCountNewLine and
 * getHistoryHead are package-private, so only classes in this package can use them.
 */
package com.valvirel.watasiha.normalmemo.Database;

public class Columns {
    /**
     * The leading space lets the suffix be appended straight to a column name without a separator.
     */
    public static final String integer = " integer";
    public static final String text = " text";

    /**
     * getRow_id gives "_id" and getId gives "id"; they name different columns, so callers must
     * pick the right one.
     */
    public static String getRow_id() {
        return "_id";
    }

    public static String getId() {
        return "id";
    }

    public static String getName() {
        return "name";
    }

    public static String getYear() {
        return "year";
    }

    public static String getTitle() {
        return "title";
    }

    public static String getBody() {
        return "body";
    }

    public static String getCategoryId() {
        return "categoryId";
    }

    public static String getContent() {
        return "content";
    }

    public static String getPin() {
        return "pin";
    }

    public static String getColor() {
        return "color";
    }

    public static String getFont_size_body() {
        return "font_size_body";
    }

    public static String getFont_size_title() {
        return "font_size_title";
    }

    public static String getFont_size_tab() {
        return "font_size_tab";
    }

    public static String getCurrent_activity() {
        return "current_activity";
    }

    public static String getPassword() {
        return "password";
    }

    public static String getPassword_authentication() {
        return "password_authentication";
    }

    public static String getNight_color() {
        return "night_color";
    }

    static String getShowViewScreen() {
        return "showViewScreen";
    }

    static String getCountNewLine() {
        return "count_newline";
    }

    static String getHistoryHead() {
        return "history_head";
    }

    public static String getPosition() {
        return "position";
    }

    public static String getComment() {
        return "comment";
    }

    public static String getShowTagsOnList() {
        return "show_tags_on_the_list";
    }

    /**
     * Camel-case names such as memoId, parentId and categoryId sit beside underscore names such as
     * deleted_time; each string must match the stored column exactly.
     */
    public static String getMemoId() {
        return "memoId";
    }

    public static String getParentId() {
        return "parentId";
    }

    public static String getDeletedTime() {
        return "deleted_time";
    }

    public static String getOpenedTime() {
        return "opened_time";
    }

    public static String getUpdated_time() {
        return "updated_time";
    }

    public static String getCreated_time() {
        return "created_time";
    }
}
