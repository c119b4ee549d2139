package com.android.dazhihui.ui.delegate.query;

import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The columns each trade query table shows, by table number (the query's function number + 1):
 * column titles and the reply fields they show. Read once from the asset trade_columns.txt, one
 * table a line: "12191=名称:1037,代码:1036,...".
 */
public class ColumnConfig {
    private static Map<String, String[][]> tables;

    /** {titles, field numbers} of the table; two empty arrays for a table the file lacks. */
    public static synchronized String[][] getColumns(String tableId) {
        if (tables == null) {
            tables = load();
        }
        String[][] columns = tables.get(tableId);
        if (columns == null) {
            return new String[][]{new String[0], new String[0]};
        }
        return new String[][]{columns[0].clone(), columns[1].clone()};
    }

    private static Map<String, String[][]> load() {
        Map<String, String[][]> map = new HashMap<>();
        String text = NumberUtils.readAssetText("trade_columns.txt");
        if (text == null) {
            return map;
        }
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (line.trim().isEmpty() || line.startsWith("#") || eq <= 0) {
                continue;
            }
            List<String> names = new ArrayList<>();
            List<String> keys = new ArrayList<>();
            for (String column : line.substring(eq + 1).trim().split(",")) {
                int colon = column.lastIndexOf(':');
                if (colon > 0) {
                    names.add(column.substring(0, colon).trim());
                    keys.add(column.substring(colon + 1).trim());
                }
            }
            map.put(line.substring(0, eq).trim(), new String[][]{
                    names.toArray(new String[0]), keys.toArray(new String[0])});
        }
        return map;
    }
}
