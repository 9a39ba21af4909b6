package com.quarivio.client.shaishufang.myhttp;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class GsonConverterFactory extends Converter.Factory
{
    /**
     * Wraps the given Gson in a factory for Retrofit. A null Gson is rejected at once by the
     * constructor, not later during a conversion.
     */
    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    /**
     * Every response type gets the same converter, so the result-code check in
     * GsonResponseBodyConverter runs on every call.
     */
    @Override public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new com.quarivio.client.shaishufang.myhttp.GsonResponseBodyConverter<>(gson, type);
    }
}
