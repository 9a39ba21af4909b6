package com.quarivio.client.shaishufang.parse;

/**
 * The linked accounts as the share screens read them, in the partner list shape.
 */
public class MultiRequestParser extends PartnerParser {
}
