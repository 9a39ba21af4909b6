package com.quarivio.client.shaishufang.myhttp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
     * A Bitmap is decoded from the image body. Every other response type gets the same converter,
     * so the result-code check in GsonResponseBodyConverter runs on every other call.
     */
    @Override public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == Bitmap.class) return (Converter<ResponseBody, Bitmap>) body -> BitmapFactory.decodeStream(body.byteStream());
        return new com.quarivio.client.shaishufang.myhttp.GsonResponseBodyConverter<>(gson, type);
    }
}
