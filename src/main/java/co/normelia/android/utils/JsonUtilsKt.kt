/*
 * Readers for Gson JsonObject fields that tolerate nulls: a missing field or JSON null yields an
 * empty string, false or a new empty array instead of an exception.
 */
package co.normelia.android.utils

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun JsonObject.safeGetAsString(field: String): String = if (get(field) == null || get(field).isJsonNull) "" else get(field).asString

fun JsonObject.safeGetAsBoolean(field: String): Boolean = if (get(field) == null || get(field).isJsonNull) false else get(field).asBoolean

fun JsonObject.safeGetAsJsonArray(field: String): JsonArray = if (get(field) == null || get(field).isJsonNull) JsonArray() else (get(field).asJsonArray ?: JsonArray())
