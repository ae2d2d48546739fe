/*
 * Mutable holder for one game entry: an int index plus six string fields, each read and written
 * through its own getter and setter with no checks or conversion, so idx reads 0 and every string
 * reads null until set.
 */
package com.torrono.withhug.model;

public class GamesValue {
    private int idx;
    private String updates;
    private String op_use;
    private String ed_use;
    private String game_name;
    private String package_name;
    private String bcode;

    /**
     * The two *_use values are kept as raw strings exactly as given; nothing here parses them into
     * flags or numbers.
     */
    public String getOp_use() {
        return op_use;
    }

    public void setOp_use(String op_use) {
        this.op_use = op_use;
    }

    public String getEd_use() {
        return ed_use;
    }

    public void setEd_use(String ed_use) {
        this.ed_use = ed_use;
    }

    public int getIdx() {
        return idx;
    }

    public String getUpdates() {
        return updates;
    }

    public void setUpdates(String updates) {
        this.updates = updates;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getBcode() {
        return bcode;
    }

    /**
     * Any string, including null or empty, is stored unchanged.
     */
    public void setBcode(String bcode) {
        this.bcode = bcode;
    }
}
