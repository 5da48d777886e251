// Stand-in for ARCore's com.google.ar.core.Config (the ARCore SDK is not in the build): the modes
// are kept; the stand-in device behaves the same under all of them.
package com.google.ar.core

class Config {
    enum class DepthMode { DISABLED, AUTOMATIC }
    enum class PlaneFindingMode { HORIZONTAL }
    enum class LightEstimationMode { AMBIENT_INTENSITY, ENVIRONMENTAL_HDR }
    enum class UpdateMode { BLOCKING, LATEST_CAMERA_IMAGE }

    var depthMode = DepthMode.DISABLED
    var planeFindingMode = PlaneFindingMode.HORIZONTAL
    var lightEstimationMode = LightEstimationMode.AMBIENT_INTENSITY
    var updateMode = UpdateMode.BLOCKING
}
