/*
 * Bundles one module's config, index request, allow-list, template instantiations, fixups and
 * output directory into a single value with read-only properties.
 */
package com.fensaro.kplusplus.compiler.gradle

import com.fensaro.krapper.Fixup
import com.fensaro.krapper.IndexRequest
import com.fensaro.krapper.KrapperConfig
import java.io.File

class KrapperJob(
    val moduleName: String,
    val config: KrapperConfig,
    val request: IndexRequest,
    val allowList: List<String>,
    val instantiations: List<String>,
    val fixups: List<Fixup>,
    val outputDir: File,
)
