/*
 * Holds splash settings: a read-only duration that defaults to 400, and a mutable fade flag.
 */
package app.splash

data class SplashScreenOptions(
    val duration: Long = 400,
    var fade: Boolean = true
)
