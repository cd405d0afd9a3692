package com.fensaro.krapper

import kotlinx.serialization.Serializable

/**
 * The settings of one module's run; a null [referencePolicy] is read as [ErrorPolicy.LOG].
 */
@Serializable
data class KrapperConfig(
  val moduleName: String,
  val compiler: String? = null,
  val cppStandard: String? = null,
  val noRtti: Boolean = false,
  val rootPackage: String? = null,
  val referencePolicy: ErrorPolicy? = null,
  val llvmConfig: String? = null
)
