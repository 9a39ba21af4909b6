package com.quarivio.client.shaishufang.parse;

/**
 * Answer to an action on a status (delete, like, comment): result/status and result/msg.
 */
public class ActionResponse extends FriendshipRequest {
}
