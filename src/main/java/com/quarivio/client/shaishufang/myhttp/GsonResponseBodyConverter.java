/*
 * Converts a JSON response body by reading it to a string once, parsing it as HttpResult to check
 * the result code, and parsing the same text again into the requested type when the check passes.
 */
package com.quarivio.client.shaishufang.myhttp;

import com.google.gson.Gson;
import com.quarivio.client.shaishufang.util.SSFLog;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T>
{
    private final Gson gson;
    private final Type type;

    @Override
    public T convert(ResponseBody value) throws IOException
    {
        return parseResponse(value);
    }
    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    public T parseResponse(ResponseBody body) throws IOException{

        String response = body.string();
        SSFLog.e( "===",response);
        HttpResult httpResult = gson.fromJson(response, HttpResult.class);
        // A missing code counts as success just like "10000"; any other code, e.g. "10001", throws
        // ApiException carrying the envelope's error instead of returning data.
        if (httpResult.getCode() == null || httpResult.getCode().equals("10000")){
            return gson.fromJson(response, type);
        } else {
            throw new com.quarivio.client.shaishufang.myhttp.ApiException(httpResult.getError());
        }
    }
}
