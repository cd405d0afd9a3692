package com.fensaro.kplusplus.compiler.gradle

/**
 * The plugin version.
 */
internal const val PLUGIN_VERSION: String = "0.3.6"
