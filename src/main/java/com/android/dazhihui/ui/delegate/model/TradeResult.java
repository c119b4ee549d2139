package com.android.dazhihui.ui.delegate.model;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A trade function call and its reply in one class. On the wire both are text: fields
 * "key=value" each ended by \u0001, the function number first ("21004=11104\u0001...").
 * A reply adds 21008 (error code, "0" or absent = success), 21009 (message), 21000 (row count)
 * and then its rows, each opened by 21001=<row index> and followed by that row's fields.
 * Values made of several parts separate them with \u0002.
 */
public class TradeResult {
    public static final String FUNCTION = "21004";
    public static final String ERROR_CODE = "21008";
    public static final String MESSAGE = "21009";
    public static final String ROW_COUNT = "21000";
    public static final String ROW = "21001";
    public static final String BRANCH = "21002";
    static final char FIELD_END = '\u0001';

    private final LinkedHashMap<String, String> header = new LinkedHashMap<>();
    private final List<Hashtable<String, String>> rows = new ArrayList<>();
    private StringBuffer content;
    private String rawText;

    public TradeResult(String functionId) {
        this.header.put(FUNCTION, functionId);
    }

    public TradeResult put(String key, String value) {
        this.header.put(key, value == null ? "" : value);
        return this;
    }

    /** Branch (department) the call is routed to. */
    public void setBranch(String branch) {
        put(BRANCH, branch);
    }

    /** Pre-formatted "key=value\u0001" text sent after the fields (see toContentBytes). */
    public void setContent(StringBuffer content) {
        this.content = content;
    }

    private Hashtable<String, String> addRow() {
        Hashtable<String, String> row = new Hashtable<>();
        this.rows.add(row);
        return row;
    }

    private StringBuilder headerText() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : this.header.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append(FIELD_END);
        }
        return sb;
    }

    public byte[] toBytes() {
        StringBuilder sb = headerText();
        if (!this.rows.isEmpty()) {
            sb.append(ROW_COUNT).append('=').append(this.rows.size()).append(FIELD_END);
            for (int i = 0; i < this.rows.size(); i++) {
                sb.append(ROW).append('=').append(i).append(FIELD_END);
                for (Map.Entry<String, String> e : this.rows.get(i).entrySet()) {
                    sb.append(e.getKey()).append('=').append(e.getValue()).append(FIELD_END);
                }
            }
        }
        return encode(sb);
    }

    /** Starts a call that sends count rows (21000), each filled by beginRow, setRowValue and endRow. */
    public void beginTable(int count) {
        this.rows.clear();
    }

    /** Opens row index (21001); setRowValue then fills it. */
    public void beginRow(int index) {
        addRow();
    }

    /** A field of the row opened last. */
    public TradeResult setRowValue(String key, String value) {
        this.rows.get(this.rows.size() - 1).put(key, value == null ? "" : value);
        return this;
    }

    public void endRow(int index) {
    }

    public void endTable(int count) {
    }

    /** The fields followed by the content set with setContent. */
    public byte[] toContentBytes() {
        StringBuilder sb = headerText();
        if (this.content != null) {
            sb.append(this.content);
        }
        return encode(sb);
    }

    private static byte[] encode(CharSequence text) {
        try {
            return text.toString().getBytes(PacketBuilder.CHARSET);
        } catch (UnsupportedEncodingException e) {
            return new byte[0];
        }
    }

    /** Reads a reply; a reply without text yields an empty failed result. */
    public static TradeResult parse(byte[] data) {
        String text = PacketBuilder.decode(data);
        TradeResult result = new TradeResult("");
        if (text == null || text.isEmpty()) {
            result.put(ERROR_CODE, "-1");
            return result;
        }
        Map<String, String> target = result.header;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(FIELD_END, start);
            if (end < 0) {
                end = text.length();
            }
            String field = text.substring(start, end);
            start = end + 1;
            int eq = field.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = field.substring(0, eq);
            String value = field.substring(eq + 1);
            if (ROW.equals(key)) {
                target = result.addRow();
            } else if (!ROW_COUNT.equals(key)) {
                target.put(key, value);
            }
        }
        result.rawText = text;
        return result;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public boolean isSuccess() {
        String code = this.header.get(ERROR_CODE);
        return code == null || code.isEmpty() || "0".equals(code);
    }

    public String getMessage() {
        String message = this.header.get(MESSAGE);
        return message == null ? "" : message;
    }

    /** A field of the reply outside the rows; null when absent. */
    public String get(String key) {
        return this.header.get(key);
    }

    public int getRowCount() {
        return this.rows.size();
    }

    /** Field of a row; null when the row or field is absent. */
    public String getString(int row, String key) {
        if (row < 0 || row >= this.rows.size() || key == null) {
            return null;
        }
        return this.rows.get(row).get(key);
    }

    /** Field of a row; def when the row or field is absent. */
    public String getString(int row, String key, String def) {
        String value = getString(row, key);
        return value == null ? def : value;
    }

    /** The field names of a row; none when the row is absent. */
    public String[] getHeaders(int row) {
        if (row < 0 || row >= this.rows.size()) {
            return new String[0];
        }
        return this.rows.get(row).keySet().toArray(new String[0]);
    }

    /** The reply's rows, each a table of its fields. */
    @SuppressWarnings("unchecked")
    public Hashtable<String, String>[] getRows() {
        return this.rows.toArray(new Hashtable[0]);
    }

    /** Replaces the reply's rows; null leaves none. */
    public void setRows(Hashtable<String, String>[] rows) {
        this.rows.clear();
        if (rows != null) {
            this.rows.addAll(java.util.Arrays.asList(rows));
        }
    }

    /** The function number of the call (or the one a reply answers). */
    public String getFunctionId() {
        String fid = this.header.get(FUNCTION);
        return fid == null ? "" : fid;
    }

    /** A number field of the reply outside the rows; -1 when absent or not a number. */
    public int getInt(String key) {
        try {
            return Integer.parseInt(this.header.get(key).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public TradeResult put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    /** A number field of a row; -1 when the row or field is absent or not a whole number. */
    public int getInt(int row, String key) {
        try {
            return Integer.parseInt(getString(row, key).trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
