package com.quarivio.client.shaishufang.model;

public class RuleBean {
    private String rule;

    public String getRule() {
        return rule;
    }
}
