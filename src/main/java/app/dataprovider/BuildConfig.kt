package app.dataprovider

/** Build settings of the data layer. */
object BuildConfig {
    /** Page size the paged API calls ask for when the caller gives none. */
    const val DEFAULT_PER_PAGE: Int = 20
}
