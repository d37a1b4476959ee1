/*
 * Fetches one VPN item from a remote API and keeps the list of points that Point.getPoints loads.
 * loadVpnItem first makes sure a decryption secret is stored, taking it from Firebase Remote
 * Config when the stored one is empty, and then fetchVpnItem posts the config's id and locale
 * through the shared Volley queue. The response is decrypted with that secret and parsed by Gson
 * into a VpnItem, and each error path ends in callback.onFailure. Each request carries the
 * caller's tag, so cancelRequests can drop all requests with that tag at once.
 */
package com.dalleno.wallpapersgrizzly.data

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.Gson
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.AesDecryptor
import com.dalleno.wallpapersgrizzly.model_class.Point
import com.dalleno.wallpapersgrizzly.model_class.VpnConfig
import com.dalleno.wallpapersgrizzly.model_class.VpnItem
import java.nio.charset.Charset
import org.json.JSONObject

class VpnRepository(
        private val context: Context,
        private val requestQueue: RequestQueue,
        private val keyRepository: AppPreferences
) {
    val gson: Gson = Gson()

    /**
     * Filled on the first read of points and never cleared, so later reads return the same list
     * instance.
     */
    private val pointCache: MutableList<Point> = ArrayList()

    val points: List<Point>
        get() {
            // If getPoints returns nothing, the cache stays empty and the next read tries to load
            // it again.
            if (pointCache.isEmpty()) {
                pointCache.addAll(Point.Companion.getPoints(context))
            }
            return pointCache
        }

    fun cancelRequests(tag: String) {
        requestQueue.cancelAll(tag)
    }

    fun loadVpnItem(vpnConfig: VpnConfig, tag: String, callback: LoadCallback<Any>) {
        // The decryption key is taken from remote config when it is not stored yet
        if (keyRepository.secret.isEmpty()) {
            Firebase.remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val secret = Firebase.remoteConfig.getString("secret_key")
                    // The secret is saved before the fetch, so later calls skip Remote Config for
                    // as long as the stored value is non-empty.
                    keyRepository.saveSecret(secret)
                    fetchVpnItem(vpnConfig, tag, callback)
                } else {
                    callback.onFailure()
                }
            }
            .addOnFailureListener { callback.onFailure() }
        } else {
            fetchVpnItem(vpnConfig, tag, callback)
        }
    }

    private fun fetchVpnItem(vpnConfig: VpnConfig, tag: String, callback: LoadCallback<Any>) {
        // "proxy2" is appended directly to the resource string, with no separator added here.
        val url = context.getString(R.string.vpn_api_url) + "proxy2"
        val request = object : StringRequest(
                Request.Method.POST, url, Response.Listener { response: String ->
            try {
                // A wrong secret or a malformed payload throws here or in Gson, and the catch
                // below turns that into onFailure instead of a crash.
                val decryptedData = AesDecryptor().decrypt(response, keyRepository.secret)
                val vpnItem = gson.fromJson(decryptedData, VpnItem::class.java)
                callback.onSuccess(vpnItem)
            } catch (e: Exception) {
                callback.onFailure()
            }
        }, Response.ErrorListener { error: VolleyError ->
            callback.onFailure()
        }) {
            // Volley calls this for the POST body, producing JSON such as {"id":3,"locale":"en"}
            // in UTF-8; returning null sends the request with no body.
            override fun getBody(): ByteArray? {
                try {
                    val body = JSONObject()
                    body.put("id", vpnConfig.id)
                    body.put("locale", vpnConfig.locale)
                    return body.toString().toByteArray(Charset.forName("utf-8"))
                } catch (ignored: Throwable) {

                }
                return null
            }

            // Each request sends the token from resources as Authorization and declares JSON for
            // both the request and the reply.
            override fun getHeaders(): MutableMap<String, String> {
                val headers: MutableMap<String, String> = LinkedHashMap()
                val authorization = context.getString(R.string.vpn_api_token)
                headers["Authorization"] = authorization
                headers["Accept"] = "application/json"
                headers["Content-Type"] = "application/json"
                return headers
            }
        }
        // Without the tag, cancelRequests(tag) could not remove this request from the queue.
        request.setTag(tag)
        requestQueue.add(request)
    }

    init {
        // A stored point with an id above 50 is replaced by the "all countries" point
        if (keyRepository.point.id > 50) {
            // The new Point keeps its default id, and only its name is set before it replaces the
            // stored one.
            val allPoint = Point()
            allPoint.name = context.getString(R.string.country_all)
            keyRepository.setPoint(allPoint)
        }
    }
}
