/*
 * Mutable holder for settings: a server address, three int counts and a file version string, each
 * exposed by a plain getter and setter with no validation.
 */
package com.torrono.withhug.model;

public class WithHugValue {
    private String serverIp;            // 서버 주소

    /**
     * The counts default to 0 until set, and nothing here ties gamesSize to the length of any
     * actual list of games.
     */
    private int gamesSize;              // 게임리스트의 개수
    private int opSize;                 // 오프버전
    private int edSize;                 // 에드유즈

    private String fileVersion;         // 파일버전

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getGamesSize() {
        return gamesSize;
    }

    public void setGamesSize(int gamesSize) {
        this.gamesSize = gamesSize;
    }

    public int getOpSize() {
        return opSize;
    }

    public void setOpSize(int opSize) {
        this.opSize = opSize;
    }

    public int getEdSize() {
        return edSize;
    }

    /**
     * Accepts any int, including negatives.
     */
    public void setEdSize(int edSize) {
        this.edSize = edSize;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    /**
     * Stored as a string, so versions are not compared numerically here.
     */
    public void setFileVersion(String fileVersion) {
        this.fileVersion = fileVersion;
    }
}
