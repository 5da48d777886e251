package com.syrotor.shared.data.model

import java.util.UUID

/**
 * Random UUID string, the default id for rooms and surface points.
 */
fun generateRoomId(): String = UUID.randomUUID().toString()
