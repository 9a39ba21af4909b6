package com.quarivio.client.shaishufang.model;

import com.quarivio.client.shaishufang.myhttp.HttpResult;

/**
 * The server's JSON envelope as the async-http callers name it; the same as HttpResult.
 */
public class BaseModel<T> extends HttpResult<T> {
}
