/*
 * Base for a table: subclasses supply name, column definitions and seed rows; createTable passes
 * them to MyDatabase, in tasks.db unless getDatabase is overridden.
 */
package com.valvirel.watasiha.normalmemo.Database;

import java.util.ArrayList;

public abstract class DB {
    public String getDatabase() {
        return "tasks.db";
    }

    abstract String getTable_name();

    abstract String[] getColumns();

    abstract ArrayList<Object[]> getInitialValuesSet();

    void createTable(){
        MyDatabase.getInstance().createTableOf(getDatabase(),getTable_name(), getColumns(), getInitialValuesSet());
    }
}
