// Stand-in for ARCore's com.google.ar.core.exceptions.SessionPausedException (the ARCore SDK is not
// in the build): update() on a session that is not resumed.
package com.google.ar.core.exceptions

class SessionPausedException : IllegalStateException()
