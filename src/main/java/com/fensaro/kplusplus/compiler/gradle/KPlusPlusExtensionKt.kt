@file:JvmName("KPlusPlusExtensionKt")

package com.fensaro.kplusplus.compiler.gradle

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import com.fensaro.krapper.Fixup

/**
 * Serializes through Fixup's serializer so each subtype keeps its form in the JSON array.
 */
fun List<Fixup>.toJsonArray(): String = Json.encodeToString(ListSerializer(Fixup.serializer()), this)
