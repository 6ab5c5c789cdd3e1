/*
 * Routes every launch to MainActivity, first showing a message when the launch intent carries one.
 * A "title" extra selects the message path: a dialog that cannot be dismissed shows the title and
 * body, and its OK button opens MainActivity, passing "url" along when present, then finishes this
 * activity. Every other launch opens MainActivity and finishes at once.
 */
package uk.co.norsanor.tmc

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        if (extras != null) {
            // Only a non-null title triggers the dialog; a body or url sent without a title is
            // ignored.
            if (extras.getString("title") != null) {
                val title = extras.getString("title")
                val body = extras.getString("body")
                val url = extras.getString("url")
                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                builder.setTitle(title)
                builder.setMessage(body)
                    .setCancelable(false)
                    .setNegativeButton("OK"
                    ) { _, _ ->
                        if (url != "") {
                            val intent = Intent(this, MainActivity::class.java)
                            intent.putExtra("url", url)
                            startActivity(intent)
                        } else {
                            val intent = Intent(this, MainActivity::class.java)
                            startActivity(intent)
                        }
                        finish()
                    }
                val alert: AlertDialog = builder.create()
                alert.show()
            } else {
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
        } else {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
}
