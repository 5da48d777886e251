/*
 * Serializable response carrying Redsys payment fields; three map to Ds_-prefixed keys, while
 * redsys_url uses its property name as the key.
 */
package com.syrotor.shared.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RedsysInitResponse(
    @SerialName("Ds_SignatureVersion") val signatureVersion: String,
    @SerialName("Ds_MerchantParameters") val merchantParameters: String,
    @SerialName("Ds_Signature") val signature: String,
    val redsys_url: String
)
