/*
 * Builds Retrofit clients for Gmail message and draft endpoints on top of one shared OkHttp
 * client. Each createSendMailApi call derives a per-token client from sharedHttpClient and adds
 * optional cleartext support, debug body logging and a bearer-token interceptor. It then binds
 * GmailSendMailApi to that client through a reflection-based Moshi converter. sharedHttpClient is
 * initialized with the object before any call runs, even though it is declared below.
 */
package com.brivirix.hd3.api.gsuite.service

import com.google.api.client.googleapis.GoogleUtils
import com.brivirix.hd3.api.base.SharedOkHttpClient
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.util.concurrent.TimeUnit

import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.brotli.BrotliInterceptor
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

import so.rework.app.desktop.BuildConfig

object GmailRetrofitBuilder {

    /**
     * Each call builds a new client that carries this token for its whole life, so a refreshed
     * token needs a new API instance. The derived builder shares the pool and dispatcher of
     * sharedHttpClient. A [rootUrl] (a local replacement, http allowed) replaces Google's host.
     */
    fun createSendMailApi(accessToken: String, rootUrl: String?): GmailSendMailApi {
        val httpClientBuilder = sharedHttpClient.newBuilder()
        if (rootUrl != null) {
            // This list replaces the shared TLS-only specs for this client alone, so cleartext is
            // possible only when a root URL is given.
            httpClientBuilder.connectionSpecs(listOf(ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
        }
        if (BuildConfig.DEBUG) {
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            // As an application interceptor it logs the request before the network interceptor
            // below adds the bearer header.
            httpClientBuilder.addInterceptor(interceptor)
        }
        // Adds the OAuth bearer token to every outgoing request
        httpClientBuilder.addNetworkInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()
                val request = original.newBuilder()
                    .header("Authorization", "Bearer $accessToken")
                    .build()
                return chain.proceed(request)
            }
        })
        val moshiPlaidBuilder = Moshi.Builder()
        moshiPlaidBuilder.add(KotlinJsonAdapterFactory())
        val moshi = moshiPlaidBuilder.build()
        return Retrofit.Builder()
            .baseUrl(rootUrl ?: "https://gmail.googleapis.com/")
            .client(httpClientBuilder.build())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(GmailSendMailApi::class.java)
    }

    /**
     * Joins the dispatcher of SharedOkHttpClient, so request limits are shared; with redirects
     * off, a 3xx reaches the caller as it is.
     */
    private val sharedHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .dispatcher(SharedOkHttpClient.client.dispatcher)
        .connectionSpecs(listOf(ConnectionSpec.COMPATIBLE_TLS))
        .followRedirects(false)
        .addInterceptor(BrotliInterceptor)
        .addNetworkInterceptor(UserAgentInterceptor)
        .build()

    private object UserAgentInterceptor : Interceptor {

        private val userAgent: String = "RendaVan Google-API-Java-Client/${GoogleUtils.VERSION}"

        // header() here replaces OkHttp's default User-Agent rather than adding a second value.
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request().newBuilder().header("User-Agent", userAgent).build()
            return chain.proceed(request)
        }
    }
}
