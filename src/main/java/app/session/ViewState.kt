package app.session

/** What the app knows of the user's session. */
enum class ViewState {
    /**
     * The only value, so every session currently reads Unknown.
     */
    Unknown,
}
