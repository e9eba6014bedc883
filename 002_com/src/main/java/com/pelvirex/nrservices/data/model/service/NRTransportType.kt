/*
 * Maps the serialized codes "0", "1" and "2" to train, bus and ferry transport modes.
 */
package com.pelvirex.nrservices.data.model.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class NRTransportType {

	@SerialName("0")
	TRAIN,

	@SerialName("1")
	BUS,

	@SerialName("2")
	FERRY;
}
