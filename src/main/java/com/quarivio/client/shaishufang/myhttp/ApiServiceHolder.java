package com.quarivio.client.shaishufang.myhttp;

public class ApiServiceHolder
{
    private static ShaiShuFangApi service;

    /**
     * Built lazily on first use, against the base URL of the server setting.
     */
    public static ShaiShuFangApi getService()
    {
        if (service == null)
            service = RetrofitClient.getInstance(ServerSetting.baseUrl("https://app.example/")).create2(ShaiShuFangApi.class);
        return service;
    }
}
