/*
 * Holds one mutable static flag, false by default, shared across the process.
 */
package com.quarivio.client.shaishufang.simplecropview.util;

public class CropConfig {

    public static boolean enabled = false;


}
