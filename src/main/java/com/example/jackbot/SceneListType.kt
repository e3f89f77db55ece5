/*
 * Lets Gson deserialize a JSON array into List<Scene> despite type erasure.
 */
package com.example.jackbot

import com.google.gson.reflect.TypeToken

class SceneListType : TypeToken<List<Scene>>()
