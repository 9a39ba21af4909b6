package com.quarivio.client.shaishufang.parse;

/**
 * Answer to an export request, in the shape of a book submit: result/result and result/msg.
 */
public class ExportResult extends BookSubmitResult {
}
