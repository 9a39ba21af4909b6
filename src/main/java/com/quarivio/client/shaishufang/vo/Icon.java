/*
 * Holds an icon's name, id, isHuangdao and time as plain strings, passed through setters without
 * checks.
 */
package com.quarivio.client.shaishufang.vo;

public class Icon {
    private String name;
    /**
     * A string, not a boolean; nothing here parses or limits its value.
     */
    private String isHuangdao;
    private String id;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsHuangdao() {
        return isHuangdao;
    }

    public void setIsHuangdao(String isHuangdao) {
        this.isHuangdao = isHuangdao;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
