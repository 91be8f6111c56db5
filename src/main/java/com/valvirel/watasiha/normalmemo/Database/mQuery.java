/*
 * Static helpers that put SQL text together by string concatenation: CREATE TABLE statements,
 * comma lists in parentheses, a values(?,...) placeholder list, quote escaping and extra
 * and-conditions.
 */
package com.valvirel.watasiha.normalmemo.Database;

import android.text.TextUtils;

public class mQuery {
    static String createTable(String table_name,String elements){
        return "CREATE TABLE "+table_name+elements+";";
    }

    static String createTable(String table_name,String columns[]){
        return "CREATE TABLE " + table_name+join(columns)+";";
    }

    /**
     * E.g. table t, columns {"a text","b text"} and unique {"a"} give "CREATE TABLE t(a text,b
     * text,unique(a));".
     */
    static String createTableOfWhichHasUniqueColumns(String table_name,String columns[],String unique_columns[]){
        return "CREATE TABLE "+table_name+"("+ TextUtils.join(",",columns)+",unique"+join(unique_columns)+");";
    }

    /**
     * Wraps the elements in parentheses with commas between them; {"a","b"} gives "(a,b)" and an
     * empty array gives "()".
     */
    static String join(String elements[]){
        int len = elements.length;

        StringBuilder inside = new StringBuilder();
        inside.append("(");

        for(int i=0;i<len;i++){
            inside.append(elements[i]);
            if(i != (len - 1)){
                inside.append(",");
            }
        }

        inside.append(")");

        return inside.toString();
    }

    /**
     * E.g. len 3 gives "values(?,?,?)", one placeholder per value to bind.
     */
    static String makeValuesQuestion(int len){
        String[] a = new String[len];
        for(int i=0;i<len;i++){
            a[i] = "?";
        }
        return "values"+join(a);
    }

    /**
     * Doubles single quotes so the value can sit inside a '...' literal; null comes back as null.
     */
    static String escape(String input){
        if(null == input)
            return null;
        return input.replaceAll("\'", "\'\'");
    }

    /**
     * A null or empty item leaves the query unchanged, so optional filters can be chained; e.g.
     * column title and item it's append " and title='it''s'".
     */
    static String appendAnd(String query,String column,String item){
        if(item == null || item.equals(""))
            return query;
        return query+" and "+column+"='"+escape(item)+"'";
    }

    /**
     * The int form always appends, with no quotes and no escaping.
     */
    static String appendAnd(String query,String column,int item){
        return query+" and "+column+"="+item;
    }
}
