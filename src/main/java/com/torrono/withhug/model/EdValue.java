/*
 * Read-only record for one entry: idx, package name, bcode, name, banner, link and title. It has
 * no setters or constructor, so its private fields can only be filled reflectively, for example by
 * a JSON mapper.
 */
package com.torrono.withhug.model;

public class EdValue {
    private int idx;
    private String package_name;
    private String bcode;
    private String name;
    private String banner;
    private String link;
    private String title;

    public int getIdx() {
        return idx;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getBcode() {
        return bcode;
    }

    public String getName() {
        return name;
    }

    public String getBanner() {
        return banner;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
