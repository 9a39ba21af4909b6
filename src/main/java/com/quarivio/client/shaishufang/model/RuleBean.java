/*
 * The scheme sits one level down, so read it through getRule().getScheme(), checking the rule for
 * null first.
 */
package com.quarivio.client.shaishufang.model;

/** The app's QR-code rule from api2/qr/rule: the scheme its own QR links use. */
public class RuleBean {
    private Rule rule;

    public Rule getRule() {
        return rule;
    }

    public static class Rule {
        private String scheme;

        public String getScheme() {
            return scheme;
        }
    }
}
