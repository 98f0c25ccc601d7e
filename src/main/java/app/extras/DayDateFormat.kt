/*
 * A SimpleDateFormat fixed to the "yyyy-MM-dd" pattern in the US locale.
 */
package app.extras

import java.text.SimpleDateFormat
import java.util.Locale

class DayDateFormat : SimpleDateFormat("yyyy-MM-dd", Locale.US)
