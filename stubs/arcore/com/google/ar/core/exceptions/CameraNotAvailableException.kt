// Stand-in for ARCore's com.google.ar.core.exceptions.CameraNotAvailableException (the ARCore SDK
// is not in the build). The stand-in device's camera is always available.
package com.google.ar.core.exceptions

class CameraNotAvailableException : Exception()
