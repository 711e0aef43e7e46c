/*
 * Builds the Retrofit client for the EbaApi interface against a given base URL. The constructor
 * first tries to set up TLS from the platform's default trust store. It then builds an OkHttp
 * client with fixed timeouts and attaches the socket factory only when both the factory and the
 * trust manager were created. Finally it wires Gson conversion and ApiCallAdapterFactory into
 * Retrofit. getApi returns the single proxy made once in the constructor.
 */
package com.solrabex.eba.api2;

import okhttp3.OkHttpClient;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private final EbaApi api;

    public ApiClient(String baseUrl) {
        // Both start as null so a failed setup can be detected after the try block.
        SSLSocketFactory sslSocketFactory = null;
        X509TrustManager trustManager = null;

        try {
            // Trust manager backed by the platform's trusted certificates
            trustManager = createTrustManager();

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);

            sslSocketFactory = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // On failure the error is only printed; the client is still built, with OkHttp's
            // default TLS setup.
            e.printStackTrace();
        }

        // Connecting may take 3 seconds at most, while each read or write may wait up to 30
        // seconds.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(3, TimeUnit.SECONDS);

        // trustManager can already be set while sslSocketFactory is still null if SSLContext setup
        // failed, so both are checked before sslSocketFactory is called.
        if (trustManager != null && sslSocketFactory != null) {
            clientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
        }

        OkHttpClient client = clientBuilder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.client(client);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        // Registered alongside Gson, so the return types that EbaApi methods may declare depend on
        // ApiCallAdapterFactory.
        retrofitBuilder.addCallAdapterFactory(new ApiCallAdapterFactory());

        Retrofit retrofit = retrofitBuilder.build();

        api = retrofit.create(EbaApi.class);
    }

    /**
     * Calling init with a null KeyStore loads the platform's default trusted certificates. The
     * first X509TrustManager found is returned.
     */
    private X509TrustManager createTrustManager() throws GeneralSecurityException {
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        // Thrown when the factory has no X509TrustManager; the constructor catches it and falls
        // back to the default TLS setup.
        throw new GeneralSecurityException("No X509TrustManager available");
    }

    public EbaApi getApi() {
        return api;
    }
}
