/*
 * Read-only record for one entry: idx, package name, display name, bcode, banner, icon, title,
 * link and color, all strings except idx. Like the other model classes it has no setters or
 * constructor, so its private fields are filled reflectively, for example by a JSON mapper.
 */
package com.torrono.withhug.model;

public class OpValue {
    private int idx;
    private String package_name;
    private String name;
    private String bcode;
    private String banner;
    private String icon;
    private String title;
    private String link;
    private String color;

    public int getIdx() {
        return idx;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getName() {
        return name;
    }

    public String getBcode() {
        return bcode;
    }

    public String getBanner() {
        return banner;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getColor() {
        return color;
    }
}
