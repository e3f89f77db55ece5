/*
 * Lets Gson deserialize into Map<String, Any> despite generic type erasure.
 */
package com.example.jackbot

import com.google.gson.reflect.TypeToken

class ConfigMapType : TypeToken<Map<String, Any>>()
