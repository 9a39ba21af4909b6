/*
 * Read-only tag record whose four fields are all strings, including fixed and last_time. The
 * underscore in last_time gives the getter its name getLast_time.
 */
package com.quarivio.client.shaishufang.social.entity;

public class TagChangeResult {
    private String id;
    private String name;
    private String fixed;
    private String last_time;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFixed() {
        return fixed;
    }

    public String getLast_time() {
        return last_time;
    }
}
