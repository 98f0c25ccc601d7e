/*
 * Callback handed the view that was clicked.
 */
package app.menu

import android.view.View

interface ViewActionListener {
    fun onClick(view: View)
}
