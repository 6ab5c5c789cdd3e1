/*
 * Activity whose creation reads an optional "url" string extra and hands it to
 * Utils.openCustomTab; without that extra it runs only the base activity setup.
 */
package uk.co.norsanor.tmc

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import uk.co.norsanor.tmc.lib.Utils

/**
 * Main screen, reached through SplashActivity. A notification's "url", when there is one, opens in
 * a custom tab.
 */
class MainActivity : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url")
        // A null check is all that guards the call, so an empty string is still passed on.
        if (url != null) {
            Utils.openCustomTab(this, url)
        }
    }
}
