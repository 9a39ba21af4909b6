/*
 * Holds a city's code, name and upperCode as plain strings with accessor pairs and no checks.
 */
package com.quarivio.client.shaishufang.vo;

public class City {
    private String code;
    private String name;
    /**
     * Kept separate from code; nothing here checks that it matches any existing City.
     */
    private String upperCode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpperCode() {
        return upperCode;
    }

    public void setUpperCode(String upperCode) {
        this.upperCode = upperCode;
    }
}
