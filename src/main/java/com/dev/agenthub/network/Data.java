package com.dev.agenthub.network;

/**
 * One row of the summary (/rest/tdata) reply: the table it belongs to, its act type, a key and a
 * value.
 */
public class Data {

    private String sequence;
    private String key;
    private String value;
    private String acttype;
    private String table;

    public Data() {
    }

    public Data(String key) {
        this.key = key;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getActtype() {
        return acttype;
    }

    public void setActtype(String acttype) {
        this.acttype = acttype;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }
}
