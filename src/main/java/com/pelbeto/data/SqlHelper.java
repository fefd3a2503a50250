package com.pelbeto.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the table statements of the app's database.
 */
public class SqlHelper {

    /**
     * "CREATE TABLE IF NOT EXISTS table (column type, ...)", one entry of the map per column, in the
     * map's iteration order.
     */
    public static String formCreateTableSqlString(String tableName, HashMap<String, String> columnNameAndType) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        boolean first = true;
        // HashMap order is unspecified, so column order may differ from insertion order. For
        // example, {id: INTEGER} on t gives "CREATE TABLE IF NOT EXISTS t (id INTEGER)".
        for (Map.Entry<String, String> entry : columnNameAndType.entrySet()) {
            if (!first) {
                sql.append(", ");
            }
            // Names and types go in unquoted and unescaped.
            sql.append(entry.getKey()).append(" ").append(entry.getValue());
            first = false;
        }
        sql.append(")");
        return sql.toString();
    }

    /**
     * "DROP TABLE IF EXISTS table".
     */
    public static String formDeleteTableSqlString(String tableName) {
        return "DROP TABLE IF EXISTS " + tableName;
    }
}
