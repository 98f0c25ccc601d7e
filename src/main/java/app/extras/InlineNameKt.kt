/*
 * Declares a private inline class wrapping one String, usually stored as that String.
 */
package app.extras

private inline class InlineName(val inlineProperty: String)
