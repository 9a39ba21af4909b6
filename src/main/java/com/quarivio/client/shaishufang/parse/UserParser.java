package com.quarivio.client.shaishufang.parse;

/**
 * The signed-in user as the old home screen keeps it, in the home page shape.
 */
public class UserParser extends UserProfileParser {
}
