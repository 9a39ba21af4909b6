package com.quarivio.client.shaishufang.myhttp;

public class ApiServiceHolder
{
    private static ApiService service;

    /**
     * Built lazily on first use, always against the same fixed base URL.
     */
    public static ApiService getService()
    {
        if (service == null)
            service = RetrofitClient.getInstance("https://app.example/").create2(ApiService.class);
        return service;
    }
}
