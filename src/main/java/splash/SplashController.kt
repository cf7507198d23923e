/*
 * init installs a pre-draw listener on the content view that cancels every frame while
 * keepOnScreen is true, which keeps the system splash screen showing. hide() clears the flag, and
 * the next pre-draw pass lets the frame through and removes the listener. init also resets the
 * flag, so a recreated activity is held again, and it needs Android 12.
 */
package splash

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.RequiresApi
import app.splash.SplashScreenOptions

/**
 * Keeps the system splash screen over the first frame until hide() is called, then lets it go
 * with the exit that SplashScreenOptions gives.
 */
object SplashController {
    /**
     * Volatile because hide() may run on another thread than the one drawing.
     */
    @Volatile
    private var keepOnScreen = true
    private val options = SplashScreenOptions()

    @RequiresApi(Build.VERSION_CODES.S)
    fun init(activity: Activity) {
        keepOnScreen = true
        val content = activity.findViewById<View>(android.R.id.content)!!
        content.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (keepOnScreen) return false
                content.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        })
        activity.splashScreen.setOnExitAnimationListener { splashView ->
            if (options.fade) {
                splashView.animate().alpha(0f).setDuration(options.duration)
                    .withEndAction { splashView.remove() }.start()
            } else {
                splashView.remove()
            }
        }
    }

    fun hide() {
        keepOnScreen = false
    }
}
